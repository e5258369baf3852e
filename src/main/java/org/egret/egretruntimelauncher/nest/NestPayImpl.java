/*
 * Carries out a purchase the game engine requests. pay stores the proxy in a static field, and
 * payStart builds a form from the goods fields in its parameters plus the channel, app id and
 * token from GameRunActivity, then posts it to the pay endpoint. The HTTP callback turns the
 * server reply into a result JSON sent back through the stored proxy, or opens a payment page when
 * the server asks for one.
 */
package org.egret.egretruntimelauncher.nest;

import android.content.Intent;

import com.izmza.gamerun.GameRunActivity;
import com.izmza.gamerun.PlayActivity;
import com.izmza.http.HTTPURLBase;
import com.izmza.http.HttpAnystatic;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretruntimelauncher.utils.EgretReflectUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NestPayImpl {

  /**
   * Static so the asynchronous callbacks can reach it. A second pay call before a reply arrives
   * replaces it, and the earlier response is then reported to the newer proxy.
   */
  public static Object proxy;

  public void pay(Object proxy) {
    NestPayImpl.proxy = proxy;
    payStart();
  }


  private void payStart() {

    final JSONObject param = EgretReflectUtils.getNestProxyParam(proxy);
    Map<String, String> map = new HashMap<>();
    // Keys are read in order and a missing one throws, so the post still goes out with only the
    // fields added before it.
    try {
      map.put("goodsid", param.getString("goodsid"));
      map.put("goodsname", param.getString("goodsname"));
      map.put("goodsprice", param.getString("goodsprice"));
      map.put("goodscount", param.getString("goodscount"));
      map.put("extra", param.getString("extra"));
      map.put("channel", GameRunActivity.channelCode);
      map.put("isEngine", "1");
      map.put("appid", GameRunActivity.game.getApp_id());
      map.put("token", GameRunActivity.userInfo.getToken());
    } catch (JSONException e) {
      e.printStackTrace();
    }
    HttpAnystatic.sendPost(HTTPURLBase.pay, map, new HttpAnystatic.Callback() {
      @Override
      public void onFailure(Exception e, String msg) {
        JSONObject jsonObject = new JSONObject();
        try {
          jsonObject.put("result", "-2");
          jsonObject.put("errorMessage", "支付失败");
        } catch (JSONException e1) {
          e1.printStackTrace();
        }
        EgretReflectUtils.invokeNestProxyCallback(NestPayImpl.proxy, jsonObject);
      }

      @Override
      public void onSuccess(String data) {
        JSONObject jsonObject = new JSONObject();
        try {
          JSONObject reply = new JSONObject(data);
          // optInt returns 0 when code is absent, so a reply without code is handled as success.
          if (reply.optInt("code") == 0) {
            JSONObject payment = reply.getJSONObject("data");
            // A status other than 1 or 2 leaves the reply empty, and the callback below still
            // sends {}.
            switch (payment.optInt("status")) {
              case 1:
                jsonObject.put("result", "0");
                jsonObject.put("errorMessage", "支付完成");
                break;
              case 2:
                // Payment continues in a web page; the callback is not sent here
                String url = payment.optString("url");
                openPayPage(url);
                return;
            }
          } else {
            jsonObject.put("result", "-2");
            jsonObject.put("errorMessage", "支付失败");
          }
        } catch (JSONException e) {
          // Unparseable data also ends here, and the proxy then receives whatever fields were set
          // before the exception.
          e.printStackTrace();
        }
        EgretReflectUtils.invokeNestProxyCallback(NestPayImpl.proxy, jsonObject);
      }
    });
  }

  /**
   * Starts PlayActivity from the static GameRunActivity.context with type 1 and the server's URL.
   * Nothing is reported to the proxy from here.
   */
  private void openPayPage(String url) {
    Intent intent = new Intent(GameRunActivity.context, PlayActivity.class);
    intent.putExtra("type", 1);
    intent.putExtra("url", url);
    GameRunActivity.context.startActivity(intent);
  }
}
