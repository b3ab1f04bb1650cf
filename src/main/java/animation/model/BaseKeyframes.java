/*
 * Stores one keyframe list and derives the static check and the printable form from it, leaving
 * only createAnimation to subclasses.
 */
package animation.model;

import java.util.Arrays;
import java.util.List;

import animation.Keyframe;

abstract class BaseKeyframes implements AnimatableValue {

    final List<? extends Keyframe> keyframes;

    BaseKeyframes(List<? extends Keyframe> keyframes) {
        this.keyframes = keyframes;
    }

    @Override public List<? extends Keyframe> getKeyframes() {
        return keyframes;
    }

    @Override
    public boolean isStatic(){
        // Static means the value never changes: either no keyframes at all, or exactly one hold
        // keyframe. A single non-hold keyframe, or two or more keyframes, count as animated.
        return keyframes.isEmpty() || (keyframes.size()==1 && keyframes.get(0).isHold());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // An empty list prints as an empty string rather than values=[].
        if(!keyframes.isEmpty()){
            sb.append("values=");
            sb.append(Arrays.toString(keyframes.toArray()));
        }
        return sb.toString();
    }
}
