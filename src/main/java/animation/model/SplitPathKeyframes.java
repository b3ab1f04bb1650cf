/*
 * Combines separate x and y keyframe sources into one value. createAnimation builds one animation
 * per axis and joins the two in a SplitDimensionPathKeyframeAnimation.
 */
package animation.model;

import java.util.List;

import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.SplitDimensionPathKeyframeAnimation;

public class SplitPathKeyframes implements AnimatableValue {
    private final PathKeyframes xPath;
    private final PathKeyframes yPath;

    public SplitPathKeyframes(PathKeyframes xPath, PathKeyframes yPath) {
        this.xPath = xPath;
        this.yPath = yPath;
    }

    @Override
    public BaseKeyframeAnimation createAnimation() {
        return new SplitDimensionPathKeyframeAnimation(
                xPath.createAnimation(), yPath.createAnimation());
    }

    /**
     * Two axes have no single keyframe list, so every call throws, whatever the axes hold.
     */
    @Override public List getKeyframes() {
        throw new UnsupportedOperationException(
                "Cannot call getKeyframes on AnimatableSplitDimensionPathValue.");
    }

    /**
     * Static only when both axes are static; a single moving axis makes the whole value animated.
     */
    @Override public boolean isStatic() {
        return xPath.isStatic() && yPath.isStatic();
    }


}
