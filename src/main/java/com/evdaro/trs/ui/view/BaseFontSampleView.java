/*
 * Base for font-size sample views. Each instance registers with the FontSizeManager singleton and
 * pushes sizes to it. touching, touchX and fontSize are static, so every sample view of every
 * subclass shares one touch position and one current size. A subclass sets needsRedraw while
 * drawing, and applyFontSize then sends the shared size to the manager.
 */
package com.evdaro.trs.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public abstract class BaseFontSampleView extends View implements FontSizeManager.FontSizeListener {

  private FontSizeManager sizeManager;
  /**
   * These are static fields, so a touch or size change made through one instance is seen by all of
   * them.
   */
  protected static boolean touching;
  protected static float touchX;
  protected static int fontSize;
  protected boolean needsRedraw;

  public BaseFontSampleView(Context context,
      AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    sizeManager = FontSizeManager.getInstance();
    sizeManager.register(this);
  }

  /**
   * Calls the font size manager to set the font size
   */
  protected void applyFontSize() {
    // The flag is cleared first so later draws do not push the same size again unless a view
    // changes it.
    needsRedraw = false;
    sizeManager.setFontSize(fontSize);
  }

  public abstract void setSampleTextView(TextView sampleTextView);

  protected abstract int getSize();

  public int getFontSize() {
    return fontSize;
  }

  public void setFontSize(int fontSize) {
    sizeManager.setFontSize(fontSize);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // This also resets the touch state shared by every other sample view.
    sizeManager.unregister();
    touching = false;
    touchX = 0f;
  }

  public void setSampleViewRequestListener(
      FontSizeManager.SampleViewRequestListener sizeRequestListener) {
    sizeManager.setRequestListener(sizeRequestListener);
  }

  public abstract int getSampleDisplayViewId();
}
