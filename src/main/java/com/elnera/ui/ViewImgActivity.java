/*
 * Displays the image whose file path arrives under the "path" extra, as sent by UpLoadImgActivity,
 * in a TouchImageView loaded through ImageLoadExecutor.
 */
package com.elnera.ui;

import android.os.Bundle;

import com.elnera.ttdr.R;
import com.elnera.util.ImageLoadExecutor;
import com.elnera.widget.TouchImageView;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_viewimg)
public class ViewImgActivity extends BaseActivity {
	@ViewInject(R.id.img)
	private TouchImageView imageView;
	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.uploadimg_viewpic);

		imagePath = getIntent().getStringExtra("path");
		ImageLoadExecutor.getInstance().display(imagePath, imageView);
	}
}
