package animation.model;

import java.util.List;

import animation.keyframe.ShapeKeyframeAnimation;

/**
 * Each createValue call builds a new ShapeKeyframeAnimation.
 */
public class ShapeKeyframes extends BaseKeyframes {

    public ShapeKeyframes(List keyframes) {
        super(keyframes);
    }

    @Override
    public ShapeKeyframeAnimation createValue() {
        return new ShapeKeyframeAnimation(this.keyframes);
    }
}
