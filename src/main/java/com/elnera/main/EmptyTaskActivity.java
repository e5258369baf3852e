/*
 * Shows the details of one part-time job that arrives as a string array extra, and lets the user
 * go back, call or text the listed contact. onCreate inflates the layout, then initView looks up
 * the text views and routes the back button and both contact views to this activity's onClick.
 * After that, bindData fills the views by array position. The call and message actions read the
 * number back from the phone view, so they use whatever bindData put there from array[7].
 */
package com.elnera.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elnera.ttdr.R;

public class EmptyTaskActivity extends Activity implements View.OnClickListener{
	/**
	 * View references set once in initView; bindData writes text into eleven of them.
	 */
	private TextView title,name,location,time,browse,price,worktime,company,
	person,manager,phone,phoneconnect,messageconnect
	,jobdescrib,personnum,property,industry,address,explain;
	private String [] array;//兼职数据
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emptytask_base);
		// initView must come first, because bindData writes into the views it looks up.
		initView();
		bindData();
	}
	private void initView() {
		title = (TextView)findViewById(R.id.title);
		name = (TextView)findViewById(R.id.name);
		location = (TextView)findViewById(R.id.location);
		time = (TextView)findViewById(R.id.time);
		browse = (TextView)findViewById(R.id.browse);
		price = (TextView)findViewById(R.id.price);
		worktime = (TextView)findViewById(R.id.worktime);
		company = (TextView)findViewById(R.id.company);
		person = (TextView)findViewById(R.id.person);
		manager = (TextView)findViewById(R.id.manager);
		phone = (TextView)findViewById(R.id.phone);
		phoneconnect = (TextView)findViewById(R.id.phoneconnect);
		messageconnect = (TextView)findViewById(R.id.messageconnect);
		jobdescrib = (TextView)findViewById(R.id.jobdescrib);
		personnum = (TextView)findViewById(R.id.personnum);
		property = (TextView)findViewById(R.id.property);
		industry = (TextView)findViewById(R.id.industry);
		address = (TextView)findViewById(R.id.address);
		explain = (TextView)findViewById(R.id.explain);
		
		findViewById(R.id.back).setOnClickListener(this);
		phoneconnect.setOnClickListener(this);
		messageconnect.setOnClickListener(this);
		
	}
	private void bindData() {
		// Fields are read by position, so the extra must hold at least 12 strings; only indices 1
		// to 11 are read. A missing extra or a shorter array throws, and the screen does not open.
		array = getIntent().getStringArrayExtra("array");
		name.setText(array[1]);
		location.setText(array[3]);
		time.setText(array[2]);
		browse.setText(array[5]);
		// Price and working time go through Html.fromHtml, so markup in those two entries is
		// rendered; the other entries are shown as plain text.
		price.setText(Html.fromHtml(array[4]));
		worktime.setText(Html.fromHtml(array[9]));
		company.setText(array[11]);
		person.setText(array[8]);
		manager.setText(array[6]);
		phone.setText(array[7]);
		jobdescrib.setText(array[10]);
		
	}
	@Override
	public void onClick(View v) {
		Intent intent = null;
	// Only the back view and the two contact views have this listener, so any other id falls
	// through to default.
	switch (v.getId()){
		case R.id.back:
			finish();
			break;
		
		case R.id.phoneconnect:
			try {
				String tel = phone.getText().toString().trim();
				intent = new Intent();
				// ACTION_CALL places the call directly instead of opening the dialer; if the app
				// lacks the call permission, startActivity throws a SecurityException, which the
				// catch only logs.
				intent.setAction(Intent.ACTION_CALL);
				intent.setData(Uri.parse("tel:"+ tel));
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.messageconnect:
			try {
				// An "smsto:" URI with an empty sms_body opens a messaging app addressed to the
				// contact's phone number. Failures are only logged.
				Uri smsToUri = Uri.parse("smsto:" + phone.getText().toString().trim());
				intent = new Intent(Intent.ACTION_VIEW, smsToUri);
				intent.putExtra("sms_body", "");
				startActivity(intent);
			}catch (Exception e) {
				e.printStackTrace();
			}
			break;
			default:
				break;
	   }
		
	}
}
