/*
 * Shows a task's detail page in a WebView and drives a single button through downloading,
 * installing and launching the task's app. initData finds the TaskItem (from the intent, or by
 * "tid" through TaskManager), works out the local file path, loads the page with a JavaScript
 * bridge and hooks up listeners. onResume then picks the button label from the installed state, a
 * valid downloaded archive, or the state of the DownloadTask kept by the shared download manager.
 * The activity is itself the download ProgressCallback, so its callback methods update the button
 * and a status-bar notification, and a finished download is reported to the server before install.
 * After a launch or install, pendingRefresh makes the next resume check whether to show the
 * unclaimed-reward dialog.
 */
package com.elnera.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.elnera.cache.AppTaskDao;
import com.elnera.model.AppTask;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.AppUtils;
import com.elnera.util.ApiClient;
import com.elnera.util.DialogManager;
import com.elnera.util.DialogUtil;
import com.elnera.util.JsBridge;
import com.elnera.util.LogUtil;
import com.elnera.util.TaskManager;
import com.elnera.util.down.DownloadManager;
import com.elnera.util.down.DownloadService;
import com.elnera.util.down.DownloadState;
import com.elnera.util.down.DownloadTask;
import com.elnera.widget.MyProgressBar;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_appdetail)
public class AppWebActivity extends BaseActivity implements Callback.ProgressCallback<File> {
	
	private static final Logger logger = LoggerFactory.getLogger(AppWebActivity.class);

	@ViewInject(R.id.webview)
	private WebView webView;
	
	@ViewInject(R.id.download)
	private MyProgressBar downloadProgress;
	
	@ViewInject(R.id.moremenu)
	private LinearLayout moreMenuLayout;
	
	private String url;
	
	private TaskItem task;
	
	private AppTaskDao appTaskDao;
	
	private String packageName;
	
	private DownloadManager downloadManager;
	
	private PopupWindow moreMenuPopup;

	/**
	 * Downloads are saved to this folder on external storage; the clear option in the more menu
	 * deletes the plain files in the same folder.
	 */
	private final String downloadDir = Environment.getExternalStorageDirectory().getPath()
			+ "/Lezhuan/";
	
	/**
	 * The text after the last slash of the download URL; for example a URL ending in
	 * "/files/game.apk" gives "game.apk".
	 */
	private String fileName;

	private String filePath;
	
	private boolean installed = false;

	private JsBridge jsInterface;
	
	private DownloadTask downloadTask;	
	
	/**
	 * Download percent from 0 to 100, set in onLoading.
	 */
	private long progress = 0;
	
	private NotificationManager notificationManager;
	
	private Notification notification;
	
	private PendingIntent pendingIntent;
	
