package com.evdaro.trs.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evdaro.trs.R;

/**
 * FloatingActionButton that reports the cd_btn string as its accessibility class name. When an
 * accessibility event is populated, it appends that string to the content description once, or
 * uses the string alone when there is no description. Unlike TrsButton it has no text to fall back
 * on.
 */
public class TrsFloatingActionButton extends FloatingActionButton {

  private final String accessibilityClassName;

  public TrsFloatingActionButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public TrsFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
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
      // The endsWith check keeps repeated events from stacking the suffix. Example: "Add" becomes
      // "Add S" once and then stays that way.
      if (desc.endsWith(accessibilityClassName)) {
          /*
           * Only add the "button" if it's not already there
           */
        return;
      }
      desc += " " + accessibilityClassName;
    } else {
      desc = accessibilityClassName;
    }
    // The updated description is stored on the view, so the next event finds the suffix already
    // there.
    setContentDescription(desc);
  }
}
