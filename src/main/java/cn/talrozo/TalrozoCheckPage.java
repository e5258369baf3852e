/*
 * Watches the foreground activity after start(page). A delayed message reads the class name of the
 * top task's activity, and the handler compares it with page, checking again every three seconds
 * until they match. On a match it shows a toast, appends page to the exp_page preference and
 * stops; calling stop also ends the polling early.
 */
package cn.talrozo;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.List;

public class TalrozoCheckPage {

    private Activity activity;
    private ActivityManager activityManager = null;
    private List<ActivityManager.RunningTaskInfo> allTaskInfo;
    private String page;

    public TalrozoCheckPage(Activity activity, ActivityManager activityManager) {
        super();
        this.activity = activity;
        this.activityManager = activityManager;
    }

    // 获取当前运行的Activity的信息，以此来判断该Activity是否为当前Activity
    private void listActivity() {
        // Asks for one task only, the one in front, and reads its top activity.
        allTaskInfo = activityManager.getRunningTasks(1);
        String activityName = allTaskInfo.get(0).topActivity.getClassName();

        if (null != activityName) {
            Message m = new Message();
            m.what = 2;
            m.obj = activityName;
            mHandler.sendMessage(m);
        }
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                listActivity();
                break;
            case 2:
                TalrozoLog.v("talrozo", page + "##############start check###########"
                        + msg.obj);
                // Compares the full class name, ignoring case.
                if (String.valueOf(msg.obj).equalsIgnoreCase(page)) {
                    Toast.makeText(activity, "再体验2分钟，即可获得奖励", Toast.LENGTH_LONG).show();
                    String expPages = TalrozoSharedPreferenceUtil.getInstance(
                            activity).getString("exp_page");
                    // Once the stored list passes 1024 characters it is reset, so the new value
                    // holds only this page.
                    if (expPages != null && expPages.length() > 1024) {
                        expPages = "";
                    }
                    TalrozoSharedPreferenceUtil.getInstance(activity).putString(
                            "exp_page", expPages + page);
                    stop();
                    return;
                } else {
                    mHandler.sendEmptyMessageDelayed(1, 3 * 1000);
                }
                break;

            default:
                break;
            }
            super.handleMessage(msg);
        }

    };

    public void stop() {
        mHandler.removeMessages(1);
        mHandler.removeMessages(2);
    }

    public void start(String page) {
        this.page = page;
        // The first check runs 1.5 seconds after start.
        mHandler.sendEmptyMessageDelayed(1, 1500);
    };

}
