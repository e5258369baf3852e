package com.elnera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.DecimalFormat;

public class RiseNumberTextView extends TextView
{
  private long duration;
  private float currentValue;
  private DecimalFormat fnumber;
  private OnEndListener listener;
  private int step;
  final static int[] STEPS = {9, 99, 999, 9999, 99999, 999999, 9999999, 99999999, 999999999, Integer.MAX_VALUE
  };
  private int fractionDigits = 2;

  public RiseNumberTextView(Context paramContext) {
    super(paramContext);
    this.duration = 2500L;
    this.currentValue = 0.0F;
    this.listener = null;
    this.step = 0;
  }

  public RiseNumberTextView(Context paramContext, AttributeSet paramAttributeSet) {
    super(paramContext, paramAttributeSet);
    this.duration = 2500L;
    this.currentValue = 0.0F;
    this.listener = null;
    this.step = 0;
  }

  public RiseNumberTextView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
    super(paramContext, paramAttributeSet, paramInt);
    this.duration = 2500L;
    this.currentValue = 0.0F;
    this.listener = null;
    this.step = 0;
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    this.fnumber = new DecimalFormat("##0.00");
  }
  public void setDuration(long paramLong) {
    this.duration = paramLong;
  }

  public void setOnEndListener(OnEndListener listener) {
    this.listener = listener;
  }

  public static abstract interface OnEndListener
  {
  }
}
