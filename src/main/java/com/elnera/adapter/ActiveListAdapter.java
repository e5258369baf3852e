/*
 * Binds a list of ActiveInfo records to rows of the item_activelist layout, showing each record's
 * content, time and an optional sign label. Each row's looked-up text views are cached in a holder
 * kept in the row's tag and reused when the list recycles that row.
 */
package com.elnera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elnera.model.ActiveInfo;
import com.elnera.ttdr.R;

import java.util.ArrayList;
import java.util.List;

public class ActiveListAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Holds the caller's list itself rather than a copy, so getCount and getView read whatever the
	 * list holds when they run, and changes show after notifyDataSetChanged.
	 */
	private List<ActiveInfo> items;

	public ActiveListAdapter(ArrayList<ActiveInfo> items, Context context) {
		this.items = items;
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ActiveViewHolder holder;
		// A null convertView means there is no recycled row, so a row is inflated and its views
		// are cached in a new holder. Otherwise the holder stored by an earlier call is taken back
		// from the tag.
		if (convertView == null) {
			holder = new ActiveViewHolder();
			convertView = inflater.inflate(R.layout.item_activelist, null);
			holder.type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.content = (TextView) convertView
					.findViewById(R.id.tv_content);
			holder.sign = (TextView) convertView.findViewById(R.id.tv_sign);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ActiveViewHolder) convertView.getTag();
		}
		holder.content.setText(items.get(position).getContent());
		holder.time.setText(items.get(position).getTime());
		String sign = items.get(position).getSign();
		// The sign is hidden when it is null, empty or exactly "[]". Otherwise every bracket is
		// stripped, so "[a, b]" shows as "a, b". Both branches set visibility so that a recycled
		// row never keeps the previous row's label.
		if (sign == null || sign.equals("") || sign.equals("[]")) {
			holder.sign.setVisibility(View.GONE);
		} else {
			sign = sign.replace("[", "").replace("]", "");
			holder.sign.setText(sign);
			holder.sign.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class ActiveViewHolder {
		TextView type, content, sign, time;
	}
}
