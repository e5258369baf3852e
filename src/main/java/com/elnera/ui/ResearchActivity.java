/*
 * Lists type-3 tasks from TaskManager and lets the user refresh them or open one as a web page.
 * onCreate fills the tasks list from TaskManager and shows either the list or the empty layout.
 * The load button and the empty-state button both start TaskManager.refreshTasks, swapping the
 * button for a progress bar until the callback returns. Each resume shows a warning toast if the
 * stored device id fails AppUtils.isValidDeviceId.
 */
package com.elnera.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elnera.adapter.AppListAdapter;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppUtils;
import com.elnera.util.TaskManager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forward)
public class ResearchActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.load_progress)
	private ProgressBar progressBar;

	@ViewInject(R.id.load_btn)
	private ImageView loadButton;

	private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();

	@ViewInject(R.id.tasklv)
	private ListView taskListView;

	private AppListAdapter taskAdapter;

	@ViewInject(R.id.notasklin)
	private LinearLayout emptyLayout;

	@ViewInject(R.id.notaskbtn)
	private TextView noTaskButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_research);
		loadButton.setOnClickListener(this);
		noTaskButton.setOnClickListener(this);

		// The refresh at getTasksByType(3) below must pass the same argument, or the list would switch
		// to different tasks.
		tasks = TaskManager.getInstance(this).getTasksByType(3);
		taskAdapter = new AppListAdapter(this, tasks);
		taskListView.setAdapter(taskAdapter);
		taskListView.setOnItemClickListener(this);

		// An empty list hides the ListView and shows the empty layout instead; the refresh
		// callback repeats this same toggle.
		if (tasks.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			taskListView.setVisibility(View.GONE);
		} else {
			emptyLayout.setVisibility(View.GONE);
			taskListView.setVisibility(View.VISIBLE);
		}

		progressBar.setVisibility(View.GONE);
		loadButton.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on create, so the warning reappears each time the screen
		// returns to the front.
		checkDeviceId();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void checkDeviceId() {
		if (!AppUtils.isValidDeviceId(this.getUserInfo().getDeviceId())) {
			showLongToast(getString(R.string.deviceid_excepation));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {

		case R.id.load_btn:
		case R.id.notaskbtn: {
			loadButton.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			TaskManager.getInstance(this).refreshTasks(new TaskManager.TaskCallback() {

				@Override
				public void onResult(boolean success) {
					// List contents change only when the refresh reports success; the button comes
					// back either way, so a failed refresh can be tried again.
					if (success) {
						// The same list object is cleared and refilled rather than replaced, then
						// notifyDataSetChanged tells the adapter built from it in onCreate to
						// redraw.
						tasks.clear();
						tasks.addAll(TaskManager.getInstance(
								ResearchActivity.this).getTasksByType(3));
						taskAdapter.notifyDataSetChanged();

						if (tasks.size() == 0) {
							emptyLayout.setVisibility(View.VISIBLE);
							taskListView.setVisibility(View.GONE);
						} else {
							emptyLayout.setVisibility(View.GONE);
							taskListView.setVisibility(View.VISIBLE);
						}
					}

					progressBar.setVisibility(View.GONE);
					loadButton.setVisibility(View.VISIBLE);
				}
			});
		}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position is used as an index into tasks, the list the adapter was built with. The task
		// id is turned into a string for ApiClient.getTaskUrl, and the page opens under the
		// addetail title.
		String url = ApiClient.getTaskUrl(this, "1",
				String.valueOf(tasks.get(position).getId()));
		AppUtils.openWebPage(
				this,
				getResources().getString(R.string.addetail),
				url);
	}
}
