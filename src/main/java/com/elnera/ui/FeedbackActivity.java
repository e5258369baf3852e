/*
 * Feedback form that sends either general feedback or a report tied to a chosen trial task. The
 * expandable list's adapter reports the chosen task id and option index through a listener, which
 * also updates the hint and the task notice; onClick validates the form and picks the path from
 * that index. For index 0, the task is looked up by name in TaskManager's try tasks; if one
 * matches, its app must be installed and its cached play time is checked before submitTask runs.
 * Other indexes call submitFeedback. Both requests end in handleResponse, which shows the server's
 * text and opens the message screen on success.
 */
package com.elnera.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnera.adapter.FeedbackExpandableAdapter;
import com.elnera.cache.AppTaskDao;
import com.elnera.model.AppTask;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.AppUtils;
import com.elnera.util.TaskCache;
import com.elnera.util.TaskManager;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 意见反馈
 */
@ContentView(R.layout.activity_feedback)
public class FeedbackActivity extends BaseActivity {

	@ViewInject(R.id.expandlist)
	private ExpandableListView expandList;

	@ViewInject(R.id.feedback_content)
	private EditText contentInput;

	@ViewInject(R.id.feedback_phone)
	private EditText phoneInput;

	@ViewInject(R.id.submit)
	private Button submitButton;

	@ViewInject(R.id.task_notice)
	private LinearLayout taskNotice;
	
