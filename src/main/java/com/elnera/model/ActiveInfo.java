/*
 * Holds one activity banner entry that HomeFragment parses from the server reply and stores
 * through AdListDao. Fields are set once in the constructor and never change. Several getters are
 * alias names for the same field, so code using either name sees the same value.
 */
package com.elnera.model;

import java.io.Serializable;

/**
 * 活动 (adlist table, ApiClient.getActivities).
 */
public class ActiveInfo implements Serializable {

	private int id;
	private String title; // getContent
	private String time; // getStartTime
	private String imgUrl; // getImg, getImageUrl
	private String pageLink;
	private String url;
	private String status; // "0" 进行中
	private String adTab; // getSign

	/**
	 * Argument order follows the reply keys id, title, startTime, img, pageLink, url, status and
	 * adTab, in the order HomeFragment reads them.
	 */
	public ActiveInfo(int id, String title, String time, String imgUrl, String pageLink,
			String url, String status, String adTab) {
		this.id = id;
		this.title = title;
		this.time = time;
		this.imgUrl = imgUrl;
		this.pageLink = pageLink;
		this.url = url;
		this.status = status;
		this.adTab = adTab;
	}

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return title;
	}

	public String getTime() {
		return time;
	}

	public String getStartTime() {
		return time;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public String getImg() {
		return imgUrl;
	}

	public String getImageUrl() {
		return imgUrl;
	}

	public String getPageLink() {
		return pageLink;
	}

	public String getUrl() {
		return url;
	}

	public String getStatus() {
		return status;
	}

	public String getAdTab() {
		return adTab;
	}

	public String getSign() {
		return adTab;
	}

}
