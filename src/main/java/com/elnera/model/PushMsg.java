/*
 * Serializable push message whose fields are all strings: id, title, content, url, type and the
 * ispush flag. Every field is fixed at construction except ispush, which setIspush can change
 * later. Being Serializable, it can be passed in an Intent extra or written to a stream.
 */
package com.elnera.model;

import java.io.Serializable;

public class PushMsg implements Serializable {
	private String id;
	private String title;
	private String content;
	private String url;
	private String type; // 消息类型
	private String ispush; // 是否弹出消息

	public PushMsg(String id, String title, String content, String url,
			String type, String ispush) {
		super();
		this.id = id;
		this.title = title;
		this.content = content;
		this.url = url;
		this.type = type;
		this.ispush = ispush;
	}

	public String getContent() {
		return content;
	}

	public String getId() {
		return id;
	}

	public String getIspush() {
		return ispush;
	}

	public String getTitle() {
		return title;
	}

	public String getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public void setIspush(String ispush) {
		this.ispush = ispush;
	}

	@Override
	public String toString() {
		return "PushMsg [id=" + id + ", title=" + title + ", content="
				+ content + ", url=" + url + ", type=" + type + ", ispush="
				+ ispush + "]";
	}
}
