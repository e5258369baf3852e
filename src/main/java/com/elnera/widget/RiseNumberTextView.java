/*
 * Holds the settings for an animated number display: a duration that defaults to 2500, a decimal
 * format, step thresholds, and an end listener.
 */
package com.elnera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView
{
  private long duration;
  private float currentValue;
  private DecimalFormat numberFormat;
  private OnEndListener listener;
  private int step;
  /**
   * All-nines thresholds, one for each digit count from one to nine, with Integer.MAX_VALUE as the
   * cap.
   */
  final static int[] STEPS = {9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE
  };
  private int fractionDigits = 2;

  public RiseNumberTextView(Context context) {
    super(context);
    this.duration = 2500L;
    this.currentValue = 0.0F;
    this.listener = null;
    this.step = 0;
  }

  public RiseNumberTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.duration = 2500L;
    this.currentValue = 0.0F;
    this.listener = null;
    this.step = 0;
  }

  public RiseNumberTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.duration = 2500L;
    this.currentValue = 0.0F;
    this.listener = null;
    this.step = 0;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Created only when the view is inflated from a layout, so instances built in code keep a null
    // format; the pattern always shows two decimals, so 1234.5 becomes "1234.50".
    this.numberFormat = new DecimalFormat("##0.00");
  }
  public void setDuration(long duration) {
    this.duration = duration;
  }

  public void setOnEndListener(OnEndListener listener) {
    this.listener = listener;
  }

  public static interface OnEndListener
  {
  }
}
