/*
 * Lets the user file an event about a shop visit, built from a photo. It shows the photo and shop
 * name passed in the launching intent and loads the selectable event types from the server through
 * the pull-to-refresh header. It collects the chosen type ids, the chosen handlers and a comment.
 * Sending chains two background tasks: the photo is recompressed, written back to its path and
 * uploaded, and the file id that upload returns is needed to build and send the create-event
 * request. The selection lists are filled by click and result callbacks and read only when the
 * request is assembled. On success the activity returns RESULT_OK and finishes.
 */
package com.tg.chainstore.activity.find;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.entity.EventType;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.UserInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.CreateEventRequest;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.MultipleCheckBoxGroup;
import com.tg.chainstore.view.PullToRefreshView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateVisitEventActivity extends BaseActivity implements
		View.OnClickListener, MultipleCheckBoxGroup.OnMultipleTVItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener {
	private TextView sendListView;
	private ImageView shopImage;
	private TextView shopNameText;
	private MultipleCheckBoxGroup typeGroup;
	private PullToRefreshView refreshView;
	private EditText commentEdit;
	TextView sendView;
	private String imagePath;
	private Bitmap bitmap;
	private LoadingDialog loadingDialog;
	/**
	 * Kept parallel to typeNames: index i in both lists is the same type, so a position reported
	 * by typeGroup indexes straight into this list.
	 */
	private List<EventType> eventTypes = new ArrayList<EventType>();
	private List<String> typeNames = new ArrayList<String>();
	/**
	 * The extra carries a file path string, not a bitmap, despite the constant's value.
	 */
	public static final String EXTRA_VISIT_SHOP_IMAGE_PATH = "EXTRA_VISIT_SHOP_IMAGE_BITMAP";
	public static final String EXTRA_VISIT_SHOP = "EXTRA_VISIT_SHOP";
	/**
	 * Ids are held as strings so contains and remove compare by value; type id 7 is stored as "7".
	 */
	private List<String> selectedTypeIds = new ArrayList<String>();
	private ArrayList<UserInfo> selectedUsers = new ArrayList<UserInfo>();
	private OrganizeInfo2 shop;
	/**
	 * Stays -1 until an upload succeeds; the create request is only built after that.
	 */
	private int fileId = -1;
	public static final int REQUEST_CODE_SELECT = 1000,REQUEST_CODE_EDIT_IMG = 1001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_visit_event);
		if(getIntent() == null){
			finish();
			return;
		}
		// Both extras are needed: initViews reads the shop name and the image's dimensions without
		// further checks.
		imagePath = getIntent().getStringExtra(EXTRA_VISIT_SHOP_IMAGE_PATH);
		shop = (OrganizeInfo2) getIntent().getSerializableExtra(
				EXTRA_VISIT_SHOP);
		initViews();
	}

	private void initViews() {
		 findViewById(R.id.iv_inner_title_left).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.create_event);
		
		findViewById(R.id.iv_edit).setOnClickListener(this);
		findViewById(R.id.tv_select).setOnClickListener(this);
		
		shopNameText = (TextView) findViewById(R.id.tv_name);
		shopImage = (ImageView) findViewById(R.id.iv_shop);
		sendListView = (TextView) findViewById(R.id.tv_send_list);
		sendView = (TextView) findViewById(R.id.tv_send);
		sendView.setOnClickListener(this);
		commentEdit = (EditText) findViewById(R.id.et_comm);
		commentEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only the send button's colour follows the comment: grey when empty, blue
				// otherwise. Sending does not require a comment.
				if (TextUtils.isEmpty(s.toString())) {
					sendView.setTextColor(getResources().getColor(
							R.color.gray_9));
				} else {
					sendView.setTextColor(getResources().getColor(
							R.color.text_blue));
				}

			}
		});

		typeGroup = (MultipleCheckBoxGroup) findViewById(R.id.main_rl);
		typeGroup.setOnMultipleTVItemClickListener(this);
		// The group starts with the empty list and is refilled once LoadEventTypeTask parses the
		// types.
		typeGroup.setTextViews(typeNames);
		refreshView = (PullToRefreshView) findViewById(R.id.mPullToRefreshView);
		refreshView.setOnHeaderRefreshListener(this);
		shopNameText.setText(shop.getOrgnName());
		if(!TextUtils.isEmpty(imagePath)){
			shopImage.setImageURI(Uri.fromFile(new File(imagePath)));	
		}
		
		// Decoded here only so its width and height can size the view below.
		bitmap = ToolUtils.getDiskBitmap(imagePath);

		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int w = wm.getDefaultDisplay().getWidth();
		// Scale the image to the screen width, keeping its aspect ratio
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) shopImage.getLayoutParams();
		para.width = w;
		// Multiplying before dividing keeps integer precision. For example, on a 1080-pixel-wide
		// screen a 1600x900 image gets height 1080*900/1600 = 607.
		para.height = w * bitmap.getHeight() / bitmap.getWidth();
		shopImage.setLayoutParams(para);
		// Puts the header into its refreshing state at start-up. Types are loaded through
		// onHeaderRefresh, and LoadEventTypeTask closes the header with onHeaderRefreshComplete.
		refreshView.headerRefreshing();
	}
	
	@Override
	public void onMultipleTVItemClick(View v, int position) {
		// Toggles the type at this position: an id already selected is removed, otherwise it is
		// added. This means the list never holds duplicates.
		if (selectedTypeIds.contains(eventTypes.get(position).id+"")) {
			selectedTypeIds.remove(eventTypes.get(position).id+"");
		} else {
			selectedTypeIds.add(eventTypes.get(position).id+"");
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_edit:
			intent = new Intent(this, FingerDrawActivity.class);
			// The editor gets the image path under "edit_img" and returns its result under
			// "edited_img".
			intent.putExtra("edit_img", imagePath);
			startActivityForResult(intent, REQUEST_CODE_EDIT_IMG);
			break;
		case R.id.tv_select:
			intent = new Intent(this, SelectDealPeopleActivity.class);
			// The current selection is sent along, and the picker's result replaces it wholesale
			// in onActivityResult.
			intent.putExtra("EXTRA_ALREADY_SELECT",
					selectedUsers);
			intent.putExtra("EXTRA_ORGAN", shop);
			startActivityForResult(intent, REQUEST_CODE_SELECT);
			break;
		case R.id.tv_send:
			// Validation order is types first, then handlers; the comment is optional.
			if(selectedTypeIds.isEmpty()){
				ToolUtils.showTip(this, R.string.create_event_tip);
				return;
			}
			if(selectedUsers.isEmpty()){
				ToolUtils.showTip(this, R.string.create_event_tip_2);
				return;
			}
			// The upload dialog is dismissed by UploadImageTask, which then opens a second dialog
			// for the create step.
			showDialog(getString(R.string.uploading_pic));
			new UploadImageTask().execute();
			break;
		case R.id.iv_inner_title_left:
			finish();
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The people picker reports success with its own RESULT_CODE rather than RESULT_OK, and
		// returns the full selection, which replaces the previous one.
		if (requestCode == REQUEST_CODE_SELECT
				&& resultCode == SelectDealPeopleActivity.RESULT_CODE) {
			selectedUsers = (ArrayList<UserInfo>) data
					.getSerializableExtra("EXTRA_ALREADY_SELECT");
			String text = "";
			for(UserInfo user : selectedUsers){
				// Each handler is shown by nickname, falling back to account name, separated by
				// spaces (with a trailing space).
				text += (TextUtils.isEmpty(user.getAccNickName()) ? user.getAccName() : user.getAccNickName())+" ";
			}
			sendListView.setText(text);
		}else if(requestCode == REQUEST_CODE_EDIT_IMG && resultCode == RESULT_OK){
			String newPath = data.getStringExtra("edited_img");
			if(!TextUtils.isEmpty(newPath)){
				// Setting a resource first clears the view's stored URI, so setImageURI reloads
				// the file even when the path is unchanged.
				shopImage.setImageResource(R.drawable.no_image);
				shopImage.setImageURI(Uri.fromFile(new File(newPath)));
			}
		}
	}

	public void showDialog(String msg) {
		// Each call replaces the held dialog, and dissmissDialog closes only the latest one.
		loadingDialog = LoadingDialog.getInstance(this, msg);
		loadingDialog.show();
	}

	public void dissmissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	/**
	 * Fetches the current user's event types and rebuilds the checkbox group from the "recordList"
	 * array when "result" is 0. A non-zero result shows the server's message. A response that
	 * fails to parse, or lacks recordList, shows the network-exception tip.
	 */
	private final class LoadEventTypeTask extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.getEventTypeLst(TgApplication.getCurrentUser()
					.getId());
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dissmissDialog();
			refreshView.onHeaderRefreshComplete();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("result");
				String message = jsonObject.optString("message");
				if (code == 0) {
					// Fresh lists are built, not cleared, so the group receives a new list and
					// both lists stay index-aligned.
					eventTypes = new ArrayList<EventType>();
					typeNames = new ArrayList<String>();
					JSONArray array = jsonObject.getJSONArray("recordList");
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						typeNames.add(jo.optString("typeName"));
						eventTypes.add(new EventType(jo.optInt("id"), jo
								.optString("typeName")));
					}
					typeGroup.setTextViews(typeNames);
				} else {
					ToolUtils.showTip(CreateVisitEventActivity.this, message,
							true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToolUtils.showTip(CreateVisitEventActivity.this,
						R.string.network_exception);
			}

		}
	}

	/**
	 * Runs the first half of sending: recompress and upload the photo, then, on success, build the
	 * create request on the main thread and start CreateEventTask.
	 */
	private final class UploadImageTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			return uploadImage();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dissmissDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("result");
				String message = jsonObject.optString("message");
				if (code == 0) {
					// The uploaded file's id links the photo to the event created next.
					fileId = jsonObject.optInt("fileId");
					showDialog(getString(R.string.creating_event));
					CreateEventRequest request = new CreateEventRequest();
					request.orgnId = shop.getId();
					request.accountId = TgApplication.getCurrentUser().getId();
					request.remark = commentEdit.getText().toString();
					request.fileId = fileId;
					// Joins the selected ids with commas; ["3","7"] becomes "3,7". The first
					// element assigns rather than appends, replacing any earlier value.
					for (int i = 0; i < selectedTypeIds.size(); i++) {
						String typeId = selectedTypeIds.get(i);
						if(i != 0){
							request.typeIds+=","+typeId;
						}else{
							request.typeIds = typeId;
						}
					}
					for (int i = 0; i < selectedUsers.size(); i++) {
						UserInfo userInfo = selectedUsers.get(i);
						if(i != 0){
							request.handlerIds+=","+userInfo.getId();
						}else{
							// Prefixing "" turns the numeric id into a string for the first
							// element.
							request.handlerIds = ""+userInfo.getId();
						}
					}
					new CreateEventTask(request).execute();
				} else {
					ToolUtils.showTip(CreateVisitEventActivity.this, message,
							true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToolUtils.showTip(CreateVisitEventActivity.this,
						R.string.network_exception);
			}

		}

		/**
		 * Runs on the background thread. It decodes the photo, compresses it with ToolUtils,
		 * overwrites the same file as PNG (PNG ignores the quality argument) and uploads that
		 * path. A write failure is only logged, and the upload still proceeds with whatever file
		 * is on disk.
		 */
		private String uploadImage() {
			bitmap = ToolUtils.getDiskBitmap(imagePath);
			bitmap = ToolUtils.compressImage(bitmap);
			try {
				FileOutputStream out = new FileOutputStream(imagePath);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return HttpUtil.uploadCloudFile(TgApplication.getCurrentUser()
					.getId(), "", 1, imagePath);
		}
	}

	/**
	 * Sends the request assembled by UploadImageTask; its result ends the whole send flow.
	 */
	private final class CreateEventTask extends AsyncTask<Void, Void, String> {
		CreateEventRequest request;

		CreateEventTask(CreateEventRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.createVisitEvent(request);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dissmissDialog();
			try {
				JSONObject jsonObject = new JSONObject(result);
				int code = jsonObject.optInt("result");
				String message = jsonObject.optString("message");
				if (code == 0) {
					ToolUtils.showTip(CreateVisitEventActivity.this,
							R.string.create_success);
					// EventCenterActivity started this screen with REQUEST_REFRESH_LIST, so
					// RESULT_OK there refreshes both lists and switches tab.
					setResult(RESULT_OK);
					finish();
				} else {
					ToolUtils.showTip(CreateVisitEventActivity.this, message,
							true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				ToolUtils.showTip(CreateVisitEventActivity.this,
						R.string.network_exception);
			}

		}
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Each pull starts a new load; the list is replaced when it completes.
		new LoadEventTypeTask().execute();
	}
}
