/*
 * Sends every request to the offer wall server. initApp registers on a background thread and
 * stores the returned uid. The score calls block their caller and return the raw JSON text. Every
 * request except registration starts with the appid, uid and client_uid prefix from params, read
 * fresh from preferences each time, so calls made before registration finishes send an empty uid.
 * All form values pass through encode, and post does the single POST round trip.
 */
package cn.talrozo;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 积分墙服务器接口。所有地址都以 BASE_URL 开头。/wall 是 WebView 打开的网页，其余都是
 * POST (application/x-www-form-urlencoded, UTF-8)，以 HTTP 200 返回 JSON。
 *
 * 除 /init 外每个请求都带公共参数: appid (pref "appid"), uid (initApp 得到的 uid,
 * 未注册时为空), client_uid (pref "client_uid")。
 *
 * <pre>
 * /init         appid, client_uid, channel ("Talrozo"), os ("android"), sdkver ("3.0.1")
 *               返回 {"status":200, "uid":"..."}; uid 存到 pref "uid" (TalrozoUtil.getUid)
 * /wall         GET，积分墙网页: BASE_URL/wall?appid=..&amp;uid=..&amp;client_uid=..
 *               网页里广告完成时调用 window.talrozo.adComplete(adid, key, expcount)
 *               (见 TalrozoOffersActivity)
 * /adcomplete   + adid, key, expcount
 *               返回 {"status":200, "totalscore":n, "award":n, "unit":"..", "appid":"..", "appname":".."}
 * /totalscore   返回 {"status":200, "totalscore":n, "unit":".."}
 * /consume      + score
 *               返回 {"status":200, "totalscore":n, "consume":n, "unit":".."}
 * /award        + score
 *               返回 {"status":200, "totalscore":n, "award":n, "unit":".."}
 * 出错时       {"status":&lt;非200&gt;, "errormsg":"..."}
 * </pre>
 */
public class TalrozoHttpRequest {

    /** 积分墙服务器地址 */
    public static String BASE_URL = "http://127.0.0.1:8787/talrozo";

    /**
     * 在后台线程注册，成功后保存 uid 并置 Talrozo.hasInit。
     */
    public static void initApp(final Context context, final String channelId,
            final String clientUid) {
        // Registration runs off the calling thread, so initApp returns before the uid is stored
        // and callers cannot rely on hasInit right after it.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    String json = post("/init", "appid="
                            + encode(TalrozoUtil.getAppid(context)) + "&client_uid="
                            + encode(clientUid) + "&channel=" + encode(channelId)
                            + "&os=" + encode(Talrozo.osType) + "&sdkver="
                            + encode(Talrozo.libraryVersion));
                    JSONObject jb = new JSONObject(json);
                    // A non-200 status, or a missing one (optInt gives 0), leaves the stored uid
                    // and hasInit untouched.
                    if (jb.optInt("status") == 200) {
                        TalrozoSharedPreferenceUtil.getInstance(context).putString(
                                "uid", jb.optString("uid"));
                        Talrozo.hasInit = true;
                    }
                } catch (Exception e) {
                    // Network and JSON failures are both swallowed here and logged only when
                    // TalrozoLog is enabled, so a failed registration stays silent.
                    TalrozoLog.v("talrozo", "initApp: " + e.getMessage());
                }
            }
        }).start();
    }

    public static String showWallUrl(Context context, String appid) {
        // Uses the appid argument rather than the stored one, while uid and client_uid come from
        // preferences.
        return BASE_URL + "/wall?appid=" + encode(appid) + "&uid="
                + encode(TalrozoUtil.getUid(context)) + "&client_uid="
                + encode(TalrozoSharedPreferenceUtil.getInstance(context).getString("client_uid"));
    }

    public static String adcomplete(Context context, String adId, String key,
            String expcount) throws IOException {
        return post("/adcomplete", params(context) + "&adid=" + encode(adId)
                + "&key=" + encode(key) + "&expcount=" + encode(expcount));
    }

    public static String totalscore(Context context) throws IOException {
        return post("/totalscore", params(context));
    }

    public static String consumescore(Context context, int score) throws IOException {
        // score is an int written as decimal digits, so it needs no encoding.
        return post("/consume", params(context) + "&score=" + score);
    }

    public static String awardscore(Context context, int score) throws IOException {
        return post("/award", params(context) + "&score=" + score);
    }

    private static String params(Context context) {
        return "appid=" + encode(TalrozoUtil.getAppid(context)) + "&uid="
                + encode(TalrozoUtil.getUid(context)) + "&client_uid="
                + encode(TalrozoSharedPreferenceUtil.getInstance(context).getString("client_uid"));
    }

    /**
     * Null becomes an empty value and reserved characters are percent-encoded; for example "a b&c"
     * becomes "a+b%26c", so a value containing & cannot split into a second field.
     */
    private static String encode(String s) {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Blocks until the whole response is read, so it must not run on the main thread; the finally
     * block always disconnects, even when writing or reading throws.
     */
    private static String post(String path, String body) throws IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            con.setConnectTimeout(15000);
            con.setReadTimeout(15000);
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Closing the output stream finishes the body before the response is requested.
            OutputStream out = con.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // For an HTTP status of 400 or above getInputStream throws IOException, so such error
            // responses reach callers as exceptions rather than JSON text.
            InputStream in = con.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            in.close();
            return bos.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
