/*
 * Draws one segment of a font-size slider, with its own size taken from layout attributes. When
 * the shared touch x falls inside its horizontal bounds, it makes its size the shared current size
 * and pushes it through applyFontSize. It then draws its base line, fills the line when its size
 * is selected or below the current size, and draws a circle on the selected segment. It also
 * recolors its sample text view to show selection. The end segments, sizes 14 and 36, trim their
 * line to the sample text's width.
 */
package com.evdaro.trs.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.evdaro.trs.R;

import o1.StyleableAttrs;

public class FontSegmentView extends BaseFontSampleView {

  /**
   * The two sizes get special geometry in onDraw: the smallest segment's line starts near its
   * center and the largest one's line ends near its center.
   */
  private static int defaultSize = 14;
  private static int largeSize = 36;
  private int lineStartX;
  private int lineEndX;
  private int lineStartY;
  private int lineEndY;
  private int circleX;
  private int circleY;
  private int radius;
  private Paint selectedPaint;
  private Paint linePaint;
  private Paint accentPaint;
  private int size;
  private TextView sampleTextView;
  private String sampleText;
  private Rect textBounds = new Rect();
  private int textColor;
  private int selectedTextColor;
  private int sampleViewId;


  @Override
  public int getSampleDisplayViewId() {
    return sampleViewId;
  }

  @Override
  protected int getSize() {
    return size;
  }

  public FontSegmentView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FontSegmentView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initAttributes(context, attrs);
  }

  private void initAttributes(Context context, AttributeSet attrs) {
    selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    selectedPaint.setStyle(Paint.Style.FILL);
    linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    linePaint.setStyle(Paint.Style.FILL);
    accentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    accentPaint.setStyle(Paint.Style.FILL);
    textColor = context.getResources().getColor(R.color.font_setting_display);
    selectedTextColor = context.getResources().getColor(android.R.color.black);
    TypedArray a = context.getTheme()
        .obtainStyledAttributes(attrs, StyleableAttrs.FONT_SEGMENT_VIEW, 0, 0);
    try {
      // Attribute indexes: 0 is the line color (transparent by default), 1 the selected color
      // (yellow), 2 the size (14), 3 the sample view id (-1 for none) and 4 the accent color
      // (yellow).
      size = a.getInteger(2, defaultSize);
      int line = a.getColor(0, Color.TRANSPARENT);
      int selected = a.getColor(1, Color.YELLOW);
      int accent = a.getColor(4, Color.YELLOW);
      sampleViewId = a.getResourceId(3, -1);
      selectedPaint.setColor(selected);
      linePaint.setColor(line);
      accentPaint.setColor(accent);
    } finally {
      // The recycle is in finally so the TypedArray is returned even if reading an attribute
      // throws.
      a.recycle();
    }
  }

  @Override
  public void onFontSizeChanged(int newSize) {
    fontSize = newSize;
    invalidate();
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // touchX is compared with getX, the position in the parent, so touchX is in parent
    // coordinates. Example: x 100 and width 80 select for touches strictly between 100 and 180.
    if (touching && touchX > getX() && touchX < (getX() + getWidth())) {
      // needsRedraw is set only when the size actually changes, so repeated draws under the same
      // touch do not push again.
      if (fontSize != size) {
        needsRedraw = true;
      }
      fontSize = size;
    }
    if (needsRedraw) {
      applyFontSize();
    }
    // Example height 48: radius 24, base line stroke 4, selected stroke 12, and the line and
    // circle centered at y 24.
    radius = getHeight() / 2;
    linePaint.setStrokeWidth(getHeight() / 12);
    selectedPaint.setStrokeWidth(getHeight() / 4);
    lineEndY = lineStartY = getHeight() / 2;
    lineEndX = getWidth();
    circleX = getWidth() / 2;
    circleY = getHeight() / 2;

    // Only this branch sets lineStartX, and size is fixed after construction, so every other
    // segment draws from x 0. Example: width 200 with text 40 wide gives lineStartX 80 and circleX
    // 104 for radius 24.
    if (size == defaultSize) {
      lineStartX = getWidth() / 2;
      if (sampleTextView != null) {
        sampleText = sampleTextView.getText().toString();
        sampleTextView.getPaint()
            .getTextBounds(sampleText, 0, sampleText.length(), textBounds);
        lineStartX -= (textBounds.width() / 2);
      }
      circleX = lineStartX + radius;
    }
    // Example: width 200 with text 60 wide gives lineEndX 130 and, with radius 24, circleX 106.
    if (size == largeSize) {
      lineEndX = getWidth() / 2;
      if (sampleTextView != null) {
        sampleText = sampleTextView.getText().toString();
        sampleTextView.getPaint()
            .getTextBounds(sampleText, 0, sampleText.length(), textBounds);
        lineEndX += (textBounds.width() / 2);
      }
      circleX = lineEndX - radius;
    }
    //base line of the segment
    canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, linePaint);
    //highlight the selected segment
    if (size == fontSize) {
      // Sizes 14 and those between the ends are highlighted up to half of lineEndX; size 36 is
      // highlighted along its whole line. Example: width 200 and text 40 give a highlight from 80
      // to 100.
      if (size == defaultSize) {
        canvas.drawLine(lineStartX, lineStartY, lineEndX / 2, lineEndY, selectedPaint);
      } else if (size == largeSize) {
        canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, selectedPaint);
      } else {
        canvas.drawLine(lineStartX, lineStartY, lineEndX / 2, lineEndY, selectedPaint);
      }
      //draw the circle in the selected position
      canvas.drawCircle(circleX, circleY, radius, selectedPaint);
      // The selected segment's sample text turns black; the others get the font_setting_display
      // color.
      if (sampleTextView != null) {
        sampleTextView.setTextColor(selectedTextColor);
      }
    }else {
      if (sampleTextView != null) {
        sampleTextView.setTextColor(textColor);
      }
    }
    // Segments smaller than the current size are filled across their whole line, so the bar fills
    // up to the selected one.
    if(size<fontSize){
      canvas.drawLine(lineStartX, lineStartY, lineEndX, lineEndY, selectedPaint);
    }
  }

  @Override
  public void setSampleTextView(TextView sampleTextView) {
    // Invalidating makes the next draw measure the new text.
    this.sampleTextView = sampleTextView;
    invalidate();
  }
}
