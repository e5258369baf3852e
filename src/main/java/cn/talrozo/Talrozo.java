/*
 * Entry point of a points-wall SDK. A static singleton is created by initTalrozo or getInstance,
 * and while hasInit is false it registers the app through TalrozoHttpRequest.initApp, using values
 * kept in TalrozoSharedPreferenceUtil. showOffers stores a shared listener and opens
 * TalrozoOffersActivity on the wall URL. The three score methods and adComplete each start a
 * background thread that first waits in verifyInit for a uid, then calls the server and turns its
 * JSON reply into talrozoScoreListener or talrozoErrorListener callbacks. An instance must exist
 * before those calls, and release clears it so that the next init builds and registers a new one.
 */
package cn.talrozo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

/**
 * 
 * @Description: 主类
 * @ClassName: Talrozo
 *
 */
public final class Talrozo {
    /** 错误信息 */
    protected final static int HANDLER_ERROR = 10001;

    protected final static int HANDLER_SENOR = 10002;

    protected static final String osType = "android";
    protected static final String resolution = "";
    protected static final String libraryVersion = "3.0.1";
    /**
     * Single shared instance. The score methods and adComplete test this field for null rather
     * than any object passed to them, so they report the init error until initTalrozo or
     * getInstance runs, and again after release.
     */
    private static Talrozo talrozo = null;
    protected static boolean hasInit = false;
    /**
     * Passed to TalrozoHttpRequest.initApp both when an instance is built and when verifyInit sends
     * registration again.
     */
    protected static String channelID = "Talrozo";

    /**
     * Only the three-argument initTalrozo sets this. It is also stored as "client_uid", and that
     * stored value is what the constructor and verifyInit read.
     */
    private static String userid = "";

    private Context context;

    /** 显示所有积分 */
    public final static int ALL_SCORE = 1;
    /** 奖励积分 */
    public final static int AWARD_SCORE = 2;
    /** 消费积分 */
    public final static int CONSUME_SCORE = 3;
    /** 完成广告获得的积分 */
    public final static int DOWN_SCORE = 4;

    /**
     * Only showOffers and adComplete use this field. getTotalScore, consumeScore and awardScore
     * take a parameter of the same name that hides it, so their replies go to the caller's
     * listener and leave this one unchanged.
     */
    public static TalrozoScoreOnListener offerScoreListener = null;

    /**
     * 
     * @Description：初始化积分墙等
     * @param context
     * @param appid
     *            从平台获取来的APP ID
     */
    public static void initTalrozo(Context context, String appid) {
        // Only the first call stores the appid. Later calls with another appid are ignored until
        // release clears the instance.
        if (talrozo == null) {
            TalrozoSharedPreferenceUtil.getInstance(context).putString("appid",
                    appid);
            talrozo = new Talrozo(context);
        }
    }

    /**
     * 
     * @Description：初始化积分墙
     * @param context
     * @param appid
     *            从平台获取来的APPID
     * @param userid
     *            用户id
     */
    public static void initTalrozo(Context context, String appid, String userid) {
        if (talrozo == null) {
            // Set only when no instance exists yet, so a second call cannot change the user id
            // that was registered.
            Talrozo.userid = userid;
            TalrozoSharedPreferenceUtil.getInstance(context).putString("appid",
                    appid);
            // Written before construction because the constructor reads client_uid back from
            // preferences to send with the registration.
            TalrozoSharedPreferenceUtil.getInstance(context).putString(
                    "client_uid", Talrozo.userid);
            talrozo = new Talrozo(context);
        }
    }

    /**
     * 
     * @Description：联网
     * @param context
     *            上下文
     */
    private Talrozo(Context context) {
        // While hasInit is false, every new instance registers with the server, so release()
        // followed by initTalrozo sends that request again.
        this.context = context;
        if (!hasInit) {
            TalrozoHttpRequest.initApp(context, channelID,
                    TalrozoSharedPreferenceUtil.getInstance(context).getString(
                            "client_uid"));
        }
    }

    /**
     * 
     * @Description 获取实例
     * @param context
     *            上下文
     * @return Talrozo
     */
    public static Talrozo getInstance(Context context) {
        // Unlike initTalrozo, this creates the instance without writing an appid or client_uid to
        // preferences.
        if (talrozo == null) {
            talrozo = new Talrozo(context);
        }
        return talrozo;
    }

    /**
     * 
     * @Description:是否开启调试
     * @param isEnable
     *            是否开启
     */
    public static void enableLogging(boolean isEnable) {
        TalrozoLog.enableLogging(isEnable);
    }

    /**
     * 目前为空实现
     * 
     * @param userID
     *            用户id
     */
    public static void setCurrentUserID(String userID) {

    }

