/*
 * Lets the user pick up to five images from the media store, shows them in a grid, and submits
 * them with an optional text for the task passed in the intent. A pick goes through
 * onActivityResult, which turns the returned URI into a file path and parks it in imagePath.
 * onResume then checks the file's size and moves the path into imagePaths, the list the grid
 * adapter shares. Tapping the cell after the last image opens the picker, tapping an image opens
 * it in ViewImgActivity, and a long press asks before removing it. The upload button checks the
 * text and image count, asks for confirmation, then calls submitUpload.
 */
package com.elnera.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.elnera.adapter.PicGridAdapter;
import com.elnera.model.TaskItem;
import com.elnera.ttdr.R;
import com.elnera.util.ApiClient;
import com.elnera.util.DialogUtil;
import com.elnera.util.JsonUtil;
import com.elnera.util.LogUtil;
import com.elnera.util.TaskManager;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_uploadimg)
public class UpLoadImgActivity extends BaseActivity {

	@ViewInject(R.id.uploadLin)
	private LinearLayout uploadLayout;

	@ViewInject(R.id.gridView1)
	private GridView gridView;

	@ViewInject(R.id.edittext)
	private EditText contentEdit;

	private final int pickRequestCode = 1;
	private String imagePath;
	/**
	 * Backs the grid adapter, so each add or remove here is followed by notifyDataSetChanged to
	 * keep the grid in step.
	 */
	private ArrayList<String> imagePaths = new ArrayList<String>();

	private TaskItem task;

	private PicGridAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setTitle(R.string.uploadimg_title);

		// Read once. Its hint decides whether the text field shows and is required, and its id
		// goes with the upload.
		task = (TaskItem) getIntent().getSerializableExtra("task");

		adapter = new PicGridAdapter(this, imagePaths);
		gridView.setAdapter(adapter);

		uploadLayout.setOnClickListener(this);

		if (TextUtils.isEmpty(task.getHint())) {
			contentEdit.setVisibility(View.GONE);
		} else {
			contentEdit.setVisibility(View.VISIBLE);
			contentEdit.setHint(task.getHint());
		}

		gridView.setVisibility(View.VISIBLE);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Position imagePaths.size() is the cell one past the last image. With images at
				// positions 0 to 4, a tap on position 5 only shows the five-picture message.
				if (position == imagePaths.size()) {
					if (imagePaths.size() >= 5) {
						showLongToast(getString(R.string.uploadimg_only_fivepic));
					} else {
						Intent intent = new Intent(Intent.ACTION_PICK,
								android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(intent, pickRequestCode);
					}
				} else {
					Intent intent = new Intent(UpLoadImgActivity.this, ViewImgActivity.class);
					LogUtil.logDebug(imagePaths.get(position));
					intent.putExtra("path", imagePaths.get(position));
					startActivity(intent);
				}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press on the cell past the last image is consumed by returning true but
				// removes nothing.
				if (position < imagePaths.size()) {
					confirmDeleteImage(position);
				}
				return true;
			}

		});

	}

	/**
	 * Android delivers the picker result to onActivityResult before onResume, so the path stored
	 * there is handled here. imagePath is cleared in both branches so a later resume does not add
	 * the same path again.
	 */
	protected void onResume() {
		super.onResume();
		if (imagePath != null) {
			if (isFileOversized(imagePath)) {
				showLongToast(getString(R.string.uploadimg_outofsize));
				imagePath = null;
			} else {
				imagePaths.add(imagePath);
				adapter.notifyDataSetChanged();
				imagePath = null;
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.uploadLin:
			final String content = contentEdit.getText().toString();
			// Text is required only when the task has a hint, and images only when
			// TaskManager.requiresImage says so. A task with neither can be submitted with no text
			// and no images.
			if (!TextUtils.isEmpty(task.getHint()) && TextUtils.isEmpty(content)) {
				showLongToast(getString(R.string.uploadimg_inputcontent));
			} else if (TaskManager.getInstance(this).requiresImage(task) && imagePaths.size() == 0) {
				showLongToast(getString(R.string.uploadimg_choosefile));
			} else {
				DialogUtil.showConfirmDialog(this, getString(R.string.uploadimg_ensuretitle),
						getString(R.string.uploadimg_ensuremsg), getString(R.string.sure),
						getString(R.string.cancel), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								submitUpload(UpLoadImgActivity.this, content);
							}
						}, new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int which) {

							}
						});
			}
			break;
		default:
			break;
		}
	}

	/**
	 * The list entry is removed only after the user confirms. The position is fixed when the
	 * dialog opens.
	 */
	protected void confirmDeleteImage(final int position) {
		DialogUtil.showConfirmDialog(this, getString(R.string.notice),
				getString(R.string.uploadimg_ensuredeleteimg), getString(R.string.sure),
				getString(R.string.cancel), new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						imagePaths.remove(position);
						adapter.notifyDataSetChanged();
					}
				}, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
	}

	/**
	 * The limit is 5 * 1024 * 1024 = 5,242,880 bytes, so a file of 5,242,881 bytes is rejected. A
	 * path with no existing file returns false and passes this check.
	 */
	public boolean isFileOversized(String path) {
		File f = new File(path);
		if (f.exists()) {
			if (f.length() > 5 * 1024 * 1024) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == pickRequestCode) {
			// The URI path is first tried as a file path. If no such file exists, the MediaStore
			// DATA column is queried for the path. If the query returns no row, imagePath stays
			// null and onResume adds nothing.
			Uri selectedImage = data.getData();
			LogUtil.logDebug("selectedImage=" + selectedImage.getPath());
			File file = new File(selectedImage.getPath());
			if (file.exists()) {
				imagePath = selectedImage.getPath();
			} else {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor != null) {
					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
						imagePath = cursor.getString(columnIndex);
					}
					cursor.close();
				}
			}
		}
	}

	/**
	 * Sends every path in imagePaths with the task id as a string and the entered text. The
	 * loading indicator is hidden both in handleResponse and in onFinished.
	 */
	public void submitUpload(Context context, String content) {
		showLoading();
		ApiClient.uploadImages(this, imagePaths, String.valueOf(task.getId()), content, new Callback.CommonCallback() {

			@Override
			public void onSuccess(Object result) {
				handleResponse((String) result);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Toast.makeText(UpLoadImgActivity.this, ex.getMessage(), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {
				hideLoading();
			}
			
			public void handleResponse(String response) {
				LogUtil.logDebug(response);
				hideLoading();
				try{					
					JSONObject json = new JSONObject(response);
					// A non-empty errMsg is shown first. Otherwise a "message" field is shown if
					// present, and a reply with neither shows nothing. A reply that is not valid
					// JSON shows the network error text.
					if (!TextUtils.isEmpty(JsonUtil.getJsonString(json, "errMsg"))) {
						Toast.makeText(UpLoadImgActivity.this, JsonUtil.getJsonString(json, "errMsg"), Toast.LENGTH_LONG).show();
					} else {
						if (json.has("message")){							
							Toast.makeText(UpLoadImgActivity.this, JsonUtil.getJsonString(json, "message"), Toast.LENGTH_LONG).show();
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UpLoadImgActivity.this, R.string.network_exception, Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
