package animation.model;

import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.ScalarKeyframeAnimation;

/**
 * Float keyframes; each createValue call builds a new ScalarKeyframeAnimation.
 */
public class ScalarKeyframes extends BaseKeyframes {

    public ScalarKeyframes(List<Keyframe<Float>> keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation createValue() {
        return new ScalarKeyframeAnimation(this.keyframes);
    }



}
