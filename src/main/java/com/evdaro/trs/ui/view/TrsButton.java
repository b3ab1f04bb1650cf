/*
 * Button that takes its typeface from FontManager, based on its layout attributes, and reports the
 * cd_btn string as its accessibility class name. When an accessibility event is populated, it
 * appends that string to the content description, or to the button text if there is no
 * description. The result is stored back as the content description, so the suffix is added only
 * once.
 */
package com.evdaro.trs.ui.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.AppCompatButton;

import com.evdaro.trs.R;

import com.evdaro.trs.ui.font.FontManager;

public class TrsButton extends AppCompatButton {

  private final String accessibilityClassName;

  public TrsButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TrsButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    // This is read in the constructor so the accessibility overrides always have a suffix.
    accessibilityClassName = context.getString(R.string.cd_btn);
    initTypeface(context, attrs);
  }

  private void applyTypeface(Typeface typeface) {
    // A null typeface leaves the button's default typeface in place.
    if (typeface != null) {
      setTypeface(typeface);
    }
  }

  protected void initTypeface(Context context, AttributeSet attrs) {
    // In the layout editor preview FontManager is not used and the default typeface stays.
    if (isInEditMode()) {
      return;
    }
    FontManager fontManager = FontManager.getInstance();
    applyTypeface(fontManager.getTypeface(context, attrs));
  }

  @Override
  public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
    super.onInitializeAccessibilityEvent(event);
    event.setClassName(accessibilityClassName);
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
    super.onInitializeAccessibilityNodeInfo(info);
    info.setClassName(accessibilityClassName);
  }

  @Override
  public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
    super.onPopulateAccessibilityEvent(event);
    event.setClassName(accessibilityClassName);
    CharSequence desc = getContentDescription();
    if (TextUtils.isEmpty(desc)) {
      // Without a content description the visible button text is used.
      desc = getText();
    }

    StringBuilder sb = new StringBuilder(desc);
    if (!TextUtils.isEmpty(desc)) {
        /*
         * Only add the "button" if it's not already there
         */
      if (sb.length() < accessibilityClassName.length() ||
          !sb.subSequence(sb.length() - accessibilityClassName.length(), sb.length())
              .equals(accessibilityClassName)) {
        sb.append(" ").append(accessibilityClassName);
        // The new description is stored on the view, which is what lets later events skip the
        // append.
        setContentDescription(sb);
      }
    } else {
      // With both the description and the text empty, the description becomes the suffix alone.
      setContentDescription(accessibilityClassName);
    }
  }
}
