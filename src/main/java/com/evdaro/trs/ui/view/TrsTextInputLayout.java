/*
 * Loads typefaces from the layout attributes through FontManager when the layout is constructed,
 * and applies them once it is attached to a window. Calling getTypeface first sets the edit
 * typeface on the child EditText, then returns the layout typeface, which onAttachedToWindow
 * passes to setTypeface.
 */
package com.evdaro.trs.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import com.google.android.material.textfield.TextInputLayout;
import android.util.AttributeSet;
import android.widget.EditText;
import com.evdaro.trs.ui.font.FontManager;

/**
 * Text Input layout that supports custom font typefaces.
 */
public class TrsTextInputLayout extends TextInputLayout {

    private Typeface typeface;
    private Typeface editTypeface;

    public TrsTextInputLayout(Context context) {
        super(context);
        loadTypefaces(context, null);
    }

    public TrsTextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TrsTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadTypefaces(context, attrs);
    }

    private void applyEditTypeface() {
        EditText editText = getEditText();
        // The EditText may not be added yet, or loading may have been skipped, so either null
        // leaves the field's font unchanged.
        if (editText != null && editTypeface != null) {
            editText.setTypeface(editTypeface);
        }
    }

    protected void loadTypefaces(Context context, AttributeSet attrs) {
        // ignore editor controls
        if (isInEditMode()) {
            // In edit mode both fields stay null.
            return;
        }

        typeface = FontManager.getInstance().getTypeface(context, attrs);
        // Uses the same lookup as the layout typeface.
        editTypeface = FontManager.getInstance().getTypeface(context, attrs);
    }

    @Override
    public Typeface getTypeface() {
        applyEditTypeface();
        return typeface;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        setTypeface(getTypeface());
    }
}
