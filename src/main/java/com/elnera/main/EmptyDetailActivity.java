/*
 * Shows a list for one category, chosen by the position extra. Its rows are read as string arrays
 * from the matching raw resource by TextResourceReader. Each row fills its title, price (rendered
 * as HTML), company, location, time and browse fields from fixed array indexes. Tapping a row
 * passes that row's array to EmptyTaskActivity, and the back view finishes the activity.
 */
package com.elnera.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.ttdr.R;

import java.util.ArrayList;

public class EmptyDetailActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private TextView titleView;

	private ListView listView;

	private int position = 0;

	private ArrayList<String[]> items = new ArrayList<String[]>();

	/**
	 * Indexed by the position extra, in the same order as EmptyMainActivity's menu, so position 0
	 * reads R.raw.survey. A position outside 0 to 6 throws ArrayIndexOutOfBoundsException.
	 */
	private int[] categoryIds = new int[] {
			R.raw.survey, R.raw.model, R.raw.shoppers, R.raw.leaflets, R.raw.housekeeping, R.raw.employees, R.raw.comprehensive
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emptydetail_base);

		titleView = (TextView) findViewById(R.id.title);
		findViewById(R.id.back).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.listview);

		// When the extra is absent, position defaults to 0, the first category.
		position = getIntent().getIntExtra("position", 0);
		String title = getIntent().getStringExtra("title");
		titleView.setText(title);

		items = TextResourceReader.readTextLines(this, categoryIds[position]);

		listView.setAdapter(new TaskAdapter(this));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, EmptyTaskActivity.class);
		// Passes the tapped row's whole string array as the array extra.
		intent.putExtra("array", items.get(position));
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	class TaskAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public TaskAdapter(Context context) {
			inflater = LayoutInflater.from(context);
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

		/**
		 * Reuses convertView and its ViewHolder so the findViewById lookups happen only once per
		 * row view. Every array needs at least 12 entries, since index 11 holds the company;
		 * indexes 1 to 5 hold title, time, location, price and browse text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			String[] array = items.get(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = inflater.inflate(R.layout.item_emptydetail_base,
						null);

				viewHolder.titleText = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.priceText = (TextView) convertView
						.findViewById(R.id.price);
				viewHolder.companyText = (TextView) convertView
						.findViewById(R.id.company);
				viewHolder.locationText = (TextView) convertView
						.findViewById(R.id.location);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.browseText = (TextView) convertView
						.findViewById(R.id.browse);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.titleText.setText(array[1]);
			// Price text may carry HTML markup, so it goes through Html.fromHtml.
			viewHolder.priceText.setText(Html.fromHtml(array[4]));
			viewHolder.companyText.setText(array[11]);
			viewHolder.locationText.setText(array[3]);
			viewHolder.timeText.setText(array[2]);
			viewHolder.browseText.setText(array[5]);

			return convertView;
		}

		class ViewHolder {

			public TextView titleText;
			public TextView priceText;
			public TextView companyText;
			public TextView locationText;
			public TextView timeText;
			public TextView browseText;

		}

	}
}
