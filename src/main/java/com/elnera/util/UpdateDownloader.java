/*
 * Asks the user about an update and, on confirmation, downloads the APK and hands it to
 * AppUtils.installApk. show builds the prompt, whose positive button calls download. download
 * shows a blocking progress dialog and drives it from the xUtils callbacks, which dismiss it when
 * the request ends either way.
 */
package com.elnera.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

import com.elnera.ttdr.R;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 版本更新：提示框（强制更新时不能取消），确定后用xUtils下载apk并调起安装
 */
public class UpdateDownloader {

	private Context context;
	private String message;
	private String dlurl;
	private boolean force;

	public UpdateDownloader(Context context, String message, String dlurl, boolean force) {
		this.context = context;
		this.message = message;
		this.dlurl = dlurl;
		this.force = force;
	}

	/**
	 * When force is set, back presses and outside touches are ignored and no later button is
	 * added, so the only way out is to download.
	 */
	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(R.string.util_update_title)
				.setMessage(message)
				.setCancelable(!force)
				.setPositiveButton(R.string.util_update_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						download();
					}
				});
		if (!force) {
			builder.setNegativeButton(R.string.util_update_later, null);
		}
		builder.show();
	}

	private void download() {
		final ProgressDialog progress = new ProgressDialog(context);
		progress.setTitle(R.string.util_update_downloading);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progress.setCancelable(false);
		progress.show();

		RequestParams params = new RequestParams(dlurl);
		// The file has a fixed place on external storage. With auto-rename and auto-resume off,
		// each run writes the same name and starts from the first byte.
		params.setSaveFilePath(Environment.getExternalStorageDirectory().getPath() + "/Lezhuan/update.apk");
		params.setAutoRename(false);
		params.setAutoResume(false);
		x.http().get(params, new Callback.ProgressCallback<File>() {
			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				if (total > 0) {
					progress.setMax(100);
					// Percent of bytes: 500,000 of 2,000,000 gives 25; an unknown total of 0 or
					// less leaves the bar untouched.
					progress.setProgress((int) (current * 100 / total));
				}
			}

			@Override
			public void onSuccess(File file) {
				AppUtils.installApk(context, file.getAbsolutePath());
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.logThrowable("update download", ex);
				Toast.makeText(context, R.string.util_update_failed, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				// Runs after success or error, so the progress dialog closes either way.
				progress.dismiss();
			}
		});
	}
}
