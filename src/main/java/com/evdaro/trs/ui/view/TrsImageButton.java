/*
 * Image button that reports the cd_btn string as its accessibility class name in its events and
 * node info. When an event is populated it appends that string to the content description once, or
 * uses the string alone when there is no description.
 */
package com.evdaro.trs.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.appcompat.widget.AppCompatImageButton;

import com.evdaro.trs.R;

public class TrsImageButton extends AppCompatImageButton {

  private final String accessibilityClassName;

  public TrsImageButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TrsImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    accessibilityClassName = context.getString(R.string.cd_btn);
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
    // The description is cast to String, so it has to be set as a String.
    String desc = (String) getContentDescription();
    if (!TextUtils.isEmpty(desc)) {
      // The endsWith check keeps repeated events from stacking the suffix. Example: "Back" becomes
      // "Back S" and stays that way on later events.
      if (desc.endsWith(accessibilityClassName)) {
          /*
           * Only add the "button" if it's not already there
           */
        return;
      }
      desc += " " + accessibilityClassName;
    } else {
      // An image button with no description gets the suffix alone as its description.
      desc = accessibilityClassName;
    }
    setContentDescription(desc);
  }
}
