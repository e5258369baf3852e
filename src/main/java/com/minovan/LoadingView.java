/*
 * A vertical LinearLayout that serves as the loading screen. LoadingStart adds a fixed message and
 * a horizontal bar ranged 0 to 100, LoadingProgress moves the bar, and LoadingFinish empties the
 * layout again.
 */
package com.minovan;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.minovan.listener.LoadingListener;

public class LoadingView extends LinearLayout implements LoadingListener{

	private ProgressBar progressBar = null;
	private Context context = null;
	private LinearLayout container = null;
	private TextView textView = null;
	
    public LoadingView(Context context) {
    	super(context);
    	this.context = context;
		LinearLayout.LayoutParams containerLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		containerLayout.gravity = Gravity.CENTER;
        setOrientation(LinearLayout.VERTICAL);
        this.setLayoutParams(containerLayout);
    }
	
	@Override
	public void LoadingStart() {
		// The children are created once and reused. LoadingFinish must run before the next
		// LoadingStart, because adding a view that still has a parent throws.
		if(textView == null)
         	textView= new TextView(context); 
	     if(progressBar == null)
	    	 progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
	    
		textView.setText("正在加载laya引擎，请稍后...");
		// The bar is full width and 50 pixels high.
		LinearLayout.LayoutParams progressBarLayout = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, 50);
		progressBarLayout.gravity = Gravity.CENTER;

		progressBar.setMax(100);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.VISIBLE);

		this.addView(textView);
		this.addView(progressBar, progressBarLayout);
	}
	
	@Override
	public void LoadingProgress(int position) {
		// This is only valid after LoadingStart has created the bar; ProgressBar clamps any value
		// above the maximum of 100.
		progressBar.setProgress(position);
	}
	
	@Override
	public void LoadingFinish() {
		this.removeAllViews();
	}
}
