#!/bin/bash
# Unpacks the AARs Maven copied, makes R for the app and each library package, the resources apk Robolectric
# reads, and the tree of sources that the build compiles.
set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}; mkdir -p $T/generated-sources/r $T/classes
S=(); P=()
for a in $T/aar/*.aar; do
  d=${a%.aar}; mkdir -p $d; unzip -qo $a -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes -x 'META-INF/*'; done
  if [ -d $d/res ]; then S+=(-S $d/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)); fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -A src/main/assets --extra-packages $(IFS=:; echo "${P[*]}") -I /usr/share/android-framework-res/framework-res.apk -F $T/app.ap_
# The sources the build compiles (javac's excludes apply on top): src/main/java, less the .kt files that
# match the globs in $2.
rm -rf $T/src; mkdir -p $T/src
(cd src/main/java && find . -name '*.java' -exec cp --parents {} $T/src/ \;)
(cd src/main/java && find . -name '*.kt' | sed 's|^\./||') | while read -r f; do
  skip=; for g in $2; do case "$f" in $g) skip=1;; esac; done
  if [ -z "$skip" ]; then mkdir -p $T/src/$(dirname $f); cp src/main/java/$f $T/src/$f; fi
done
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/app.ap_
android_custom_package=com.evdaro.trs
P
