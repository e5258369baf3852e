/*
 * Drives a stepwise feedback picker shown in an ExpandableListView. The first group picks a
 * problem category, an optional second group picks a task kind, and a third picks a task name of
 * that kind. Tapping a child stores its text and collapses the group; onChildSelected then decides
 * how many groups are visible, clears later choices and refreshes the list. A registered
 * FeedbackSelectionListener receives each new category index and the current combined selection,
 * where an empty string means the selection is not complete yet.
 */
package com.elnera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.TaskManager;

import java.util.ArrayList;

public class FeedbackExpandableAdapter extends BaseExpandableListAdapter {
	private String[][] options = new String[3][];// 选项
	private String[] groupTitles = new String[3];// 几个分类的标题
	private int groupCount = 1;// 此时展示的分类数量
	private LayoutInflater inflater;
	private Context context;
	private FeedbackSelectionListener listener = null;
	private String[] selectedValues = { "", "", "" };// 保存的是选择的结果（文字）
	/**
	 * Both name arrays are filled once in the constructor, from TaskManager task types 1 and 4.
	 * Group 2's options switch between these two arrays and are never reloaded afterwards.
	 */
	private String[] tryTaskNames = null;
	private String[] wallTaskNames = null;

	public FeedbackExpandableAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);

		// groupTitles needs an entry for every group that can be shown, up to three, because
		// getGroupView indexes it by group position.
		groupTitles = context.getResources().getStringArray(
				R.array.feedback_select_type);
		options[0] = context.getResources()
				.getStringArray(R.array.feedback_type);
		options[1] = context.getResources().getStringArray(
				R.array.feedback_tasktype);
		ArrayList<TaskItem> tryTasks = TaskManager.getInstance(context).getTasksByType(1);
		ArrayList<TaskItem> wallTasks = TaskManager.getInstance(context).getTasksByType(4);
		tryTaskNames = new String[tryTasks.size()];
		for (int i = 0; i < tryTasks.size(); i++) {
			tryTaskNames[i] = tryTasks.get(i).getName();
		}
		wallTaskNames = new String[wallTasks.size()];
		for (int i = 0; i < wallTasks.size(); i++) {
			wallTaskNames[i] = wallTasks.get(i).getName();
		}
		options[2] = tryTaskNames;
	}

	public String getChildText(int groupPosition, int childPosition) {
		return options[groupPosition][childPosition];
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildText(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return options[groupPosition].length;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, final ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so the tag and click
		// listener always belong to this group and child.
		View v = inflater.inflate(R.layout.item_feedbackchild, null);
		TextView name = (TextView) v.findViewById(R.id.name);
		name.setText(getChildText(groupPosition, childPosition));
		// The tag carries the group and child indices to the click handler, which applies the
		// choice and then collapses that group. Because parent is cast to ExpandableListView, the
		// adapter only works inside one.
		v.setTag(new int[] { groupPosition, childPosition });
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int[] tag = (int[]) v.getTag();
				onChildSelected(tag[0], tag[1]);
				((ExpandableListView) parent).collapseGroup(tag[0]);
			}
		});
		return v;
	}

	public String[] getChildOptions(int groupPosition) {
		return options[groupPosition];
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getChildOptions(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupCount;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.item_feedbackgroup, null);
		ImageView indicator = (ImageView) v.findViewById(R.id.indicator);
		TextView title = (TextView) v.findViewById(R.id.group_title);
		TextView target = (TextView) v.findViewById(R.id.group_target);
		if (isExpanded) {
			indicator.setImageResource(R.drawable.arrow_up);
		} else {
			indicator.setImageResource(R.drawable.arrow_down);
		}
		title.setText(groupTitles[groupPosition]);
		// Shows the stored choice for this group, which stays empty until a child is picked and
		// becomes empty again whenever an earlier step resets it.
		target.setText(selectedValues[groupPosition]);
		return v;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void onChildSelected(int groupPosition, int childPosition) {
		selectedValues[groupPosition] = options[groupPosition][childPosition];
		if (groupPosition == 0) {
			// 选择了问题分类
			if (listener != null) {
				listener.onOptionIndexChanged(childPosition);
			}
			// Category index 0 opens the task-kind group and reports an empty selection. Any other
			// category hides groups 1 and 2 and reports the category text on its own as the
			// finished selection. Both paths clear the later choices so that stale text is not
			// shown again.
			if (childPosition == 0) {
				groupCount = 2;
				selectedValues[1] = "";
				selectedValues[2] = "";
				if (listener != null)
					listener.onSelectionChanged("");
			} else {
				groupCount = 1;
				selectedValues[1] = "";
				selectedValues[2] = "";
				if (listener != null)
					listener.onSelectionChanged(selectedValues[0]);
			}
		} else if (groupPosition == 1) {
			// 选择了任务类型
			if (childPosition == 0) {
				options[2] = tryTaskNames;
			} else {
				options[2] = wallTaskNames;
			}
			groupCount = 3;
			selectedValues[2] = "";
			if (listener != null)
				listener.onSelectionChanged("");
		} else {
			// 选择了任务
			if (listener != null)
				listener.onSelectionChanged(selectedValues[0] + "-"
						+ selectedValues[1] + "-" + selectedValues[2]);
		}
		// Rebuilds the headers and children so the view reflects the new groupCount, options and
		// selectedValues.
		notifyDataSetChanged();
	}

	public void setListener(FeedbackSelectionListener listener) {
		this.listener = listener;
	}

	public static interface FeedbackSelectionListener {
		public void onSelectionChanged(String selection);

		public void onOptionIndexChanged(int index);
	}

}
