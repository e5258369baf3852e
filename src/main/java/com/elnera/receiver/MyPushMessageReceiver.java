/*
 * Handles JPush broadcasts in three ways. On a registration ID, it saves the ID and reports it to
 * the server, retrying on failure. When a notification arrives, it stores the extras as a PushMsg
 * keyed by the notification ID. When the user opens a notification, it looks that record up, opens
 * a screen chosen by its type, and marks it as opened. The stored record is the only link between
 * the separate received and opened broadcasts. The context field is set on each onReceive, and the
 * asynchronous registration callback reuses it.
 */
package com.elnera.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.elnera.cache.PushMsgDao;
import com.elnera.model.PushMsg;
import com.elnera.ttdr.R;
import com.elnera.ui.MessageActivity;
import com.elnera.ui.RecordActivityOld;
import com.elnera.ui.WebActivity;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.JsonUtil;
import com.elnera.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 自定义接收器.
 */
public class MyPushMessageReceiver extends BroadcastReceiver {

	/**
	 * Counts registration attempts on this instance and is never reset. registerDevice increments
	 * it before each request and a retry happens only while it is below 5, so one instance sends
	 * at most five requests.
	 */
	private int retryCount = 0;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Kept so the network callback, which runs after onReceive has returned, can call
		// registerDevice again.
		this.context = context;
		LogUtil.logDebug("jpush onReceive - " + intent.getAction()
				+ ", extras: " + extrasToString(bundle));
		// 如果收到注册ID
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			String uid = AppPrefs.getInstance(context).getUid();
			// Registration waits until both a registration ID and a logged-in uid are non-empty.
			if(regId.equals("")||uid.equals("")){
				return;
			}
			// registerDevice reads the ID back from preferences under "regid" rather than taking
			// it as an argument, so it must be saved first.
			AppPrefs.getInstance(context).putString("regid", regId);
			// 向服务器发送注册ID
			registerDevice(context);
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {// 如果收到推送消息
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {//接收到消息推送
			
			// The notification ID becomes the PushMsg key, and the opened branch looks the record
			// up by the same ID.
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			LogUtil.logDebug(extrasToString(bundle));
			try {
				String paramsString = bundle.getString(
						JPushInterface.EXTRA_EXTRA);
				JSONObject json = new JSONObject(paramsString);

				// All four keys are required; if any is missing, getString throws JSONException
				// and nothing is stored for this notification.
				String type = json.getString("type");
				String title = json.getString("title");
				String content = json.getString("content");
				String url = json.getString("url");

				// The last argument "0" is the ispush flag, which the opened branch uses to detect
				// the first click.
				PushMsg pushMsg = new PushMsg(String.valueOf(notificationId),title, content, url, type, "0");
				PushMsgDao.getInstance(context).insertPushMsg(pushMsg);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {   //用户点击打开了通知
				
			LogUtil.logDebug("[MyReceiver] 用户点击打开了通知");

			String extrasString = extrasToString(bundle);

			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			PushMsg pushMsg = PushMsgDao.getInstance(context).queryById(String.valueOf(notificationId));
			if(pushMsg !=null){
				// Type "1" opens the menu web page, "2" and "3" open MessageActivity with type 1
				// and 0, "4" opens the pushed URL and "5" opens RecordActivityOld. Any other type
				// opens nothing but is still marked as opened.
				if(pushMsg.getIspush().equals("0")){    //第一次点击
					 if(pushMsg.getType().equals("1")){
						    Intent openIntent = new Intent(context, WebActivity.class);
						    // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not
						    // an Activity.
						    openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						    openIntent.putExtra("title", context.getString(R.string.me_menu6));
					        openIntent.putExtra("url", ApiClient.getMenuUrl(context));
						    context.startActivity(openIntent);
				     }else if(pushMsg.getType().equals("2")){
				    	 Intent openIntent = new Intent(context,MessageActivity.class);
							openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							openIntent.putExtra("type", 1);
							context.startActivity(openIntent);
				     }else if(pushMsg.getType().equals("3")){
				    	 Intent openIntent = new Intent(context,MessageActivity.class);
							openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							openIntent.putExtra("type", 0);
							context.startActivity(openIntent);
				     }else if(pushMsg.getType().equals("4")){   //url
						 Intent openIntent = new Intent(context,WebActivity.class);
							openIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
							openIntent.putExtra("title", pushMsg.getTitle());
							openIntent.putExtra("url", pushMsg.getUrl());
							context.startActivity(openIntent);
				     }else if(pushMsg.getType().equals("5")){
				    	 Intent openIntent = new Intent(context,RecordActivityOld.class);
						 // 从接收器启动界面需要新任务栈
						 openIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						 openIntent.putExtra("order", 1);
						 context.startActivity(openIntent);
				     }
				// Setting "1" and saving it means later clicks on the same notification open
				// nothing.
				pushMsg.setIspush("1");
				PushMsgDao.getInstance(this.context).upsertPushMsg(pushMsg);
				}
			}
			
		}
	}
	
	/**
	 * 向服务器发送注册ID
	 */
	private void registerDevice(final Context context) {
		retryCount++;
		// Falls back to "123" when no ID has been saved.
		String regid = AppPrefs.getInstance(context).getString("regid", "123");
		ApiClient.updateRegId(context, regid, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleRegisterResponse((String) result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.logError(ex.getMessage());
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

			/**
			 * 解析注册结果，失败时重试（共最多5次）
			 *
			 * @param message
			 */

			public void handleRegisterResponse(String message) {
				LogUtil.logInfo("jpush result=" + message);

				try {
					JSONObject json = new JSONObject(message);
					// A non-empty errMsg counts as a failure, and so does a response that is not
					// valid JSON in the catch below; both retry while attempts remain.
					if (!JsonUtil.getJsonString(json, "errMsg").equals("")) {
						if (retryCount < 5) {
							registerDevice(MyPushMessageReceiver.this.context);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();

					if (retryCount < 5) {
						registerDevice(MyPushMessageReceiver.this.context);
					}
				}
			}
		});
	}

	// 将所有的 intent extra 数据拼成字符串
	private static String extrasToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification ID is read as an int and the connection-change flag as a boolean; every
		// other key is read as a string.
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	
	/**
	 * Set on every onReceive, and read by the registration retries and by the opened branch when
	 * it saves the record.
	 */
	@SuppressLint("HandlerLeak")
	public Context context;

}
