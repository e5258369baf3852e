/*
 * Hosts the main screen, where a RadioGroup of five tabs drives a pager over a fixed array of
 * fragments and each tab switch refreshes the fragment it shows. onCreate wires the tabs, pager,
 * push, broadcast receiver, task refresh and file logging, then uses the stored launch count to
 * choose between fetching the user profile and showing the welcome and usage-permission prompts.
 * Profile responses are copied field by field into AppPrefs, after which the home and user
 * fragments are refreshed. Task results travel from TaskManager through the "freshtaskdone"
 * broadcast into MyReceiver, which reloads the bound TaskWatchService and the home tab. Handler
 * messages 30 to 32 start the SDKs and order the dialogs that follow.
 */
package com.elnera.ui;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.aso.manage.ASO;
import cn.aso.manage.ASOLoadListener;
import cn.aso.manage.ASOShareListener;
import cn.dow.android.DOW;
import cn.jpush.android.api.JPushInterface;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.code.microlog4android.appender.FileAppender;
import com.google.code.microlog4android.appender.LogCatAppender;
import com.google.code.microlog4android.format.PatternFormatter;
import com.elnera.app.MyApplication;
import com.elnera.cache.JsonStrDao;
import com.elnera.fragment.DuobaoFragment;
import com.elnera.fragment.HomeFragment;
import com.elnera.fragment.InviteFriendFragment;
import com.elnera.fragment.ShopFragment;
import com.elnera.fragment.UserFragment;
import com.elnera.model.JsonEntry;
import com.elnera.model.PackageTask;
import com.elnera.receiver.TaskWatchService;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogManager;
import com.elnera.util.DialogUtil;
import com.elnera.util.JsonUtil;
import com.elnera.util.LogUtil;
import com.elnera.util.ShareHelper;
import com.elnera.util.TaskManager;
import com.elnera.util.UpdateDownloader;
import com.elnera.widget.CustomViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_main)
public class MainActivity extends BaseFragmentActivity {

	/**
	 * Static, so it outlives this activity; initPush fills it from AppPrefs, which loadUserInfo
	 * and refreshUserInfo update from the "ip" field of the profile response.
	 */
	private static String ip = "";

	@ViewInject(R.id.pager)
	private CustomViewPager viewPager;

	@ViewInject(R.id.tab_rg_menu)
	private RadioGroup tabGroup;

	/**
	 * The order here is relied on everywhere: the tab listener, the pager adapter, onKeyDown, the
	 * receiver and the profile callbacks all cast by fixed index (0 home, 1 shop, 2 duobao, 3
	 * invite, 4 user), so reordering this array breaks those casts.
	 */
	private Fragment[] fragments = { new HomeFragment(), new ShopFragment(), new DuobaoFragment(),
			new InviteFriendFragment(), new UserFragment() };

	private MyReceiver receiver;

	private ShareHelper shareHelper = null;

