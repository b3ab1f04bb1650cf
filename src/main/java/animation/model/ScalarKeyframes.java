/*
 * Wraps float keyframes for use as an AnimatableValue; the static check and printing come from
 * BaseKeyframes, and every animation is built from the same stored list.
 */
package animation.model;

import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.ScalarKeyframeAnimation;

/**
 * Float keyframes; each createAnimation call builds a new ScalarKeyframeAnimation.
 */
public class ScalarKeyframes extends BaseKeyframes {

    public ScalarKeyframes(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation createAnimation() {
        return new ScalarKeyframeAnimation(this.keyframes);
    }



}
