// Stand-in for the fingermobi VJ SDK's QdiActivity (not the real SDK): a plain screen naming the user the task page was opened for.
package com.fingermobi.vj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.fingermobi.vj.listener.IVJAPI;

public class QdiActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setPadding(30, 30, 30, 30);
		text.setText("微信任务页面（替身，无真实任务）\n用户：" + IVJAPI.userId);
		setContentView(text);
	}
}
