/*
 * Resolves Android Typefaces for font descriptors using two caches: base typefaces by family, and
 * styled typefaces by family and style. getTypeface checks the styled cache, or else loads the
 * family's base typeface, derives the bold or italic variant from the style text and stores it.
 * Assets come from the context of the View passed as callback; without a View, no AssetManager is
 * held.
 */
package font;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import logging.Logger;

import java.util.HashMap;
import java.util.Map;

import view.text.FontDescriptor;
import view.text.MutablePair;
import delegate.TextDelegate;

public class TypefaceLoader {

    private final AssetManager assets;
    private final MutablePair fontKey = new MutablePair();
    /**
     * A HashMap key must not change after insertion, so stored keys are fresh MutablePair objects,
     * never the reused fontKey.
     */
    private final Map<MutablePair, Typeface> keyedTypefaces = new HashMap<>();
    private final Map<String, Typeface> typefaceCache = new HashMap<>();
    private String extension = ".ttf";

    public TypefaceLoader(Drawable.Callback callback, TextDelegate textDelegate) {
        if (!(callback instanceof View)) {
            Logger.warning("LottieDrawable must be inside of a view for images to work.");
            assets = null;
        } else {
            assets = ((View) callback).getContext().getAssets();
        }
    }

    private Typeface loadTypeface(FontDescriptor fontDescriptor) {
        String family = fontDescriptor.getFamily();
        // A family hit here skips both the descriptor and the asset load.
        Typeface typeface = typefaceCache.get(family);
        if (typeface != null) {
            return typeface;
        }
        fontDescriptor.getStyle();
        fontDescriptor.ensureLoaded();
        // A typeface already held by the descriptor is returned without being cached here, so it
        // is consulted again on the next miss.
        if (fontDescriptor.getTypeface() != null) {
            return fontDescriptor.getTypeface();
        }
        // Example: family "Roboto" with the default extension loads fonts/Roboto.ttf.
        typeface = Typeface.createFromAsset(assets, "fonts/" + family + extension);
        typefaceCache.put(family, typeface);
        return typeface;
    }

    private Typeface applyStyle(Typeface typeface, String style) {
        // Matching is a case-sensitive substring search: "Bold Italic" yields BOLD_ITALIC, while
        // "bold" yields NORMAL.
        boolean isItalic = style.contains("Italic");
        boolean isBold = style.contains("Bold");
        int styleId = Typeface.NORMAL;
        if (isItalic && isBold) {
            styleId = Typeface.BOLD_ITALIC;
        } else if (isItalic) {
            styleId = Typeface.ITALIC;
        } else if (isBold) {
            styleId = Typeface.BOLD;
        }
        // No new Typeface is created when the base already has the wanted style.
        if (typeface.getStyle() == styleId) {
            return typeface;
        }
        return Typeface.create(typeface, styleId);
    }

    /**
     * fontKey is one reused instance, refilled before each lookup, so no key is allocated per
     * lookup; a new typeface is stored under a key of its own.
     */
    public Typeface getTypeface(FontDescriptor fontDescriptor) {
        fontKey.set(fontDescriptor.getFamily(), fontDescriptor.getStyle());
        Typeface typeface = keyedTypefaces.get(fontKey);
        if (typeface != null) {
            return typeface;
        }
        typeface = loadTypeface(fontDescriptor);
        typeface = applyStyle(typeface, fontDescriptor.getStyle());
        MutablePair key = new MutablePair();
        key.set(fontDescriptor.getFamily(), fontDescriptor.getStyle());
        keyedTypefaces.put(key, typeface);
        return typeface;
    }

    /**
     * Affects only families not yet in typefaceCache; cached families keep the file they were
     * loaded from.
     */
    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setTextDelegate(TextDelegate textDelegate) {
    }
}
