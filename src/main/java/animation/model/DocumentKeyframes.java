package animation.model;

import java.util.List;

import animation.keyframe.DocumentKeyframeAnimation;

/**
 * Each createValue call builds a new DocumentKeyframeAnimation.
 */
public class DocumentKeyframes extends BaseKeyframes {
    public DocumentKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public DocumentKeyframeAnimation createValue() {
        return new DocumentKeyframeAnimation(keyframes);
    }
}
