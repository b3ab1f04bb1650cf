package animation.model;

import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.ColorKeyframeAnimation;

/**
 * Integer colour keyframes; each createValue call builds a new ColorKeyframeAnimation.
 */
public class ColorKeyframes extends BaseKeyframes {

    public ColorKeyframes(List<Keyframe<Integer>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation createValue() {
        return new ColorKeyframeAnimation(this.keyframes);
    }



}
