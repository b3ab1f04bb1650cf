/*
 * Holds a named, possibly hidden list of shape items and turns itself into a content.GroupContent
 * through createContent. It passes itself to that content together with the drawable, layer and
 * composition, so the content can read the items through getItems.
 */
package app.shape;

import java.util.Arrays;
import java.util.List;

import layer.KeyframeContentVisitor;

import com.airbnb.lottie.LottieDrawable;

import composition.Composition;

public class ShapeGroup implements ShapeContentCreator {

    private final String name;
    private final boolean hidden;
    /**
     * The list is stored as given, not copied, so later changes by the caller show through
     * getItems and toString.
     */
    private final List items;

    public ShapeGroup(String name, List items, boolean hidden) {
        this.name = name;
        this.items = items;
        this.hidden = hidden;
    }

    @Override
    public content.DrawableContent createContent(
        LottieDrawable drawable,
        Composition composition,
        KeyframeContentVisitor layer
    ) {
        // The group model itself is handed over, not its items, so the content decides how to use
        // getItems and isHidden.
        return new content.GroupContent(
            drawable, layer, this, composition
        );
    }

    public List getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override public String toString() {
        // The items are printed through toArray and Arrays.toString, so each item's own toString
        // shapes this output.
        return "ShapeGroup{" + "name='" + name + "' Shapes: " + Arrays.toString(items.toArray())
            + '}';
    }
}
