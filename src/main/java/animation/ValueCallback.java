/*
 * Supplies the value of an animated property: by default the fixed value given at construction,
 * while subclasses override getValue to derive one from frame data. getValueAtFrame fills the
 * callback's single FrameInfo through compute and hands the result to getValue.
 */
package animation;

import animation.keyframe.BaseKeyframeAnimation;

public class ValueCallback {
    protected Object value = null;
    /**
     * One instance per callback, refilled on every getValueAtFrame call rather than allocated each
     * frame.
     */
    private final FrameInfo frameInfo = new FrameInfo();
    private BaseKeyframeAnimation valueAnimation;

    public ValueCallback() {}

    public ValueCallback(Object value) {
        this.value = value;
    }

    public Object getValue(FrameInfo frameInfo) {
        return value;
    }

    /**
     * Final so subclasses change behaviour only through getValue, never through this frame-filling
     * step.
     */
    public final Object getValueAtFrame(float startFrame, float endFrame, Object startValue, Object endValue, float t, float startTime, float endTime) {
        return getValue(frameInfo.compute(startFrame, endFrame, startValue, endValue, t, startTime, endTime));
    }

    public final void setValueAnimation(BaseKeyframeAnimation valueAnimation) {
        this.valueAnimation = valueAnimation;
    }
}
