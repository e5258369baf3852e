/*
 * Reads the game and channel code from the launch Intent into public static fields, builds a
 * UserInfo from AppPrefs and starts the game through EgretSDKManager.launch. The statics are set
 * in onCreate, so code that reads them only sees values once this activity has been created.
 */
package com.izmza.gamerun;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.elnera.util.AppPrefs;

import java.io.Serializable;

import org.egret.egretruntimelauncher.nest.manager.EgretSDKManager;

/**
 * 运行游戏: extra "game" (GameRunActivity.Game)，"channelCode" (String)。
 * 静态字段供 NestLoginImpl / NestPayImpl 读取。
 */
public class GameRunActivity extends Activity {

	public static UserInfo userInfo;
	public static Game game;
	public static String channelCode;
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		game = (Game) getIntent().getSerializableExtra("game");
		channelCode = getIntent().getStringExtra("channelCode");
		AppPrefs prefs = AppPrefs.getInstance(this);
		// The stored uid is passed as both uid and token.
		userInfo = new UserInfo(prefs.getUid(), prefs.getUsername(), prefs.getUid());
		// A missing "game" extra leaves game null, and this call throws NullPointerException.
		EgretSDKManager.launch(this, game.getApp_id(), channelCode);
	}

	/**
	 * Serializable so that it can travel as the "game" Intent extra.
	 */
	public static class Game implements Serializable {
		private static final long serialVersionUID = 1L;

		private String app_id;

		public Game(String app_id) {
			this.app_id = app_id;
		}

		public String getApp_id() {
			return app_id;
		}
	}

	public static class UserInfo {
		private String uid;
		private String nickName;
		private String token;

		public UserInfo(String uid, String nickName, String token) {
			this.uid = uid;
			this.nickName = nickName;
			this.token = token;
		}

		public String getUid() {
			return uid;
		}

		public String getNickName() {
			return nickName;
		}

		public String getToken() {
			return token;
		}
	}
}
