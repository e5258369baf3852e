/*
 * Lists promotional activities fetched from the server and opens an activity's page when an open
 * one is tapped. onCreate adds spacer views above and below the list, shows a loading indicator
 * and calls loadActivities. Its callback parses the JSON array into ActiveInfo objects in the
 * shared activities list, then sets a new ActiveListAdapter and the item click listener. The
 * adapter draws rows from that same list, and onItemClick indexes it directly, so list positions
 * and adapter positions must stay aligned.
 */
package com.elnera.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.model.ActiveInfo;
import com.elnera.ttdr.R;
import com.elnera.util.AppUtils;
import com.elnera.util.ApiClient;
import com.elnera.util.ImageLoaderUtil;
import com.elnera.util.JsonUtil;
import com.elnera.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_active)
public class ActiveActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	
	@ViewInject(R.id.active_list)
	private ListView listView;
	
	/**
	 * Shared by the activity and the adapter; loadActivities clears and refills this same object.
	 */
	private ArrayList<ActiveInfo> activities = new ArrayList<ActiveInfo>();
	
	private ActiveListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.active_title);
		// a spacer view as header and another as footer
		View head = new View(this);
		// Each spacer is 15 pixels tall and uses the list divider as its background, giving the
		// first and last rows the same gap as the others.
		head.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 15));
		head.setBackground(listView.getDivider());
		View foot = new View(this);
		foot.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 15));
		foot.setBackground(listView.getDivider());
		// Both spacers are added as non-selectable, so tapping them never reaches onItemClick, and
		// they are added before any adapter is set.
		listView.addHeaderView(head, null, false);
		listView.addFooterView(foot, null, false);
		
		showLoading();
		loadActivities();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// the header view takes position 0
		int pos = position - 1;
		// The header takes position 0, so tapping the first row gives position 1 and pos 0. Status
		// "0" means the activity is open; any other status shows the ended notice instead of the
		// page.
		if(activities.get(pos).getStatus().equals("0")) {
			AppUtils.openWebPage(this, getString(R.string.active_title), activities.get(pos).getPageLink());
		} else {
			showShortToast(getString(R.string.active_hasgone_notice));
		}
	}
	
	
	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ItemHolder {
		public TextView timeText;
		public TextView titleText;
		public ImageView imageView;
		public LinearLayout openLayout;
		public LinearLayout statusLayout;
		public ImageView goneIcon;
	}

	public class ActiveListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater inflater;
		/**
		 * Replaced by the constructor argument, which is the activity's own list object, so the
		 * adapter and onItemClick read the same data.
		 */
		private ArrayList<ActiveInfo> items = new ArrayList<ActiveInfo>();

		public ActiveListAdapter(Context context, ArrayList<ActiveInfo> items) {
			this.items = items;
			this.context = context;
			inflater = LayoutInflater.from(this.context);
		}

		@Override
		public int getCount() {
			return this.items.size();
		}

		@Override
		public Object getItem(int position) {
			return this.items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The item id is just the position.
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ActiveInfo active = this.items.get(position);
			ItemHolder holder = null;
			// A null convertView means a new row must be inflated. Otherwise the holder from its
			// tag is reused, and every field below is set again, including both visibilities, so a
			// recycled row never keeps the previous item's status.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(com.elnera.ttdr.R.layout.item_active, null);
				holder.titleText = (TextView) convertView.findViewById(R.id.title);
				holder.timeText = (TextView) convertView.findViewById(R.id.time);
				holder.imageView = (ImageView) convertView.findViewById(R.id.img);
				holder.openLayout = (LinearLayout) convertView.findViewById(R.id.open);
				holder.statusLayout = (LinearLayout) convertView.findViewById(R.id.status_open);
				holder.goneIcon = (ImageView) convertView.findViewById(R.id.active_gone);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.titleText.setText(active.getTitle());
			holder.timeText.setText(active.getStartTime());
			// The image is loaded with rounded corners into the row's ImageView.
			ImageLoaderUtil.displayRoundedImage(active.getImg(), holder.imageView, ActiveActivity.this);
			
			// Open activities show the open marker and hide the ended icon; any other status does
			// the reverse.
			if(active.getStatus().equals("0")) {
				holder.statusLayout.setVisibility(View.VISIBLE);
				holder.goneIcon.setVisibility(View.GONE);
			} else {
				holder.statusLayout.setVisibility(View.GONE);
				holder.goneIcon.setVisibility(View.VISIBLE);
			}
			// Stores the item position on the open button's tag.
			holder.openLayout.setTag(position);
			return convertView;
		}
	}
	
	/**
	 * Fetches the activity list. The caller shows the loading indicator, and both the success and
	 * the error path hide it, because onFinished does nothing.
	 */
	public void loadActivities() {
		ApiClient.getActivities(this, new Callback.CommonCallback() {
			
			@Override
			public void onSuccess(Object result) {
				handleResponse((String)result);
			}
			
			@Override
			public void onFinished() {
				
			}
			
			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				LogUtil.logError(ex.getMessage());
				hideLoading();
			}
			
			@Override
			public void onCancelled(Callback.CancelledException cex) {
								
			}
			
			public void handleResponse(String result) {
				hideLoading();
				try {
					// Any reply containing the text errMsg is treated as an error object; for
					// example {"errMsg":"busy"} shows the toast "busy". Any other reply is parsed
					// as an array.
					if(result.contains("errMsg")) {
						JSONObject json = new JSONObject(result);
						String msg = JsonUtil.getJsonString(json, "errMsg");
						Toast.makeText(ActiveActivity.this, msg, Toast.LENGTH_LONG).show();
					} else {
						JSONArray array = new JSONArray(result);
						// An empty array leaves the old list and adapter in place, so the screen
						// does not change.
						if(array.length() != 0) {
							// Cleared before refilling, so a second load does not duplicate
							// entries.
							activities.clear();
							for (int i = 0; i < array.length(); i++) {
								// Every key is required: a missing one makes getInt or getString
								// throw JSONException, which shows the network toast, and no new
								// adapter is set for this load.
								JSONObject o = (JSONObject) array.get(i);
								ActiveInfo active = new ActiveInfo(o.getInt("id"),
					        			o.getString("title"),o.getString("startTime"),
					        			o.getString("img"),o.getString("pageLink"),
					        			o.getString("url"), o.getString("status"),
					        			o.getString("adTab"));
								activities.add(active);
							} 
							// A new adapter is made on every load, over the same list object.
							adapter = new ActiveListAdapter(ActiveActivity.this, activities);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(ActiveActivity.this);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showLongToast(getString(R.string.network_exception));
				}
					
			}
		});
	}


	
}
