/*
 * Shows the daily task screen. It loads a task list, counters and several web addresses from the
 * server, shows the tasks in a sorted list, and runs a scratch card draw. Each server call shows a
 * loading indicator and hides it again in its callback's onFinished. The dialogs shown after an
 * exchange, a claim or a successful sign-in reload the task data when their button is pressed. The
 * scratch flow runs in order: the start button requests a draw, the returned score is cached in
 * user storage as scratch_score and drawn on the card, and scratching out a positive value claims
 * it, after which the cache is set back to zero.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.app.MyApplication;
import com.elnera.model.TodayTask;
import com.elnera.ttdr.R;
import com.elnera.util.AppUtils;
import com.elnera.util.ApiClient;
import com.elnera.util.ChannelUtil;
import com.elnera.util.DialogUtil;
import com.elnera.util.JsonUtil;
import com.elnera.util.LogUtil;
import com.elnera.util.ShareHelper;
import com.elnera.widget.GuaGuaKa;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 积分活动界面
 */
@ContentView(R.layout.activity_toadytask)
public class TodayTaskActivity extends BaseActivity {

	/**
	 * Assigned only by the share action in handleAction; onActivityResult passes every result on
	 * to it.
	 */
	private ShareHelper shareHelper;
	/**
	 * Filled from detailUrl in the task response; while it is still empty, openWebPage reloads the
	 * task data instead of opening a page.
	 */
	private String detailUrl = "";
	private ArrayList<TodayTask> taskList = new ArrayList<TodayTask>();
	/**
	 * Draw endpoint from the task response, passed to startScratch when no cached score exists.
	 */
	private String drawUrl = "";
	/**
	 * Task type read from the tapped claim button's tag and sent to exchangeTask as a string.
	 */
	private int pendingTaskType = 0;
	private int exchange = 0;//当天已兑换的赚币数
	private int total = 0;//当天可以兑换的赚币数
	/**
	 * Address from the task response, opened by the play-way link; empty until the first load
	 * succeeds.
	 */
	private String playUrl = "";
	private String recordUrl = "";// 抽奖记录的url
	private String resultUrl = "";//上传中奖信息的URL

	private TaskAdapter adapter;
	/**
	 * Mirrors the stored scratch_score: a nonzero value means a draw was made but not yet claimed.
	 */
	private long scratchScore = 0;// 刮刮卡的积分
	/**
	 * Shown only on rows whose task type is 8.
	 */
	private long todayLebi=0;//今日获得的乐币
	@ViewInject(R.id.sun)
	private ImageView sunView;
	@ViewInject(R.id.blackboard)
	private ImageView blackboardView;
	/**
	 * Made clearable only after a score has been drawn on it, and set back to non-clearable once a
	 * claim succeeds.
	 */
	@ViewInject(R.id.guagua)
	private GuaGuaKa scratchCard;
	@ViewInject(R.id.lefttimes)
	private TextView leftTimesView;
	@ViewInject(R.id.listview)
	private ListView listView;
	@ViewInject(R.id.start)
	private TextView startView;
	@ViewInject(R.id.zsrecord)
	private TextView recordView;
	@ViewInject(R.id.playway)
	private TextView playWayView;
	@ViewInject(R.id.rewarddetail)
	private TextView rewardDetailView;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		shareHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setTitle(R.string.todaytask_title);

		// 刮刮卡Listener
		scratchCard.setClearable(false);
		// The claim sends resultUrl, which is still empty if the task data has not loaded yet.
		scratchCard.setOnGetValueListener(new GuaGuaKa.OnGetValueListener() {

			@Override
			public void onGetValue(long value) {
				// Only a positive value is claimed, and loading is shown only for that claim.
				if(value>0) {
					showLoading();
					claimLbsReward(resultUrl, String.valueOf(value));
				}
			}
		});
		//没有抽奖的时候显示“开始抽奖”
		startView.setOnClickListener(this);
		//点击查看抽奖详情
		rewardDetailView.setOnClickListener(this);
		//点击查看抽奖记录
		recordView.setOnClickListener(this);
		//点击查看玩法说明
		playWayView.setOnClickListener(this);
		

