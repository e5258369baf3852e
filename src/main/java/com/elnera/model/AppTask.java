/*
 * Holds the seconds-of-use progress for one task app. Only curSec can change, through setRunCount,
 * and getStatus derives the progress state from the two counts. Alias getters return the same
 * fields under other names.
 */
package com.elnera.model;

/**
 * A downloaded task app whose use is being counted (apptask table). curSec counts the seconds the
 * app was seen in use, totalSec is the count the task asks for.
 */
public class AppTask {

	private int id; // getTid, getTaskId: the TaskItem id
	private String packageName; // getName
	private String taskStep; // getTaskParam; getTaskType as a number
	private int curSec; // getRunCount, getPlayTime
	private int totalSec; // getRequiredCount

	public AppTask(int id, String packageName, String taskStep, int curSec, int totalSec) {
		this.id = id;
		this.packageName = packageName;
		this.taskStep = taskStep;
		this.curSec = curSec;
		this.totalSec = totalSec;
	}

	public int getId() {
		return id;
	}

	public int getTid() {
		return id;
	}

	public int getTaskId() {
		return id;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return packageName;
	}

	public String getTaskStep() {
		return taskStep;
	}

	public String getTaskParam() {
		return taskStep;
	}

	public int getTaskType() {
		// Parses taskStep as a decimal int, so a non-numeric step throws NumberFormatException.
		return Integer.parseInt(taskStep);
	}

	public int getCurSec() {
		return curSec;
	}

	public int getRunCount() {
		return curSec;
	}

	public void setRunCount(int runCount) {
		// The only setter; getCurSec, getRunCount, getPlayTime and getStatus all read the value it
		// writes.
		this.curSec = runCount;
	}

	public int getPlayTime() {
		return curSec;
	}

	public int getTotalSec() {
		return totalSec;
	}

	public int getRequiredCount() {
		return totalSec;
	}

	/**
	 * 0 未开始, 1 计时中, 2 已满足时长
	 */
	public int getStatus() {
		// Zero is checked first, so curSec 0 reports 0 even when totalSec is 0; with totalSec 60,
		// curSec 30 gives 1, and 60 or 75 gives 2.
		if (curSec == 0) {
			return 0;
		}
		return curSec < totalSec ? 1 : 2;
	}

	@Override
	public String toString() {
		return "AppTask [id=" + id + ", packageName=" + packageName + ", taskStep=" + taskStep
				+ ", curSec=" + curSec + ", totalSec=" + totalSec + "]";
	}

}
