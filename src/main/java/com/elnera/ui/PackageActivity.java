/*
 * Shows the newcomer tasks that the caller passes in as a serialized ArrayList under extra
 * "object". The list is read once in onCreate. The inner adapter reads the outer tasks field
 * directly and shows each task's title, content and a done or undone label colored by state.
 */
package com.elnera.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.model.PackageTask;
import com.elnera.ttdr.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 新手任务列表，任务由MainActivity放在extra "object"中
 */
@ContentView(R.layout.activity_package)
public class PackageActivity extends BaseActivity {

	@ViewInject(R.id.listview)
	private ListView listView;

	private ArrayList<PackageTask> tasks;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.package_title);
		// The extra is required, and the cast is unchecked. It must hold an ArrayList of
		// PackageTask. If it is missing, tasks stays null and getCount throws a
		// NullPointerException once the list lays out.
		tasks = (ArrayList<PackageTask>) getIntent().getSerializableExtra("object");
		listView.setAdapter(new PackageAdapter());
	}

	class PackageAdapter extends BaseAdapter {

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// The outer activity's context is used to build the inflater.
				convertView = LayoutInflater.from(PackageActivity.this).inflate(
						R.layout.item_package, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.content = (TextView) convertView.findViewById(R.id.content);
				holder.state = (TextView) convertView.findViewById(R.id.state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			PackageTask task = tasks.get(position);
			holder.title.setText(task.getTitle());
			holder.content.setText(task.getContent());
			// 状态为"1"表示已完成
			if ("1".equals(task.getState())) {
				holder.state.setText(R.string.package_done);
				holder.state.setTextColor(Color.parseColor("#4db42c"));
			} else {
				holder.state.setText(R.string.package_undone);
				holder.state.setTextColor(Color.parseColor("#ff4d49"));
			}
			return convertView;
		}

		class ViewHolder {
			TextView title, content, state;
		}
	}

}
