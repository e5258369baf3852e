/*
 * Starts the plugin system from an Activity. onCreate reads screen settings, options and a plugin
 * name from the launching Intent. It hands them to the PluginFacade singleton and asks it to start
 * that plugin. The lifecycle callbacks then forward pause, resume, destroy and configuration
 * changes to the same facade.
 */
package com.minovan;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.StrictMode;

import com.minovan.manager.PluginFacade;

import java.util.HashMap;

public class LayaActivity extends Activity{
	public static LayaActivity instance;
	ActivityPluginHost pluginHost = new ActivityPluginHost(this);
	private String orientation = "landscape";
	/* 是否全屏*/
	private boolean fullScreen = true;
	private String startPlugin = "";
	private HashMap<String,String> options = new HashMap<String,String>();
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
	  super.onCreate(savedInstanceState);
	  // Disk and network access on the main thread is only logged, never made to fail.
	  StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder() 
			    .detectDiskReads() 
			    .detectDiskWrites() 
			    .detectNetwork() 
			    .penaltyLog() 
			    .build()); 
	  Intent intent = getIntent();
	  
      // This must come before the setters below, because every facade call does nothing until init
      // has created its loader.
      PluginFacade.getInstance().init(this, new LoadingView(this), pluginHost);
	  
      fullScreen =  intent.getBooleanExtra("IsFullScreen", true);
	  orientation = intent.getStringExtra("Orientation");
	  startPlugin = intent.getStringExtra("StartPlugin");
	  String optionstring = intent.getStringExtra("Option");	  
	  // Options arrive as "key,value" pairs joined by semicolons. For "a,1;b;c,2,3" the calls are
	  // setOption(a,1) and setOption(c,2), and b is skipped for lacking a comma.
	  String[] options = optionstring.split(";");
	  for(String option : options)
	  {
		  String[] kv = option.split(",");
		  if(kv.length > 1)
			  PluginFacade.getInstance().setOption(kv[0], kv[1]);
	  }
	  PluginFacade.getInstance().setOrientation(orientation);
	  PluginFacade.getInstance().setFullScreen(fullScreen);
	  PluginFacade.getInstance().startPlugin(startPlugin);
	  instance = this;
	 }
	 
	@Override
    protected void onPause() {
        super.onPause();

        PluginFacade.getInstance().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        PluginFacade.getInstance().resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PluginFacade.getInstance().destroy();
    }

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);

	    PluginFacade.getInstance().onConfigurationChanged(newConfig);
	}
}
