package animation.model;

import animation.composition.Composition;
import animation.keyframe.AnimatableTransform;
import app.content.ShapeContent;
import app.layer.Layer;
import app.shape.ShapeContentCreator;
import com.airbnb.lottie.LottieDrawable;

/**
 * Holds nine animatable parts in final fields. There are no setters, so the references never
 * change after construction.
 */
public class AnimatableProperties implements ShapeContentCreator {

    private final KeyframeChooser shape;
    private final AnimatableValue animatableValue;
    private final TextKeyframes gradient;
    private final PathKeyframes position;
    private final ColorKeyframes scale;
    private final PathKeyframes rotation;
    private final PathKeyframes opacity;
    private final PathKeyframes strokeWidth;
    private final PathKeyframes dashOffset;

    /**
     * Every part is null here, so every getter may return null and callers must check.
     */
    public AnimatableProperties() {
        this(null, null, null, null, null, null, null, null, null);
    }

    /**
     * Arguments are stored in parameter order. Any of them may be null, and none is copied or
     * checked.
     */
    public AnimatableProperties(
            KeyframeChooser shapePath, AnimatableValue animatableValue,
            TextKeyframes gradient, PathKeyframes transformPosition, ColorKeyframes transformScale,
            PathKeyframes transformRotation, PathKeyframes transformOpacity,
            PathKeyframes strokeWidth, PathKeyframes dashOffset) {
        this.shape = shapePath;
        this.animatableValue = animatableValue;
        this.gradient = gradient;
        this.position = transformPosition;
        this.scale = transformScale;
        this.rotation = transformRotation;
        this.opacity = transformOpacity;
        this.strokeWidth = strokeWidth;
        this.dashOffset = dashOffset;
    }

    @Override public ShapeContent create(LottieDrawable animationHost, Composition composition,
            Layer layer) {
        return null;
    }

    /**
     * Returns a new AnimatableTransform wrapping this object on every call.
     */
    public AnimatableTransform createBuilder(){
        return new AnimatableTransform(this);
    }

    public KeyframeChooser getShape() {
        return shape;
    }

    public PathKeyframes getOpacity() {
        return opacity;
    }

    public ColorKeyframes getScale() {
        return scale;
    }

    public AnimatableValue getAnimatableValue() {
        return animatableValue;
    }

    public PathKeyframes getPosition() {
        return position;
    }

    public TextKeyframes getGradient() {
        return gradient;
    }

    public PathKeyframes getStrokeWidth() {
        return strokeWidth;
    }

    public PathKeyframes getDashOffset() {
        return dashOffset;
    }

    public PathKeyframes getRotation() {
        return rotation;
    }
}
