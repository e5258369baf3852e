/*
 * Task timing record with tid, out, step, title, day, hour, minute and state values, all fixed at
 * construction. Only day, hour, minute, out and step have getters, while toString lists every
 * field for logging.
 */
package com.elnera.model;

public class Period {
	private int tid;
	private int out;
	private int step;// 步数
	private String title;// 标题
	private int day;// 天
	private int hour;// 小时
	private int minute;// 分钟
	private int state;

	public Period(int tid, int out, int step, String title, int day, int hour,
			int minute, int state) {
		super();
		this.tid = tid;
		this.out = out;
		this.step = step;
		this.title = title;
		this.day = day;
		this.hour = hour;
		this.minute = minute;
		this.state = state;
	}

	public int getDay() {
		return day;
	}

	public int getHour() {
		return hour;
	}

	public int getOut() {
		return out;
	}

	public int getMinute() {
		return minute;
	}

	public int getStep() {
		return step;
	}

	@Override
	public String toString() {
		return "Period [tid=" + tid + ", out=" + out + ", step=" + step
				+ ", title=" + title + ", day=" + day + ", hour=" + hour + ", minute="
				+ minute + ", state=" + state + "]";
	}

}
