/*
 * Lists the type-13 tasks from TaskManager and lets the user refresh the list or open a task. The
 * same tasks list backs the adapter, so a refresh clears and refills it in place. When the list is
 * empty, a placeholder with its own reload button replaces the ListView. Tapping task 1024
 * initialises the VJ SDK with a WeChat API handle; any other task opens ShareActivity. Each resume
 * shows a toast when the stored device id is not valid.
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

import com.fingermobi.vj.activity.QdiActivity;
import com.fingermobi.vj.listener.IVJAPI;
import com.fingermobi.vj.listener.IVJAppidStatus;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnera.adapter.AppListAdapter;
import com.elnera.app.MyApplication;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.AppUtils;
import com.elnera.util.TaskManager;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_forward)
public class ForwardActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * The empty list is replaced once in onCreate; after that this instance stays the one the
	 * adapter holds.
	 */
	private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
	private AppListAdapter taskAdapter;

	@ViewInject(R.id.notaskbtn)
	private TextView notaskbtn;

	@ViewInject(R.id.notasklin)
	private LinearLayout notasklin;
	@ViewInject(R.id.tasklv)
	private ListView taskList;

	@ViewInject(R.id.load_btn)
	private ImageView loadbtn;

	@ViewInject(R.id.load_progress)
	private ProgressBar loadProgress;
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.home_share);

		// Both buttons go to this activity's onClick, so they share one refresh path.
		loadbtn.setOnClickListener(this);
		notaskbtn.setOnClickListener(this);
		tasks = TaskManager.getInstance(this).getTasksByType(13);
		taskAdapter = new AppListAdapter(this, tasks);
		taskList.setAdapter(taskAdapter);
		taskList.setOnItemClickListener(this);

		if (tasks.size() == 0) {
			notasklin.setVisibility(View.VISIBLE);
			taskList.setVisibility(View.GONE);
		} else {
			notasklin.setVisibility(View.GONE);
			taskList.setVisibility(View.VISIBLE);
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

	/**
	 * 检测手机ID
	 */
	public void checkDeviceId() {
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
			// The reload button is hidden while the request runs so it cannot be pressed twice;
			// onResult restores it whether or not the refresh succeeded.
			loadbtn.setVisibility(View.GONE);
			loadProgress.setVisibility(View.VISIBLE);
			TaskManager.getInstance(ForwardActivity.this).refreshTasks(new TaskManager.TaskCallback() {
				@Override
				public void onResult(final boolean success) {
					if (success) {
						// Refilling the list the adapter already holds, then notifying it, updates
						// the rows without a new adapter. On failure the old rows stay as they
						// were.
						tasks.clear();
						tasks.addAll(TaskManager.getInstance(ForwardActivity.this).getTasksByType(13));
						taskAdapter.notifyDataSetChanged();
						if (tasks.size() == 0) {
							notasklin.setVisibility(View.VISIBLE);
							taskList.setVisibility(View.GONE);
						} else {
							notasklin.setVisibility(View.GONE);
							taskList.setVisibility(View.VISIBLE);
						}
					}
					loadProgress.setVisibility(View.GONE);
					loadbtn.setVisibility(View.VISIBLE);
				}
			});
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TaskItem task = (TaskItem) parent.getItemAtPosition(position);
		// Task id 1024 sets shareMode to 0, registers a WeChat API handle and initialises IVJAPI
		// with the user id. QdiActivity opens only when the status callback reports 1; any other
		// status does nothing.
		if (task.getId() == 1024) {
			MyApplication.getInstance().shareMode = 0;
			IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			api.registerApp("YOUR_WX_APP_ID");
			IVJAPI.init(this, api, "YOUR_VJ_APP_KEY",
					AppUtils.getUserId(this), new IVJAppidStatus() {
						@Override
						public void appidStatus(int status) {
							switch (status) {
							case 1:
								startActivity(new Intent(ForwardActivity.this,
										QdiActivity.class));
								break;
							default:
								break;
							}
						}
					});
		} else {
			Intent intent = new Intent(ForwardActivity.this, ShareActivity.class);
			// The whole task goes in the "object" extra, so ShareActivity receives its own copy of
			// the TaskItem.
			intent.putExtra("object", task);
			startActivity(intent);
		}
	}

}
