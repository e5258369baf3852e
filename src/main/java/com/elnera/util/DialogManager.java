/*
 * Shows the app's popups, such as invite-code entry and its result, a progress view, image-code
 * views, a guide, reward and share prompts, and a welcome. All of them use one inner Dialog built
 * with MyDialogStyle rather than the Dialog this class extends. Each show method inflates a
 * layout, wires its buttons, sets the layout as the inner dialog's content and shows it, so a
 * second call on the same instance replaces the first popup's content. The invite flow sends the
 * code through ApiClient, stores results in AppPrefs and MyApplication, and reports closing to
 * MainActivity with message 32.
 */
package com.elnera.util;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elnera.app.MyApplication;
import com.elnera.ttdr.R;
import com.elnera.ui.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

@SuppressLint("InflateParams")
public class DialogManager extends Dialog{
	/**
	 * This is the dialog every show method fills and displays. It is created once, so listeners
	 * and the cancelable flag set by one method stay in force for later popups shown from the same
	 * instance.
	 */
	private Dialog dialog;
	private Context context;
	
	
	public DialogManager(Context context) {
		super(context);
		this.context = context;
		this.dialog = new Dialog(context, R.style.MyDialogStyle);
	}
	
	/**
	 * The sendcode button submits the typed code, button1 submits a fixed literal code instead of
	 * the typed text, and button2 just closes. The context must be a MainActivity, because the
	 * dismiss listener below casts it.
	 */
	public void showInviteCodeDialog(final Handler handler){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_inputcode, null);
		final EditText editText = (EditText)layout.findViewById(R.id.input_edit);
		TextView sendcode =  (TextView)layout.findViewById(R.id.sendcode);
		TextView button1 =  (TextView)layout.findViewById(R.id.input_button1);
		TextView button2 =  (TextView)layout.findViewById(R.id.input_button2);
		sendcode.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input only shows the inputcode_right toast and sends
				// nothing; a non-blank entry is sent untrimmed.
				if("".equals(editText.getText().toString().trim())){
					Toast.makeText(context, R.string.inputcode_right, Toast.LENGTH_SHORT).show();
				}else{
					// The request is asynchronous, so this "sent" toast appears before any answer
					// arrives.
					Toast.makeText(context, R.string.inputcode_hassend, Toast.LENGTH_SHORT).show();
					ApiClient.submitInviteCode(context, editText.getText().toString(), new Callback.CommonCallback() {
						@Override
						public void onSuccess(Object result) {
							handleResponse((String)result);							
						}
						
						@Override
						public void onError(Throwable ex, boolean isOnCallback) {
							Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
						}
						
						@Override
						public void onCancelled(Callback.CancelledException cex) {								
						}
						
						@Override
						public void onFinished() {
						}
						public void handleResponse(String result){
							try {
								JSONObject jsonObject = new JSONObject(result);
								// A response counts as an error whenever the raw text contains
								// errMsg anywhere, not just as a key. If the success branch finds
								// no "success" key, getString throws, and the catch shows the
								// network toast.
								if(result.contains("errMsg")){
									Toast.makeText(context, jsonObject.getString("errMsg"), Toast.LENGTH_LONG).show();
								}else{
									Toast.makeText(context, jsonObject.getString("success"), Toast.LENGTH_LONG).show();
									// JsonUtil.getJsonString falls back to its default instead of
									// throwing, so a reply without "inviter" still stores a value.
									AppPrefs.getInstance(context).putString("inviter", JsonUtil.getJsonString(jsonObject, "inviter"));
									MyApplication.getInstance().exiting = true;
									// This replaces the input layout with the result layout in the
									// same inner dialog, so the dismiss listener set below still
									// sends message 32 when the result popup is closed.
									showInviteResultDialog();
									AppPrefs.getInstance(context).putBoolean("showinvite", false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});
		button1.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ApiClient.submitInviteCode(context, "", new Callback.CommonCallback() {
					@Override
					public void onSuccess(Object result) {
						handleResponse((String)result);							
					}
					
					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
					}
					
					@Override
					public void onCancelled(Callback.CancelledException cex) {								
					}
					
					@Override
					public void onFinished() {
					}
					public void handleResponse(String result){
						try {
							JSONObject jsonObject = new JSONObject(result);
							if(result.contains("errMsg")){
								Toast.makeText(context, jsonObject.getString("errMsg"), Toast.LENGTH_LONG).show();
							}else{
								Toast.makeText(context, jsonObject.getString("success"), Toast.LENGTH_LONG).show();
								AppPrefs.getInstance(context).putString("inviter", JsonUtil.getJsonString(jsonObject, "inviter"));
								MyApplication.getInstance().exiting = true;
								// This path cancels instead of showing the result popup; cancel()
								// runs the cancel listener and then the dismiss listener.
								dialog.cancel();
								AppPrefs.getInstance(context).putBoolean("showinvite", false);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(context, R.string.network_exception, Toast.LENGTH_SHORT).show();
						}
					}
				});
				
			}
			
		});
		
		button2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.cancel();
				AppPrefs.getInstance(context).putBoolean("showinvite", false);
			}
			
		});
		dialog.setContentView(layout);
		// Any cancel, whether from the back key, a touch outside, or cancel() in the handlers,
		// clears the showinvite preference.
		dialog.setOnCancelListener(new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				AppPrefs.getInstance(context).putBoolean("showinvite", false);
			}
		});
		// Every dismissal, including one that follows a cancel, sends message 32 to MainActivity.
		// The listener stays on the shared dialog, so later popups from this instance trigger it
		// too.
		dialog.setOnDismissListener(new OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface dialog) {
				((MainActivity) context).sendEmptyMessage(32);
			}
		});
		dialog.show();
	}
	
	/**
	 * Makes the dialog non-cancelable, so the back key does nothing and only closebtn closes it.
	 * The flag stays false for later popups that do not reset it.
	 */
	public void showInviteResultDialog(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_inviteresult, null);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(false);
		layout.findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
	
	/**
	 * Returns the inner dialog so the caller can dismiss it when the work ends; the back key can
	 * also cancel it.
	 */
	public Dialog showProgressDialog() {
		dialog.setContentView(R.layout.dialog_progress);
		dialog.setCancelable(true);
		dialog.show();
		return dialog;
	}
	
	/**
	 * Closing through closebtn recycles the bitmap after dismissing, so the caller must not draw
	 * that bitmap again.
	 */
	public void showCodeDialog(String caption, final Bitmap bitmap) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_code, null);
		TextView textView = (TextView) layout.findViewById(R.id.title);
		ImageView imageView = (ImageView) layout.findViewById(R.id.codeimg);
		textView.setText(caption);
		imageView.setImageBitmap(bitmap);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(true);
		layout.findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				bitmap.recycle();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
	
	/**
	 * Works like showCodeDialog with the invite layout. Closing through closebtn also sets
	 * shareMode to 3 and starts ShareHelper.shareToWeixinCircle. A touch outside closes the dialog
	 * without recycling the bitmap or sharing, because cancel does not run the button code.
	 */
	public void showInviteCodeDialog(String caption, final Bitmap bitmap) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_code_invite, null);
		TextView textView = (TextView) layout.findViewById(R.id.title);
		ImageView imageView = (ImageView) layout.findViewById(R.id.codeimg);
		textView.setText(caption);
		imageView.setImageBitmap(bitmap);
		dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		layout.findViewById(R.id.closebtn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				bitmap.recycle();
				MyApplication.getInstance().shareMode = 3;
				new ShareHelper(context).shareToWeixinCircle();
			}
		});
		dialog.setContentView(layout);
		dialog.show();
	}
	
	/**
	 * Uses only addContentView, so the guide is added on top of whatever content the inner dialog
	 * already holds rather than replacing it.
	 */
	public void showDuobaoGuide() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View guide_view = inflater.inflate(R.layout.duobao_guide, null);
		ImageView iv_close = ((ImageView)guide_view.findViewById(R.id.iv_close));
		iv_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(dialog!=null){
					dialog.dismiss();
				}
			}
		});
		dialog.addContentView(guide_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		dialog.setCancelable(true);
		dialog.show();
	}
	
	public void showNotGetRewardDialog(){
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_notgetreward, null);
		dialog.setTitle(R.string.notgetreward_title);
		layout.findViewById(R.id.nonotice).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The nonotice button writes false under the unget_noticce key before
						// closing; the close button below only dismisses.
						AppPrefs.getInstance(context).putBoolean("unget_noticce", false);
						dialog.dismiss();
					}
		});
		layout.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
		});
				
		dialog.setContentView(layout);	    
		dialog.show();
	}
	
	public void showSingleShareDialog() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_single_share1, null);
		view.findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then sets shareMode to 3 and starts sharing. Touching outside
				// is disabled, so only the two buttons close this popup.
				dialog.dismiss();
				MyApplication.getInstance().shareMode = 3;
				new ShareHelper(context).shareToWeixinCircle();
			}
		});
		view.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		dialog.show();
	}
	
	public void showNewUserRewardDialog(final Handler handler) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_single_share2, null);
		view.findViewById(R.id.btn_get).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((MainActivity) context).sendEmptyMessage(31);
				
				dialog.dismiss();
			}
		});
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(view);
		
		dialog.show();
	}
	
	public void showWelcomeDialog() {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_welcome, null);
		// Closes only through welcome_close; cancelable behaviour is whatever earlier calls left
		// on the shared dialog.
		view.findViewById(R.id.welcome_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		dialog.show();
	}
	
}
