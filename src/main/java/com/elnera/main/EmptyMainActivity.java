/*
 * Start screen showing a fixed menu of seven categories with icons and titles; tapping one opens
 * EmptyDetailActivity with that title and position. onCreate first runs initSdk, which sets full
 * screen, loads user settings and may create a launcher shortcut, opens the cache database, checks
 * the network and configures Umeng. On resume, a background thread fetches a control JSON and
 * hands it to handler on the main thread. If the reply's controlId object lacks this app's control
 * id, MainActivity starts and this screen finishes. Pressing back exits the whole process.
 */
package com.elnera.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.cache.CacheDbHelper;
import com.elnera.ttdr.R;
import com.elnera.ui.BaseActivity;
import com.elnera.ui.FirstActivity;
import com.elnera.ui.MainActivity;
import com.elnera.util.AppUtils;
import com.elnera.util.DialogUtil;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EmptyMainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ImageView bannerView;
	private ListView listView;

	private String[] titles;

	/**
	 * The order must match R.array.homeitem_title and EmptyDetailActivity's category resources,
	 * because all three use the same position. Its length sets the number of menu rows.
	 */
	private int[] icons = new int[] { R.drawable.home_icon_survey,
			R.drawable.home_icon_model, R.drawable.home_icon_shoppers,
			R.drawable.home_icon_leaflets, R.drawable.home_icon_housekeeping,
			R.drawable.home_icon_employees, R.drawable.home_icon_comprehensive };
	/**
	 * Times value from user info; 0 leads initSettings to check for a launcher shortcut.
	 */
	private int configState;

	/**
	 * Set to true by the fetch thread once it runs and never reset, so resumes after that point
	 * skip the fetch.
	 */
	private boolean loading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emptymain_base);
		initSdk();

		bannerView = (ImageView) findViewById(R.id.banner);
		listView = (ListView) findViewById(R.id.listview);
		titles = getResources().getStringArray(R.array.homeitem_title);
		listView.setAdapter(new MenuAdapter(this));
		listView.setOnItemClickListener(this);
	}

	private void initSdk() {
		// 设置全屏
		getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		// 常用方法设置获取用户信息
		initSettings();
		// 获取缓存数据
		CacheDbHelper.getInstance(this);
		// 检测网络
		checkNetwork();
		// Umeng SDK 设置
		com.umeng.a.c.a(1000L);
		com.umeng.a.c.c(this);
		com.umeng.a.c.a(true);
		com.umeng.a.a_2.a(AppUtils.getChannel(this));
	}

	/**
	 * 创建快捷方式
	 */
	public void createShortcut() {
		// Broadcasts the launcher's install-shortcut action with the app name, icon and an intent
		// that starts FirstActivity. The duplicate extra is set to false.
		Intent shortcut = null;
		shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
				.getString(R.string.app_name));
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.app_icon)); 
		shortcut.putExtra("duplicate", false);
		Intent.ShortcutIconResource iconRes = Intent.ShortcutIconResource.fromContext(
				this, R.drawable.app_icon);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconRes);

		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setClass(this, FirstActivity.class);

		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		sendBroadcast(shortcut);
	}

	/**
	 * 初始化设置
	 */
	public void initSettings() {
		configState = getUserInfo().getTimes();
		getUserInfo().getUid();
		// Stores the device id in user info on every start.
		getUserInfo().setDeviceId(AppUtils.getDeviceId(this));
		// 设置快捷方式
		if (configState == 0) {
			// 如果不存在快捷方式则创建
			if (!hasShortcut())
				createShortcut();
		}
	}

	/**
	 * 检测网络连接
	 */
	public void checkNetwork() {
		// 网络不可用 则提示
		if (!AppUtils.isNetworkAvailable(this)) {
			// Try again calls checkNetwork again, so the dialog keeps returning until the network
			// is available or the user picks exit, which finishes the activity.
			DialogUtil.showChoiceDialog(this, getString(R.string.network_failed),
					getString(R.string.try_again), getString(R.string.exit),
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkNetwork();
						}
					}, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
		}
	}

	/**
	 * Looks in the launcher's favorites provider for a row titled with the app name, using the
	 * launcher2 authority on API level 8 and up. A null cursor counts as no shortcut, and the
	 * finally block closes the cursor on both paths.
	 */
	public boolean hasShortcut() {
		String url;
		if (Build.VERSION.SDK_INT >= 8)
			url = "content://com.android.launcher2.settings/favorites?notify=true";
		else 
			url = "content://com.android.launcher.settings/favorites?notify=true";

		Cursor c = getContentResolver().query(Uri.parse(url),
				new String[] { "title", "iconResource" }, "title=?",
				new String[] { getString(R.string.app_name) }, null);

		try {
			if (c != null && c.getCount() > 0)
				return true;
			else
				return false;
		} finally {
			if (c != null)
				c.close();
		}

	}

	@Override
	public void onClick(View v) {

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (!loading) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					loading = true;

					// The tstamp parameter holds the current time in milliseconds, so each request
					// URL differs.
					String httpUrl = HttpUtil.appendQueryParams(
							"http://engine.service.example/dl/empty_control.json",
							new BasicNameValuePair("tstamp", String
									.valueOf(System.currentTimeMillis())));

					String text = HttpUtil.fetchUrlContent(httpUrl);

					// The reply travels to handler as message.obj, so the parsing and any switch
					// to another activity run on the main thread.
					Message message = new Message();
					message.obj = text;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String text = (String) msg.obj;
			// 加载
			Log.e("", text);

			try {
				JSONObject object = new JSONObject(text);

				// Only the keys of controlId matter: this screen stays only if they include the id
				// from TextResourceReader.getControlId, and otherwise MainActivity starts and this
				// activity finishes. Malformed JSON or a missing controlId is caught and leaves
				// this screen in place.
				JSONObject controlId = object.getJSONObject("controlId");
				boolean bool = controlId.has(TextResourceReader
						.getControlId(EmptyMainActivity.this));
				Log.e("", "bool=" + bool);
				if (!bool) {
					Intent intent = new Intent(EmptyMainActivity.this,
							MainActivity.class);
					startActivity(intent);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, EmptyDetailActivity.class);
		intent.putExtra("title", titles[position]);
		intent.putExtra("position", position);
		startActivity(intent);
	}

	/**
	 * getItem returns null, because onItemClick works by position alone. Each getView inflates a
	 * new row rather than reusing convertView.
	 */
	class MenuAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		public MenuAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.item_emptymain_base, null);

			ImageView iconView = (ImageView) view.findViewById(R.id.icon);
			TextView titleView = (TextView) view.findViewById(R.id.title);

			iconView.setImageResource(icons[position]);
			titleView.setText(titles[position]);

			return view;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Ends the whole process after the normal back handling, not just this activity.
		System.exit(0);
	}
}
