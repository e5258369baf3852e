/*
 * A ViewPager that takes every touch away from its children and lets a drag move the pager only
 * after the finger has gone downward past a threshold from where it went down.
 */
package com.elnera.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.umeng.socialize.g.h;

public class ChildViewPager extends ViewPager
{
  private float downY;
  private float distanceY;

  public ChildViewPager(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    // Every gesture is intercepted, so child views never receive touch events.
    return true;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    boolean handled = true;
    // Actions are compared unmasked, so multi-pointer action values match none of these branches
    // and go to the pager unchanged.
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      this.downY = event.getY();
    }else if (event.getAction() == MotionEvent.ACTION_MOVE){
        this.distanceY = (event.getY() - this.downY);
        h.b("dev", "downH=" + this.distanceY);
        // only pass moves on once the finger has travelled more than 30px downwards
        if (this.distanceY > 30f) handled = super.onTouchEvent(event);
        return handled;
    }else if(event.getAction() == MotionEvent.ACTION_UP){
      this.distanceY = 0;
    }
    handled = super.onTouchEvent(event);
    return handled;
  }
}
