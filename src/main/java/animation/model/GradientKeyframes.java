/*
 * Holds gradient keyframes whose start and end values are brought to a common set of stops before
 * they are stored. The constructor runs normalizeList, which rewrites each keyframe through
 * normalizePair. normalizePair uses mergeStops to build the shared stop array. createAnimation
 * then works on the rewritten list.
 */
package animation.model;

import java.util.Arrays;
import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.GradientColorKeyframeAnimation;
import app.shape.ShapeData;

public class GradientKeyframes extends BaseKeyframes {

    /**
     * The caller's list is changed in place and then kept, so it must support set; an unmodifiable
     * list throws UnsupportedOperationException here.
     */
    public GradientKeyframes(List<Keyframe<ShapeData>> keyframes) {
        super(normalizeList(keyframes));
    }
    /**
     * A keyframe missing either value, or with the same stop count on both sides, is returned
     * unchanged. Only keyframes whose two sides differ in length are rebuilt, with both sides
     * given the merged stops.
     */
    private static Keyframe<ShapeData> normalizePair(Keyframe<ShapeData> keyframe) {
        if (keyframe.startValue == null || keyframe.endValue == null) {
            return keyframe;
        }
        ShapeData start = keyframe.startValue;
        ShapeData end = keyframe.endValue;
        if (start.getValues().length == end.getValues().length) {
            return keyframe;
        }
        float[] stops = mergeStops(start.getValues(), end.getValues());
        return keyframe.createKeyframe(start.withValues(stops), end.withValues(stops));
    }
    private static List<Keyframe<ShapeData>> normalizeList(List<Keyframe<ShapeData>> keyframes) {
        for (int i = 0; i < keyframes.size(); i++) {
            keyframes.set(i, normalizePair(keyframes.get(i)));
        }
        return keyframes;
    }
    /**
     * Returns the sorted union of both arrays without repeats. For example, start 0, 0.5, 1 and
     * end 0, 0.25, 1 sort to 0, 0, 0.25, 0.5, 1, 1 and reduce to 0, 0.25, 0.5, 1.
     */
    static float[] mergeStops(float[] startStops, float[] endStops) {
        float[] mergedStops = new float[startStops.length + endStops.length];
        System.arraycopy(startStops, 0, mergedStops, 0, startStops.length);
        System.arraycopy(endStops, 0, mergedStops, startStops.length, endStops.length);
        Arrays.sort(mergedStops);
        // NaN compares unequal to every float, so the first sorted value is always kept. After
        // that, a value is kept only when it differs from the last kept one, which drops the
        // duplicates that sorting has placed side by side.
        float lastStop = Float.NaN;
        int size = 0;
        for (int i = 0; i < mergedStops.length; i++) {
            float stop = mergedStops[i];
            if (stop != lastStop) {
                mergedStops[size] = mergedStops[i];
                size++;
                lastStop = mergedStops[i];
            }
        }
        return Arrays.copyOfRange(mergedStops, 0, size);
    }
    @Override
    public BaseKeyframeAnimation createAnimation() {
        return new GradientColorKeyframeAnimation(this.keyframes);
    }





}