    /**
     * Stays null until the service connection reports in; the receiver and onDestroy check for
     * null because binding only starts after TaskManager.init reports success.
     */
    private TaskWatchService watchService;
    /**
     * Set once checkTaskPermission has shown the usage-permission dialog, so that a later
     * "showallow" broadcast does not open the same dialog a second time.
     */
    public boolean taskLimitShown = false;

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds only while TaskWatchService hands out a TaskWatchBinder from its bind
            // call.
            TaskWatchService.TaskWatchBinder binder = (TaskWatchService.TaskWatchBinder) service;
            watchService = binder.getService();
        }
    };
    private void checkTaskPermission() {
        // Only runs on API levels above LOLLIPOP (21), so devices on 21 or lower never see this
        // prompt.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            if (!AppUtils.hasUsageStatsPermission(MainActivity.this)) {
                taskLimitShown = true;
                DialogUtil.showDialog(this, getString(R.string.tasklimit),
                        getString(R.string.tasklimitmsg), getString(R.string.cancel), getString(R.string.taskauth), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The negative button does nothing; only this button leads on to
                                // TaskLimitActivity.
                                startActivity(new Intent(MainActivity.this,TaskLimitActivity.class));
                            }
                        });
            }
        }
    }
    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Posts message 30, so SDK initialisation runs later in handleMessage rather than inside
		// onCreate.
		initHandler();
		setupTabs();
		setupPager();
		initPush();
		registerReceivers();
		refreshTasks();
		initLogger();

		// Must run before the launch-count check below, since that check reads the updated count.
		incrementLaunchCount();

		// On a count of 0 or 1 the profile is fetched, and the invite or reward dialogs may follow
		// from its response; otherwise the welcome and permission prompts show right away.
		if (AppPrefs.getInstance(this).getTimes() <= 1) {
			loadUserInfo();
		} else {
			// Setting the flag here makes the onResume that follows onCreate call refreshUserInfo.
			MyApplication.getInstance().hasNewTask = true;
			showWelcomeDialog();
            checkTaskPermission();
		}

		if (!AppUtils.isSimAvailable(this)) {
			Toast.makeText(this, R.string.simavailable_msg, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// An empty uid means no user is signed in, so the user-mode screen takes over and this
		// activity closes.
		if (AppPrefs.getInstance(this).getUid().equals("")) {
			startActivity(new Intent(this, UserModeActivity.class));
			finish();
		} else {
			if (MyApplication.getInstance().exiting) {

				MyApplication.getInstance().exiting = false;
			}

			MyApplication.getInstance().checkNewDay();
		}
		if (MyApplication.getInstance().hasNewTask) {
			refreshUserInfo();
		}
		// Left true after every resume, so the next onResume refreshes the profile again unless
		// other code clears the flag first.
		MyApplication.getInstance().hasNewTask = true;
	}

	// Message 30 initialises the offer SDKs in handleMessage
	private void initHandler() {

		sendEmptyMessage(30);
	}

	private void setupTabs() {

		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {

				switch (checkedId) {
				case R.id.tab_home:
					viewPager.setCurrentItem(0);
					((HomeFragment) fragments[0]).refreshData();
					break;
				case R.id.tab_exchange:
					viewPager.setCurrentItem(1);
					((ShopFragment) fragments[1]).refreshData();
					break;
				case R.id.tab_duobao:
					viewPager.setCurrentItem(2);
					((DuobaoFragment) fragments[2]).refreshData();
					// The guide shows only on the first duobao visit; the flag is cleared straight
					// after, and it defaults to true when unset.
					if (AppPrefs.getInstance(MainActivity.this).getBoolean("duobaoGuide", true)) {
						new DialogManager(MainActivity.this).showDuobaoGuide();
						AppPrefs.getInstance(MainActivity.this).putBoolean("duobaoGuide", false);
					}
					break;
				case R.id.tab_invite:
					viewPager.setCurrentItem(3);
					((InviteFriendFragment) fragments[3]).refreshData();
					break;
				case R.id.tab_me:
					viewPager.setCurrentItem(4);
					((UserFragment) fragments[4]).refreshData();
					break;
				default:
					break;
				}
			}
		});
	}

	private void setupPager() {
		viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
		// A limit of 5 with five pages keeps every fragment alive, so the later refreshData casts
		// act on fragments that still exist.
		viewPager.setOffscreenPageLimit(5);
		viewPager.setScanScroll(false);
	}

	public void initPush() {
        ip = AppPrefs.getInstance(this).getIp();
        JPushInterface.setDebugMode(false);
        JPushInterface.init(getApplicationContext());

        // The watch service is bound only if TaskManager reports success; on failure watchService
        // stays null and reloads are skipped.
        TaskManager.getInstance(this).init(new TaskManager.TaskCallback() {
            @Override
            public void onResult(boolean result) {
                if(result) {
                    Intent serviceIntent = new Intent(MainActivity.this, TaskWatchService.class);
                    bindService(serviceIntent, serviceConnection, Service.BIND_AUTO_CREATE);

                }
            }
        });

	}

	public void initLogger() {

		Logger logger = LoggerFactory.getLogger(MainActivity.class);
		logger.setLevel(Level.DEBUG);
		PatternFormatter formatter = new PatternFormatter();
		// The same formatter feeds both the logcat and the file appender, so both outputs share
		// one line layout.
		formatter.setPattern("%d [%P] - %c: %m %T");

		LogCatAppender logcatAppender = new LogCatAppender();
		logcatAppender.setFormatter(formatter);
		logger.addAppender(logcatAppender);

		FileAppender fileAppender = new FileAppender();
		fileAppender.setAppend(true);
		// Logs go under LeZhuan/logs in external storage; the file name below is relative to that
		// storage root.
		File logFolder = new File(Environment.getExternalStorageDirectory() + "/LeZhuan/logs");
		if (!logFolder.exists()) {
			logFolder.mkdirs();
		}

		SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String today = dateFmt.format(new Date());

		// One file per user per day, such as uid 42 on a given day giving "42_<yyyy-MM-dd>.txt",
		// and appending adds to it across launches that day.
		fileAppender.setFileName("LeZhuan/logs/" + AppPrefs.getInstance(this).getUid() + "_" + today + ".txt");
		fileAppender.setFormatter(formatter);
		logger.addAppender(fileAppender);
		// keep only the three newest log files
		if (logFolder.exists()) {
			File[] files = logFolder.listFiles();
			if (files != null && files.length > 3) {
				// After sorting, index 3 and above are deleted; with five files, for example, the
				// last two in comparator order are removed.
				Arrays.sort(files, new AppUtils.FileNameComparator());
				for (int i = 3; i < files.length; i++) {
					LogUtil.logDebug("delete=" + files[i].getName());
					files[i].delete();
				}
			}

		} else {
			logFolder.mkdirs();
		}
	}

	public void refreshTasks() {

		// An upgrade check rides along with every task refresh.
		checkUpgrade();
		TaskManager.getInstance(this).refreshTasks(new TaskManager.TaskCallback() {
			@Override
			public void onResult(boolean result) {
				Log.e("hjq", "initRunable");
				if (result) {
					// On success this broadcast reaches MyReceiver, which also reloads the watch
					// service and refreshes home, so the home tab is refreshed twice.
					MainActivity.this.sendBroadcast(new Intent("freshtaskdone"));
					((HomeFragment) fragments[0]).refreshData();
				}
			}

		});

	}

	private void incrementLaunchCount() {
		// The count rises by one only when a uid is stored, so launches before sign-in leave it
		// unchanged.
		int launchCount = getUserInfo().getTimes()+(getUserInfo().getUid().equals("") ? 0 : 1);
		getUserInfo().setTimes(launchCount);
	}

	private void showWelcomeDialog() {

		// A count of 1 or less always shows the welcome dialog; later launches need a stored uid
		// and a long enough gap.
		if (AppPrefs.getInstance(this).getTimes() <= 1) {
			new DialogManager(this).showWelcomeDialog();
		} else if (!AppPrefs.getInstance(this).getUid().equals("")) {
			// The gap runs from the endTime that onDestroy writes; if none is stored, the default
			// is the current time, so hours is 0 and nothing shows.
			long hours = (System.currentTimeMillis() - AppPrefs.getInstance(this).getLong("endTime",
					System.currentTimeMillis()))
					/ 1000 / 60 / 60;
			// Integer division truncates, so a gap of 48.9 hours counts as 48 and shows nothing,
			// while 49 hours shows the dialog.
			if (hours > 48) {
				new DialogManager(this).showWelcomeDialog();
			}
		}
	}

	public void checkUpgrade() {
		ApiClient.getUpgradeInfo(this, new CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			private void handleResponse(String result) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					// If either flag is missing, getBoolean throws and the catch below swallows
					// it, so no dialog appears.
					if (json.getBoolean("isUpgrade") || json.getBoolean("isTipUpgrade")) {
						String dlurl = json.getString("dlurl");
						String msg = json.getString("message");
						// Only isUpgrade is passed on, which lets UpdateDownloader treat a
						// required upgrade differently from a suggested one.
						boolean isUpdate = json.getBoolean("isUpgrade");
						new UpdateDownloader(MainActivity.this, msg, dlurl, isUpdate).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	public void loadUserInfo() {

		// Ads stay off until the invite branch below turns them on, or until message 31 does.
		MyApplication.getInstance().showAds = false;
		ApiClient.getUserInfo(this, new CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(MainActivity.this, R.string.network_exception, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFinished() {

			}

			private void handleResponse(String result) {
				LogUtil.logDebug("allscore=" + result);
				JSONObject json = null;
				try {
					json = new JSONObject(result);
					// The test runs on the raw text, so "errMsg" appearing anywhere in the body,
					// even inside another value, counts as an error; the uid is then cleared so
					// the next start goes back to the user-mode screen.
					if (result.contains("errMsg")) {
						Toast.makeText(MainActivity.this, json.getString("errMsg"), Toast.LENGTH_LONG).show();
						AppPrefs.getInstance(MainActivity.this).setUid("");
						finish();
					} else {
						AppPrefs appPrefs = AppPrefs.getInstance(MainActivity.this);
						// JsonUtil getters fetch the optional fields, while "ip" and "account" use
						// JSONObject getters that throw when the key is missing, which skips every
						// step after them.
						appPrefs.setUid(String.valueOf(JsonUtil.getJsonInt(json, "uid")));
						appPrefs.setUsername(JsonUtil.getJsonString(json, "account"));
						appPrefs.setIp(json.getString("ip"));
						appPrefs.setTotal(String.valueOf(JsonUtil.getJsonLong(json, "total")));
						appPrefs.setExchange(String.valueOf(JsonUtil.getJsonLong(json, "exchange")));
						appPrefs.setAlipay(JsonUtil.getJsonString(json, "alipay"));
						appPrefs.setQq(JsonUtil.getJsonString(json, "qq"));
						appPrefs.setMobile(JsonUtil.getJsonString(json, "mobile"));
						appPrefs.setWechat(JsonUtil.getJsonString(json, "weixin"));
						appPrefs.putString("email", JsonUtil.getJsonString(json, "email"));
						appPrefs.putString("introlvl", JsonUtil.getJsonString(json, "introlvl"));
						appPrefs.putString("inviter", JsonUtil.getJsonString(json, "inviter"));
						appPrefs.putString("todayTotal", JsonUtil.getJsonString(json, "todayTotal"));
						appPrefs.putString("inviteTotal", JsonUtil.getJsonString(json, "inviteTotal"));
						appPrefs.putString("inviteSize", JsonUtil.getJsonString(json, "inviteSize"));
						appPrefs.putString("inviteTwoSize", JsonUtil.getJsonString(json, "inviteTwoSize"));
						appPrefs.putString("introRadio", JsonUtil.getJsonString(json, "introRadio"));
						appPrefs.putString("inviteCode", JsonUtil.getJsonString(json, "inviteCode"));
						appPrefs.putString("xtdBtn", JsonUtil.getJsonString(json, "xtdBtn"));

						String regid = JsonUtil.getJsonString(json, "regid");
						String lastRegid = appPrefs.getString("regid", "");
						// The update call runs only when the server sends a non-empty regid that
						// differs from the stored one; its callbacks ignore every outcome.
						if (!regid.equals("") && !regid.equals(lastRegid)) {
							ApiClient.updateRegId(MainActivity.this, lastRegid, new CommonCallback() {

								@Override
								public void onSuccess(Object result) {
									handleResponse((String) result);

								}

								private void handleResponse(String result) {

								}

								@Override
								public void onFinished() {

								}

								@Override
								public void onError(Throwable ex, boolean isOnCallback) {

								}

								@Override
								public void onCancelled(CancelledException cex) {

								}
							});
						}

						String account = json.getString("account");
						if (account != null && !account.equals("")) {
							appPrefs.setUsername(account);
						}
						if (appPrefs.getString("inviter", "").equals("")) {
							// The invite-code dialog shows only on the first counted launch, for
							// users without an inviter, and only while "showinvite" is unset or
							// true.
							if (appPrefs.getTimes() == 1) {
								if (appPrefs.getBoolean("showinvite", true)) {
									MyApplication.getInstance().showAds = true;
									new DialogManager(MainActivity.this).showInviteCodeDialog(getHandler());
								}
							}
						} else if (appPrefs.getTimes() == 1 && appPrefs.getTotal().equals("300000")) {
							new DialogManager(MainActivity.this).showNewUserRewardDialog(getHandler());
						}
						((HomeFragment) fragments[0]).refreshData();
						((UserFragment) fragments[4]).refreshData();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void refreshUserInfo() {

		// Unlike loadUserInfo, network errors are silent here, and the invite and reward dialogs
		// are never shown.
		ApiClient.getUserInfo(this, new CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {
			}

			private void handleResponse(String result) {
				LogUtil.logDebug("allscore=" + result);
				JSONObject json = null;
				try {
					json = new JSONObject(result);
					if (result.contains("errMsg")) {
						Toast.makeText(MainActivity.this, json.getString("errMsg"), Toast.LENGTH_LONG).show();
						AppPrefs.getInstance(MainActivity.this).setUid("");
						finish();
					} else {
						AppPrefs appPrefs = AppPrefs.getInstance(MainActivity.this);
						appPrefs.setUid(String.valueOf(JsonUtil.getJsonInt(json, "uid")));
						appPrefs.setUsername(JsonUtil.getJsonString(json, "account"));
						appPrefs.setIp(json.getString("ip"));
						appPrefs.setTotal(String.valueOf(JsonUtil.getJsonLong(json, "total")));
						appPrefs.setExchange(String.valueOf(JsonUtil.getJsonLong(json, "exchange")));
						appPrefs.setAlipay(JsonUtil.getJsonString(json, "alipay"));
						appPrefs.setQq(JsonUtil.getJsonString(json, "qq"));
						appPrefs.setMobile(JsonUtil.getJsonString(json, "mobile"));
						appPrefs.setWechat(JsonUtil.getJsonString(json, "weixin"));
						appPrefs.putString("email", JsonUtil.getJsonString(json, "email"));
						appPrefs.putString("introlvl", JsonUtil.getJsonString(json, "introlvl"));
						appPrefs.putString("inviter", JsonUtil.getJsonString(json, "inviter"));
						appPrefs.putString("todayTotal", JsonUtil.getJsonString(json, "todayTotal"));
						appPrefs.putString("inviteTotal", JsonUtil.getJsonString(json, "inviteTotal"));
						appPrefs.putString("inviteSize", JsonUtil.getJsonString(json, "inviteSize"));
						appPrefs.putString("inviteTwoSize", JsonUtil.getJsonString(json, "inviteTwoSize"));
						appPrefs.putString("introRadio", JsonUtil.getJsonString(json, "introRadio"));
						appPrefs.putString("inviteCode", JsonUtil.getJsonString(json, "inviteCode"));
						appPrefs.putString("xtdBtn", JsonUtil.getJsonString(json, "xtdBtn"));
						// 兑换说明，兑换页从JsonStrDao读取
						JsonStrDao.getInstance(MainActivity.this).deleteAll();
						for (String name : new String[] { "zfb_detail", "donate_detail" }) {
							if (json.has(name)) {
								JsonStrDao.getInstance(MainActivity.this).insertJson(new JsonEntry(name, json.getString(name)));
							}
						}
						Log.e("wq", "好友提成=" + getUserInfo().getString("introRadio", "没有"));

						String regid = JsonUtil.getJsonString(json, "regid");
						String lastRegid = appPrefs.getString("regid", "");
						if (!regid.equals("") && !regid.equals(lastRegid)) {
							ApiClient.updateRegId(MainActivity.this, lastRegid, new CommonCallback() {

								@Override
								public void onSuccess(Object result) {
									handleResponse((String) result);
								}

								private void handleResponse(String result) {

								}

								@Override
								public void onFinished() {

								}

								@Override
								public void onError(Throwable ex, boolean isOnCallback) {

								}

								@Override
								public void onCancelled(CancelledException cex) {

								}
							});
						}

						String account = json.getString("account");
						if (account != null && !account.equals("")) {
							appPrefs.setUsername(account);
						}
					}
					((HomeFragment) fragments[0]).refreshData();
					((UserFragment) fragments[4]).refreshData();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	public void registerReceivers() {

		receiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// All six actions go to one receiver, which onDestroy unregisters.
		filter.addAction("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
		filter.addAction("com.elnera.applist");
		filter.addAction("com.elnera.score");
		filter.addAction("com.elnera.toast");
		filter.addAction("freshtaskdone");
        filter.addAction("showallow");
		registerReceiver(receiver, filter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		WebView webView = ((DuobaoFragment) fragments[2]).getWebView();
		// Back first steps through the duobao WebView's history; only when it cannot go back does
		// the normal key handling, and with it onBackPressed, run.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogUtil.logInfo("MyReceiver onReceive:" + action);
			// A changed app list triggers a fresh task fetch whose success loops back into this
			// receiver as "freshtaskdone".
			if (action.equals("com.elnera.applist")) {
				TaskManager.getInstance(MainActivity.this).refreshTasks(new TaskManager.TaskCallback() {
					@Override
					public void onResult(boolean result) {
						if (result) {
							MainActivity.this.sendBroadcast(new Intent("freshtaskdone"));
						}
					}
				});
			} else if (action.equals("com.elnera.score")) {
				refreshUserInfo();
			} else if (action.equals("com.elnera.toast")) {
				// The text comes from the "msg" extra of whoever sent the broadcast.
				String msg = intent.getStringExtra("msg");
				Toast.makeText(MainActivity.this, msg, Toast.LENGTH_LONG).show();
			} else if ("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION".equals(intent.getAction())) {
				// push messages need no handling here
			} else if ("freshtaskdone".equals(intent.getAction())) {

				if (watchService != null) {
					watchService.reloadTasks();
				}
				((HomeFragment) fragments[0]).refreshData();

			} else if ("showallow".equals(intent.getAction())) {
				// This is the same dialog as checkTaskPermission's, but it does not set
				// taskLimitShown, so repeated broadcasts can each show it until that method has
				// run.
				if (!taskLimitShown) {
					DialogUtil.showDialog(MainActivity.this, getString(R.string.tasklimit),
							getString(R.string.tasklimitmsg), getString(R.string.cancel), getString(R.string.taskauth), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									startActivity(new Intent(MainActivity.this,TaskLimitActivity.class));
								}
							});
				}
			}
		}
	}

	class TabPagerAdapter extends FragmentPagerAdapter {
		public TabPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public int getCount() {
			return fragments.length;
		}

		@Override
		public Fragment getItem(int index) {
			// The user tab's data is refreshed each time the adapter hands out that fragment, on
			// top of the refresh done on tab clicks.
			if (fragments[index] instanceof UserFragment) {
				((UserFragment) fragments[index]).refreshData();
			}
			return fragments[index];
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (shareHelper != null) {
			// Only the ShareHelper created by the exit dialog's share button receives results;
			// share helpers started from handleMessage do not.
			shareHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Reused by each loadTaskList response: cleared and refilled, then passed to PackageActivity
	 * as an extra.
	 */
	private ArrayList<PackageTask> taskList = new ArrayList<PackageTask>();

	private void loadTaskList() {
		ApiClient.getTaskList(this, new CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onFinished() {

			}

			private void handleResponse(String result) {
				JSONArray taskJsonArray;
				try {
					taskJsonArray = new JSONArray(result);
					// Only a list of exactly six tasks is used; any other length leaves taskList
					// unchanged and opens nothing.
					if (taskJsonArray.length() == 6) {
						taskList.clear();
						int finishCount = 0;
						for (int i = 0; i < taskJsonArray.length(); i++) {
							JSONObject taskObject = taskJsonArray.getJSONObject(i);
							int id = taskObject.getInt("id");
							String title = taskObject.getString("title");
							String content = taskObject.getString("content");
							String state = taskObject.getString("state");
							// The entry with id 6 also carries taskType and tid, which are saved
							// to AppPrefs for use elsewhere.
							if (id == 6) {
								String taskType = taskObject.getString("taskType");
								String tid = taskObject.getString("tid");
								AppPrefs.getInstance(MainActivity.this).putString("taskType", taskType);
								AppPrefs.getInstance(MainActivity.this).putString("tid", tid);
							}
							if (state.equals("1")) {
								finishCount++;
							}
							PackageTask packageTask = new PackageTask(id, title, content, state);
							taskList.add(packageTask);
						}
						// The package screen opens only while at most two tasks have state "1":
						// two finished tasks open it, three do not.
						if (finishCount <= 2) {

							Intent intent = new Intent(MainActivity.this, PackageActivity.class);
							intent.putExtra("object", taskList);
							startActivity(intent);

						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public boolean handleMessage(final Message msg) {

		switch (msg.what) {
		// Message 30 is posted by initHandler; the SDK keys and secret here are passed as literal
		// strings.
		case 30:
			DOW.getInstance(this).init("YOUR_DOW_APP_ID");
			ASO.getInstance().init("YOUR_ASO_APP_ID", "YOUR_ASO_APP_SECRET", "",new ASOLoadListener() {

				@Override
				public void onSuccess() {
					// ShareHelper.initialized becomes true only once the ASO load succeeds; a
					// failure shows a toast and leaves the flag unchanged.
					ShareHelper.initialized =  true;
				}

				@Override
				public void onStart() {
				}

				@Override
				public void onLoading() {
				}

				@Override
				public void onFail(String message) {
					Toast.makeText(MainActivity.this, "爆品初始化失败", Toast.LENGTH_SHORT).show();
				}
			});
			ASO.getInstance().setShareListener(new ASOShareListener() {
				@Override
				public void onClickShare(String shareKey, String shareTitle, String shareContent, String shareImage, String shareUrl, Activity activity, WebView webView) {

					// shareMode is set to 3 before sharing, so shares started from inside the ASO
					// pages can be told apart from other shares.
					MyApplication.getInstance().shareMode =3;
					new ShareHelper(activity,shareUrl,shareTitle,shareImage,shareContent).share();
				}
			});
			ASO.getInstance().setUserId(AppUtils.getAsoUserId(this));
			break;
		case 31:
			// Turns ads on and refreshes home, then whichever button is pressed leads to the
			// permission and welcome prompts; the second button also loads the task list first.
			MyApplication.getInstance().showAds = true;
			((HomeFragment) fragments[0]).refreshData();
			DialogUtil.showDialog(MainActivity.this, "还有更多赚钱任务，每日轻松赚钱", "知道了", "马上去赚钱",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MainActivity.this.checkTaskPermission();
							showWelcomeDialog();
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							loadTaskList();
                            checkTaskPermission();
							showWelcomeDialog();
						}
					});
			break;
		case 32:
		    // Message 32 runs the same two prompts that onCreate shows on later launches.
		    checkTaskPermission();
		    showWelcomeDialog();
			break;
		}
		// Returning false for every message, handled or not, leaves the result to
		// BaseFragmentActivity's handling.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
		// The endTime written here is what showWelcomeDialog measures its 48-hour gap from on a
		// later launch.
		AppPrefs.getInstance(this).putLong("endTime", System.currentTimeMillis());
		unregisterReceiver(receiver);
		// The null check stands for whether onServiceConnected has run.
		if (watchService != null) {
			unbindService(serviceConnection);
		}
	}

	@Override
	public void onBackPressed() {
		// Back from any other tab returns to home first; only back on home asks whether to exit.
		if (tabGroup.getCheckedRadioButtonId() != R.id.tab_home) {
			tabGroup.check(R.id.tab_home);
		} else {
			String totalMoney = AppUtils.formatAmount(AppPrefs.getInstance(this).getTotal());
			// The "***" marker in the exit text is replaced with the formatted stored total before
			// the text is parsed as HTML.
			DialogUtil.showDialog(this, Html.fromHtml(getString(R.string.sureifexit).replace("***", totalMoney)),
					getString(R.string.exit_sure), getString(R.string.exit_share),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							MyApplication.getInstance().exitApp();
						}
					}, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Kept in a field so that onActivityResult can forward the share
							// result to this helper.
							shareHelper = new ShareHelper(MainActivity.this);
							shareHelper.share();
						}
					});
		}
	}
}
