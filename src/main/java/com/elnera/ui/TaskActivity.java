/*
 * Shows tasks on three swipeable pages, each a ListView built in code. The pages are filled by
 * splitting TaskManager's full task list by work type: 1 goes to page 0, 2 or 3 to page 1, 4 to
 * page 2, and any other type is dropped. allTasks is reloaded at start, after refresh callbacks,
 * and when a "freshtaskdone" broadcast arrives; refreshTaskLists then refills three fixed lists in
 * place so their adapters only need notifying. A radio group, an animated underline strip and the
 * ViewPager are kept in step through currentTab. The SwipeRefreshLayout is enabled only while the
 * watched list is scrolled to its top. Item taps are routed by the task's work code in
 * handleTaskClick.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.adapter.AppListAdapter;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.AppUtils;
import com.elnera.util.TaskManager;
import com.elnera.util.TaskManager.TaskCallback;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_task)
public class TaskActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.stripline)
	private View striplineV;
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.task_radiogroup)
	private RadioGroup taskRadios;
	@ViewInject(R.id.notasklin)
	private LinearLayout notaskLin;
	@ViewInject(R.id.notaskbtn)
	private TextView notaskBtn;
	@ViewInject(R.id.refreshlist)
	private SwipeRefreshLayout refreshList;
	private TaskReceiver taskReceiver;
	@ViewInject(R.id.load_btn)
	private ImageView loadBtn;
	@ViewInject(R.id.load_progress)
	private ProgressBar loadProgress;

	/**
	 * One third of the screen width in pixels; the underline strip is this wide and moves in whole
	 * multiples of it.
	 */
	private float tabLineWidth;
	/**
	 * Page to open first, read from the "pageindex" extra and defaulting to 0.
	 */
	private int tabindex = 0;
	private AppListAdapter typeOneAdapter, typeTwoAdapter, typeFourAdapter;
	/**
	 * Turns pull-to-refresh on only when the list cannot scroll further up, so a downward drag
	 * inside a scrolled list scrolls it instead of starting a refresh.
	 */
	public class RefreshScrollListener implements AbsListView.OnScrollListener {

		private SwipeRefreshLayout mRefreshLayout;

		public RefreshScrollListener(SwipeRefreshLayout refreshLayout) {
			super();
			this.mRefreshLayout = refreshLayout;
		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			if (!canScrollUp(view)) {// 滚到最顶部
				mRefreshLayout.setEnabled(true);
			} else {
				mRefreshLayout.setEnabled(false);
			}

		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
	}

	/**
	 * Serves the prebuilt ListViews from tabListViews as pages; each view is also its own page
	 * key, which is why isViewFromObject is an identity check.
	 */
	class TaskPagerAdapter extends PagerAdapter {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(tabListViews[position]);// 删除页卡
		}

		@Override
		public int getCount() { // 获得size
			return tabListViews.length;
		}

		public Object instantiateItem(View container, int position) { // 这个方法用来实例化页卡
			((ViewPager) container).addView(tabListViews[position]);// 添加页卡
			return tabListViews[position];// 返回页卡
		}

		@Override
		public boolean isViewFromObject(View container, Object object) {
			return (container == object);
		}
	}

	/**
	 * One list per page, indexed the same as pages and tabs; onCreate gives them ids 0 to 2.
	 */
	private ListView[] tabListViews = new ListView[3];
	/**
	 * Index of the tab the underline currently sits on; the radio listener updates it and
	 * onItemClick picks the backing list by it.
	 */
	private int currentTab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.home_task);
		tabindex = getIntent().getIntExtra("pageindex", 0);

		// 初始化view
		for (int i = 0; i < tabListViews.length; i++) {
			// The lists must exist before the pager adapter is set, because instantiateItem adds
			// them by index.
			tabListViews[i] = new ListView(this);
			tabListViews[i].setId(i);
			tabListViews[i].setLayoutParams(new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}

		viewPager.setAdapter(new TaskPagerAdapter());

		loadBtn.setOnClickListener(this);
		notaskBtn.setOnClickListener(this);

		// 取出所以保存的应用
		allTasks = TaskManager.getInstance(this).getAllTasks();
		// With no stored tasks, either fetch now if TaskManager allows it, or show the empty panel
		// straight away.
		if (allTasks.size() == 0) {
			if (TaskManager.getInstance(this).canLoadTasks()) {
				// 显示正在加载内容
				showLoading();
				loadProgress.setVisibility(View.VISIBLE);
				loadBtn.setVisibility(View.GONE);
				// The callback reloads whatever TaskManager holds regardless of isOk, so a failed
				// fetch still ends with the empty panel shown, the buttons reset and the
				// "freshdone" toast.
				TaskManager.getInstance(this).refreshTasks(new TaskCallback() {

					@Override
					public void onResult(boolean isOk) {
						hideLoading();
						reloadTasks();
					}
				});
			} else {
				notaskLin.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.GONE);
			}
		} else {
			notaskLin.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}

		// The first call creates the three adapters; any later call only notifies them.
		refreshTaskLists();

		// 注册广播，当刷新任务数据之后，需要重新加载任务
		registerFreshReceiver();

		// 切换界面
		setupTabs();

		setupRefresh();

		// Runs after setupTabs because setCurrentItem to a nonzero tabindex fires onPageSelected,
		// which checks a radio and relies on the tab listener already being attached to move the
		// underline and set currentTab.
		setupViewPager();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(taskReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		checkDeviceId();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * 判断某View是否可以往上滑动。
	 * 
	 * @param view
	 * @return
	 */
	public boolean canScrollUp(AbsListView view) {
		boolean canScroll = false;

		// Before API 14 the view counts as scrolled if its first visible item is past index 0, or
		// if the first child's top is above the top padding; e.g. a top of -12 with padding 0
		// means the list is partly scrolled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (view instanceof AbsListView) {
				canScroll = view.getChildCount() > 0
						&& (view.getFirstVisiblePosition() > 0 || view
								.getChildAt(0).getTop() < view
								.getPaddingTop());
			} else {
				canScroll = ViewCompat.canScrollVertically(view, -1)
						|| view.getScrollY() > 0;
			}
		} else {
			// Direction -1 asks whether the view can still scroll toward its top.
			canScroll = ViewCompat.canScrollVertically(view, -1);
		}

		return canScroll;
	}
	
	public void checkDeviceId() {
		if (!AppUtils.isValidDeviceId(getUserInfo().getDeviceId())) {
			showLongToast(getString(R.string.deviceid_excepation));
		}
	}

	public static void handleTaskClick(Activity activity, int taskwork, int taskid, TaskItem taskItem) {
		// When no uid is stored nothing happens at all, not even the not-found toast.
		if (AppPrefs.getInstance(activity).getUid() != null) {
			if (taskwork == 1) {// web view
				Intent intent = new Intent(activity, AppWebActivity.class);
				intent.putExtra("object", taskItem);
				activity.startActivity(intent);
			} else if (taskwork == 3) {// 任务详情
				// The detail text comes back from ApiClient as a string and is shown in a dialog
				// under the addetail title.
				String detail = ApiClient.getAdDetail(activity, "1",
						String.valueOf(taskItem.getTaskId()));
				AppUtils.showDetail(activity,
						activity.getResources().getString(R.string.addetail), detail);
			}
			else if (taskwork == 8) { // 显示任务的详情
				String detail = ApiClient.getTaskDetail(activity,
						String.valueOf(taskItem.getTaskId()));
				AppUtils.showDetail(activity,
						activity.getResources().getString(R.string.taskdetail),
						detail);
			}
			else if (taskwork == 12) {// 用户激活
				Intent intent = new Intent(activity, ActivationActivity.class);
				intent.putExtra("object", taskItem);
				activity.startActivity(intent);

			} else if (taskwork == 13) {// 分享
				Intent intent = new Intent(activity, ShareActivity.class);
				intent.putExtra("object", taskItem);
				activity.startActivity(intent);
			}
			else {
				Toast.makeText(activity, R.string.task_nofound, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Handles "freshtaskdone" by re-reading all tasks, logging each name and work type, and
	 * refilling the page lists; unlike reloadTasks it leaves the empty panel, buttons and spinner
	 * untouched.
	 */
	public class TaskReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 取出所以保存的应用
			allTasks = TaskManager.getInstance(TaskActivity.this).getAllTasks();
			for (int i = 0; i < allTasks.size(); i++) {
				Log.e("taskdebug", "" + allTasks.get(i).getName() + ","
						+ allTasks.get(i).getWorkType());
			}

			refreshTaskLists();
		}
	}

	/**
	 * These three lists are bound to the adapters, so they are only cleared and refilled, never
	 * replaced.
	 */
	private ArrayList<TaskItem> typeOneTasks = new ArrayList<TaskItem>();
	private ArrayList<TaskItem> typeTwoTasks = new ArrayList<TaskItem>();
	private ArrayList<TaskItem> typeFourTasks = new ArrayList<TaskItem>();
	/**
	 * Replaced wholesale on each reload; this is fine because no adapter holds it directly.
	 */
	private ArrayList<TaskItem> allTasks = new ArrayList<TaskItem>();

	// 刷新任务列表
	public void refreshTaskLists() {
		typeOneTasks.clear();
		typeTwoTasks.clear();
		typeFourTasks.clear();

		// 查出所有不同的任务
		for (int i = 0; i < allTasks.size(); i++) {
			int worktype = allTasks.get(i).getWorkType();
			// e.g. work types [1, 3, 4, 5] put one task on each page, and the type 5 task appears
			// nowhere.
			if (worktype == 1) {
				typeOneTasks.add(allTasks.get(i));
			} else if (worktype == 2 || worktype == 3) {
				typeTwoTasks.add(allTasks.get(i));
			} else if (worktype == 4) {
				typeFourTasks.add(allTasks.get(i));
			}
		}

		// A null first adapter means this is the first call, and all three adapters are created
		// together.
		if (typeOneAdapter == null) {
			typeOneAdapter = new AppListAdapter(this, typeOneTasks);
			typeTwoAdapter = new AppListAdapter(this, typeTwoTasks);
			typeFourAdapter = new AppListAdapter(this, typeFourTasks);

			tabListViews[0].setAdapter(typeOneAdapter);
			tabListViews[1].setAdapter(typeTwoAdapter);
			tabListViews[2].setAdapter(typeFourAdapter);

			tabListViews[0].setOnItemClickListener(this);
			tabListViews[1].setOnItemClickListener(this);
			tabListViews[2].setOnItemClickListener(this);
			// Only page 0 watches scrolling at first; onPageSelected later moves the listener to
			// whichever page is shown.
			tabListViews[0].setOnScrollListener(new RefreshScrollListener(
					refreshList));
		} else {
			typeOneAdapter.notifyDataSetChanged();
			typeTwoAdapter.notifyDataSetChanged();
			typeFourAdapter.notifyDataSetChanged();
		}
	}

	public void registerFreshReceiver() {
		taskReceiver = new TaskReceiver();
		IntentFilter filter = new IntentFilter();
		// Must match the action string used by whatever sends the done broadcast, or the lists
		// never refresh from it.
		filter.addAction("freshtaskdone");
		registerReceiver(taskReceiver, filter);
	}

	public void setupRefresh() {
		refreshList.setColorSchemeResources(R.color.swiperefresh_color1,
				R.color.swiperefresh_color2, R.color.swiperefresh_color3,
				R.color.swiperefresh_color4);
		refreshList.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				TaskManager.getInstance(TaskActivity.this).refreshTasks(
						new TaskCallback() {

							@Override
							public void onResult(boolean isOk) {
								// On failure the swipe indicator is stopped here; on success
								// reloadTasks stops it.
								hideLoading();
								if (isOk) {
									reloadTasks();
								} else {
									refreshList.setRefreshing(false);
								}
							}
						});
			}
		});
	}

	@SuppressLint("ClickableViewAccessibility") 
	public void setupViewPager() {
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pull-to-refresh is off while a finger moves over the pager and back on at up or
				// cancel, so a sideways page swipe is not taken as a refresh.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					break;
				case MotionEvent.ACTION_MOVE:
					refreshList.setEnabled(false);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					refreshList.setEnabled(true);
					break;
				}
				// Returning false leaves the event to the ViewPager, so paging still works.
				return false;
			}
		});

		// With three pages, a limit of 3 keeps every list attached, so destroyItem is not expected
		// to remove any of them.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Checking a radio runs the tab listener, which moves the underline and updates
				// currentTab to match the page.
				switch (position) {
				case 0:
					taskRadios.check(R.id.task_radio1);
					break;
				case 1:
					taskRadios.check(R.id.task_radio2);
					break;
				case 2:
					taskRadios.check(R.id.task_radio3);
					break;
				}

				// 只有当前页监听滚动
				for (int i = 0; i < tabListViews.length; i++) {
					if (position == i) {
						tabListViews[i]
								.setOnScrollListener(new RefreshScrollListener(
										refreshList));
					} else {
						tabListViews[i].setOnScrollListener(null);
					}
				}
			}
		});

		viewPager.setCurrentItem(tabindex);
	}

	@SuppressWarnings("deprecation")
	public void setupTabs() {
		// 设置标签下划线宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Integer division before the float store: a width of 1080 gives 360, and 1081 also gives
		// 360.
		tabLineWidth = dm.widthPixels / 3;

		ViewGroup.LayoutParams lp = striplineV.getLayoutParams();
		lp.width = (int) tabLineWidth;
		striplineV.setLayoutParams(lp);

		taskRadios
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						TranslateAnimation animation = null;
						// Each case slides the strip from the old tab's offset to the new one and
						// keeps it there with fillAfter; e.g. with a width of 360, going from tab
						// 2 to tab 1 moves it from 720 to 0. If the same tab is checked again,
						// animation stays null and the pager is not moved.
						switch (checkedId) {
						case R.id.task_radio1:
							// 0-1移动1倍距离，0-2移动2倍距离
							if (currentTab == 1) {
								animation = new TranslateAnimation(tabLineWidth,
										0, 0, 0);
							} else if (currentTab == 2) {
								animation = new TranslateAnimation(
										2 * tabLineWidth, 0, 0, 0);
							}
							if (animation != null) {
								animation
										.setDuration(500L);
								animation.setFillAfter(true);
								striplineV.startAnimation(animation);
								viewPager.setCurrentItem(0);
							}

							currentTab = 0;
							break;
						case R.id.task_radio2:
							if (currentTab == 0) {
								animation = new TranslateAnimation(0,
										tabLineWidth, 0, 0);
							} else if (currentTab == 2) {
								animation = new TranslateAnimation(
										2 * tabLineWidth, tabLineWidth, 0, 0);
							}
							if (animation != null) {
								animation
										.setDuration(500L);
								animation.setFillAfter(true);
								striplineV.startAnimation(animation);
								viewPager.setCurrentItem(1);
							}
							currentTab = 1;
							break;
						case R.id.task_radio3:
							if (currentTab == 0) {
								animation = new TranslateAnimation(0,
										2 * tabLineWidth, 0, 0);
							} else if (currentTab == 1) {
								animation = new TranslateAnimation(tabLineWidth,
										2 * tabLineWidth, 0, 0);
							}
							if (animation != null) {
								animation
										.setDuration(500L);
								animation.setFillAfter(true);
								striplineV.startAnimation(animation);
								viewPager.setCurrentItem(2);
							}
							currentTab = 2;
							break;
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_btn:
		case R.id.notaskbtn:
			// 刷新任务
			v.setVisibility(View.GONE);
			// v is the tapped view, so only that button is hidden while the spinner shows.
			loadProgress.setVisibility(View.VISIBLE);
			// The tapped view is hidden. On success, reloadTasks shows both buttons again; on
			// failure the spinner goes and the tapped view comes back, so it can be tried again.
			TaskManager.getInstance(this).refreshTasks(new TaskCallback() {

				@Override
				public void onResult(boolean isOk) {
					hideLoading();
					if (isOk) {
						reloadTasks();
					} else {
						loadProgress.setVisibility(View.GONE);
						v.setVisibility(View.VISIBLE);
					}
				}
			});

			break;

		default:
			break;
		}
	}

	/**
	 * Shared by the first load, the button refresh and the swipe refresh, so it resets every
	 * indicator any of them may have set, then reports completion.
	 */
	public void reloadTasks() {
		// 取出所以保存的应用
		allTasks = TaskManager.getInstance(this).getAllTasks();
		refreshTaskLists();
		if (allTasks.size() == 0) {
			notaskLin.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.GONE);
		} else {
			notaskLin.setVisibility(View.GONE);
			viewPager.setVisibility(View.VISIBLE);
		}

		loadProgress.setVisibility(View.GONE);
		loadBtn.setVisibility(View.VISIBLE);
		notaskBtn.setVisibility(View.VISIBLE);

		if (refreshList.isRefreshing()) {
			refreshList.setRefreshing(false);
		}

		showShortToast(getString(R.string.freshdone));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TaskItem task = null;

		// The backing list is chosen by currentTab rather than by parent, so this relies on
		// currentTab matching the page whose list was tapped.
		switch (currentTab) {
		case 0:
			task = typeOneTasks.get(position);
			break;
		case 1:
			task = typeTwoTasks.get(position);
			break;
		case 2:
			task = typeFourTasks.get(position);
			break;
		}

		// task stays null only if currentTab is outside 0 to 2.
		if (task != null) {
			handleTaskClick(this, task.getTaskWork(), task.getTaskId(), task);
		}

	}
}
