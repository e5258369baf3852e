/*
 * Shows a fixed two-row list built from the first two TaskItems. Each row's title and star text
 * are cut from the item's name and detail. A description string from wall_details and an icon are
 * then chosen by the item's source id. Rows are recycled through a holder kept in the view tag.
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

import java.util.ArrayList;

public class HomeWallAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	ArrayList<TaskItem> items = new ArrayList<TaskItem>();
	private String[] details;

	public HomeWallAdapter(Context context, ArrayList<TaskItem> items) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		details = context.getResources().getStringArray(R.array.wall_details);
		this.items = items;
	}

	@Override
	public int getCount() {
		// The count is always two whatever the list holds, so items must contain at least two
		// entries or getItem and getView throw.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WallViewHolder holder;
		TaskItem item = items.get(position);
		if (convertView == null) {
			holder = new WallViewHolder();
			convertView = inflater.inflate(R.layout.item_homewall, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.star = (TextView) convertView.findViewById(R.id.star);
			holder.detail = (TextView) convertView.findViewById(R.id.detail);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			convertView.setTag(holder);
		} else {

			holder = (WallViewHolder) convertView.getTag();
		}
		// The title is the characters at indices 5 and 6 of the name, and the star text is the
		// detail from index 4 onward; for example, a detail of "abcdefg" shows "efg". A name
		// shorter than 7 characters or a detail shorter than 4 makes these calls throw.
		holder.title.setText(item.getName().subSequence(5, 7));
		holder.star.setText(item.getDetail().substring(4));
		// Source id 33 shows details[0] with its icon, and source id 23 shows details[1] with its
		// icon, so wall_details needs at least two entries. Any other id keeps the detail's space
		// but hides it and clears the icon, so a reused row shows neither.
		switch (item.getSourceId()) {
		case 33:
			holder.detail.setVisibility(View.VISIBLE);
			holder.detail.setText(details[0]);
			holder.icon.setImageResource(R.drawable.icon_dianle);
			break;
		case 23:
			holder.detail.setVisibility(View.VISIBLE);
			holder.detail.setText(details[1]);
			holder.icon.setImageResource(R.drawable.icon_youmi);
			break;
		default:
			holder.detail.setVisibility(View.INVISIBLE);
			holder.icon.setImageDrawable(null);
			break;
		}
		return convertView;
	}

	class WallViewHolder {
		public TextView title;
		public TextView star;
		public TextView detail;
		public ImageView icon;
	}
}
