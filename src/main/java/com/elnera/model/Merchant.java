/*
 * Merchant record with title, address, url and mobile, fixed at construction. toDisplayText joins
 * all four with newlines, and a null field appears as the text null; toString gives a labeled
 * form.
 */
package com.elnera.model;

public class Merchant {

	private String title;// 标题
	private String address;// 地址
	private String url;
	private String mobile;// 手机

	public Merchant(String title, String address, String url, String mobile) {
		super();
		this.title = title;
		this.address = address;
		this.url = url;
		this.mobile = mobile;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
	
	public String toDisplayText() {
		return title + "\n" + address + "\n" + url + "\n" + mobile;
	}

	@Override
	public String toString() {
		return "merchant [title=" + title + ", address=" + address + ", url="
				+ url + ", mobile=" + mobile + "]";
	}

}
