/*
 * Robolectric tests drive the share part of the app against a StubServer: each test builds the
 * screens it needs, taps views, and checks intents, toasts and the data the server stored. setUp
 * gives every test uid 10001, a fixed device id, shareMode 0 and an empty task cache. tearDown
 * lets pending work settle, stops the server, and puts the static f.result and IVJAPI.status back
 * to 200 and 1, because single tests change both. The helpers openList and task load the server's
 * tasks first, so later taps and intents carry real task objects. user reads the server's record
 * for the credit checks.
 */
package com.elnera;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.elnera.app.MyApplication;
import com.elnera.cache.TaskListDao;
import com.elnera.fragment.HomeFragment;
import com.elnera.model.TaskItem;
import com.elnera.ssh.wxapi.WXEntryActivity;
import com.elnera.ttdr.R;
import com.elnera.ui.*;
import com.elnera.util.ApiClient;
import com.elnera.util.AppPrefs;
import com.elnera.util.JsBridge;
import com.elnera.util.TaskManager;
import com.elnera.widget.SharePopup;
import com.fingermobi.vj.activity.QdiActivity;
import com.fingermobi.vj.listener.IVJAPI;
import com.umeng.socialize.b.e;
import com.umeng.socialize.b.f;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import stubserver.StubServer;