		// The adapter reads taskList directly, so refreshViews must notify it after the list is
		// rebuilt.
		adapter = new TaskAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Dispatches on the task's server id, not on the row position, so the sorting in
				// refreshViews does not change which action a row runs.
				handleAction(taskList.get(position).getId());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from screens that handleAction opens, so the
		// list is fetched again each time.
		loadTodayTasks();
		showLoading();
	}

	/**
	 * Maps a task id to its action. Id 1 signs in once per day. Ids 2 and 6 open TaskActivity,
	 * with 6 adding pageindex 1. Id 3 opens WallActivity, 4 opens ExchangeActivity and 5 opens the
	 * share board. Any other id does nothing.
	 */
	public void handleAction(int id) {
		Intent intent = null;
		switch (id) {
		case 1:
			String today = AppUtils.formatDate(new Date());
			// signIn writes signdate on success, so a second tap on the same formatted date shows
			// signin_done without making a network call.
			if (getUserInfo().getString("signdate", "").equals(today)) {
				showLongToast(getString(R.string.signin_done));
			} else {
				showLoading();
				signIn();
			}

			break;
		case 2:			
			intent = new Intent(TodayTaskActivity.this, TaskActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(TodayTaskActivity.this, WallActivity.class);
			startActivity(intent);
			break;
		case 4:
			intent = new Intent(TodayTaskActivity.this, ExchangeActivity.class);
			startActivity(intent);
			break;
		case 5:
			// shareMode is set to 2 when the share board opens and set back to 0 in onDestroy.
			MyApplication.getInstance().shareMode = 2;
			// A new helper is built on each share tap and replaces the one from the previous tap.
			shareHelper = new ShareHelper(this);
			shareHelper.showShareBoard();
			break;
		case 6:
			intent = new Intent(TodayTaskActivity.this, TaskActivity.class);
			intent.putExtra("pageindex", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.start:
			// The start button is hidden in both branches below; refreshViews shows it again only
			// when at least 10 remain.
			startView.setVisibility(View.GONE);
			// 获取下抽奖结果
			scratchScore = getUserInfo().getLong("scratch_score", 0);
			if (scratchScore == 0) {
				showLoading();
				startScratch(drawUrl);
			} else {
				// 抽奖过，直接显示结果为可刮开
				scratchCard.drawCover();
				scratchCard.setValue(scratchScore);
				scratchCard.setClearable(true);
			}
			break;
		case R.id.zsrecord:
			// Each link passes its own text along with its address; an address that is still empty
			// reloads the task data instead.
			openWebPage(recordUrl,recordView);
			break;
		case R.id.playway:
			openWebPage(playUrl,playWayView);
			break;
		case R.id.rewarddetail:
			openWebPage(detailUrl,rewardDetailView);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches the task data. Parsing and refreshViews run from the success callback. Errors and
	 * cancellation do nothing except hide the loading indicator in onFinished.
	 */
	public void loadTodayTasks() {
		ApiClient.getTodayTasks(this, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				parseResponse((String) result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				hideLoading();
			}

			public void parseResponse(String response) {
				try {
					JSONObject obj = new JSONObject(response);
					
					// Every key is read with a throwing getter, so one missing key stops the
					// parse. Fields assigned before that key keep their new values, and
					// refreshViews is not reached.
					recordUrl = obj.getString("recordUrl");
					detailUrl = obj.getString("detailUrl");
					drawUrl = obj.getString("drawUrl");
					playUrl = obj.getString("playUrl");
					resultUrl= obj.getString("resultUrl");
					total= obj.getInt("total");
					exchange= obj.getInt("exchange");				
					todayLebi = obj.getLong("today");
					
					JSONArray taskJsonArray = obj.getJSONArray("tasks");
					// The list is cleared and refilled in place because the adapter reads this
					// same list.
					taskList.clear();
					for (int i = 0; i < taskJsonArray.length(); i++) {
						JSONObject taskJson = taskJsonArray.getJSONObject(i);

						int id = taskJson.getInt("id");
						int state = taskJson.getInt("state");
						int type = taskJson.getInt("type");
						String title = taskJson.getString("title");
						int diamond = taskJson.getInt("diamond");
						int times = taskJson.getInt("times");
						int finish = taskJson.getInt("finish");// 已经完成的次数
						taskList.add(new TodayTask(id, state, type, title,
								diamond,times,finish));
					}
					// Reached only when every task has parsed, so the sort and the counters see a
					// complete list.
					refreshViews();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 执行赚币任务
	public void exchangeTask(String type) {
		// Claims the reward for one task type, which comes from the tag on the row's claim button.
		ApiClient.exchangeTask(this, type, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				parseResponse((String) result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				hideLoading();
			}

			private void parseResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					String errMsg = JsonUtil.getJsonString(object, "errMsg");
					// An empty errMsg means success, and taskOut is the amount placed into the
					// congratulation text.
					if (errMsg.equals("")) {
						int taskOut = JsonUtil.getJsonInt(object, "taskOut");
						DialogUtil
								.showDialog(
										TodayTaskActivity.this,
										getString(R.string.todaytask_congratulation),
										String.format(
												getString(R.string.todaytask_getzssuccess),
												String.valueOf(taskOut)),
										getString(R.string.sure),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Pressing either dialog's button fetches the tasks
												// again, so the rows show the server state after the
												// claim.
												showLoading();
												// 重新获取任务
												loadTodayTasks();
											}
										});
					} else {
						DialogUtil.showDialog(TodayTaskActivity.this,
								getString(R.string.todaytask_error), errMsg,
								getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										showLoading();
										// 重新获取任务
										loadTodayTasks();
									}
								});
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	//开始刮奖
	public void startScratch(String url){
		// Requests a draw from the address taken from the task response. On success the result is
		// cached and then drawn on the card.
		ApiClient.scratch(this, url, new Callback.CommonCallback() {
			
			@Override
			public void onSuccess(Object result) {
				parseResponse((String)result);
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}
			
			@Override
			public void onFinished() {
				hideLoading();
				
			}
			private void parseResponse(String response){
				try {
					JSONObject object = new JSONObject(response);
					String errMsg = JsonUtil.getJsonString(object, "errMsg");
					if (errMsg.equals("")) {
						// 获得积分，并缓存,并显示在刮刮卡上
						scratchScore = JsonUtil.getJsonInt(object, "taskOut");
						getUserInfo().putLong("scratch_score", scratchScore);
						scratchCard.drawCover();
						scratchCard.setValue(scratchScore);
						scratchCard.setClearable(true);
					} else {
						// On a server error the card is left as it was, and the start button stays
						// hidden until refreshViews runs again.
						showLongToast(errMsg);
					}
				} catch (JSONException e) {
					
					e.printStackTrace();
				}
			}

		});
	}
	
	//领取刮刮卡中奖的积分奖励
	public void claimLbsReward(String url,String score){
		// score is the decimal string of the long value the card reported when it was scratched.
		ApiClient.claimLbsReward(this, url, score, new Callback.CommonCallback() {
			
			@Override
			public void onSuccess(Object result) {
				parseResponse((String) result);
			}
			
			

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				
			}

			@Override
			public void onFinished() {
				hideLoading();
			}
			
			private void parseResponse(String response){
				try {
					JSONObject object = new JSONObject(response);
					String errMsg = JsonUtil.getJsonString(object, "errMsg");
					if (TextUtils.isEmpty(errMsg)) { // 操作成功
						scratchCard.setClearable(false);//停止继续刮开
						String title = JsonUtil.getJsonString(object, "title");
						int taskOut = JsonUtil.getJsonInt(object, "taskOut");
						// Resetting the cache to 0 makes the next start tap request a fresh draw
						// instead of reusing this one.
						scratchScore = 0;
						getUserInfo().putLong("scratch_score",scratchScore);

						// 提示恭喜获奖
						DialogUtil
								.showDialog(
										TodayTaskActivity.this,
										title,
										String.format(
												getString(R.string.todaytask_getlbsuccess),
												String.valueOf(taskOut)),
										getString(R.string.sure),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												showLoading();
												// 刷新任务列表数据
												loadTodayTasks();
											}
										});
					} else {
						// On failure the cached score is kept, so the next start tap draws the
						// same value again for another claim attempt.
						DialogUtil.showDialog(TodayTaskActivity.this,
								getString(R.string.todaytask_error), errMsg,
								getString(R.string.sure),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										showLoading();
										// 重新获取任务
										loadTodayTasks();
									}
								});
					}
				} catch (JSONException e) {			
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Within this class it is called only from handleAction, after the local signdate check.
	 */
	public void signIn() {
		ApiClient.signIn(this, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				parseResponse((String) result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
				hideLoading();
			}

			public void parseResponse(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// Uses throwing getters, so a success response without signTimes skips the
					// toast, the dialog and the stored signdate.
					if (object.getString("errMsg").equals("")) {
						showLongToast(getString(R.string.signin_success) + "\n"
								+ getString(R.string.signin_continuetime)
								+ object.getString("signTimes")
								+ getString(R.string.signin_continuetime1));

						DialogUtil
								.showDialog(
										TodayTaskActivity.this,
										getString(R.string.todaytask_congratulation),
										getString(R.string.todaytask_signmsg),
										getString(R.string.sure),
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												showLoading();
												// 重新获取任务
												loadTodayTasks();
											}
										});
						// 存储本地
						getUserInfo().putString("signdate",
								AppUtils.formatDate(new Date()));
					} else {
						// The error is shown as a toast only; unlike the success path, no reload
						// follows.
						showLongToast(object.getString("errMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 点击查看详情会打开网页，网址带签名参数
	 * 
	 * @param baseUrl
	 *            需要打开的网页的URL
	 * @param view
	 *            其文字随网址一起传入的控件
	 */
	public void openWebPage(String baseUrl, TextView view) {
		// An address not loaded yet triggers a reload of the task data instead of opening a page.
		if (TextUtils.isEmpty(baseUrl)) {
			loadTodayTasks();
			showLoading();
		} else {
			// The signed address carries user, device, network and channel fields, plus a
			// timestamp in milliseconds.
			String uid = getUserInfo().getUid();
			String deviceId = getUserInfo().getDeviceId();
			WifiInfo wifiInfo = null; // 获取当前链接的wifi信息
			String wifiName = "";
			String wifiMac = "";

			WifiManager wifiMg = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			wifiInfo = wifiMg.getConnectionInfo();// 获取当前WiFi连接信息
			// SSID and BSSID are taken from the current connection and put into the parameters
			// exactly as returned.
			wifiName = wifiInfo.getSSID();
			wifiMac = wifiInfo.getBSSID();

			String clientId = ChannelUtil.getChannelName(this);
			String deviceType = android.os.Build.MODEL;// 获取设备型号
			String tstamp = String.valueOf(System.currentTimeMillis());// 时间戳

			Map<String, String> params = new HashMap<String, String>();
			params.put("uid", uid);
			params.put("deviceId", deviceId);
			params.put("platType", "1");
			params.put("wifiName", wifiName);
			params.put("wifiMac", wifiMac);
			params.put("clientId", clientId);
			params.put("deviceType", deviceType);
			params.put("tstamp", tstamp);
			String url = ApiClient.signUrl(baseUrl, params);// 加签名
			LogUtil.logDebug(url);

			AppUtils.openUrl(this, view.getText().toString(), url);
		}
	}

	public void refreshViews() {
		// Uses TodayTask's natural ordering, so TodayTask must remain Comparable.
		Collections.sort(taskList);
		adapter.notifyDataSetChanged();

		// 先设置刮刮卡次数
		leftTimesView.setText(String.format(
				getString(R.string.todaytask_leftguatime),
				String.valueOf((total - exchange)/10)));
		// The shown count is left divided by 10 with integer division. For example, total 35 and
		// exchange 10 give left 25 and a count of 2. The sun is happy because 25 is greater than
		// 5, the board shows black_10 through the default case, and the start button is shown.
		int left = total - exchange;
		//太阳表情
		if(left>5)
		{
			sunView.setImageResource(R.drawable.sun_happy);
		}
		else
		{
			sunView.setImageResource(R.drawable.sun_sad);
		}
		//黑板显示数字
		switch (left) {
		case 0:
			blackboardView.setImageResource(R.drawable.black_0);
			break;
		case 1:
			blackboardView.setImageResource(R.drawable.black_1);
			break;
		case 2:
			blackboardView.setImageResource(R.drawable.black_2);
			break;
		case 3:
			blackboardView.setImageResource(R.drawable.black_3);
			break;
		case 4:
			blackboardView.setImageResource(R.drawable.black_4);
			break;
		case 5:
			blackboardView.setImageResource(R.drawable.black_5);
			break;
		case 6:
			blackboardView.setImageResource(R.drawable.black_6);
			break;
		case 7:
			blackboardView.setImageResource(R.drawable.black_7);
			break;
		case 8:
			blackboardView.setImageResource(R.drawable.black_8);
			break;
		case 9:
			blackboardView.setImageResource(R.drawable.black_9);
			break;
		case 10:
			blackboardView.setImageResource(R.drawable.black_10);
			break;
		default:
			blackboardView.setImageResource(R.drawable.black_10);
			break;
		}
		
		// 剩余数不足10时隐藏开始按钮，否则显示开始按钮并重置刮刮卡
		if (left < 10) {
			startView.setVisibility(View.GONE);
			scratchCard.drawTaskText();
		} else {
			startView.setVisibility(View.VISIBLE);
			// The stored scratch_score is not touched here, so a start tap after this reset can
			// still draw an unclaimed score.
			scratchCard.reset();
		}
	}

	@Override
	protected void onDestroy() {
		// Sets back the shared mode that the share action set to 2, before the base class teardown
		// runs.
		MyApplication.getInstance().shareMode = 0;
		super.onDestroy();
	}

	/**
	 * 今日任务列表的适配器
	 */
	class TaskAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return taskList.size();
		}

		@Override
		public Object getItem(int position) {
			return taskList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions; row clicks use the task's own id in onItemClick instead.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TodayTask task = taskList.get(position);
			ViewHolder holder;
			// Rows are inflated once and then reused through the ViewHolder tag. Every view below
			// must therefore be set on each call, or a reused row keeps another task's values.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(TodayTaskActivity.this).inflate(
						R.layout.item_zs, null);
				holder.titleView = (TextView) convertView.findViewById(R.id.title);
				holder.exchangeView = (TextView) convertView.findViewById(R.id.exchange);
				holder.totalView = (TextView) convertView.findViewById(R.id.total);
				holder.detailView = (TextView) convertView
						.findViewById(R.id.detail);
				holder.normalLayout = (LinearLayout) convertView
						.findViewById(R.id.normal);
				holder.getRewardView = (TextView) convertView
						.findViewById(R.id.getreward);
				holder.doneView = (ImageView) convertView.findViewById(R.id.done);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleView.setText(task.getTitle());
			//已经兑换的数目
			holder.exchangeView.setAlpha(0.7f);
			// The already-exchanged amount is finish times diamond; for example, 2 finishes of a
			// task worth 5 show 10.
			if(task.getFinish()>0)
			{
				holder.exchangeView.setVisibility(View.VISIBLE);
				holder.exchangeView.setText(String.format(
						getString(R.string.todaytask_getzs_hasexchange),
						String.valueOf(task.getFinish()*task.getDiamond())));
			}else
			{
				holder.exchangeView.setVisibility(View.GONE);
			}
			// 类型为8的任务显示今天获得乐币
			if (task.getType() == 8) {
				holder.totalView.setVisibility(View.VISIBLE);
				holder.totalView.setText(String.format(
						getString(R.string.todaytask_getlebi),
						String.valueOf(todayLebi)));
			} else {
				// 其他有日总量的任务，没有日总量的任务,不做显示
				if(task.getTimes()==1)
				{
					// INVISIBLE hides the daily total for single-run tasks but keeps its space in
					// the row layout.
					holder.totalView.setVisibility(View.INVISIBLE);
				}
				else
				{
					// For example, times 3 and diamond 5 show a daily total of 15.
					holder.totalView.setVisibility(View.VISIBLE);
					holder.totalView.setText(String.format(
							getString(R.string.todaytask_getzs_total),
							String.valueOf(task.getTimes()*task.getDiamond())));
				}
				
			}
			holder.detailView.setText("+"+task.getDiamond());
			holder.getRewardView.setTag(getString(R.string.todaytask_item_diamond)+task.getDiamond());
			// The click listener casts the tag to Integer, so the task type must be the tag the
			// view holds last.
			holder.getRewardView.setTag(task.getType());
			// 点击事件
			holder.getRewardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The type is read from the clicked view's tag rather than from a captured
					// task, so it always matches the row's current binding.
					pendingTaskType = (Integer) v.getTag();
					showLoading();
					exchangeTask(String.valueOf(pendingTaskType));			
				}
			});
			// States other than 0, 1 and 2 set no visibility, so a reused row keeps whatever the
			// previous task showed.
			switch (task.getState()) {
			case 0: // 点击执行
				holder.normalLayout.setVisibility(View.VISIBLE);
				holder.getRewardView.setVisibility(View.GONE);
				holder.doneView.setVisibility(View.GONE);
				break;
			case 1: // 领取按钮
				holder.normalLayout.setVisibility(View.GONE);
				holder.getRewardView.setVisibility(View.VISIBLE);
				holder.doneView.setVisibility(View.GONE);
				break;
			case 2:			
				holder.normalLayout.setVisibility(View.GONE);
				holder.getRewardView.setVisibility(View.GONE);
				holder.doneView.setVisibility(View.VISIBLE);
				break;
			}
			return convertView;
		}

		/**
		 * Keeps each row's child views so that findViewById runs only when a row is inflated.
		 */
		class ViewHolder {
			TextView titleView;
			TextView exchangeView;
			TextView totalView;
			TextView detailView;
			LinearLayout normalLayout;
			TextView getRewardView;
			ImageView doneView;
		}
	}

}
