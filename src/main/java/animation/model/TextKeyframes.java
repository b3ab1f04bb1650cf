package animation.model;

import java.util.List;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.TextKeyframeAnimation;

/**
 * Raw keyframe list; each createValue call builds a new TextKeyframeAnimation.
 */
public class TextKeyframes extends BaseKeyframes {
    public TextKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public BaseKeyframeAnimation createValue() {
        return new TextKeyframeAnimation(this.keyframes);
    }
}