    /**
     * 
     * @Description: 显示积分墙
     * @param context
     * @param offerScoreListener
     */
    public static void showOffers(Context context,
            TalrozoScoreOnListener offerScoreListener) {
        // Replaces any listener from an earlier showOffers call, so adComplete reports to
        // whichever listener was stored last.
        Talrozo.offerScoreListener = offerScoreListener;
        String url = TalrozoHttpRequest.showWallUrl(context,
                TalrozoUtil.getAppid(context));
        // The wall URL, built from the stored appid, reaches TalrozoOffersActivity in the
        // "Talrozo_offer_url" extra.
        Intent i = new Intent(context, TalrozoOffersActivity.class);
        i.putExtra("Talrozo_offer_url", url);
        context.startActivity(i);
    }

    /**
     * 
     * @Description:广告完成，奖励积分操作
     * @param context
     *            上下文
     * @param adId
     *            广告id
     * @param key
     *            令牌
     * @param expcount
     */
    protected void adComplete(final Context context, final String adId,
            final String key, final String expcount) {
        // Checks the static singleton, not this object, so calling adComplete on an instance kept
        // after release only reports the init error, and only if a listener is stored.
        if (talrozo == null) {
            if (offerScoreListener != null) {
                offerScoreListener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
            }
            return;
        } else {
            // The work runs on a new thread because verifyInit can sleep for about fifteen
            // seconds. Every listener callback below is therefore made on that thread, not on the
            // main thread.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (!verifyInit(context)) {
                        if (offerScoreListener != null) {
                            offerScoreListener.talrozoErrorListener("网络链接失败...");
                        }
                    }
                    try {
                        String json = TalrozoHttpRequest.adcomplete(context,
                                adId, key, expcount);
                        // A null or empty reply ends the thread with no callback at all.
                        if (json == null || "".equals(json)) {
                            return;
                        }
                        JSONObject jb = new JSONObject(json);
                        // optInt yields 0 when status is absent or not a number, so such replies
                        // take the error branch, where a missing errormsg arrives as an empty
                        // string.
                        if (jb.optInt("status") == 200) {
                            int totalscore = jb.optInt("totalscore");
                            int award = jb.optInt("award");
                            String unit = jb.optString("unit");
                            String appId = jb.optString("appid");
                            String appName = jb.optString("appname");
                            if (offerScoreListener != null) {
                                // DOWN_SCORE tags this callback as points from a finished ad.
                                // award is what this ad earned, and totalscore is the balance the
                                // server reports.
                                offerScoreListener.talrozoScoreListener(
                                        DOWN_SCORE, totalscore, award, unit,
                                        appId, appName);
                            }
                        } else {
                            String errormsg = jb.optString("errormsg");
                            if (offerScoreListener != null) {
                                offerScoreListener.talrozoErrorListener(errormsg);
                            }
                            // Besides the listener, the error text is posted to offerHandler.
                            // TalrozoOffersActivity.addShowTips then receives it on the thread that
                            // created this instance.
                            Message message = new Message();
                            message.what = HANDLER_ERROR;
                            message.obj = errormsg;
                            offerHandler.sendMessage(message);
                        }
                    } catch (Exception e) {
                        // Catches JSON parse failures and any error thrown by the request;
                        // getMessage may return null.
                        if (offerScoreListener != null) {
                            offerScoreListener.talrozoErrorListener(e
                                    .getMessage());
                        }
                    }
                }
            }).start();

        }
    }

    /**
     * 
     * @Description 获取积分
     * @param context
     *            上下文
     * @param offerScoreListener
     *            回调
     * 
     */
    public static void getTotalScore(final Context context,
            final TalrozoScoreOnListener offerScoreListener) {
        // With no instance, the error is reported at once on the calling thread. Otherwise all
        // callbacks come from the worker thread.
        if (talrozo == null) {
            offerScoreListener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
            return;
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (!verifyInit(context)) {
                        offerScoreListener.talrozoErrorListener("网络链接失败...");
                    }
                    try {
                        String json = TalrozoHttpRequest.totalscore(context);
                        if (json == null || "".equals(json)) {
                            return;
                        }
                        JSONObject jb = new JSONObject(json);
                        if (jb.optInt("status") == 200) {
                            int totalscore = jb.optInt("totalscore");
                            String unit = jb.optString("unit");
                            // ALL_SCORE replies carry only the balance, so the award slot is 0 and
                            // the app id and name are empty strings.
                            offerScoreListener.talrozoScoreListener(ALL_SCORE,
                                    totalscore, 0, unit, "", "");
                        } else {
                            String errormsg = jb.optString("errormsg");
                            offerScoreListener.talrozoErrorListener(errormsg);
                        }
                    } catch (Exception e) {
                        offerScoreListener.talrozoErrorListener(e.getMessage());
                    }
                }
            }).start();
        }

    }

    /**
     * @Description 消费积分
     * @param context
     *            上下文
     * @param score
     *            要消费的积分
     * @param offerScoreListener
     *            回调
     * 
     */
    public static void consumeScore(final Context context, final int score,
            final TalrozoScoreOnListener offerScoreListener) {
        if (talrozo == null) {
            offerScoreListener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
            return;
        } else {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (!verifyInit(context)) {
                        offerScoreListener.talrozoErrorListener("网络链接失败...");
                    }
                    try {
                        String json = TalrozoHttpRequest.consumescore(context,
                                score);
                        if (json == null || "".equals(json)) {
                            return;
                        }
                        JSONObject jb = new JSONObject(json);
                        if (jb.optInt("status") == 200) {
                            int totalscore = jb.optInt("totalscore");
                            String unit = jb.optString("unit");
                            // The amount deducted, read from the consume key, is passed in the
                            // listener's award slot; CONSUME_SCORE tells the listener which
                            // meaning applies.
                            int deduct = jb.optInt("consume");
                            offerScoreListener.talrozoScoreListener(
                                    CONSUME_SCORE, totalscore, deduct, unit, "",
                                    "");
                        } else {
                            String errormsg = jb.optString("errormsg");
                            offerScoreListener.talrozoErrorListener(errormsg);
                        }
                    } catch (Exception e) {
                        offerScoreListener.talrozoErrorListener(e.getMessage());
                    }
                }
            }).start();
        }

    }

    /**
     * 
     * @Description:奖励积分
     * @param context
     *            上下文
     * @param score
     *            奖励多少
     * @param offerScoreListener
     *            回调
     * 
     */
    public static void awardScore(final Context context, final int score,
            final TalrozoScoreOnListener offerScoreListener) {
        if (talrozo == null) {
            offerScoreListener.talrozoErrorListener("请初始化，Talrozo.initTalrozo() ");
            return;
        } else {
            // Same flow as consumeScore, except that the server's award value fills the award slot
            // under AWARD_SCORE.
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (!verifyInit(context)) {
                        offerScoreListener.talrozoErrorListener("网络链接失败...");
                    }
                    try {
                        String json = TalrozoHttpRequest.awardscore(context,
                                score);
                        if (json == null || "".equals(json)) {
                            return;
                        }
                        JSONObject jb = new JSONObject(json);
                        if (jb.optInt("status") == 200) {
                            int totalscore = jb.optInt("totalscore");
                            String unit = jb.optString("unit");
                            int award = jb.optInt("award");
                            offerScoreListener.talrozoScoreListener(AWARD_SCORE,
                                    totalscore, award, unit, "", "");
                        } else {
                            String errormsg = jb.optString("errormsg");
                            offerScoreListener.talrozoErrorListener(errormsg);
                        }
                    } catch (Exception e) {
                        offerScoreListener.talrozoErrorListener(e.getMessage());
                    }
                }
            }).start();
        }
    }

    /**
     * 
     * @Description:释放资源
     * @return void
     */
    public void release() {
        // Clears only the static reference. The object and its handler stay usable by anyone still
        // holding them, and the next initTalrozo or getInstance builds a fresh instance.
        talrozo = null;
    }

    /**
     * 
     * @Description:等待初始化完成，必要时重新联网
     * @param context
     * @return boolean
     */
    private static boolean verifyInit(Context context) {
        // Polls once a second while the uid from TalrozoUtil is empty, for at most 15 rounds. For
        // example, if the uid is still empty after the ninth one-second sleep (i == 8),
        // registration is sent once more. A uid that appears in any round stops the loop at the
        // next check, and the final test returns true. Fifteen empty rounds return false after
        // about 15 seconds. A uid that is already present skips the loop entirely.
        boolean init = false;
        // 轮询
        for (int i = 0; "".equals(TalrozoUtil.getUid(context)) && i < 15; i++) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // An interrupt only cuts the current wait short; the loop carries on with its
                // remaining rounds.
                e.printStackTrace();
            }
            if (i == 8) {
                // 再次联网
                if (!"".equals(TalrozoUtil.getUid(context))) {
                    // Skips the second registration if the uid arrived during the last sleep.
                    return true;
                }
                // Re-sends the same registration the constructor makes, with the stored
                // client_uid.
                TalrozoHttpRequest.initApp(context, channelID,
                        TalrozoSharedPreferenceUtil.getInstance(context)
                                .getString("client_uid"));
            }
        }
        if (!"".equals(TalrozoUtil.getUid(context))) {
            init = true;
        }
        return init;

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that builds this instance.
     * initTalrozo and getInstance must therefore run on a thread that has one, such as the main
     * thread, or construction throws.
     */
    @SuppressLint("HandlerLeak")
    private Handler offerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_ERROR:
                // Other message codes are ignored.
                TalrozoOffersActivity.addShowTips(String.valueOf(msg.obj));
                break;
            default:
                break;
            }
        }
    };
}
