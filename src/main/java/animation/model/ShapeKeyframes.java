/*
 * Wraps an untyped keyframe list for shape values. createAnimation is declared to return
 * ShapeKeyframeAnimation itself, so callers need no cast.
 */
package animation.model;

import java.util.List;

import animation.keyframe.ShapeKeyframeAnimation;

/**
 * Each createAnimation call builds a new ShapeKeyframeAnimation.
 */
public class ShapeKeyframes extends BaseKeyframes {

    public ShapeKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public ShapeKeyframeAnimation createAnimation() {
        return new ShapeKeyframeAnimation(this.keyframes);
    }
}
