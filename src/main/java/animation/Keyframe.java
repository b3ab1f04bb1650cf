/*
 * Holds one animation segment: a start and end value, optional easing, and a start and end frame,
 * and turns those frames into progress fractions of a composition's duration. The progress getters
 * and the typed value getters compute their result on the first call and cache it in private
 * fields that start at marker values. Without a composition the keyframe is static: start progress
 * is always 0 and end progress always 1, so containsFrame covers [0, 1). isHold is true only when
 * none of the three interpolators is set.
 */
package animation;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import composition.Composition;

public class Keyframe {
    /**
     * Null for the two composition-less constructors, which makes both progress getters return
     * fixed values instead of dividing by the duration.
     */
    private final Composition composition;
    /**
     * Marker literals meaning the unboxed caches have not been filled yet; the typed getters
     * compare against exactly these literals, so they must stay in step.
     */
    private float startValueFloat = -3987645.8f;
    private float endValueFloat = -3987645.8f;
    private int startValueInt = 784923401;
    private int endValueInt = 784923401;
    /**
     * Float.MIN_VALUE marks the progress caches as not yet computed.
     */
    private float startProgress = Float.MIN_VALUE;
    private float endProgress = Float.MIN_VALUE;

    public final Object startValue;
    /**
     * Not final, unlike startValue, so it can be reassigned after construction.
     */
    public Object endValue;

    public final Interpolator interpolator;
    public final Interpolator xInterpolator;
    public final Interpolator yInterpolator;

    public PointF startPoint = null;
    public PointF endPoint = null;

    public final float startFrame;
    /**
     * A null endFrame makes getEndProgress report 1 rather than deriving a span.
     */
    public Float endFrame;

    /**
     * Builds a static keyframe whose start and end are the same object and whose frame range spans
     * the float limits.
     */
    public Keyframe(Object value) {
        this.composition = null;
        startValue = value;
        endValue = value;

        interpolator = null;
        xInterpolator = null;
        yInterpolator = null;
        startFrame = Float.MIN_VALUE;
        endFrame = Float.MAX_VALUE;
    }

    /**
     * Compares against progress fractions, not frame numbers, and the range is half-open: with
     * start 0.25 and end 0.5, 0.25 is inside but 0.5 is not, so neighbouring keyframes never both
     * claim a boundary.
     */
    public boolean containsFrame(float frame) {
        return frame >= getStartProgress() && frame < getEndProgress();
    }

    /**
     * Goes through the private two-value constructor, so the result has no composition and no
     * interpolators.
     */
    public Keyframe createKeyframe(Object startValue, Object endValue) {
        return new Keyframe(startValue, endValue);
    }

    public float getEndProgress() {
        if (composition == null) {
            return 1f;
        }

        // Worked example: composition starting at frame 0 with 100 frames, keyframe frames 20 to
        // 50: start progress 0.2, span 30/100 = 0.3, end progress 0.5.
        if (endProgress == Float.MIN_VALUE) {
            if (endFrame == null) {
                endProgress = 1f;
            } else {
                float startProgress = getStartProgress();

                // This local shadows the endValue field; it is the span as a fraction of the
                // composition, not a keyframe value.
                float endValue = (endFrame - startFrame) / composition.getDurationFrames();

                endProgress = startProgress + endValue;
            }
        }
        return endProgress;
    }

    public float getEndValueFloat() {
        if (endValueFloat == -3987645.8f) {
            // The cast unboxes a Float; any other boxed type throws ClassCastException and a null
            // endValue throws NullPointerException.
            endValueFloat = (float)endValue;
        }
        return endValueFloat;
    }

    public int getEndValueInt() {
        if (endValueInt == 784923401) {
            // Unboxes an Integer, with the same failure cases as the float getter.
            endValueInt = (int)endValue;
        }
        return endValueInt;
    }

    public float getStartProgress() {
        if (composition == null) {
            return 0f;
        }
        if (startProgress == Float.MIN_VALUE) {
            // Offset from the composition's start frame divided by its length, so a keyframe at
            // the composition start gets 0.
            startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
        }
        return startProgress;
    }

    public float getStartValueFloat() {
        if (startValueFloat == -3987645.8f) {
            startValueFloat = (float) startValue;
        }
        return startValueFloat;
    }

    public int getStartValueInt() {
        if (startValueInt == 784923401) {
            startValueInt = (int) startValue;
        }
        return startValueInt;
    }

    /**
     * The two composition-less constructors always produce keyframes for which this is true.
     */
    public boolean isHold() {
        return interpolator == null && xInterpolator == null && yInterpolator == null;
    }

    public String toString() {
        return "Keyframe{startValue=" + startValue + ", endValue=" + endValue + ", startFrame=" + startFrame + ", endFrame=" + endFrame + ", interpolator=" + interpolator + '}';
    }

    private Keyframe(Object startValue, Object endValue) {
        this.composition = null;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = Float.MIN_VALUE;
        this.endFrame = Float.MAX_VALUE;
    }

    /**
     * Single-interpolator form; the per-axis interpolators stay null.
     */
    public Keyframe( Composition composition, Object startValue, Object endValue,
                     Interpolator interpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = null;
        this.yInterpolator = null;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Per-axis form with separate x and y easing; the single interpolator stays null.
     */
    public Keyframe( Composition composition, Object startValue, Object endValue,
                     Interpolator xInterpolator, Interpolator yInterpolator, float startFrame, Float endFrame) {
        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = null;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }

    /**
     * Sets all three interpolators at once, open only to subclasses and this package.
     */
    protected Keyframe( Composition composition, Object startValue, Object endValue,
                        Interpolator interpolator, Interpolator xInterpolator, Interpolator yInterpolator,
                        float startFrame, Float endFrame) {

        this.composition = composition;
        this.startValue = startValue;
        this.endValue = endValue;
        this.interpolator = interpolator;
        this.xInterpolator = xInterpolator;
        this.yInterpolator = yInterpolator;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
    }
}