	@ViewInject(R.id.feekback_copy_btn)
	private TextView copyButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.more_menu2);

		submitButton.setOnClickListener(this);
		copyButton.setOnClickListener(this);
		
		feedbackAdapter = new FeedbackExpandableAdapter(this);
		// This listener is the only place taskId and selectedIndex change, so the submit path
		// follows the user's last choice here.
		feedbackAdapter.setListener(new FeedbackExpandableAdapter.FeedbackSelectionListener() {

			@Override
			public void onSelectionChanged(String taskId) {
				FeedbackActivity.this.taskId = taskId;
			}

			@Override
			public void onOptionIndexChanged(int index) {
				selectedIndex = index;
				
				// The task notice appears only for option 0, the task-report path in onClick.
				if(index == 0){
					taskNotice.setVisibility(View.VISIBLE);
				}else{
					taskNotice.setVisibility(View.GONE);
				}
				
				// Hints per option: 1 uses hint2, 2 uses hint3, 3 uses hint1, and anything else
				// the default hint.
				if(index == 1){
					contentInput.setHint(getString(R.string.feedback_content_hint2));
				}else if(index == 2){
					contentInput.setHint(getString(R.string.feedback_content_hint3));
				}else if (index==3) {
					contentInput.setHint(getString(R.string.feedback_content_hint1));
				}else{
					contentInput.setHint(getString(R.string.feedback_content_hint));
				}
				
				expandList.collapseGroup(index);
			}
		});

		expandList.setGroupIndicator(null);
		expandList.setAdapter(feedbackAdapter);
		expandList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int index) {
				// Collapses every other group so that only the newly expanded one stays open;
				// expanding group 2 of 4 collapses groups 0, 1 and 3.
				int count = expandList.getExpandableListAdapter().getGroupCount();
				for(int i = 0 ; i< count; i++){
					if(index != i){
						expandList.collapseGroup(i);
					}
				}
			}
		});

		expandList.expandGroup(0);
	}

	private FeedbackExpandableAdapter feedbackAdapter;

	/**
	 * content and contact are refilled from the inputs by each validateInput call.
	 */
	private String content = "";  // 意见反馈的内容  

	private String contact = ""; // 联系方式

	/**
	 * Set by the adapter listener; an empty string means no task was chosen, which validateInput
	 * rejects.
	 */
	private String taskId = "";

	/**
	 * 0 selects the task-report path in onClick; any higher value sends general feedback.
	 */
	private int selectedIndex = 0;

	/**
	 * Checks content, contact and taskId in that order; only the first empty one is reported, and
	 * true is returned only when all three are non-empty.
	 */
	public boolean validateInput() {
		boolean result = false;

		content = contentInput.getText().toString();
		contact = phoneInput.getText().toString();

		if (content.equals("")) {
			showShortToast(getString(R.string.feedback_contentnotnull));
		} else if (contact.equals("")) {
			showShortToast(getString(R.string.feedback_enteronecontact));
		}else if(taskId.equals("")){
			showShortToast(getString(R.string.feedback_chosetask));
		} else {
			result = true;
		}

		return result;
	}

	public void clearInputs() {
		contentInput.setText("");
		phoneInput.setText("");
		submitButton.setFocusable(true);
	}

	/**
	 * Reset to null on every submit and set only when a try task's name matches the parsed app
	 * name.
	 */
	private TaskItem selectedTask = null;

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.submit: //提交意见反馈
			selectedTask = null;

			// For options above 0 the whole taskId is sent as the task code, with no task lookup.
			if(selectedIndex > 0){
				if (validateInput()) {
					showLoading();
					submitFeedback(taskId, content, contact);
					submitButton.setFocusable(true);
				}

				break;
			}

			if(validateInput()) {
				if(!taskId.equals("")){
					// The app name is everything from the third dash-separated part on, joined
					// again with dashes: for taskId "a-b-My-App" the parts are a, b, My and App,
					// value becomes "My-App-" and appName "My-App".
					String[] array = taskId.split("-");

					String value = "";
					
					for(int i = 2; i < array.length ; i++){
						value += array[i] + "-";
					}

					String appName = value.substring(0,value.length()-1);

					// The loop doesn't stop early, so if several try tasks share the name, the
					// last match is kept.
					for(TaskItem taskItem : TaskManager.getInstance(FeedbackActivity.this).getTryTasks()){
						if(taskItem.getName().equals(appName)){
							selectedTask = taskItem;
						}
					}

					if(null != selectedTask){
						//检查当前任务是否已经安装
						if(!AppUtils.isAppInstalled(this, selectedTask.getPackageName())){
							showLongToast(getString(R.string.feedback_noinstall));
							return;
						}

						//查询任务状态
						AppTaskDao taskDao = AppTaskDao.getInstance(this);
						// With no cached record for this id, or a play time of 0 or less, the
						// play-time checks are skipped and the flow goes straight to submitTask.
						final AppTask task = taskDao.queryById(selectedTask.getId());
						if(task != null){
							// Play time of 1 to 119 blocks the submit (the comment says two
							// minutes). At 120 or more the trial is also reported in the
							// background, and the cached task is deleted once that report gets a
							// reply; a failed report is shown and keeps it for the next submit. Its
							// onSuccess calls the anonymous class's own empty handleResponse, not
							// the activity's.
							if(task.getPlayTime() > 0 && task.getPlayTime() < 120){
								//任务时间不满足两分钟
								showLongToast(getString(R.string.feedback_delaytime));
								return;
							} else if(task.getPlayTime() >= 120){ //满足试玩任务的条件
								//完成推广试玩任务
								ApiClient.completeTrialTask(this,String.valueOf(task.getTaskId()),task.getTaskType(), new Callback.CommonCallback<String>(){
									@Override
									public void onCancelled(CancelledException cex) {}

									@Override
									public void onError(Throwable ex, boolean isOnCallback) {
										showLongToast(ex.getMessage());
									}

									@Override
									public void onFinished() {}

									@Override
									public void onSuccess(String result) {
										TaskCache.getInstance(FeedbackActivity.this).deleteTask(task.getTaskId(),0);	
										handleResponse(result);
									}

									public void handleResponse(String json){}
								});
							}
						}
					}

					// Also reached when no try task matched the name; submitTask then sends the
					// raw taskId. It does not wait for completeTrialTask, so both requests can be
					// in flight together.
					showLoading();
					//提交所选的的任务
					submitTask(content, contact);
					
					break;
				}else{
					showShortToast(getString(R.string.feedback_chosetask));
				}
			}
			
			break;
			
		case R.id.feekback_copy_btn:
			// Copies the feedback_qq text with its first seven characters removed.
			AppUtils.copyToClipboard(this, getResources().getString(R.string.feedback_qq).substring(7));
			showShortToast(getString(R.string.feedback_copy_succ));
			
			break;

		default:
			break;
		}

	}

	/**
	 * Hides the loading view before parsing, so it clears even when parsing fails. A non-empty
	 * errMsg is shown as it is; otherwise the form is cleared and the message screen is opened
	 * with type 1. A missing key throws JSONException, which is only printed.
	 */
	public void handleResponse(String json) {
		hideLoading();
		try {
			JSONObject response = new JSONObject(json);

			if (response.getString("errMsg") != null
					&& !response.getString("errMsg").equals("")) {
				showShortToast(response.getString("errMsg"));
			} else {
				showLongToast(response.getString("message"));
				clearInputs();
				//转跳至我的消息界面
				Intent intent = new Intent(FeedbackActivity.this,MessageActivity.class);
				// CLEAR_TOP makes an existing message screen come to the front with the activities
				// above it removed, rather than another copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("type", 1);
				startActivity(intent);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends general feedback; an error hides the loading view and shows the exception message, and
	 * a success passes the body to handleResponse.
	 */
	public void submitFeedback(String taskCode,String feedback, String contact) {
		ApiClient.sendFeedback(this, taskCode, feedback, contact, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				hideLoading();
				showLongToast(ex.getMessage());
			}

			@Override
			public void onFinished() {}

			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

		});
	}

	/**
	 * 提交所选的任务，用于反馈
	 * 
	 * @param feedback
	 * @param contact
	 */
	public void submitTask(String feedback, String contact) {
		// Same callback handling as submitFeedback, but the task id sent is the taskId field
		// rather than a parameter.
		ApiClient.sendTaskFeedback(this,taskId, feedback, contact, new Callback.CommonCallback<String>() {

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				hideLoading();
				showLongToast(ex.getMessage());
			}

			@Override
			public void onFinished() {}

			@Override
			public void onSuccess(String result) {
				handleResponse(result);
			}

		});
	}
}
