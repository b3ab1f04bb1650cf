package animation;

public class ValueCallback {
    protected Object value = null;
    private final FrameInfo frameInfo = new FrameInfo();
    private w0.a_2 valueAnimation;

    public ValueCallback() {}

    public ValueCallback(Object value) {
        this.value = value;
    }

    public Object getValue(FrameInfo frameInfo) {
        return value;
    }

    public final Object getValueAtFrame(float startFrame, float endFrame, Object startValue, Object endValue, float t, float startTime, float endTime) {
        return getValue(frameInfo.compute(startFrame, endFrame, startValue, endValue, t, startTime, endTime));
    }

    public final void setValueAnimation(w0.a_2 valueAnimation) {
        this.valueAnimation = valueAnimation;
    }
}
