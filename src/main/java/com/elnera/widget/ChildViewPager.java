package com.elnera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.umeng.socialize.g.h;

public class ChildViewPager extends ViewPager
{
  private float downH;
  private float mH;

  public ChildViewPager(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent paramMotionEvent) {
    boolean bool = true;
    if (paramMotionEvent.getAction() == 0) {
      this.downH = paramMotionEvent.getY();
    }else if (paramMotionEvent.getAction() == 2){
        this.mH = (paramMotionEvent.getY() - this.downH);
        h.b("dev", "downH=" + this.mH);
        // only pass moves on once the finger has travelled more than 30px downwards
        if (this.mH > 30f) bool = super.onTouchEvent(paramMotionEvent);
        return bool;
    }else if(paramMotionEvent.getAction() == 1){
      this.mH = 0;
    }
    bool = super.onTouchEvent(paramMotionEvent);
    return bool;
  }
}
