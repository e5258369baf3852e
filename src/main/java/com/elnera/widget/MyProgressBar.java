/*
 * A progress bar that paints a centred white label over itself. setProgress rebuilds the label as
 * a localized prefix plus the percentage of max, while setText replaces it with any string.
 */
package com.elnera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elnera.ttdr.R;

public class MyProgressBar extends ProgressBar
{
  private String text;
  private Paint paint = null;
  private Rect textBounds;

  public MyProgressBar(Context context) {
    super(context);
    this.textBounds = new Rect();
    initPaint();
  }

  public MyProgressBar(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.textBounds = new Rect();
    initPaint();
  }

  public MyProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.textBounds = new Rect();
    initPaint();
  }

  private void initPaint() {
    this.paint = new Paint();
    this.paint.setColor(Color.WHITE);
    this.paint.setTextSize(getResources().getDimension(R.dimen.textfont16));
  }

  private void setProgressText(int progress) {
    // Integer maths truncates: progress 37 of max 200 gives 3700 / 200 = 18%, and a max of 0
    // throws ArithmeticException.
    int percent = progress * 100 / getMax();
    this.text = (getResources().getString(R.string.downloading_progress_text) + String.valueOf(percent) + "%");
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // Subtracting the bounds' centre puts the text's own centre on the view centre; centerY is
    // negative for text above the baseline, so the baseline lands below the middle.
    this.paint.getTextBounds(this.text, 0, this.text.length(), this.textBounds);

    int left = getWidth() / 2 - this.textBounds.centerX();
    int top = getHeight() / 2 - this.textBounds.centerY();
    canvas.drawText(this.text, left, top, this.paint);
  }

  /**
   * Goes straight to the superclass, so the label keeps its previous text.
   */
  public void resetProgress(boolean success) {
    if (success)
      super.setProgress(0);
    else
      super.setProgress(100);
  }

  @Override
  public synchronized void setProgress(int progress)
  {
    setProgressText(progress);
    super.setProgress(progress);
  }

  public void setText(int resId) {
    this.text = getResources().getString(resId);
    invalidate();
  }

  public void setText(String text) {
    this.text = text;
    invalidate();
  }
}
