/*
 * Shows one list of tasks that TaskManager returns for type 8. It switches between that list and
 * an empty-state panel, and opens HighPriceActivity for the tapped item. A tap on the load button
 * or on the empty-state button asks TaskManager to refresh. When that succeeds, the same tasks
 * list object is cleared and refilled in place, so the adapter built in onCreate still points at
 * it and only needs notifyDataSetChanged. The device ID is checked on each resume.
 */
package com.elnera.ui;

import android.content.Intent;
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
import com.elnera.util.AppUtils;
import com.elnera.util.TaskManager;
import com.elnera.util.TaskManager.TaskCallback;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forward)
public class SystemActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.tasklv)
	private ListView taskLv;
	private AppListAdapter taskAdapter;
	private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
	@ViewInject(R.id.notasklin)
	private LinearLayout notaskLin;
	@ViewInject(R.id.load_btn)
	private ImageView loadBtn;
	@ViewInject(R.id.load_progress)
	private ProgressBar loadProgress;
	@ViewInject(R.id.notaskbtn)
	private TextView notaskBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.home_system);
		loadBtn.setOnClickListener(this);
		notaskBtn.setOnClickListener(this);

		// 获取高价问题
		tasks = TaskManager.getInstance(this).getTasksByType(8);
		// The adapter is given this exact list object, so later refreshes must mutate it rather
		// than assign a new list to the field.
		taskAdapter = new AppListAdapter(this, tasks);

		taskLv.setAdapter(taskAdapter);
		taskLv.setOnItemClickListener(this);

		// With zero tasks only the empty-state panel is visible; otherwise only the list is.
		if (tasks.size() == 0) {
			notaskLin.setVisibility(View.VISIBLE);
			taskLv.setVisibility(View.GONE);
		} else {
			notaskLin.setVisibility(View.GONE);
			taskLv.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	public void checkDeviceId() {
		// Runs from onResume, so the toast appears again each time the screen comes back while the
		// ID is invalid.
		if (!AppUtils.isValidDeviceId(getUserInfo().getDeviceId())) {
			showLongToast(getString(R.string.deviceid_excepation));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.load_btn:
		case R.id.notaskbtn:
			// Both buttons start the same refresh; the spinner replaces the load button until the
			// callback returns.
			loadBtn.setVisibility(View.GONE);
			loadProgress.setVisibility(View.VISIBLE);
			// 刷新任务
			TaskManager.getInstance(this).refreshTasks(new TaskCallback() {

				@Override
				public void onResult(boolean isOk) {
					// On failure the list and its visibility stay as they were; only the spinner
					// and button are swapped back below.
					if (isOk) {
						tasks.clear();
						tasks.addAll(TaskManager.getInstance(SystemActivity.this)
								.getTasksByType(8));
						taskAdapter.notifyDataSetChanged();

						if (tasks.size() == 0) {
							notaskLin.setVisibility(View.VISIBLE);
							taskLv.setVisibility(View.GONE);
						} else {
							notaskLin.setVisibility(View.GONE);
							taskLv.setVisibility(View.VISIBLE);
						}
					}

					// Runs for both outcomes, so the load button always comes back after a refresh
					// attempt.
					loadProgress.setVisibility(View.GONE);
					loadBtn.setVisibility(View.VISIBLE);
				}
			});

			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TaskItem task = (TaskItem) parent.getItemAtPosition(position);

		Intent intent = new Intent(this, HighPriceActivity.class);
		// The whole TaskItem is put into the Intent, so it must be Serializable or Parcelable for
		// this putExtra overload.
		intent.putExtra("task", task);
		startActivity(intent);
	}

}
