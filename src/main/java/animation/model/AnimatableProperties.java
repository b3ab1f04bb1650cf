/*
 * Holds the nine keyframe sources that together describe a transform: anchor point, position,
 * scale, rotation, opacity, start and end opacity, skew and skew angle. Each field is set once in
 * the constructor and read back unchanged through its getter. createBuilder passes the whole
 * object to a new AnimatableTransform. As a ShapeContentCreator, it can be placed wherever shape
 * content creators are expected.
 */
package animation.model;

import animation.composition.Composition;
import animation.keyframe.AnimatableTransform;
import app.content.ShapeContent;
import app.layer.Layer;
import app.shape.ShapeContentCreator;
import com.airbnb.lottie.LottieDrawable;

public class AnimatableProperties implements ShapeContentCreator {

    private final KeyframeChooser anchorPoint;
    private final AnimatableValue position;
    private final TextKeyframes scale;
    private final PathKeyframes rotation;
    private final ColorKeyframes opacity;
    private final PathKeyframes startOpacity;
    private final PathKeyframes endOpacity;
    private final PathKeyframes skew;
    private final PathKeyframes skewAngle;

    /**
     * Leaves all nine properties null, so callers of every getter must be ready for null.
     */
    public AnimatableProperties() {
        this(null, null, null, null, null, null, null, null, null);
    }

    /**
     * Stores each argument as given, with no null check and no copy, so a keyframe object passed
     * in stays shared with the caller.
     */
    public AnimatableProperties(
            KeyframeChooser anchorPoint, AnimatableValue position,
            TextKeyframes scale, PathKeyframes rotation, ColorKeyframes opacity,
            PathKeyframes startOpacity, PathKeyframes endOpacity,
            PathKeyframes skew, PathKeyframes skewAngle) {
        this.anchorPoint = anchorPoint;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
        this.startOpacity = startOpacity;
        this.endOpacity = endOpacity;
        this.skew = skew;
        this.skewAngle = skewAngle;
    }

    @Override public ShapeContent create(LottieDrawable animationHost, Composition composition,
            Layer layer) {
        return null;
    }

    /**
     * Each call builds a new AnimatableTransform and passes it this object itself, not a snapshot
     * of its values.
     */
    public AnimatableTransform createBuilder(){
        return new AnimatableTransform(this);
    }

    public KeyframeChooser getAnchorPoint() {
        return anchorPoint;
    }

    public PathKeyframes getEndOpacity() {
        return endOpacity;
    }

    public ColorKeyframes getOpacity() {
        return opacity;
    }

    public AnimatableValue getPosition() {
        return position;
    }

    public PathKeyframes getRotation() {
        return rotation;
    }

    public TextKeyframes getScale() {
        return scale;
    }

    public PathKeyframes getSkew() {
        return skew;
    }

    public PathKeyframes getSkewAngle() {
        return skewAngle;
    }

    public PathKeyframes getStartOpacity() {
        return startOpacity;
    }
}
