/*
 * Wraps a list of integer keyframes for use wherever an AnimatableValue is expected; the static
 * check and printing come from BaseKeyframes.
 */
package animation.model;

import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.IntegerKeyframeAnimation;

/**
 * Integer keyframes; each createAnimation call builds a new IntegerKeyframeAnimation.
 */
public class IntegerKeyframes extends BaseKeyframes {

    /**
     * The list reference is kept as given, not copied.
     */
    public IntegerKeyframes(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation createAnimation() {
        return new IntegerKeyframeAnimation(this.keyframes);
    }



}
