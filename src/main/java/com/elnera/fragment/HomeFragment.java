/*
 * Builds the home screen from several sources: income figures from the user info, task and
 * offer-wall rows from TaskManager lists, entry buttons for the other task screens, and an
 * activity banner loaded from the server. refreshData can be called again from outside to rebuild
 * the figures and rows. loadActivities runs once per view creation and falls back to the AdListDao
 * cache when the request fails. Banner data lives in actives, which the callbacks replace and
 * showBanner reads.
 */
package com.elnera.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnera.adapter.ActivePagerAdapter;
import com.elnera.adapter.HomeTaskAdapter;
import com.elnera.adapter.HomeWallAdapter;
import com.elnera.cache.AdListDao;
import com.elnera.model.ActiveInfo;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.ui.ActiveActivity;
import com.elnera.ui.ForwardActivity;
import com.elnera.ui.QuestionActivity;
import com.elnera.ui.RedbagActivity;
import com.elnera.ui.ResearchActivity;
import com.elnera.ui.SigninActivity;
import com.elnera.ui.SystemActivity;
import com.elnera.ui.TaskActivity;
import com.elnera.ui.TodayTaskActivity;
import com.elnera.ui.WallActivity;
import com.elnera.util.ApiClient;
import com.elnera.util.AppUtils;
import com.elnera.util.OfferWallManager;
import com.elnera.util.TaskManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 首页：总收入、今日收入、活动横幅、试玩任务、两个积分墙和各任务入口
 */
@ContentView(R.layout.fragment_home)
public class HomeFragment extends BaseFragment {

	@ViewInject(R.id.home_total)
	private TextView totalView;
	@ViewInject(R.id.home_today)
	private TextView todayView;
	@ViewInject(R.id.home_banner)
	private ViewPager bannerPager;
	@ViewInject(R.id.home_tasks)
	private LinearLayout taskRows;
	@ViewInject(R.id.home_walls)
	private LinearLayout wallRows;

	/**
	 * On error it is replaced by the cached list; on success it is cleared and refilled.
	 */
	private ArrayList<ActiveInfo> actives = new ArrayList<ActiveInfo>();

	/**
	 * Every id here must exist in the layout, since onCreateView sets a click listener on each
	 * without a null check; onClick maps them to screens.
	 */
	private int[] entryIds = { R.id.home_entry_task, R.id.home_entry_todaytask, R.id.home_entry_wall,
			R.id.home_entry_system, R.id.home_entry_research, R.id.home_entry_forward,
			R.id.home_entry_question, R.id.home_entry_signin, R.id.home_entry_active,
			R.id.home_entry_redbag };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		for (int id : entryIds) {
			v.findViewById(id).setOnClickListener(this);
		}
		// Runs after super.onCreateView, when the injected views already exist.
		refreshData();
		loadActivities();
		return v;
	}

	/**
	 * 刷新收入和任务；界面未创建时不做任何事
	 */
	public void refreshData() {
		if (totalView == null) {
			return;
		}
		totalView.setText(AppUtils.formatAmount(getUserInfo().getTotal()));
		todayView.setText(AppUtils.formatAmount(getUserInfo().getString("todayTotal", "0")));
		ArrayList<TaskItem> walls = new ArrayList<TaskItem>();
		// Only type 4 entries whose source id is 33 or 23 become wall rows; type 1 entries become
		// task rows.
		for (TaskItem wall : TaskManager.getInstance(getActivity()).getTasksByType(4)) {
			if (wall.getSourceId() == 33 || wall.getSourceId() == 23) {
				walls.add(wall);
			}
		}
		addRows(taskRows, new HomeTaskAdapter(getActivity(), TaskManager.getInstance(getActivity()).getTasksByType(1), true, true));
		// HomeWallAdapter always shows two rows
		addRows(wallRows, walls.size() < 2 ? null : new HomeWallAdapter(getActivity(), walls));
	}

	/**
	 * 行点击与任务列表、积分墙列表相同
	 */
	private void addRows(LinearLayout rows, final BaseAdapter adapter) {
		// Old rows are removed first, so a repeated refresh replaces the rows instead of appending
		// to them.
		rows.removeAllViews();
		// A null adapter leaves the container empty, which happens when fewer than two wall
		// entries are found.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// The adapter's items must be TaskItem objects, since each is cast before its row is
			// built.
			final TaskItem task = (TaskItem) adapter.getItem(i);
			View row = adapter.getView(i, null, rows);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The adapter's type picks the action: wall rows open the offer wall by the
					// item's id, and other rows go to TaskActivity.handleTaskClick with the item's
					// work, task id and the item itself.
					if (adapter instanceof HomeWallAdapter) {
						OfferWallManager.getInstance(getActivity()).openOfferWall(task.getId());
					} else {
						TaskActivity.handleTaskClick(getActivity(), task.getTaskWork(), task.getTaskId(), task);
					}
				}
			});
			rows.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		Class<?> target = null;
		switch (v.getId()) {
		case R.id.home_entry_task:
			target = TaskActivity.class;
			break;
		case R.id.home_entry_todaytask:
			target = TodayTaskActivity.class;
			break;
		case R.id.home_entry_wall:
			target = WallActivity.class;
			break;
		case R.id.home_entry_system:
			target = SystemActivity.class;
			break;
		case R.id.home_entry_research:
			target = ResearchActivity.class;
			break;
		case R.id.home_entry_forward:
			target = ForwardActivity.class;
			break;
		case R.id.home_entry_question:
			target = QuestionActivity.class;
			break;
		case R.id.home_entry_signin:
			target = SigninActivity.class;
			break;
		case R.id.home_entry_active:
			target = ActiveActivity.class;
			break;
		case R.id.home_entry_redbag:
			target = RedbagActivity.class;
			break;
		default:
			break;
		}
		// Ids not in the switch leave target null, so nothing starts.
		if (target != null) {
			startActivity(new Intent(getActivity(), target));
		}
	}

	/**
	 * 活动横幅，点击打开活动页
	 */
	private void loadActivities() {
		ApiClient.getActivities(getActivity(), new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			// 取不到活动时显示缓存的活动
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// The reply can arrive after the fragment is detached; getActivity is then null
				// and nothing is done.
				if (getActivity() != null) {
					actives = AdListDao.getInstance(getActivity()).queryAll();
					showBanner();
				}
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
			}

			@Override
			public void onFinished() {
			}

			public void handleResponse(String result) {
				// A reply containing the text errMsg, or a detached fragment, leaves the current
				// banner and cache as they are.
				if (result.contains("errMsg") || getActivity() == null) {
					return;
				}
				try {
					JSONArray array = new JSONArray(result);
					// The list is cleared before parsing, and the whole parsed set then replaces
					// the cache, so the cache mirrors the last fully parsed reply.
					actives.clear();
					for (int i = 0; i < array.length(); i++) {
						JSONObject o = array.getJSONObject(i);
						actives.add(new ActiveInfo(o.getInt("id"),
								o.getString("title"), o.getString("startTime"),
								o.getString("img"), o.getString("pageLink"),
								o.getString("url"), o.getString("status"),
								o.getString("adTab")));
					}
					AdListDao.getInstance(getActivity()).replaceAll(actives);
					showBanner();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void showBanner() {
		// An empty list leaves the banner in whatever visibility the layout gave it.
		if (actives.size() > 0) {
			bannerPager.setAdapter(new ActivePagerAdapter(getActivity(), actives));
			bannerPager.setVisibility(View.VISIBLE);
		}
	}
}
