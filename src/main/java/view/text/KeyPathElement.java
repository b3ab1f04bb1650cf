/*
 * An element reachable by key path: it adds its matches for a partial path to an accumulator and
 * takes value callbacks for a property.
 */
package view.text;

import animation.ValueCallback;

import java.util.List;

public interface KeyPathElement {
    void resolveKeyPath(ElementKey keyPath, int depth, List accumulator,
                        ElementKey currentPartialKeyPath);
    
    void addValueCallback(Object property, ValueCallback callback);
}
