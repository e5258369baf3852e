/*
 * Lists the stored push messages of one kind, read once from PushMsgDao when the screen opens.
 * Tapping a message opens its url in WebActivity. The adapter and onItemClick share the same
 * ArrayList, so list positions map directly to messages; the list is not reloaded while the screen
 * stays open.
 */
package com.elnera.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elnera.cache.PushMsgDao;
import com.elnera.model.PushMsg;
import com.elnera.ttdr.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 消息列表：extra "type" 为1时是我的消息（推送类型2），为0时是系统消息（推送类型3）
 */
@ContentView(R.layout.activity_message)
public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	@ViewInject(R.id.message_list)
	private ListView listView;

	@ViewInject(R.id.message_empty)
	private TextView emptyView;

	private ArrayList<PushMsg> messages = new ArrayList<PushMsg>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The push receiver opens push type "2" with type 1 and push type "3" with type 0.
		int type = getIntent().getIntExtra("type", 1);
		setTitle(type == 1 ? R.string.scr_message_mine : R.string.scr_message_system);
		// Only type 1 queries push type "2". Every other value, not just 0, queries "3".
		messages = PushMsgDao.getInstance(this).queryByType(type == 1 ? "2" : "3");
		// The ListView shows emptyView by itself whenever the adapter's count is 0.
		listView.setEmptyView(emptyView);
		listView.setAdapter(new MessageAdapter(this, messages));
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		PushMsg msg = messages.get(position);
		// A message with a null or empty url does nothing when tapped. Otherwise its title and url
		// are passed under the same extra names that AppUtils.openWebPage uses.
		if (msg.getUrl() != null && !msg.getUrl().equals("")) {
			Intent intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", msg.getTitle());
			intent.putExtra("url", msg.getUrl());
			startActivity(intent);
		}
	}

	/**
	 * The holder caches a row's two TextViews, so a recycled row skips findViewById.
	 */
	class ItemHolder {
		public TextView titleText;
		public TextView contentText;
	}

	public class MessageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private ArrayList<PushMsg> items;

		public MessageAdapter(Context context, ArrayList<PushMsg> items) {
			this.items = items;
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
			// The row position also serves as the id, so ids are not stable across data changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ItemHolder holder;
			// A new row is inflated with attachToRoot false, which gives it the parent's layout
			// params without adding it to the parent. The row is then tagged with its holder, and
			// recycled rows read the holder back from the tag.
			if (convertView == null) {
				holder = new ItemHolder();
				convertView = inflater.inflate(R.layout.item_message, parent, false);
				holder.titleText = (TextView) convertView.findViewById(R.id.msg_title);
				holder.contentText = (TextView) convertView.findViewById(R.id.msg_content);
				convertView.setTag(holder);
			} else {
				holder = (ItemHolder) convertView.getTag();
			}
			holder.titleText.setText(items.get(position).getTitle());
			holder.contentText.setText(items.get(position).getContent());
			return convertView;
		}
	}
}
