/*
 * Holds one daily points task: its reward per completion, its daily limit and how many times it
 * has been done, all fixed at construction. Its natural order is ascending state, then ascending
 * id. Sorting a list of these therefore puts 去完成 (0) first and 已完成 (2) last.
 */
package com.elnera.model;

/**
 * 积分活动的任务 (TodayTaskActivity). state: 0 去完成, 1 可领取, 2 已完成.
 */
public class TodayTask implements Comparable<TodayTask> {

	private int id;
	private int state;
	private int type;
	private String title;
	private int diamond; // 每次的奖励
	private int times; // 每日次数
	private int finish; // 已经完成的次数

	public TodayTask(int id, int state, int type, String title, int diamond, int times, int finish) {
		this.id = id;
		this.state = state;
		this.type = type;
		this.title = title;
		this.diamond = diamond;
		this.times = times;
		this.finish = finish;
	}

	public int getId() {
		return id;
	}

	public int getState() {
		return state;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public int getDiamond() {
		return diamond;
	}

	public int getTimes() {
		return times;
	}

	public int getFinish() {
		return finish;
	}

	/**
	 * 按状态排序，已完成的排在最后；状态相同按id
	 */
	@Override
	public int compareTo(TodayTask another) {
		// Example: a task with state 2 and id 1 sorts after a task with state 0 and id 9, because
		// state is compared first. Ids are compared only when the states are equal.
		// Integer.compare is used instead of subtraction, so extreme values cannot overflow.
		if (state != another.state) {
			return Integer.compare(state, another.state);
		}
		return Integer.compare(id, another.id);
	}

}
