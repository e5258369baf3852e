/*
 * A value object for one cached task. Every field is set once by the fifteen-argument constructor
 * and only read afterwards, because the class has no setters. Several getters return the same
 * field under different names, so changing a field changes every alias noted beside it. Because
 * the class is Serializable, an instance can be put into a Bundle or Intent extra as a whole.
 */
package com.elnera.model;

import java.io.Serializable;

/**
 * One task of the task list (server list, cached in the tasklist table). Callers read some fields
 * under more than one name; each such getter is noted at its field.
 */
public class TaskItem implements Serializable {

	private int id; // getTaskId, getTid, getSourceId (offer-wall id)
	private String title; // getName, getShareTitle
	private String summary; // getDetail, getShareContent
	private String packageName;
	private String detailsUrl; // getShareUrl
	private String icoImg; // getIconUrl, getImageUrl
	private int taskType; // getTaskWork: 1 试玩, 3 广告, 4 积分墙, 8 高价任务, 12 激活, 13 分享
	private String dlurl; // getDownloadUrl
	private long addTime; // 需要使用应用的秒数 (AppTask totalSec)
	private int score;
	private int state; // getStatus: 0 不显示, 1 可试玩, 2 可签到, 3 已签到, 4 已完成
	private int stepType; // getAllowBackground: 1 后台运行也计时; AppTask taskStep
	private int sort; // getWorkType: 任务页分类 1, 2/3, 4
	private String firstTip; // getHint, getUploadInfo
	private int appByte; // getSize (MB)

	/**
	 * The arguments are stored as given, with no checks, and are in the same order as the field
	 * declarations. A null string stays null, and every alias getter returns that null unchanged.
	 */
	public TaskItem(int id, String title, String summary, String packageName,
			String detailsUrl, String icoImg, int taskType, String dlurl,
			long addTime, int score, int state, int stepType, int sort,
			String firstTip, int appByte) {
		this.id = id;
		this.title = title;
		this.summary = summary;
		this.packageName = packageName;
		this.detailsUrl = detailsUrl;
		this.icoImg = icoImg;
		this.taskType = taskType;
		this.dlurl = dlurl;
		this.addTime = addTime;
		this.score = score;
		this.state = state;
		this.stepType = stepType;
		this.sort = sort;
		this.firstTip = firstTip;
		this.appByte = appByte;
	}

	public int getId() {
		return id;
	}

	/**
	 * This is one of four getters for id. getId, getTaskId, getTid and getSourceId always return
	 * the same value.
	 */
	public int getTaskId() {
		return id;
	}

	public int getTid() {
		return id;
	}

	public int getSourceId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return title;
	}

	public String getShareTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getDetail() {
		return summary;
	}

	public String getShareContent() {
		return summary;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getDetailsUrl() {
		return detailsUrl;
	}

	public String getShareUrl() {
		return detailsUrl;
	}

	public String getIcoImg() {
		return icoImg;
	}

	public String getIconUrl() {
		return icoImg;
	}

	public String getImageUrl() {
		return icoImg;
	}

	public int getTaskType() {
		return taskType;
	}

	public int getTaskWork() {
		return taskType;
	}

	public String getDlUrl() {
		return dlurl;
	}

	public String getDownloadUrl() {
		return dlurl;
	}

	public long getAddTime() {
		return addTime;
	}

	public int getScore() {
		return score;
	}

	public int getState() {
		return state;
	}

	public int getStatus() {
		return state;
	}

	public int getStepType() {
		return stepType;
	}

	/**
	 * This returns the raw stepType int, not a boolean. Going by the field note, 1 means timing
	 * continues while the app runs in the background.
	 */
	public int getAllowBackground() {
		return stepType;
	}

	public int getSort() {
		return sort;
	}

	public int getWorkType() {
		return sort;
	}

	public String getFirstTip() {
		return firstTip;
	}

	public String getHint() {
		return firstTip;
	}

	public String getUploadInfo() {
		return firstTip;
	}

	public int getAppByte() {
		return appByte;
	}

	/**
	 * This returns appByte unchanged, which the field note gives in MB. As an int it holds only
	 * whole megabytes.
	 */
	public int getSize() {
		return appByte;
	}

}
