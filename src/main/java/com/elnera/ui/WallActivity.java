/*
 * Lists the tasks of type 4 from TaskManager in a ListView and shows an empty-state layout instead
 * when there are none. The user can refresh the list from either button, or tap a task to open its
 * offer wall. onCreate fills the tasks list once. The refresh callback in onClick then clears and
 * refills that same list object, which the adapter also holds, so notifyDataSetChanged is enough
 * to redraw it. The OfferWallManager used to open a wall is kept in taskOpener so that onDestroy
 * can close the walls. A notice dialog appears on every creation until the user picks its second
 * button, which stores a preference flag.
 */
package com.elnera.ui;

import android.content.DialogInterface;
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
import com.elnera.util.AppPrefs;
import com.elnera.util.DialogUtil;
import com.elnera.util.OfferWallManager;
import com.elnera.util.TaskManager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 任务
 * 
 */
@ContentView(R.layout.activity_forward)
public class WallActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewInject(R.id.tasklv)
	private ListView taskList;
	private AppListAdapter taskAdapter;
	/**
	 * The adapter is built on this exact list object, so after onCreate it must be refilled in
	 * place rather than reassigned, or the adapter would keep drawing the old list.
	 */
	private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();

	@ViewInject(R.id.notaskbtn)
	private TextView noTaskButton;
	@ViewInject(R.id.notasklin)
	private LinearLayout noTaskLayout;

	@ViewInject(R.id.load_btn)
	private ImageView loadButton;
	@ViewInject(R.id.load_progress)
	private ProgressBar loadProgress;

	/**
	 * Stays null until the first item tap, which is why cancelTask checks it before closing
	 * anything.
	 */
	private OfferWallManager taskOpener;

	boolean firstLoad = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(R.string.home_wall);

		// Both buttons route to onClick below; the same refresh runs whichever of the two is
		// tapped.
		loadButton.setOnClickListener(this);
		noTaskButton.setOnClickListener(this);

		// Only tasks of type 4 are listed; the refresh callback queries the same type, so both
		// paths must be changed together.
		tasks = TaskManager.getInstance(this).getTasksByType(4);

		taskAdapter = new AppListAdapter(this, tasks);
		taskList.setAdapter(taskAdapter);
		taskList.setOnItemClickListener(this);

		if (tasks.size() == 0) {
			noTaskLayout.setVisibility(View.VISIBLE);
			taskList.setVisibility(View.GONE);
			// With an empty list, the loading indicator is shown only when TaskManager reports
			// that tasks can still be loaded.
			if (TaskManager.getInstance(this).canLoadTasks()) {
				this.showLoading();
			}
		} else {
			noTaskLayout.setVisibility(View.GONE);
			taskList.setVisibility(View.VISIBLE);
		}

		// The flag defaults to false, so a fresh install shows the notice on each creation until
		// cancelListener stores true.
		boolean noticeTurnedOff = AppPrefs.getInstance(this)
				.getBoolean("noticetimes", false);
		if (!noticeTurnedOff) {
			DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {

				}
			};
			DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					AppPrefs.getInstance(WallActivity.this).putBoolean(
							"noticetimes", true);
				}
			};

			DialogUtil.showDialog(WallActivity.this,
					getString(R.string.tasknotice),
					getString(R.string.tasknotice_content),
					getString(R.string.taskfinishbtn),
					getString(R.string.tasknonoticebtn), okListener,
					cancelListener);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any offer walls opened from this screen so that none outlive the activity.
		cancelTask();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public void cancelTask() {
		if (taskOpener != null) {
			taskOpener.closeOfferWalls();
		}
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first, then the id switch handles the two refresh buttons.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.notaskbtn:
		case R.id.load_btn:

			// The button is swapped for the spinner while refreshing; the callback swaps them back
			// whether or not the refresh succeeded.
			loadButton.setVisibility(View.GONE);
			loadProgress.setVisibility(View.VISIBLE);

			TaskManager.getInstance(this).refreshTasks(new TaskManager.TaskCallback() {
				@Override
				public void onResult(boolean result) {
					hideLoading();
					// On failure the old list and its visibility are kept as they were; only the
					// spinner is reset.
					if (result) {
						// clear plus addAll keeps the adapter's list instance; for example, 3 old
						// tasks and 0 new ones leave an empty list and switch to the empty layout.
						tasks.clear();
						tasks.addAll(TaskManager.getInstance(WallActivity.this)
								.getTasksByType(4));
						taskAdapter.notifyDataSetChanged();

						if (tasks.size() == 0) {
							noTaskLayout.setVisibility(View.VISIBLE);
							taskList.setVisibility(View.GONE);
						} else {
							noTaskLayout.setVisibility(View.GONE);
							taskList.setVisibility(View.VISIBLE);
						}
					}
					loadProgress.setVisibility(View.GONE);
					loadButton.setVisibility(View.VISIBLE);
				}
			});
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		// position indexes tasks directly, which holds because the adapter draws from this same
		// list.
		TaskItem item = tasks.get(position);
		openTask(item.getId());

	}

	public void openTask(long taskId) {
		// Stored in taskOpener so that cancelTask can close the walls later.
		taskOpener = OfferWallManager.getInstance(this);
		taskOpener.openOfferWall((int) taskId);
	}

}
