/*
 * Shows a task's detail page in a WebView and uses one progress button to download, install or
 * launch the task's app. The task comes from the "task" extra or, when opened from the download
 * notification, from the "tid" extra looked up in TaskManager. The button state is worked out
 * again on every resume: installed app first, then a readable APK on disk, then the state of the
 * DownloadTask held by the shared DownloadManager. This activity is itself the download's
 * ProgressCallback, so its callbacks update both the button and a notification keyed by the task
 * id.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppUtils;
import com.elnera.util.JsBridge;
import com.elnera.util.LogUtil;
import com.elnera.util.TaskManager;
import com.elnera.util.down.DownloadService;
import com.elnera.util.down.DownloadManager;
import com.elnera.util.down.DownloadState;
import com.elnera.util.down.DownloadTask;
import com.elnera.widget.MyProgressBar;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_highprice)
public class HighPriceActivity extends BaseActivity implements Callback.ProgressCallback<File> {
	@ViewInject(R.id.webview)
	private WebView webView;
	@ViewInject(R.id.download)
	private MyProgressBar downloadProgress;
	@ViewInject(R.id.uploadLin)
	private LinearLayout uploadLayout;
	@ViewInject(R.id.menu_lin)
	private LinearLayout menuLayout;

	private TaskItem task;
	private DownloadManager downloadManager;
	private DownloadTask downloadTask;
	private Notification notification;
	private NotificationManager notificationManager;
	private PendingIntent pendingIntent;
	private String fileName;
	/**
	 * Every APK is saved in this folder on external storage, and apkPath is this folder plus the
	 * last segment of the download URL.
	 */
	private final String downloadDir = Environment
			.getExternalStorageDirectory().getPath() + "/Lezhuan/";
	private String apkPath;
	/**
	 * Last computed download percentage, from 0 to 100.
	 */
	private long progress = 0;
	private String pageUrl;
	private JsBridge jsBridge;

	@Override
	public void onSuccess(File result) {
		// The task is set to STOPPED before the file is handled, so it is no longer reported as
		// running.
		downloadTask.setState(DownloadState.STOPPED);
		handleDownloadedFile(result);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.taskdetail);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.color.white);
		webView.getSettings().setLoadsImagesAutomatically(true); // 启用加载图片
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true); // 启用javascript
		loadTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The checks run from most to least finished. An app that is already installed shows the
		// open label even if a download exists for it.
		if (AppUtils.isAppInstalled(this, task.getPackageName())) {
			downloadProgress.setText(R.string.download_openrun);
			downloadProgress.resetProgress(false);
		} else if (new File(apkPath).exists()
				&& isApkArchiveValid(downloadDir)) {
			downloadProgress.setText(R.string.download_install);
			downloadProgress.resetProgress(false);
		} else {
			downloadProgress.resetProgress(true);
			// The manager may still hold a task with this id from an earlier visit. When it does
			// not, a new task is created here but not started.
			downloadTask = downloadManager.findTask(task.getId());
			if (downloadTask == null) {
				downloadTask = new DownloadTask(task.getId(), task.getDownloadUrl(), apkPath);
				downloadProgress.setText(R.string.download_start);
			} else if (downloadTask.getState() == DownloadState.STARTED
					|| downloadTask.getState() == DownloadState.WAITING) {
				// A running or queued download is stopped and started again after 2000 ms. The
				// restart passes this instance as the callback, so progress reaches the screen now
				// showing.
				downloadManager.stop(downloadTask);
				/** 延迟两秒再启动任务 **/
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						downloadManager.start(downloadTask,
								HighPriceActivity.this);
					}
				}, 2000);
			} else if (downloadTask.getState() == DownloadState.STOPPED) {
				downloadProgress.setText(R.string.download_pause);
			} else if (downloadTask.getState() == DownloadState.ERROR) {
				downloadProgress.setText(R.string.download_fail);
			} else {
				// Any other state is treated as in progress: the notification is posted again and
				// the button shows the downloading label.
				showDownloadNotification();
				downloadProgress.setText(R.string.downloading);
			}
		}
	}

	/**
	 * Returns true only when the package manager can read package info from apkPath. Any exception
	 * is logged and counts as not valid, so a corrupt or partial file is treated as not
	 * downloaded.
	 */
	public boolean isApkArchiveValid(String downloadDir) {
		try{
			PackageInfo pkgInfo = getPackageManager().getPackageArchiveInfo(apkPath,
				PackageManager.GET_ACTIVITIES);
			if (pkgInfo != null) {
				return true;
			}
		}catch (Exception e){
			LogUtil.logThrowable("*****解析未安装的 apk 出现异常 *****" + e.getMessage(), e);
		}
		return false;
	}

	public void loadTask() {
		task = (TaskItem) getIntent().getSerializableExtra("task");
		// 处理通知发过来的intent请求
		if (task == null) {
			// With no task and a tid of 0, the activity finishes and returns before any setup, so
			// no code below runs without a task.
			int tid = getIntent().getIntExtra("tid", 0);
			if (tid != 0) {
				task = TaskManager.getInstance(this).getTaskById(tid);
			} else {
				finish();
				return;
			}
		}

		// The file name is everything after the last slash: for a URL ending in /app.apk, apkPath
		// is downloadDir plus app.apk. A URL with no slash is used whole, because lastIndexOf
		// gives -1 and the substring starts at 0.
		fileName = task.getDownloadUrl().substring(task.getDownloadUrl().lastIndexOf("/") + 1);
		apkPath = downloadDir + fileName;
		pageUrl = ApiClient.getTaskDetailUrl(HighPriceActivity.this,
				String.valueOf(task.getId()));
		webView.loadUrl(pageUrl);
		webView.setWebViewClient(new HighPriceWebViewClient());
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		jsBridge = new JsBridge(this);
		webView.addJavascriptInterface(jsBridge, "demo");
		downloadProgress.setOnClickListener(this);
		// The manager comes from DownloadService, which lets onResume find a task started by an
		// earlier instance of this screen.
		downloadManager = DownloadService.getDownloadManager();
		// 下载布局操作
		if (TextUtils.isEmpty(task.getDownloadUrl())) {
			downloadProgress.setVisibility(View.GONE);
		} else {
			downloadProgress.setVisibility(View.VISIBLE);
			downloadProgress.setOnClickListener(this);
		}
		// 截图布局操作
		if (!TaskManager.getInstance(this).requiresImage(task)
				&& TextUtils.isEmpty(task.getUploadInfo())) {
			uploadLayout.setVisibility(View.GONE);
		} else {
			uploadLayout.setVisibility(View.VISIBLE);
			uploadLayout.setOnClickListener(this);
		}

		if (downloadProgress.getVisibility() == View.GONE
				&& uploadLayout.getVisibility() == View.GONE) {
			menuLayout.setVisibility(View.GONE);
		}
	}

	public void showDownloadNotification() {
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		// Tapping this notification reopens the activity with only the "tid" extra, the case
		// loadTask handles. The task id is both the PendingIntent request code and the
		// notification id, so each task has its own notification, and FLAG_UPDATE_CURRENT
		// refreshes its extras.
		notification = new Notification();
		notification.icon = R.drawable.app_icon;
		notification.tickerText = getResources().getString(
				R.string.downloading);
		notification.when = System.currentTimeMillis();
		Intent intent = new Intent(HighPriceActivity.this,
				HighPriceActivity.class);
		intent.putExtra("tid", task.getId());
		pendingIntent = PendingIntent.getActivity(HighPriceActivity.this, task.getId(),
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(HighPriceActivity.this, task.getName(),
				getString(R.string.download_start), pendingIntent);
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(task.getId(), notification);
	}

	@Override
	public void onCancelled(Callback.CancelledException cex) {
		LogUtil.logDebug("onCancelled:" + cex.getLocalizedMessage());
		downloadProgress.setText(R.string.download_pause);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.download:
			/** 点击下载按钮点击事件处理 **/
			if (AppUtils.isAppInstalled(this, task.getPackageName())) {
				startActivity(getPackageManager().getLaunchIntentForPackage(
						task.getPackageName()));
			} else {
				if (new File(apkPath).exists()
						&& isApkArchiveValid(downloadDir)) {
					AppUtils.installApk(HighPriceActivity.this, apkPath);
				} else {
					try {
						// With no task in the manager, a new one is created and started. A STARTED
						// task is stopped, and a STOPPED or ERROR task is started again. WAITING
						// and other states are left unchanged.
						if (downloadManager.findTask(task.getId()) == null) {
							downloadTask = new DownloadTask(task.getId(),
									task.getDownloadUrl(), apkPath);
							downloadManager.start(downloadTask, this);
						} else if (downloadTask.getState() == DownloadState.STARTED) {
							downloadManager.stop(downloadTask);
						} else if (downloadTask.getState() == DownloadState.STOPPED
								|| downloadTask.getState() == DownloadState.ERROR) {
							downloadManager.start(downloadTask, this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;

		case R.id.uploadLin:
			/** 点击上传截屏按钮点击事件处理 **/
			Intent intent = new Intent(this, UpLoadImgActivity.class);
			intent.putExtra("task", task);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		LogUtil.logDebug("onFailure:error:" + ex.getLocalizedMessage());
		downloadTask.setState(DownloadState.ERROR);
		showShortToast(getString(R.string.download_fail));
		downloadProgress.setText(R.string.download_fail);
		updateNotification(getString(R.string.download_fail));
	}

	@Override
	public void onFinished() {
	}

	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// Integer percentage that allows for an unknown total: 30 of 120 bytes gives 3000 / 120 =
		// 25, and a total of 0 or less gives 0.
		progress = total > 0 ? (current * 100) / total : 0;
		LogUtil.logDebug(progress + "%,total:" + total + ",current:"
				+ current + ",isUploading:" + isUploading);
		downloadProgress.setText(R.string.downloading);
		downloadProgress.setProgress((int) progress);
		updateNotification(getText(R.string.downloading_done).toString()
				+ progress + "%");
	}

	@Override
	public void onStarted() {
		LogUtil.logDebug("onStart");
		showShortToast(getString(R.string.download_start));
		downloadProgress.setText(R.string.downloading);
		showDownloadNotification();
	}

	/**
	 * The notification is updated and then cancelled. The task detail is requested again, and
	 * apkPath is handed to the installer.
	 */
	public void handleDownloadedFile(File result) {
		LogUtil.logDebug("onSuccess:" + result.getAbsolutePath());
		downloadProgress.setText(R.string.download_success);
		downloadProgress.setProgress(100);
		updateNotification(getString(R.string.downloading_done));
		notificationManager.cancel(task.getId());

		fetchTaskDetail();

		// 安装下载的文件
		AppUtils.installApk(HighPriceActivity.this, apkPath);
	}

	@Override
	public void onWaiting() {
	}

	/**
	 * Asks the server for this task's detail after a successful download; errors and cancellations
	 * are ignored.
	 */
	public void fetchTaskDetail() {
		ApiClient.requestTaskDetail(this, String.valueOf(task.getId()),
				new Callback.CommonCallback() {
					@Override
					public void onSuccess(Object result) {
						handleResult((String) result);
					}

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
					}

					@Override
					public void onFinished() {
					}

					public void handleResult(String result) {
					}

					@Override
					public void onCancelled(Callback.CancelledException cex) {
					}
				});
	}

	public void updateNotification(String percentage) {
		// The notification is created first if none exists yet, so updates that arrive before
		// onStarted still have one to change.
		if (notification == null) {
			showDownloadNotification();
		}
		notification.setLatestEventInfo(HighPriceActivity.this, task.getName(),
				percentage, pendingIntent);
		notificationManager.notify(task.getId(), notification);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both checks are needed because the bridge or its share helper may be absent; in that
		// case the result is dropped.
		if (jsBridge != null && jsBridge.getShareHelper() != null) {
			jsBridge.getShareHelper().onActivityResult(requestCode, resultCode, data);
		}
	}

	class HighPriceWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Each link is passed to the bridge with this task's page URL as reference, then
			// loaded in the same WebView.
			jsBridge.exposeOnSite(view, url, pageUrl);
			view.loadUrl(url);
			return true;
		}
	}
}
