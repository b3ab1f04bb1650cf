/*
 * Wraps an untyped keyframe list for document values. createAnimation is declared to return
 * DocumentKeyframeAnimation itself, so callers need no cast.
 */
package animation.model;

import java.util.List;

import animation.keyframe.DocumentKeyframeAnimation;

/**
 * Each createAnimation call builds a new DocumentKeyframeAnimation.
 */
public class DocumentKeyframes extends BaseKeyframes {
    public DocumentKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public DocumentKeyframeAnimation createAnimation() {
        return new DocumentKeyframeAnimation(keyframes);
    }
}
