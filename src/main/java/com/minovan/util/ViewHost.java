/*
 * Methods a UI host provides so plugin code can report progress, toggle loading, show a view,
 * finish.
 */
package com.minovan.util;

import android.view.View;

public interface ViewHost {
	public void updateProgress(int percent);
	public void showView(View view, int orientation, boolean fullScreen);
	public void finish();

	public void showLoading();
	public void hideLoading();

}
