package animation.model;

import java.util.List;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.TextKeyframeAnimation;

/**
 * Raw keyframe list; each createAnimation call builds a new TextKeyframeAnimation.
 */
public class TextKeyframes extends BaseKeyframes {
    public TextKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation createAnimation() {
        return new TextKeyframeAnimation(this.keyframes);
    }
}
