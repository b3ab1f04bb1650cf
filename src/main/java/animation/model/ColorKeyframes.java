/*
 * Wraps a list of integer colour keyframes for use as an AnimatableValue; the static check and
 * printing come from BaseKeyframes.
 */
package animation.model;

import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.ColorKeyframeAnimation;

/**
 * Integer colour keyframes; each createAnimation call builds a new ColorKeyframeAnimation.
 */
public class ColorKeyframes extends BaseKeyframes {

    /**
     * The list reference is stored as given, so later changes to it show through getKeyframes.
     */
    public ColorKeyframes(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation createAnimation() {
        return new ColorKeyframeAnimation(this.keyframes);
    }



}
