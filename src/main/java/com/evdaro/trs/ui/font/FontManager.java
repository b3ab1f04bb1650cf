/*
 * One shared instance hands out system typefaces. Each FontWeight holds a family name and a
 * Typeface style, and all three getTypeface overloads end in Typeface.create with those two
 * values. The plain overload gives Regular, and the attrs overload reads the view's XML attributes
 * to choose between Bold and Regular.
 */
package com.evdaro.trs.ui.font;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * The app's typefaces: the system sans-serif family in the weight asked for. A view's
 * android:textStyle picks bold or regular.
 */
public class FontManager {

    /**
     * The framework's XML namespace, needed to read android: attributes such as textStyle from an
     * AttributeSet.
     */
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public enum FontWeight {
        /**
         * Light is its own family at normal style; Regular and Bold share a family and differ only
         * in style.
         */
        Light("sans-serif-light", Typeface.NORMAL),
        Regular("sans-serif", Typeface.NORMAL),
        Bold("sans-serif", Typeface.BOLD);

        private final String family;
        private final int style;

        FontWeight(String family, int style) {
            this.family = family;
            this.style = style;
        }
    }

    private static final FontManager INSTANCE = new FontManager();

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public Typeface getTypeface(Context context, FontWeight weight) {
        return Typeface.create(weight.family, weight.style);
    }

    public Typeface getTypeface(Context context) {
        return getTypeface(context, FontWeight.Regular);
    }

    public Typeface getTypeface(Context context, AttributeSet attrs) {
        // textStyle is a flag value, so the bit test counts "bold|italic" (3 & 1) as bold, while
        // italic alone, a missing attribute or null attrs give Regular.
        boolean bold = attrs != null && (attrs.getAttributeIntValue(ANDROID_NS, "textStyle", Typeface.NORMAL) & Typeface.BOLD) != 0;
        return getTypeface(context, bold ? FontWeight.Bold : FontWeight.Regular);
    }
}
