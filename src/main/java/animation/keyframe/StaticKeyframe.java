/*
 * Animation with no keyframes whose value always comes from its value callback, which receives the
 * fixed staticValue as both start and end value together with the stored progress; setProgress
 * only records that progress.
 */
package animation.keyframe;

import java.util.Collections;

import animation.Keyframe;
import animation.ValueCallback;

public class StaticKeyframe extends BaseKeyframeAnimation {
    private final Object staticValue;

    public StaticKeyframe(ValueCallback valueCallback) {
        this(valueCallback, null);
    }

    @Override
    float getEndProgress() {
        return 1.0f;
    }

    @Override
    public Object getValue() {
        // Frame times are passed as 0, and the one stored progress fills all three progress
        // arguments.
        return this.valueCallback.getValueAtFrame(0.0f, 0.0f, this.staticValue, this.staticValue, getProgress(), getProgress(), getProgress());
    }

    @Override
    Object getValueAtProgress(Keyframe keyframe, float f) {
        return getValue();
    }

    @Override
    public void notifyListenersIfSet() {
        if (this.valueCallback != null) {
            super.notifyListenersIfSet();
        }
    }

    @Override
    public void setProgress(float f) {
        this.progress = f;
    }

    public StaticKeyframe(ValueCallback valueCallback, Object staticValue) {
        super(Collections.emptyList());
        setValueCallback(valueCallback);
        this.staticValue = staticValue;
    }
}
