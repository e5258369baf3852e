/*
 * Renders TaskItem rows into the appitemview layout, showing an icon, the name, the detail, a
 * formatted score and an optional status label. Rows are recycled through a holder kept in each
 * view's tag. Because of that, every varying field is set on each call, including explicit hiding,
 * so a reused row does not keep what it showed before. The task list is the caller's own list,
 * held by reference.
 */
package com.elnera.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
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

public class AppListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	ArrayList<TaskItem> apps = new ArrayList<TaskItem>();;

	public AppListAdapter(Context context, ArrayList<TaskItem> tasks) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		apps = tasks;
	}

	@Override
	public int getCount() {
		return apps.size();
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppViewHolder holder;
		// The task is read before the recycling branch, so position must lie within apps or get
		// throws.
		TaskItem task = apps.get(position);
		if (convertView == null) {
			holder = new AppViewHolder();
			// The row is inflated with a null parent, so the layout root's own layout params are
			// not applied. The SuppressLint annotation only silences lint's warning about this.
			convertView = inflater.inflate(R.layout.appitemview, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.appicon);
			holder.name = (TextView) convertView.findViewById(R.id.appname);
			holder.score = (TextView) convertView.findViewById(R.id.appscore);
			holder.detail = (TextView) convertView.findViewById(R.id.appdetail);
			holder.status = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (AppViewHolder) convertView.getTag();
		}
		// The icon URL must be non-null; an empty URL shows the default picture.
		if (!task.getIconUrl().equals("")) {
			ImageLoaderUtil.displayRoundedImage(task.getIconUrl(), holder.icon, context);
		} else {
			holder.icon.setImageResource(R.drawable.defaultpic);
		}
		holder.name.setText(task.getName());

		// For task type 4, the characters at indices 4 to 8 of the detail (end index 9 exclusive)
		// are coloured with R.color.yellow. Such a detail must be at least 9 characters long or
		// setSpan throws; for example, a 12-character detail has its 5th through 9th characters
		// coloured. Every other type shows the detail as plain text, which also replaces any span
		// a recycled row carried.
		if (task.getTaskType() == 4) {
			SpannableStringBuilder style = new SpannableStringBuilder(
					task.getDetail());
			style.setSpan(
					new ForegroundColorSpan(context.getResources().getColor(
							R.color.yellow)), 4, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.detail.setText(style);
		} else {
			holder.detail.setText(task.getDetail());
		}
		// The score is shown with a leading plus sign, after formatAmount.
		holder.score.setText("+"
				+ AppUtils.formatAmount(String.valueOf(task.getScore())));

		// Only task types below 3 show the status label: status 1 to 4 each show a fixed text and
		// colour, and any other status or type hides it, so a recycled row keeps no old status.
		if (task.getTaskType() < 3) {
			// Case 0 and the default both hide the label. Each visible case sets text and colour
			// together, so a reused row never pairs one status's text with another status's
			// colour.
			switch (task.getStatus()) {
			case 0:
				holder.status.setVisibility(View.GONE);
				break;
			case 1:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("\u53ef\u8bd5\u73a9");
				holder.status.setTextColor(Color.parseColor("#ff4d49"));
				break;
			case 2:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("\u53ef\u7b7e\u5230");
				holder.status.setTextColor(Color.parseColor("#00c8e1"));
				break;
			case 3:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("\u5df2\u7b7e\u5230");
				holder.status.setTextColor(Color.parseColor("#4db42c"));
				break;
			case 4:
				holder.status.setVisibility(View.VISIBLE);
				holder.status.setText("\u5df2\u5b8c\u6210");
				holder.status.setTextColor(Color.parseColor("#f97805"));
				break;
			default:
				holder.status.setVisibility(View.GONE);
				break;
			}
		} else {
			holder.status.setVisibility(View.GONE);
		}

		return convertView;
	}

	class AppViewHolder {
		public TextView name;
		public TextView detail;
		public TextView score;
		public ImageView icon;
		public TextView status;
	}
}
