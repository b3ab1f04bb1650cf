/*
 * Holds the text and styling of one run of characters in public fields, which setValues assigns
 * all together, and hashes a subset of those fields.
 */
package view.text;

import android.graphics.PointF;

/**
 * TextBlock defines text properties for a set of characters.
 */
public class TextBlock {
    public TextBlock() {
    }
    
    /**
     * TextBlock constructor
     */
    public TextBlock(String text, String fontName, float fontSize,
                     Alignment alignment, int color, float fontWidth, float letterSpacing,
                     int baselineOffset, int fontWeight, float skewX, boolean fakeItalic,
                     PointF start, PointF end) {
        // Delegates to setValues, so building a new block and reusing an existing one assign the
        // fields the same way.
        setValues(text, fontName, fontSize, alignment, color, fontWidth, letterSpacing, baselineOffset,
                fontWeight, skewX, fakeItalic, start, end);
    }
    
    /**
     * Set values for TextBlock.
     */
    public void setValues(String text, String fontName, float fontSize,
                          Alignment alignment, int color, float fontWidth, float letterSpacing,
                          int baselineOffset, int fontWeight, float skewX, boolean fakeItalic,
                          PointF start, PointF end) {
        mText = text;
        mFontName = fontName;
        mFontSize = fontSize;
        mAlignment = alignment;
        mColor = color;
        mFontWidth = fontWidth;
        mLetterSpacing = letterSpacing;
        mBaselineOffset = baselineOffset;
        mFontWeight = fontWeight;
        mSkewX = skewX;
        mFakeItalic = fakeItalic;
        mStart = start;
        mEnd = end;
    }
    
    /**
     * Calculate hash code for TextBlock.
     */
    @Override
    public int hashCode() {
        // The first step is float arithmetic because mFontSize is a float, and the sum is
        // truncated to int. For example, text hash 1, font hash 2 and size 12.5 give (31+2)*31 =
        // 1023, then 1035.5, then 1035. mText, mFontName and mAlignment must be non-null here.
        int hash = (int) ((31 * mText.hashCode() + mFontName.hashCode()) * 31 + mFontSize);
        hash = 31 * hash + mAlignment.ordinal();
        hash = 31 * hash + mColor;
        // Hashes the width's raw bit pattern, so 0.0f and -0.0f hash differently.
        long widthBits = Float.floatToRawIntBits(mFontWidth);
        hash = 31 * hash + (int) (widthBits ^ (widthBits >>> 32));
        // Letter spacing, weight, skew, the italic flag and the start and end points never enter
        // the hash.
        hash = 31 * hash + mBaselineOffset;
        return hash;
    }
    
    /**
     * Alignment enum values.
     */
    public enum Alignment {
        LEFT_ALIGN,
        RIGHT_ALIGN,
        CENTER
    }
    
    
    /**
     * Alignment of text within a bounding box.
     */
    public Alignment mAlignment;
    /**
     * The sub string of the text.
     */
    public String mText;
    /**
     * fontFamilyName for the text
     */
    public String mFontName;
    public float mSkewX;
    public boolean mFakeItalic;
    public int mFontWeight;
    public float mFontWidth;
    public float mLetterSpacing;
    public int mBaselineOffset;
    public float mFontSize;
    public int mColor;
    /**
     * setValues stores the PointF references it receives, so later changes to those objects show
     * through here.
     */
    public PointF mStart;
    public PointF mEnd;
}
