/*
 * Fills item_hometask rows from a list of TaskItems, showing an icon, the name and a formatted
 * score, plus size and detail when the constructor flags allow them. The flags are fixed for each
 * adapter, so one class serves lists that show or hide those two fields. Rows are recycled through
 * a holder kept in the view tag, and the task list is held by reference.
 */
package com.elnera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.AppUtils;
import com.elnera.util.ImageLoaderUtil;

import java.util.ArrayList;

public class HomeTaskAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
	/**
	 * Both flags are set once in the constructor and decide, for every row alike, whether the size
	 * and detail views are visible.
	 */
	private boolean showSize = false, showDetail = false;

	public HomeTaskAdapter(Context context, ArrayList<TaskItem> tasks,
			boolean showSize, boolean showDetail) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		this.tasks = tasks;
		this.showSize = showSize;
		this.showDetail = showDetail;
	}

	@Override
	public int getCount() {
		return tasks.size();
	}

	@Override
	public Object getItem(int position) {
		return tasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TaskViewHolder holder;
		TaskItem task = tasks.get(position);
		if (convertView == null) {
			holder = new TaskViewHolder();
			// The row is inflated with a null parent, so the layout root's own layout params are
			// not applied. The SuppressLint annotation only silences lint's warning about this.
			convertView = inflater.inflate(R.layout.item_hometask, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.size = (TextView) convertView.findViewById(R.id.size);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.score = (TextView) convertView.findViewById(R.id.score);
			convertView.setTag(holder);
		} else {
			holder = (TaskViewHolder) convertView.getTag();
		}
		// The icon URL must be non-null; an empty URL shows the default picture.
		if (!task.getIconUrl().equals("")) {
			ImageLoaderUtil.displayRoundedImage(task.getIconUrl(), holder.icon, context);
		} else {
			holder.icon.setImageResource(R.drawable.defaultpic);
		}
		holder.title.setText(task.getName());
		// Both branches set visibility, so a recycled row never carries over the previous row's
		// state. The size is shown as its raw value with "MB" appended; for example, a size of 12
		// becomes "12MB".
		if (showSize) {
			holder.size.setVisibility(View.VISIBLE);
			holder.size.setText(task.getSize() + "MB");
		} else {
			holder.size.setVisibility(View.GONE);
		}
		if(showDetail){
			holder.detail.setVisibility(View.VISIBLE);
			holder.detail.setText(task.getDetail());
		}else{
			holder.detail.setVisibility(View.GONE);
		}
		// The score is prefixed with a plus sign, after formatAmount.
		holder.score.setText("+"
				+ AppUtils.formatAmount(String.valueOf(task.getScore())));

		return convertView;
	}

	class TaskViewHolder {
		public TextView title;
		public TextView size;
		public TextView detail;
		public TextView score;
		public ImageView icon;
	}
}
