/*
 * Common contract for keyframe sources: expose the raw keyframes, report whether they are static,
 * and build an animation from them.
 */
package animation.model;

import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;

public interface AnimatableValue {
    public List<? extends Keyframe> getKeyframes();

    boolean isStatic();

    BaseKeyframeAnimation createAnimation();
}
