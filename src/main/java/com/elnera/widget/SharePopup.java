/*
 * A full-screen popup that offers a grid of share targets. Tapping a cell dismisses the popup and
 * passes the activity, the matching h constant and the listener to the share service's a method.
 * The adapter reads the icon and title arrays by position, and onItemClick maps the same position
 * in its switch, so the arrays and the cases must stay in the same order. Clicking the layout's
 * parent view closes the popup without sharing.
 */
package com.elnera.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.b.e;
import com.umeng.socialize.b.f;
import com.umeng.socialize.bean.h;
import com.elnera.ttdr.R;

public class SharePopup extends PopupWindow implements AdapterView.OnItemClickListener
{
	private Activity activity;
	private LayoutInflater inflater;
	private GridView gridView;
	/**
	 * The constructor replaces this with its argument, so this initial value is never used for
	 * sharing.
	 */
	private f shareService = e.a("com.umeng.share");
	/**
	 * Index i here, titleResIds[i] and case i in onItemClick all describe the same target, and
	 * getCount takes its count from this array's length.
	 */
	private int[] iconResIds = { R.drawable.umeng_socialize_wechat, R.drawable.umeng_socialize_wxcircle, 
			R.drawable.umeng_socialize_qq_on, R.drawable.umeng_socialize_qzone_on, R.drawable.umeng_socialize_sina_on, R.drawable.umeng_socialize_tx_on };
	
	private int[] titleResIds = { R.string.umeng_socialize_text_weixin_key, R.string.umeng_socialize_text_weixin_circle_key,
			R.string.umeng_socialize_text_qq_key, R.string.umeng_socialize_text_qq_zone_key, R.string.umeng_socialize_text_sina_key, R.string.umeng_socialize_text_tencent_key };
	private com.umeng.socialize.b.b.a_2.d shareListener;

    public SharePopup(Activity activity, f shareService, com.umeng.socialize.b.b.a_2.d shareListener)
    {
    	super(activity);
    	this.activity = activity;
    	this.shareService = shareService;
    	this.shareListener = shareListener;
        init(activity);
    }

    private void init(Context context)
    {
    	inflater = LayoutInflater.from(context);
        View contentView = inflater.inflate(R.layout.custom_board, null);
        gridView = (GridView) contentView.findViewById(R.id.gridview);
        gridView.setAdapter(new ShareAdapter());
        gridView.setOnItemClickListener(this);
        contentView.findViewById(R.id.parent).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
        setContentView(contentView);
        // Matching the parent in both directions makes the popup cover the whole window it is
        // shown over.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);

        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
    }
	
    private class ShareAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return iconResIds.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A new cell is inflated on every call, and convertView is not reused.
			View layout = inflater.inflate(R.layout.item_share, null);
			
			ImageView iconImg = (ImageView) layout.findViewById(R.id.icon);
			TextView title = (TextView) layout.findViewById(R.id.title);
			
			iconImg.setImageResource(iconResIds[position]);
			title.setText(titleResIds[position]);
			return layout;
		}
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The popup closes before sharing starts; positions past 5 only close it.
		dismiss();
		switch (position)
		{
		case 0:
			shareService.a(activity, h.WEIXIN, shareListener);
			break;
		case 1:
			shareService.a(activity, h.WEIXIN_CIRCLE, shareListener);
			break;
		case 2:
			shareService.a(activity, h.QQ, shareListener);
			break;
		case 3:
			shareService.a(activity, h.QZONE, shareListener);
			break;
		case 4:
			shareService.a(activity, h.SINA, shareListener);
			break;
		case 5:
			shareService.a(activity, h.TENCENT, shareListener);
			break;
		default:
			break;
		}
	}
}
