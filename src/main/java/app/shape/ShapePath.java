/*
 * Describes one named path shape with an index, keyframed path data and a hidden flag, and creates
 * a content.PathContent for it. Unlike ShapeGroup, it does not pass the composition argument on to
 * the content it builds.
 */
package app.shape;

import animation.model.DocumentKeyframes;

import layer.KeyframeContentVisitor;

import com.airbnb.lottie.LottieDrawable;

import composition.Composition;

public class ShapePath implements ShapeContentCreator {

    private final String name;
    /**
     * The index only appears in toString here; no getter exposes it.
     */
    private final int index;
    private final DocumentKeyframes shapePath;
    private final boolean hidden;

    public ShapePath(String name, int index, DocumentKeyframes shapePath, boolean hidden) {
        this.name = name;
        this.index = index;
        this.shapePath = shapePath;
        this.hidden = hidden;
    }

    @Override
    public content.DrawableContent createContent(
        LottieDrawable drawable,
        Composition composition,
        KeyframeContentVisitor layer
    ) {
        // Only the drawable, the layer and this model reach PathContent, which reads the path
        // keyframes through getShapePath.
        return new content.PathContent(
            drawable, layer, this
        );
    }

    public String getName() {
        return name;
    }

    public DocumentKeyframes getShapePath() {
        return shapePath;
    }

    public boolean isHidden() {
        return hidden;
    }

    @Override
    public String toString() {
        return "ShapePath{" + "name=" + name + ", index=" + index + '}';
    }
}