	/**
	 * pendingRefresh is set when the user leaves to launch or install the app; firstResume keeps
	 * the very first onResume from acting on it.
	 */
	private boolean pendingRefresh = false;
	private boolean firstResume = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.taskdetail);
		
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundResource(R.color.white);
		
		webView.getSettings().setLoadsImagesAutomatically(true);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setJavaScriptEnabled(true);
		
		initData();
		// onResume clears this after its first run.
		firstResume = true;
	}
	
	private void initData(){
		task = (TaskItem) getIntent().getSerializableExtra("object");
		// Tapping the download notification reopens this activity with only a "tid" extra, so the
		// task is looked up by id. With no id the activity finishes, and finishing inside onCreate
		// skips onResume, so the fields below are never used unset.
		if(task == null){
			int tid = getIntent().getIntExtra("tid", 0);
			if(tid != 0){
				 task = TaskManager.getInstance(this).getTaskById(tid);
			}else{
				AppWebActivity.this.finish();
				return;
			}
		}
		String fileUrl = task.getDownloadUrl();
		// Example: a download URL ending in "/apk/x.apk" gives fileName "x.apk", and filePath is
		// the download folder plus "x.apk".
		fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
		filePath = downloadDir + fileName;
		packageName = task.getPackageName();
		url = ApiClient.getTaskDetailUrl(this, String.valueOf(task.getId()));
		jsInterface = new JsBridge(this);
		webView.loadUrl(url);
		webView.setWebViewClient(new AppWebViewClient());
		downloadProgress.setOnClickListener(this);
		moreMenuLayout.setOnClickListener(this);
		// The bridge is exposed to page JavaScript under the name "demo"; its share helper also
		// receives results in onActivityResult.
		webView.addJavascriptInterface(jsInterface, "demo");
		appTaskDao = AppTaskDao.getInstance(this);
		// The manager is shared through DownloadService, so findTask by task id can pick up a
		// download started from an earlier instance of this screen.
		downloadManager = DownloadService.getDownloadManager();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: the user taps open, pendingRefresh becomes true, and on the next non-first
		// resume the notice check runs once and the flag is cleared.
		if (pendingRefresh && !firstResume) {
			showUngetNotice();
			pendingRefresh = false;
		}
		firstResume = false;
		
		// Checked on every resume, because the app may have been installed or removed while the
		// user was away.
		installed = isAppInstalled(packageName);
		if (installed) {
			downloadProgress.setText(R.string.download_openrun);
		} else {
			// A file on disk counts only if it parses as an APK, so a partial download falls
			// through to the download states below.
			if (new File(filePath).exists() && isArchiveValid(downloadDir)) {
				downloadProgress.setText(R.string.download_install);
			} else {
				downloadTask = downloadManager.findTask(task.getId());
				if(downloadTask == null){
					// A task made here is not started yet; pressing the button starts it.
					downloadTask = new DownloadTask(task.getId(), task.getDownloadUrl(), filePath);
					downloadProgress.setText(R.string.download_start);
				}else if(downloadTask.getState() == DownloadState.STARTED
						|| downloadTask.getState() == DownloadState.WAITING){
					// restart the running download so that it reports to this activity
					downloadManager.stop(downloadTask);
					// Waits 2 seconds after the stop, then starts the same task again with this
					// activity as its callback.
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							downloadManager.start(downloadTask, AppWebActivity.this);
						}
					}, 2000);
				}else if(downloadTask.getState() == DownloadState.STOPPED){
					downloadProgress.setText(R.string.download_pause);
				}else if(downloadTask.getState() == DownloadState.ERROR){
					downloadProgress.setText(R.string.download_fail);
				}else{
					// Any other state gets the downloading label and a notification.
					createNotification();
					downloadProgress.setText(R.string.downloading);
				}
			}
		}
	}
	
	/**
	 * Scans all installed applications (flags 0) for an exact package name match.
	 */
	public boolean isAppInstalled(String packageName) {
		boolean bAppInstalled = false;
		List<ApplicationInfo> result = getPackageManager()
				.getInstalledApplications(0);
		for (int i = 0; i < result.size(); ++i) {
			if (result.get(i).packageName.equals(packageName)) {
				bAppInstalled = true;
				break;
			}
		}
		return bAppInstalled;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.moremenu:
			View contentView = LayoutInflater.from(this).inflate(
					R.layout.popwindow_more, null);
			// The popup is focusable, and a background drawable is set so that touches outside it
			// dismiss it.
			moreMenuPopup = new PopupWindow(contentView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
			contentView.findViewById(R.id.more_menu1).setOnClickListener(this);
			contentView.findViewById(R.id.more_menu2).setOnClickListener(this);
			contentView.findViewById(R.id.more_menu3).setOnClickListener(this);
			moreMenuPopup.setTouchable(true);  
			moreMenuPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent))); 
			// The -10 y offset moves the popup up 10 pixels, over the bottom edge of the button.
			moreMenuPopup.showAsDropDown(v, 0, -10);
			break;
		case R.id.download:
			if (installed) {
				startActivity(getPackageManager().getLaunchIntentForPackage(packageName));
				// Launching or installing sets pendingRefresh, so the reward notice is checked
				// when the user comes back.
				pendingRefresh = true; 
			}else if (new File(filePath).exists() && isArchiveValid(downloadDir)) {
				AppUtils.installApk(AppWebActivity.this, filePath);
				pendingRefresh = true; 
			}else {
				try {
					// With no task in the manager, a new one is created and started. Otherwise the
					// button toggles: a started download is stopped, and a stopped or failed one
					// is started again; a waiting download is left alone. Any exception is only
					// printed.
					if(downloadManager.findTask(task.getId()) == null){
						downloadTask = new DownloadTask(task.getId(), task.getDownloadUrl(), filePath);
						downloadManager.start(downloadTask, this);
					}else if(downloadTask.getState() == DownloadState.STARTED){
						downloadManager.stop(downloadTask);
					}else if(downloadTask.getState() == DownloadState.STOPPED
							|| downloadTask.getState() == DownloadState.ERROR){
						downloadManager.start(downloadTask, this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case R.id.more_menu1:
			if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
				moreMenuPopup.dismiss();
			}
			startActivity(new Intent(this, NoRewardActivity.class));
			break;
		case R.id.more_menu2:
			if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
				moreMenuPopup.dismiss();
			}
			DialogUtil.showTitledDialog(this, getString(R.string.more_menu3),
					getString(R.string.clearmsg), getString(R.string.cancel),
					getString(R.string.sure), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Deletes only plain files and keeps subfolders; listFiles returns
							// null when the folder is missing or cannot be read, which shows the
							// failure toast.
							File cachePath = new File(Environment
									.getExternalStorageDirectory() + "/Lezhuan/");
							File[] files = cachePath.listFiles();
							if (files != null) {
								for (int i = 0; i < files.length; i++) {
									if (files[i].isFile()) {
										files[i].delete();
									}
								}
								AppWebActivity.this.showLongToast(getString(R.string.cleardone));
							} else {
								AppWebActivity.this.showShortToast(getString(R.string.clearfail));
							}
						}
					});
			break;
		case R.id.more_menu3:
			if (moreMenuPopup != null && moreMenuPopup.isShowing()) {
				moreMenuPopup.dismiss();
			}
			Intent intent = new Intent(this, HelpActivity.class);
			startActivity(intent);
			break;
		}
	}
	

	/**
	 * 验证安装包是否为apk包且文件是否完整
	 */
	private boolean isArchiveValid(String downloadDir) {
		// The archive counts as valid when PackageManager can read package info from the file at
		// filePath; a null result or any exception gives false.
		boolean valid = true;
		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
			if (info == null) {
				valid = false;
			}
		} catch (Exception ex) {
			LogUtil.logThrowable("*****解析未安装的 apk 出现异常 *****"+ ex.getMessage(), ex);
			valid = false;
		}
		return valid;
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards results of share actions that the page started through the JavaScript bridge.
		if(jsInterface != null && jsInterface.getShareHelper() != null) {
			jsInterface.getShareHelper().onActivityResult(requestCode, resultCode, data);
		}
	}
	
	
	/**
	 * The task id is both the notification id and the PendingIntent request code, so each task has
	 * one notification, and FLAG_UPDATE_CURRENT replaces the "tid" extra that reopens this screen.
	 */
	public void createNotification(){
		notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notification = new Notification();
        notification.icon = R.drawable.app_icon;
        notification.tickerText = getResources().getString(R.string.downloading);
        notification.when = System.currentTimeMillis();
        
        Intent notificationIntent = new Intent(this, AppWebActivity.class);
        notificationIntent.putExtra("tid", task.getId());
        pendingIntent = PendingIntent.getActivity(this, task.getId(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(this, task.getName(), getString(R.string.download_start), pendingIntent);
        notification.flags=Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(task.getId(), notification);
	}
	
	public void updateNotification(String progress){
		// Creates the notification lazily when a progress callback comes before onStarted.
		if(notification == null) {
			createNotification();
		}
		
		// Reusing the task id updates the existing notification in place.
		notification.setLatestEventInfo(this, task.getName(), progress, pendingIntent);
        notificationManager.notify(task.getId(), notification);
	}
	
	/**
	 * The server call is asynchronous. On a reply it saves the task, broadcasts "freshtaskdone",
	 * logs the stored app tasks and starts the install; on error it only shows a toast, and
	 * nothing is installed.
	 */
	public void reportDownload(String notifyUrl){
		ApiClient.postDownloadDone(this, notifyUrl, new Callback.CommonCallback() {
			
			@Override
			public void onSuccess(Object result) {
				handleResponse((String)result);
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				showShortToast(getString(R.string.network_exception));
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			public void handleResponse(String result) {
				TaskManager.getInstance(AppWebActivity.this).saveTask(task);
				AppWebActivity.this.sendBroadcast(new Intent("freshtaskdone"));
				for(AppTask t : appTaskDao.queryAll()){
					LogUtil.logInfo(t.toString());
					logger.debug("downsuccess=" + t.toString());
				}
				AppUtils.installApk(AppWebActivity.this, filePath);
				
			}
		});
	}

	@Override
	public void onCancelled(Callback.CancelledException e) {
		LogUtil.logDebug("onCancelled:" + e.getLocalizedMessage());
		downloadProgress.setText(R.string.download_pause);
	}
	

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		LogUtil.logDebug("onFailure:error:" + ex.getLocalizedMessage());
		// Marking the task ERROR lets the next button press start it again.
		downloadTask.setState(DownloadState.ERROR);
		downloadProgress.setText(R.string.download_fail);
		updateNotification(getString(R.string.download_fail));
	}

	@Override
	public void onFinished() {

	}

	@Override
	public void onWaiting() {

	}

	@Override
	public void onSuccess(File result) {
		// After success the task is marked STOPPED.
		downloadTask.setState(DownloadState.STOPPED);
		onDownloadSuccess(result);
	}

	public void onDownloadSuccess(File file){
		LogUtil.logDebug("onSuccess:" + file.getAbsolutePath());
		downloadProgress.setText(R.string.download_success);
		downloadProgress.setProgress(100);
		updateNotification(getString(R.string.downloading_done));
		reportDownload(String.valueOf(task.getId()));
		// The notification is removed right after the done update, while reportDownload is still
		// waiting for the server.
		notificationManager.cancel(task.getId());
	}
	
	
	@Override
	public void onLoading(long total, long current, boolean isUploading) {
		// Multiplying before dividing keeps integer precision; for example 500000 of 2000000 bytes
		// gives 50, and a total of zero or less gives 0.
		progress = total > 0 ? (100 * current) / total : 0;
		LogUtil.logDebug(progress + "%" + ",total:" + total + ",current:"
				+ current + ",isUploading:" + isUploading);
		downloadProgress.setText(R.string.downloading);
		downloadProgress.setProgress((int) progress);
		// The notification shows the label followed by the percent, such as the label then "50%".
		updateNotification(getText(R.string.downloading_done).toString() + progress + "%");
	}

	@Override
	public void onStarted() {
		LogUtil.logDebug("onStart");
		downloadProgress.setText(R.string.downloading);
		createNotification();
	}
	
	class AppWebViewClient extends WebViewClient {
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Only http or https links on the detail page's host stay in this WebView. Other links
			// go to the system as ACTION_VIEW, and when no app handles them they are only logged;
			// the method always returns true.
			if (isDetailHost(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					LogUtil.logDebug("no activity for " + url);
				}
			}
			return true;
		}
	}
	
	/**
	 * Compares the target link's host with the host of the detail page URL, ignoring case. A null
	 * value, a link without a scheme or host, or a scheme other than http or https gives false.
	 */
	private boolean isDetailHost(String target) {
		if (target == null || AppWebActivity.this.url == null) {
			return false;
		}
		Uri targetUri = Uri.parse(target);
		String scheme = targetUri.getScheme();
		String host = targetUri.getHost();
		String detailHost = Uri.parse(AppWebActivity.this.url).getHost();
		return scheme != null && host != null && detailHost != null
				&& (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
				&& host.equalsIgnoreCase(detailHost);
	}
	
	/**
	 * Shows the unclaimed-reward dialog only when the stored app task has a status above 1, its
	 * package is installed, and the user setting "unget_noticce" is not false (it is true by
	 * default).
	 */
	public void showUngetNotice(){
		AppTask appTask = appTaskDao.queryById(task.getId());
		if(appTask != null){
			logger.debug("onresume " + appTask.toString());
			if(appTask.getStatus() > 1  && AppUtils.isInstalled(this, appTask.getPackageName())
					   && getUserInfo().getBoolean("unget_noticce", true)){
				DialogManager dialogManager = new DialogManager(this);
		        dialogManager.showNotGetRewardDialog();
			}
		}
	}
}
