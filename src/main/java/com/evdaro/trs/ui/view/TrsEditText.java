/*
 * EditText that takes its typeface from FontManager, based on its layout attributes, except in the
 * layout editor preview, and keeps the default typeface when FontManager returns none.
 */
package com.evdaro.trs.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import com.evdaro.trs.ui.font.FontManager;

public class TrsEditText extends AppCompatEditText {

  public TrsEditText(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TrsEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initTypeface(context, attrs);
  }

  private void applyTypeface(Typeface typeface) {
    if (typeface != null) {
      setTypeface(typeface);
    }
  }

  protected void initTypeface(Context context, AttributeSet attrs) {
    if (isInEditMode()) {
      return;
    }
    FontManager fontManager = FontManager.getInstance();
    applyTypeface(fontManager.getTypeface(context, attrs));
  }
}
