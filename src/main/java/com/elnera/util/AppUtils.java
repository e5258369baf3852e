/*
 * Stateless static helpers grouped by concern: permission, SIM and network checks; money and date
 * formatting; opening WebActivity, the installer or dialogs; QR bitmaps; reading and validating
 * the device id; and input format checks. Several methods are plain aliases that delegate to
 * another, such as openUrl, isInstalled, checkDeviceId, getChannel and getAsoUserId, so each
 * behavior lives in one place. The identity getters read saved values from AppPrefs rather than
 * asking the system.
 */
package com.elnera.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.Html;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.ui.WebActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * 常用的静态工具方法
 */
public class AppUtils {

	/**
	 * 按文件名倒序排列（日志文件名以日期结尾，最新的在前）
	 */
	public static class FileNameComparator implements Comparator<File> {
		@Override
		public int compare(File lhs, File rhs) {
			// Comparing rhs with lhs reverses the natural order. For names that share a prefix and
			// end in a zero-padded date, later dates sort first.
			return rhs.getName().compareTo(lhs.getName());
		}
	}

	/**
	 * 是否已允许本应用查看应用使用情况
	 */
	@SuppressLint("InlinedApi")
	public static boolean hasUsageStatsPermission(Context context) {
		// Below API 21 no usage-stats app-op is checked, and the method reports true.
		if (Build.VERSION.SDK_INT < 21) {
			return true;
		}
		AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
				android.os.Process.myUid(), context.getPackageName());
		// Only MODE_ALLOWED counts. MODE_DEFAULT, which defers to the manifest permission, also
		// returns false.
		return mode == AppOpsManager.MODE_ALLOWED;
	}

	/**
	 * 是否插有可用的SIM卡
	 */
	public static boolean isSimAvailable(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts. Absent, locked and unknown states all return false.
		return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A missing manager or the lack of an active network both return false.
		return info != null && info.isConnected();
	}

	/**
	 * 金额显示：服务器的数值以十万分之一元为单位（300000 即 3 元），显示为保留两位小数的元
	 */
	public static String formatAmount(String amount) {
		try {
			// Example: "300000" becomes 3.0 and shows as "3.00"; "123456" becomes 1.23456 and
			// shows as "1.23". Non-numeric text is returned unchanged. A null amount throws a
			// NullPointerException from trim, which is not caught.
			return new DecimalFormat("0.00").format(Long.parseLong(amount.trim()) / 100000.0);
		} catch (NumberFormatException e) {
			return amount;
		}
	}

	public static String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
	}

	/**
	 * 提现预计到账的日期：三天之内
	 */
	public static String getExpectedArrivalTime() {
		Calendar calendar = Calendar.getInstance();
		// Adding to DAY_OF_MONTH rolls over months and years, giving the date three days from now
		// in the default time zone.
		calendar.add(Calendar.DAY_OF_MONTH, 3);
		return formatDate(calendar.getTime());
	}

	/**
	 * 在应用内的网页界面打开url
	 */
	public static void openWebPage(Context context, String title, String url) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	public static void openUrl(Context context, String title, String url) {
		openWebPage(context, title, url);
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/**
	 * 调起系统安装界面安装apk文件
	 */
	public static void installApk(Context context, String path) {
		File file = new File(path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri uri;
		if (Build.VERSION.SDK_INT >= 24) {
			uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} else {
			uri = Uri.fromFile(file);
		}
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		// NEW_TASK is set because context may be a non-activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public static boolean isAppInstalled(Context context, String packageName) {
		try {
			// getPackageInfo succeeds only for an installed package; NameNotFoundException is the
			// "not installed" answer.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean isInstalled(Context context, String packageName) {
		return isAppInstalled(context, packageName);
	}

	/**
	 * 显示服务器返回的详情（可含简单的html）
	 */
	public static void showDetail(Context context, String title, String body) {
		new AlertDialog.Builder(context).setTitle(title)
				.setMessage(Html.fromHtml(body == null ? "" : body))
				.setPositiveButton(R.string.util_ok, null).show();
	}

	public static void showInfoDialog(Context context, String title, String text) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(text)
				.setPositiveButton(R.string.util_ok, null).show();
	}

	/**
	 * 生成内容为text的黑白二维码图片
	 */
	public static Bitmap createQrCode(String text, int width, int height) {
		try {
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height);
			// The matrix's own dimensions are used, not the requested ones. Pixels are row-major:
			// with w = 200, point (5, 2) lands at index 405.
			int w = matrix.getWidth();
			int h = matrix.getHeight();
			int[] pixels = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
			return bitmap;
		} catch (WriterException e) {
			LogUtil.logThrowable("createQrCode", e);
			// The method returns null when encoding fails, so callers must check the bitmap.
			return null;
		}
	}

	/**
	 * 设备号：优先取IMEI，取不到时用ANDROID_ID
	 */
	@SuppressLint({ "HardwareIds", "MissingPermission" })
	public static String getDeviceId(Context context) {
		String deviceId = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Without phone permission, getDeviceId may throw or return null. Either way the
			// method falls back to ANDROID_ID, and "" is the last resort, so the result is never
			// null.
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			LogUtil.logDebug("getDeviceId: " + e.getMessage());
		}
		if (deviceId == null || deviceId.equals("")) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return deviceId == null ? "" : deviceId;
	}

	/**
	 * 本地保存的设备号
	 */
	public static String getDeviceId() {
		return AppPrefs.getInstance(MyApplication.getInstance()).getDeviceId();
	}

	/**
	 * 设备号有效：非空，且不是全0或"unknown"之类的假值
	 */
	public static boolean isValidDeviceId(String deviceId) {
		// The check rejects null, blank, all-zero strings such as "000", and "unknown" or "null"
		// in any case. matches needs the whole string to be zeros, so "0a0" passes. The zero check
		// does not trim, so " 000" also passes.
		return deviceId != null && !deviceId.trim().equals("") && !deviceId.matches("0+")
				&& !deviceId.equalsIgnoreCase("unknown") && !deviceId.equalsIgnoreCase("null");
	}

	public static boolean checkDeviceId(String deviceId) {
		return isValidDeviceId(deviceId);
	}

	public static String getChannel(Context context) {
		return ChannelUtil.getChannelName(context);
	}

	public static String getChannelName(Context context) {
		return ChannelUtil.getChannelName(context);
	}

	public static String getUserId(Context context) {
		return AppPrefs.getInstance(context).getUid();
	}

	public static String getAsoUserId(Context context) {
		return getUserId(context);
	}

	public static String getUsername(Context context) {
		return AppPrefs.getInstance(context).getUsername();
	}

	public static String getMobile(Context context) {
		return AppPrefs.getInstance(context).getMobile();
	}

	public static boolean isEmail(String text) {
		return text != null && text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	/**
	 * 大陆手机号：1开头的11位数字
	 */
	public static boolean isPhoneNumber(String text) {
		// The number must be 11 digits in total: a 1, then a digit from 3 to 9, then nine more
		// digits. Numbers whose second digit is 0, 1 or 2 are rejected.
		return text != null && text.matches("^1[3-9]\\d{9}$");
	}

	public static boolean isQq(String text) {
		// A QQ number is 5 to 11 digits and cannot start with 0.
		return text != null && text.matches("^[1-9]\\d{4,10}$");
	}
}
