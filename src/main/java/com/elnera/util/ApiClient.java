/*
 * Builds every server call from one base address. api() names the POST endpoints and page() names
 * web pages that carry uid and deviceid in the query; each public method is a thin wrapper that
 * picks one of these and adds its own fields. Asynchronous calls go through post, which always
 * sends the saved uid and deviceid and forwards the xUtils results to the caller's callback. A few
 * text pages are read synchronously through fetch, and signUrl builds a standalone signed query
 * string. Identity comes from AppPrefs at call time, so before a uid is saved it is sent as an
 * empty string.
 */
package com.elnera.util;

import android.content.Context;

import com.elnera.app.MyApplication;
import com.elnera.util.sign.ParamSigner;

import org.xutils.common.Callback;
import org.xutils.common.Callback.CommonCallback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * 与服务器交互的接口：每个请求都以POST发到 SERVER/api/方法名，带上uid与设备号；
 * 网页地址为 SERVER/page/页面名?uid=..&deviceid=..
 */
public class ApiClient {

	/** 服务器地址，可由系统属性 elnera.server 指定 */
	public static String SERVER = System.getProperty("elnera.server", "http://127.0.0.1:8787");

	/**
	 * SERVER is read on every call, so reassigning it redirects all later requests. For example,
	 * api("tasks") yields SERVER + "/api/tasks".
	 */
	private static String api(String name) {
		return SERVER + "/api/" + name;
	}

	/**
	 * Values are concatenated exactly as stored. The result already contains "?", so callers
	 * append further parameters starting with "&". For example, with uid 42 and deviceid abc,
	 * page(ctx, "help") gives SERVER/page/help?uid=42&deviceid=abc.
	 */
	private static String page(Context context, String name) {
		AppPrefs prefs = AppPrefs.getInstance(context);
		return SERVER + "/page/" + name + "?uid=" + prefs.getUid() + "&deviceid=" + prefs.getDeviceId();
	}

