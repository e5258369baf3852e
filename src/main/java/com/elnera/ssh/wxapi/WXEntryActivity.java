/*
 * Receives WeChat SDK callbacks through handleIntent and turns each response into an action picked
 * by the application's shareMode: a "com.fingermobi.ifalemesdk" broadcast with a status, a server
 * report of the share, or a toast. The activity finishes after every response and resets shareMode
 * to 0 and extraTag to empty, so a mode set before sharing applies to one response only.
 */
package com.elnera.ssh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.g.h;
import com.elnera.app.MyApplication;
import com.elnera.util.ApiClient;

import org.xutils.common.Callback;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // handleIntent passes the launching intent's request or response to onReq or onResp on
        // this activity.
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Only the OK, auth-denied and user-cancel codes set anything; any other code leaves this
        // intent without a "status" extra.
        Intent intent = new Intent();
        intent.setAction("com.fingermobi.ifalemesdk");
        switch (resp.errCode) {
        // 用户拒绝授权
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            // shareMode selects what a response means. 0 sends the result as a broadcast, 1 reports
            // extraTag, 2 reports the app share, and any other value only shows a toast.
            switch (MyApplication.getInstance().shareMode) {
            case 0:
                intent.putExtra("status", "err_auth_denied");
                break;
            }
            break;
        // 用户取消
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            switch (MyApplication.getInstance().shareMode) {
            case 0:
                intent.putExtra("status", "err_user_cancel");
                break;
            }
            break;
        // 返回成功
        case BaseResp.ErrCode.ERR_OK:
            switch (MyApplication.getInstance().shareMode) {
            case 0:
                intent.putExtra("status", "err_ok");
                break;
            case 1: {
                shareWithCallback(MyApplication.getInstance().extraTag);
                break;
            }
            case 2: {
                shareApp();
                break;
            }
            default:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            }
            break;
        }

        // 登录模式下广播结果
        switch (MyApplication.getInstance().shareMode) {
        case 0:
            sendBroadcast(intent);
            break;
        }
        WXEntryActivity.this.finish();
        // The reset means the next response falls back to mode 0 and an empty extraTag unless a
        // caller sets them again.
        MyApplication.getInstance().shareMode = 0;
        MyApplication.getInstance().extraTag = "";

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 分享后上报结果
     * 
     * @param result
     */
    private void shareWithCallback(String result) {
        // Reports the share with extraTag as the result string; only success or error decides the
        // toast, the reply body is not read, and a cancel shows nothing.
        ApiClient.submitShare(WXEntryActivity.this, result, new Callback.CommonCallback() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                h.b("wq", "onCancelled");

            }

            public void onResult(String result) {
                h.b("wq", "onSuccess");
                Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                h.b("wq", "onError");
                Toast.makeText(WXEntryActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
                h.b("wq", "onFinished");
            }

            @Override
            public void onSuccess(Object result) {
                onResult((String) result);

            }
        });
    }

    /**
     * 分享应用后上报
     */
    private void shareApp() {
        // Reports an app share with no extra data; as above, only success or error decides the
        // toast and a cancel shows nothing.
        ApiClient.reportAppShare(WXEntryActivity.this, new Callback.CommonCallback() {

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            public void onResult(String result) {
                Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Toast.makeText(WXEntryActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinished() {
            }

            @Override
            public void onSuccess(Object result) {
                onResult((String) result);
            }
        });
    }

}
