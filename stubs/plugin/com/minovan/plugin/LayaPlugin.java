// Stand-in for the Laya engine plugin (not the real engine): kept out of the build's class path, the server
// stand-in compiles it into laya.jar inside the plugin zip; its view lists the options and lifecycle calls it got.
package com.minovan.plugin;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.minovan.manager.PluginProxy;

public class LayaPlugin implements Plugin, View.OnClickListener {
	private Context context;
	private PluginCallback callback;
	private LinearLayout view;
	private TextView text;

	public LayaPlugin(Context context) {
		this.context = context;
	}

	private void log(String s) {
		text.append(s + "；");
	}

	public View getView() {
		return view;
	}

	public void start(PluginCallback callback) {
		this.callback = callback;
		view = new LinearLayout(context);
		view.setOrientation(LinearLayout.VERTICAL);
		text = new TextView(context);
		Button exit = new Button(context);
		exit.setText("退出游戏");
		exit.setOnClickListener(this);
		view.addView(text);
		view.addView(exit);
		log("Laya引擎已启动");
	}

	public void release() {
		log("已释放");
	}

	public void pause() {
		log("暂停");
	}

	public void resume() {
		log("运行");
	}

	public void destroy() {
		log("销毁");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		log(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? "竖屏" : "横屏");
	}

	public void setOption(String key, String value) {
		log(key + "=" + value);
	}

	public void onClick(View v) {
		((PluginProxy) callback).exit();
	}
}