	/** 以POST请求url，参数为uid、deviceid和成对的键值 */
	private static void post(Context context, String url, final CommonCallback callback, Object... kv) {
		RequestParams params = new RequestParams(url);
		AppPrefs prefs = AppPrefs.getInstance(context);
		// uid and deviceid always come first and cannot be left out by callers.
		params.addBodyParameter("uid", prefs.getUid());
		params.addBodyParameter("deviceid", prefs.getDeviceId());
		// kv is read as alternating key and value. The condition i + 1 < kv.length silently drops
		// an unpaired trailing key. Example: ("id", "7", "type", 3) sends id=7 and type=3.
		// String.valueOf turns a null value into the text "null" and an int into decimal text.
		for (int i = 0; i + 1 < kv.length; i += 2) {
			// A single File value switches the whole request to multipart, and each file is
			// attached under its key.
			if (kv[i + 1] instanceof File) {
				params.setMultipart(true);
				params.addBodyParameter((String) kv[i], (File) kv[i + 1]);
			} else {
				params.addBodyParameter((String) kv[i], String.valueOf(kv[i + 1]));
			}
		}
		// The wrapper lets the callback be null, as confirmReceived passes. All four events are
		// forwarded unchanged, and the caller's callback receives the body as a String.
		x.http().post(params, new CommonCallback<String>() {
			@Override
			@SuppressWarnings("unchecked")
			public void onSuccess(String result) {
				if (callback != null) callback.onSuccess(result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				if (callback != null) callback.onError(ex, isOnCallback);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				if (callback != null) callback.onCancelled(cex);
			}

			@Override
			public void onFinished() {
				if (callback != null) callback.onFinished();
			}
		});
	}

	/** 同步取得url的内容，在后台线程中请求，失败时为空字符串 */
	private static String fetch(final String url) {
		// getSync runs on a new thread while the caller waits up to 15 seconds. Any failure,
		// timeout or interruption makes fetch return "", so callers cannot tell an empty page from
		// an error. The caller's thread blocks for the whole wait. On timeout the background
		// thread is not cancelled, and its eventual result is discarded.
		FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
			public String call() throws Exception {
				try {
					return x.http().getSync(new RequestParams(url), String.class);
				} catch (Throwable t) {
					// Callable.call may only throw Exception, so a Throwable is wrapped. task.get
					// then reports it as an ExecutionException, which the catch below turns into
					// "".
					throw new Exception(t);
				}
			}
		});
		new Thread(task).start();
		try {
			return task.get(15, TimeUnit.SECONDS);
		} catch (Exception e) {
			return "";
		}
	}

	// ---------- 用户 ----------

	public static void requestNewAccount(Context context, CommonCallback callback) {
		post(context, api("newAccount"), callback);
	}

	public static void fetchAccount(Context context, CommonCallback callback) {
		post(context, api("fetchAccount"), callback);
	}

	public static void login(Context context, String username, String password, CommonCallback callback) {
		post(context, api("login"), callback, "username", username, "password", password);
	}

	public static void register(Context context, String username, String password, CommonCallback callback) {
		post(context, api("register"), callback, "username", username, "password", password);
	}

	public static void getUserInfo(Context context, CommonCallback callback) {
		post(context, api("userInfo"), callback);
	}

	public static void submitChannel(Context context, CommonCallback callback) {
		// The channel is read from the application field each time this is called.
		post(context, api("channel"), callback, "channel", MyApplication.getInstance().channel);
	}

	public static void updateRegId(Context context, String regid, CommonCallback callback) {
		post(context, api("regId"), callback, "regid", regid);
	}

	public static void getUpgradeInfo(Context context, CommonCallback callback) {
		// If the package lookup fails, the version stays 0, and the server receives 0.
		int version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		post(context, api("upgrade"), callback, "version", version);
	}

	public static String getFindAccountText(Context context) {
		return fetch(page(context, "findAccountText"));
	}

	public static String getHelpText(Context context) {
		return fetch(page(context, "helpText"));
	}

	public static void sendSignCode(Context context, String phone, CommonCallback callback) {
		post(context, api("signCode"), callback, "phone", phone);
	}

	public static void bindPhone(Context context, String phone, String code, CommonCallback callback) {
		post(context, api("bindPhone"), callback, "phone", phone, "code", code);
	}

	public static void bindQq(Context context, String qq, CommonCallback callback) {
		post(context, api("bindQq"), callback, "qq", qq);
	}

	public static void bindZfb(Context context, String account, String realName, CommonCallback callback) {
		post(context, api("bindZfb"), callback, "account", account, "realname", realName);
	}

	public static void submitInviteCode(Context context, String code, CommonCallback callback) {
		post(context, api("inviteCode"), callback, "code", code);
	}

	public static void requestExchange(Context context, String type, String account, String amount,
			String password, CommonCallback callback) {
		// amount is sent as the caller's text; no conversion to the server's units happens here.
		post(context, api("exchange"), callback, "type", type, "account", account, "amount", amount,
				"password", password);
	}

	// ---------- 任务 ----------

	public static void getTasks(Context context, CommonCallback callback) {
		post(context, api("tasks"), callback);
	}

	public static void getTaskList(Context context, CommonCallback callback) {
		post(context, api("packageTasks"), callback);
	}

	public static String getAdDetail(Context context, String type, String id) {
		// type and id are appended to the page url as given.
		return fetch(page(context, "adDetail") + "&type=" + type + "&id=" + id);
	}

	public static String getTaskDetail(Context context, String id) {
		return fetch(page(context, "taskDetail") + "&id=" + id);
	}

	public static void requestTaskDetail(Context context, String id, CommonCallback callback) {
		post(context, api("taskDetail"), callback, "id", id);
	}

	public static void postDownloadDone(Context context, String id, CommonCallback callback) {
		post(context, api("downloadDone"), callback, "id", id);
	}

	public static void checkTask(Context context, String tid, String taskParam, CommonCallback callback) {
		post(context, api("checkTask"), callback, "tid", tid, "param", taskParam);
	}

	public static void completeTrialTask(Context context, String taskId, int taskType, CommonCallback callback) {
		post(context, api("trialDone"), callback, "id", taskId, "type", taskType);
	}

	public static void getExtendCode(Context context, String id, CommonCallback callback) {
		post(context, api("extendCode"), callback, "id", id);
	}

	public static void uploadImages(Context context, ArrayList<String> paths, String id, String content,
			CommonCallback callback) {
		// The array has four fixed slots for id and content, plus two per image. Example: three
		// paths give 10 slots, with keys img0, img1 and img2 at indexes 4, 6 and 8 and their Files
		// at 5, 7 and 9. post then sends the request as multipart.
		Object[] kv = new Object[paths.size() * 2 + 4];
		kv[0] = "id";
		kv[1] = id;
		kv[2] = "content";
		kv[3] = content;
		for (int i = 0; i < paths.size(); i++) {
			kv[4 + i * 2] = "img" + i;
			kv[5 + i * 2] = new File(paths.get(i));
		}
		post(context, api("upload"), callback, kv);
	}

	public static void submitShare(Context context, String adid, CommonCallback callback) {
		post(context, api("share"), callback, "id", adid);
	}

	public static void reportAppShare(Context context, CommonCallback callback) {
		post(context, api("appShare"), callback);
	}

	// ---------- 每日活动 ----------

	public static void signIn(Context context, CommonCallback callback) {
		post(context, api("signIn"), callback);
	}

	public static void getTodayTasks(Context context, CommonCallback callback) {
		post(context, api("todayTasks"), callback);
	}

	public static void exchangeTask(Context context, String type, CommonCallback callback) {
		post(context, api("exchangeTask"), callback, "type", type);
	}

	public static void scratch(Context context, String url, CommonCallback callback) {
		// url is a full address supplied by the caller rather than built by api(), yet post still
		// adds uid and deviceid.
		post(context, url, callback);
	}

	public static void claimLbsReward(Context context, String url, String score, CommonCallback callback) {
		post(context, url, callback, "score", score);
	}

	public static void getQuestion(Context context, CommonCallback callback) {
		post(context, api("question"), callback);
	}

	public static void submitAnswer(Context context, String id, String answer, CommonCallback callback) {
		post(context, api("answer"), callback, "id", id, "answer", answer);
	}

	public static void getActivities(Context context, CommonCallback callback) {
		post(context, api("activities"), callback);
	}

	public static void confirmReceived(String message) {
		// The application context lets this run without an activity. With a null callback the
		// response is ignored.
		post(MyApplication.getInstance(), api("received"), null, "message", message);
	}

	public static void sendFeedback(Context context, String taskCode, String feedback, String contact,
			CommonCallback callback) {
		post(context, api("feedback"), callback, "code", taskCode, "content", feedback, "contact", contact);
	}

	public static void sendTaskFeedback(Context context, String taskId, String feedback, String contact,
			CommonCallback callback) {
		post(context, api("taskFeedback"), callback, "id", taskId, "content", feedback, "contact", contact);
	}

	/** 在地址后拼上参数和签名 */
	public static String signUrl(String baseUrl, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(baseUrl);
		sb.append(baseUrl.contains("?") ? "&" : "?");
		try {
			for (Map.Entry<String, String> e : params.entrySet()) {
				sb.append(e.getKey()).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "utf-8")).append('&');
			}
		} catch (java.io.UnsupportedEncodingException e) {
			// Java guarantees UTF-8 support, so this branch only turns a checked exception into an
			// unchecked one.
			throw new RuntimeException(e);
		}
		// The signature is computed from the raw, unencoded map, not from the string built above.
		return sb.append("sign=").append(ParamSigner.sign(params)).toString();
	}

	// ---------- 网页 ----------

	public static String getTaskDetailUrl(Context context, String id) {
		// This uses the same "task" page as getTaskUrl, only without a type parameter.
		return page(context, "task") + "&id=" + id;
	}

	public static String getTaskUrl(Context context, String type, String id) {
		return page(context, "task") + "&type=" + type + "&id=" + id;
	}

	public static String getShareUrl(Context context, String id) {
		return page(context, "share") + "&id=" + id;
	}

	public static String getTaskLimitUrl(Context context) {
		return page(context, "taskLimit");
	}

	public static String getTaskRecordUrl(Context context) {
		return page(context, "taskRecord");
	}

	public static String getExchangeRecordUrl(Context context) {
		return page(context, "exchangeRecord");
	}

	public static String getInvitationDetailUrl(Context context) {
		return page(context, "invitation");
	}

	public static String getExchangeNoticeUrl(Context context) {
		return page(context, "exchangeNotice");
	}

	public static String getExchangeResultUrl(Context context) {
		return page(context, "exchangeResult");
	}

	public static String getForgetPasswordUrl(Context context) {
		return page(context, "forgetPassword");
	}

	public static String getFindAccountUrl(Context context) {
		return page(context, "findAccount");
	}

	public static String getHelpUrl(Context context) {
		return page(context, "help");
	}

	public static String getMenuUrl(Context context) {
		return page(context, "menu");
	}

	public static String getMenuPageUrl(Context context) {
		return page(context, "menuPage");
	}

	public static String getScoreUrl(Context context) {
		return page(context, "score");
	}

	public static String getSpreadUrl(Context context) {
		return page(context, "spread");
	}

	public static String getRedbagUrl(Context context) {
		return page(context, "redbag");
	}

	public static String getDuobaoUrl(Context context) {
		return page(context, "duobao");
	}

	public static String getDuobaoSecondMenuUrl(Context context) {
		return page(context, "duobao2");
	}

	public static String getDuobaoThirdMenuUrl(Context context) {
		return page(context, "duobao3");
	}
}
