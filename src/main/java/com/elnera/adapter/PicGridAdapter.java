/*
 * Backs a picture grid with one cell per file path plus a final add-picture cell. Path cells load
 * their image through a shared ImageLoadExecutor, and the add cell shows a fixed drawable.
 */
package com.elnera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elnera.ttdr.R;
import com.elnera.util.ImageLoadExecutor;

import java.util.ArrayList;

public class PicGridAdapter extends BaseAdapter {
	private ArrayList<String> paths = new ArrayList<String>();
	private Context context;

	public PicGridAdapter(Context context, ArrayList<String> paths) {
		this.context = context;
		this.paths = paths;
	}

	@Override
	public int getCount() {
		// The extra cell at index paths.size() is the add button, which is why getItem returns
		// null for that position.
		return paths.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return position < paths.size() ? paths.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Every call inflates a fresh view and ignores convertView, so an image view never still
		// shows a previous cell's picture while its new image loads.
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.item_addpic, null);
		ImageView img = (ImageView) v.findViewById(R.id.img);

		if (position == paths.size()) {
			img.setImageResource(R.drawable.gridview_addpic);
		} else {
			ImageLoadExecutor.getInstance(3, ImageLoadExecutor.QueueOrder.LIFO).loadImage(
					paths.get(position), img);
		}

		return v;
	}

}
