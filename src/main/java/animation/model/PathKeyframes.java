/*
 * Wraps PointF keyframes, the type AnimatableProperties uses for rotation, skew and the start and
 * end opacity. The static check and printing come from BaseKeyframes.
 */
package animation.model;

import android.graphics.PointF;

import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.PathKeyframeAnimation;

/**
 * PointF keyframes; each createAnimation call builds a new PathKeyframeAnimation.
 */
public class PathKeyframes extends BaseKeyframes {

    /**
     * The list reference is stored as given, not copied.
     */
    public PathKeyframes(List<Keyframe<PointF>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation createAnimation() {
        return new PathKeyframeAnimation(this.keyframes);
    }



}
