/*
 * Holds one new-user task as title, content and state, set once in the constructor; there are no
 * setters, so a changed state needs a new object.
 */
package com.elnera.model;

import java.io.Serializable;

/**
 * 新手任务 (ApiClient.getTaskList), shown by PackageActivity. state "1" means done.
 */
public class PackageTask implements Serializable {

	private int id;
	private String title;
	private String content;
	private String state;

	public PackageTask(int id, String title, String content, String state) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.state = state;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getState() {
		return state;
	}

}
