/*
 * Point keyframes that choose their animation type from the first keyframe: a hold first keyframe
 * gets a PathKeyframeAnimation, and anything else gets a PointKeyframeAnimation.
 */
package animation.model;

import android.graphics.PointF;

import java.util.List;

import animation.Keyframe;
import animation.keyframe.BaseKeyframeAnimation;
import animation.keyframe.PathKeyframeAnimation;
import animation.keyframe.PointKeyframeAnimation;

public class KeyframeChooser implements AnimatableValue {
    private final List<Keyframe<PointF>> keyframes;

    public KeyframeChooser(List<Keyframe<PointF>> keyframes) {
        this.keyframes = keyframes;
    }

    @Override
    public BaseKeyframeAnimation createAnimation() {
        // With an empty list, get(0) throws IndexOutOfBoundsException, so at least one keyframe is
        // required before calling this.
        if (keyframes.get(0).isHold()) {
            return new PathKeyframeAnimation(keyframes);
        }
        return new PointKeyframeAnimation(keyframes);
    }

    @Override public List<Keyframe<PointF>> getKeyframes() {
        return keyframes;
    }

    /**
     * Unlike BaseKeyframes, an empty list counts as not static here; only a single hold keyframe
     * counts as static.
     */
    @Override public boolean isStatic() {
        return keyframes.size() == 1 && keyframes.get(0).isHold();
    }
}
