package com.evdaro.trs.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;
import com.evdaro.trs.ui.font.FontManager;

/**
 * Text view that supports custom font typefaces.
 */
public class TrsTextView extends TextView {

    /**
     * Without attributes the default typeface is used; the other constructors resolve the text
     * typeface from attrs instead.
     */
    public TrsTextView(Context context) {
        super(context);

        // apply the default font typeface
        applyTypeface(FontManager.getInstance().getTypeface(context));
    }

    public TrsTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTypeface(context, attrs);
    }

    /**
     * This four-argument TextView constructor exists only from API 21.
     */
    public TrsTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        loadTypeface(context, attrs);
    }

    /**
     * A null typeface keeps whatever the TextView constructor already set.
     */
    private void applyTypeface(Typeface typeface) {
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    protected void loadTypeface(Context context, AttributeSet attrs) {
        // ignore editor controls
        if (isInEditMode()) {
            return;
        }

        Typeface typeface = FontManager.getInstance().getTypeface(context, attrs);
        applyTypeface(typeface);
    }
}