/** Share part: system, high-price, upload, survey and share tasks, the WeChat result and the share board. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * A new server is made in setUp for every test and stopped in tearDown; user() and the upload
	 * checks read its stored data.
	 */
	private StubServer s;
	private final Context app = Host.app();

	@Before
	public void setUp() throws Exception {
		s = Host.server(0);
		// Requests and the server's upload key both use this uid, so the "10001:8101" lookup and
		// user() depend on it.
		AppPrefs.getInstance(app).setUid("10001");
		AppPrefs.getInstance(app).setDeviceId("866123456789012");
		// Reset for every test because other tests leave shareMode at 2 or 3, and the WeChat
		// result is handled by mode.
		MyApplication.getInstance().shareMode = 0;
		// With the cache emptied, every list and task lookup in a test loads from the stub server.
		TaskListDao.getInstance(app).deleteAll();
	}

	@After
	public void tearDown() throws Exception {
		// Settling before the server stops lets background requests end here rather than fail
		// inside the next test.
		Host.settle();
		s.stop();
		// Both values are static; tests set f.result to 40000 and IVJAPI.status to 0, so each test
		// starts again from 200 and 1.
		f.result = 200;
		IVJAPI.status = 1;
	}

	/** Taps an entry of the home tab, reloads its empty list (first with no server) and returns that screen. */
	private <A extends Activity> A openList(int entry, Class<A> cls) throws Exception {
		// A bare FragmentActivity hosts HomeFragment, so the entry is clicked on the home tab and
		// the list screen comes from the intent it starts.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
		host.findViewById(entry).performClick();
		final A a = Host.launchNext(cls);
		assertEquals(View.VISIBLE, a.findViewById(R.id.notasklin).getVisibility());
		// An unreachable address is set before the first reload so the failure path runs.
		ApiClient.SERVER = "http://127.0.0.1:1"; // a failed reload ends its spinner and brings the load button back
		a.findViewById(R.id.notaskbtn).performClick();
		// The wait lasts until the spinner is gone, so the failure handling has finished before
		// the load button is checked.
		Host.until(() -> a.findViewById(R.id.load_progress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, a.findViewById(R.id.load_btn).getVisibility());
		// Pointing back at the stub lets the second tap fill the list, after which the no-task
		// panel hides.
		ApiClient.SERVER = s.base();
		a.findViewById(R.id.notaskbtn).performClick();
		Host.until(() -> a.findViewById(R.id.load_progress).getVisibility() == View.GONE);
		assertEquals(View.GONE, a.findViewById(R.id.notasklin).getVisibility());
		return a;
	}

	/**
	 * Refreshes TaskManager from the server and reads the task by id from it. The wait ends only
	 * when the callback reports success, so a failed refresh never releases it.
	 */
	private TaskItem task(int id) throws Exception {
		// A one-slot array, because the lambda can only capture an effectively final variable.
		final boolean[] done = { false };
		TaskManager.getInstance(app).refreshTasks(ok -> done[0] = ok);
		Host.until(() -> done[0]);
		return TaskManager.getInstance(app).getTaskById(id);
	}

	private JSONObject user() throws Exception {
		return s.user("10001");
	}

	@Test
	public void systemTasksListTypeEightAndOpenTheHighPricePage() throws Exception {
		// An empty device id brings up the deviceid_excepation toast checked below, yet the list
		// still loads and shows its tasks.
		AppPrefs.getInstance(app).setDeviceId("");
		SystemActivity a = openList(R.id.home_entry_system, SystemActivity.class);
		assertEquals(app.getString(R.string.deviceid_excepation), ShadowToast.getTextOfLatestToast());
		String texts = Host.texts(a.getWindow().getDecorView());
		// The screen's text is passed as the failure message, so a broken assertion shows what was
		// actually on screen.
		assertTrue(texts, texts.contains("高价任务：注册金钱罐理财") && texts.contains("高价任务：关注公众号"));
		// This list holds only the high-price tasks; survey and share tasks must not appear in it.
		assertFalse(texts.contains("问卷调查") || texts.contains("分享：春季新品"));
		Host.tap(a.findViewById(R.id.tasklv), "高价任务：关注公众号");
		Intent next = Host.opened(HighPriceActivity.class);
		// The tapped row's task goes to HighPriceActivity as the Serializable extra "task"; 8102
		// is the second high-price task.
		assertEquals(8102, ((TaskItem) next.getSerializableExtra("task")).getId());
	}

	@Test
	public void highPriceTaskDownloadsInstallsOpensAndLeadsToUpload() throws Exception {
		// The stub's taskDetail handler is wrapped so that each id it is asked for is recorded,
		// and every request still gets the original answer.
		final ArrayList<String> asked = new ArrayList<String>();
		final StubServer.Call detail = s.api.get("taskDetail");
		s.api.put("taskDetail", req -> { asked.add(req.get("id")); return detail.handle(req); });
		TaskItem t = task(8101);
		ActivityController<HighPriceActivity> c = Robolectric.buildActivity(HighPriceActivity.class,
				new Intent(app, HighPriceActivity.class).putExtra("task", t)).setup();
		HighPriceActivity a = c.get();
		// At creation the page loads the detail URL for id 8101 into its WebView.
		assertEquals(ApiClient.getTaskDetailUrl(a, "8101"), shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.findViewById(R.id.uploadLin).getVisibility());
		a.findViewById(R.id.download).performClick();
		// While the app is not installed, the download tap ends in an install intent for the
		// fetched apk.
		Intent install = Host.until(() -> shadowOf(a).getNextStartedActivity());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().toString().endsWith("qianguan.apk"));
		// Waits until the wrapped handler has seen a detail request for 8101.
		Host.until(() -> asked.contains("8101"));

		// Installs the package and registers a launcher activity for it, so that a launch intent
		// for the package resolves.
		PackageInfo p = new PackageInfo();
		p.packageName = "com.example.qianguan";
		shadowOf(app.getPackageManager()).installPackage(p);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(p.packageName);
		android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
		ri.activityInfo = new android.content.pm.ActivityInfo();
		ri.activityInfo.packageName = p.packageName;
		ri.activityInfo.name = "Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, ri);
		// The pause and resume come before the second tap; after them the same button opens the
		// installed app instead of downloading.
		c.pause().resume();
		a.findViewById(R.id.download).performClick();
		assertEquals(p.packageName, shadowOf(a).getNextStartedActivity().getPackage());

		// The upload row opens UpLoadImgActivity and passes it the same task under "task".
		a.findViewById(R.id.uploadLin).performClick();
		Intent up = Host.opened(UpLoadImgActivity.class);
		assertEquals(8101, ((TaskItem) up.getSerializableExtra("task")).getId());
	}

	/**
	 * Writes a 40x30 PNG and then `bytes` zero bytes after it, which sets the file's size. For
	 * example, 5 * 1024 * 1024 extra bytes make the file larger than 5 MiB.
	 */
	private File image(String name, int bytes) throws Exception {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888)
				.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.write(new byte[bytes]);
		out.close();
		return file;
	}

	private static void pick(ActivityController<UpLoadImgActivity> c, File file) {
		GridView grid = (GridView) c.get().findViewById(R.id.gridView1);
		// The last cell is the add cell, so tapping it starts the picker for a result.
		grid.performItemClick(null, grid.getCount() - 1, 0);
		Intent picker = shadowOf(c.get()).getNextStartedActivityForResult().intent;
		// The picker's answer carries a file URI; the pause and resume after it come before the
		// grid is read.
		shadowOf(c.get()).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		c.pause().resume();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start draws, where decoding needs java.io opened (surefire's argLine)
	public void uploadProofPicksViewsDeletesAndSendsImages() throws Exception {
		ActivityController<UpLoadImgActivity> c = Robolectric.buildActivity(UpLoadImgActivity.class,
				new Intent(app, UpLoadImgActivity.class).putExtra("task", task(8101))).setup();
		UpLoadImgActivity a = c.get();
		GridView grid = (GridView) a.findViewById(R.id.gridView1);
		// The file over 5 MiB is refused with the out-of-size toast and is not added to the grid.
		pick(c, image("big.png", 5 * 1024 * 1024));
		assertEquals(app.getString(R.string.uploadimg_outofsize), ShadowToast.getTextOfLatestToast());
		File small = image("small.png", 0);
		android.graphics.BitmapFactory.decodeFile(small.getPath()); // decoded here first: a first decode on the loader's threads can abort the JVM
		// Picking the same file twice adds it twice: two image cells plus the add cell give a
		// count of 3.
		pick(c, small);
		pick(c, small);
		assertEquals(3, grid.getCount());
		assertEquals(small.getPath(), grid.getItemAtPosition(0));
		assertNull(grid.getItemAtPosition(2)); // the add cell

		// Tapping an image cell starts ViewImgActivity; built from that intent, it sets a drawable
		// on its image view.
		grid.performItemClick(null, 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		final ViewImgActivity v = Robolectric.buildActivity(ViewImgActivity.class, view).setup().get();
		Host.until(() -> ((android.widget.ImageView) v.findViewById(R.id.img)).getDrawable() != null);

		AdapterView.OnItemLongClickListener longClick = grid.getOnItemLongClickListener();
		// A long click on position 1, followed by confirming, removes one image, so the count
		// drops from 3 to 2.
		longClick.onItemLongClick(grid, null, 1, 1);
		UserSteps.confirm();
		assertEquals(2, grid.getCount());

		// With an empty text field the upload stops at the inputcontent toast; text is required
		// before anything is sent.
		a.findViewById(R.id.uploadLin).performClick();
		assertEquals(app.getString(R.string.uploadimg_inputcontent), ShadowToast.getTextOfLatestToast());
		((android.widget.EditText) a.findViewById(R.id.edittext)).setText("13800000000");
		a.findViewById(R.id.uploadLin).performClick();
		// The confirm dialog comes first. The success toast then reports one screenshot, the
		// single image left.
		UserSteps.confirm();
		Host.toast("提交成功，共1张截图，请等待审核");
		// The server keys uploads as uid:task id and stores the sizes of the images it received,
		// so the first size equals small.length().
		JSONObject up = s.find("uploads", "key", "10001:8101");
		assertEquals("13800000000", up.getString("content"));
		assertEquals(small.length(), up.getJSONArray("images").getLong(0));
	}

	@Test
	public void uploadErrorsShowTheServersMessageAndTheFiveImageLimit() throws Exception {
		TaskItem t = task(8102);
		ActivityController<UpLoadImgActivity> c = Robolectric.buildActivity(UpLoadImgActivity.class,
				new Intent(app, UpLoadImgActivity.class).putExtra("task", t)).setup();
		c.get().findViewById(R.id.uploadLin).performClick();
		// Uploading with no image picked gives the choosefile toast.
		assertEquals(app.getString(R.string.uploadimg_choosefile), ShadowToast.getTextOfLatestToast());
		File small = image("small.png", 0);
		// Five picks fill the grid, so the add cell moves to index 5, and tapping it gives the
		// only_fivepic toast instead of the picker.
		for (int i = 0; i < 5; i++) pick(c, small);
		GridView grid = (GridView) c.get().findViewById(R.id.gridView1);
		grid.performItemClick(null, 5, 0);
		assertEquals(app.getString(R.string.uploadimg_only_fivepic), ShadowToast.getTextOfLatestToast());
		// The server does not know uid 99999, so it refuses the upload: its message is shown as a
		// toast and nothing is stored under that key.
		AppPrefs.getInstance(app).setUid("99999");
		c.get().findViewById(R.id.uploadLin).performClick();
		UserSteps.confirm();
		Host.toast("用户不存在");
		assertNull(s.find("uploads", "key", "99999:8102"));
	}

	@Test
	public void surveyTasksOpenTheirPage() throws Exception {
		ResearchActivity a = openList(R.id.home_entry_research, ResearchActivity.class);
		String texts = Host.texts(a.getWindow().getDecorView());
		// The survey list holds survey tasks and no high-price ones.
		assertTrue(texts, texts.contains("问卷调查：手机使用习惯") && !texts.contains("高价任务"));
		Host.tap(a.findViewById(R.id.tasklv), "问卷调查：手机使用习惯");
		Intent web = Host.opened(WebActivity.class);
		// The page URL is built from type "1" and id 8301 and passed as the "url" extra.
		assertEquals(ApiClient.getTaskUrl(a, "1", "8301"), web.getStringExtra("url"));
	}

	@Test
	public void shareTasksOpenTheSharePageOrTheWechatTask() throws Exception {
		ForwardActivity a = openList(R.id.home_entry_forward, ForwardActivity.class);
		// With status 0, tapping the WeChat task starts nothing; with status 1, it opens
		// QdiActivity, which shows the uid.
		IVJAPI.status = 0;
		Host.tap(a.findViewById(R.id.tasklv), "微信任务");
		assertNull(Host.started());
		IVJAPI.status = 1;
		Host.tap(a.findViewById(R.id.tasklv), "微信任务");
		QdiActivity q = Host.launchNext(QdiActivity.class);
		assertTrue(Host.texts(q.getWindow().getDecorView()).contains("10001"));
		Host.tap(a.findViewById(R.id.tasklv), "分享：春季新品");
		Intent next = Host.opened(ShareActivity.class);
		// Share tasks travel under the extra "object", unlike high-price tasks, which use "task".
		assertEquals(8131, ((TaskItem) next.getSerializableExtra("object")).getId());
	}

	/**
	 * Each call builds a new WXEntryActivity carrying the given code in the extra it reads, so one
	 * call delivers one result. The tests use 0 as success and -2 as cancel.
	 */
	private static WXEntryActivity wechat(int errCode) {
		return Robolectric.buildActivity(WXEntryActivity.class,
				new Intent().putExtra("_wxapi_baseresp_errcode", errCode)).setup().get();
	}

	@Test
	public void shareTaskCreditsOnceAndTheWechatResultReportsIt() throws Exception {
		// The total before the share is read first; every check after it compares against this
		// value.
		long total = user().getLong("total");
		ShareActivity a = Robolectric.buildActivity(ShareActivity.class,
				new Intent(app, ShareActivity.class).putExtra("object", task(8131))).setup().get();
		assertEquals(ApiClient.getShareUrl(a, "8131"), shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl());
		// With f.result at 40000 the tap credits nothing, and after 300 ms the total is unchanged.
		f.result = 40000;
		a.findViewById(R.id.download).performClick();
		Host.idle(300);
		assertEquals(total, user().getLong("total"));
		f.result = 200;
		a.findViewById(R.id.download).performClick();
		// With f.result back at 200 the share credits 12000, and the task id 8131 is kept in
		// extraTag.
		Host.until(() -> user().getLong("total") == total + 12000);
		assertEquals("8131", MyApplication.getInstance().extraTag);
		// The WeChat success result now only shows the toast: the total stays at +12000 and
		// shareMode stays 0, so nothing is credited twice.
		wechat(0);
		Host.toast("分享成功");
		assertEquals(total + 12000, user().getLong("total"));
		assertEquals(0, MyApplication.getInstance().shareMode);
	}

	@Test
	public void wechatResultByMode() throws Exception {
		long total = user().getLong("total");
		wechat(-2);
		// The -2 result is sent as a broadcast whose status is err_user_cancel; it is the first
		// broadcast in this test.
		assertEquals("err_user_cancel", shadowOf((android.app.Application) app).getBroadcastIntents().get(0).getStringExtra("status"));
		MyApplication.getInstance().shareMode = 2;
		// In mode 2 a success credits 5000.
		wechat(0);
		Host.until(() -> user().getLong("total") == total + 5000);
		// The mode is set again before the second success, so it runs in the same mode as the
		// first; the total still stays at +5000.
		MyApplication.getInstance().shareMode = 2;
		wechat(0);
		Host.idle(500);
		assertEquals(total + 5000, user().getLong("total"));
		// In mode 3 a success only shows the toast.
		MyApplication.getInstance().shareMode = 3;
		wechat(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareBoardFromThePageAndCopy() throws Exception {
		WebActivity w = Robolectric.buildActivity(WebActivity.class,
				new Intent(app, WebActivity.class).putExtra("title", "t").putExtra("url", ApiClient.getHelpUrl(app))).setup().get();
		// The page registers a JsBridge under "demo"; the test calls it directly, as the page's
		// script would.
		JsBridge js = (JsBridge) shadowOf((WebView) w.findViewById(R.id.webview)).getJavascriptInterface("demo");
		// onshare sets shareMode to 3 and opens a SharePopup whose grid has 6 targets.
		js.onshare("春季新品", "快来看看", "", "http://www.reward.example/s/1");
		assertEquals(3, MyApplication.getInstance().shareMode);
		SharePopup board = (SharePopup) shadowOf((android.app.Application) app).getLatestPopupWindow();
		assertTrue(board.isShowing());
		GridView grid = (GridView) board.getContentView().findViewById(R.id.gridview);
		assertEquals(6, grid.getCount());
		// With f.result at 40000, tapping target 1 shows the util_share_failed toast.
		f.result = 40000;
		grid.performItemClick(null, 1, 1);
		assertEquals(app.getString(R.string.util_share_failed), ShadowToast.getTextOfLatestToast());
		// The URL given to onshare is still found on e.a("com.umeng.share").entity after the
		// failed tap.
		assertEquals("http://www.reward.example/s/1", e.a("com.umeng.share").entity.targetUrl);
		wechat(0);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

		// oncopy asks first; only after the confirm is the text put on the clipboard.
		js.oncopy("a1b2c3");
		UserSteps.confirm();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("a1b2c3", cm.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
