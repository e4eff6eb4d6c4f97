/*
 * Shows the current user's profile and lets it be edited and saved, and replaces the user's head
 * image. An edit toggle in the title bar switches between read-only text views and edit fields;
 * each switch reloads the values from the shared current-user object. Saving validates the fields,
 * then an AsyncTask sends the update and posts the outcome to resultHandler, which closes the page
 * with RESULT_OK on success. For the head image, the camera or gallery result is placed at one
 * fixed cache file and cropped. The crop result goes to resultHandler, which uploads it on a plain
 * thread and posts back again. exitPage decides the result returned to the caller: it asks about
 * unsaved edits while editing, and otherwise reports whether the head image changed.
 */
package com.tg.chainstore.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tg.chainstore.R;
import com.tg.chainstore.entity.UserInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;
import com.tg.chainstore.utils.FileUtils;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.CircleImageView;
import com.tg.chainstore.view.dialog.DialogWhiteBGinBottom;
import com.tg.chainstore.view.dialog.DialogWhiteBGinCenter;

import java.io.File;

/**
 * 个人信息设置
 */
public class PersonalInfoSettingActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code for resultHandler: the profile save has finished, and obj is a Boolean that is
	 * true when the server returned 0.
	 */
	public static final int EVENT_SAVE_INFO_COMPELETE = 0;

	/**
	 * Message code for resultHandler: a cropped image exists at cropImagePath, ready to show and
	 * upload.
	 */
	public static final int EVENT_INIT_BITMAP_COMPELETE = 1;

	/**
	 * Message code for resultHandler: the head upload has finished, and obj is the Integer result,
	 * where 0 means success.
	 */
	public static final int EVENT_UPLOAD_HEAD_COMPELETE = 2;

	/**
	 * Boolean extra set to true in the RESULT_OK intent when the profile or head image changed.
	 */
	public static final String EXTRA_UPDATE_RESULT = "EXTRA_UPDATE_RESULT";

	private DialogWhiteBGinBottom bottomDialog;

	private DialogWhiteBGinCenter centerDialog;

	/**
	 * Set only after a successful head upload; exitPage then returns RESULT_OK even though no
	 * profile save took place.
	 */
	private boolean headUpdated;

	private CircleImageView headImage;

	private TextView accountText, ageText, phoneText, emailText, sexFirstText, sexSecondText, nickText, titleRightText,
			saveButton;

	private EditText ageEdit, nickEdit, emailEdit, phoneEdit;

	private ImageView pullDownIcon;

	private String account, nickName, sex, age, email, phone;

	/**
	 * Chooses which widgets refreshViews shows, and makes exitPage ask about unsaved changes.
	 */
	private boolean editing;

	/**
	 * File URI of cropImagePath. The camera writes to it, the crop step reads and writes it, and
	 * the head view is loaded from it.
	 */
	public static Uri cropImageUri;

	private String cropImagePath;

	/**
	 * A copy of the pull-down icon rotated by 180 degrees, built on the first expand and reused
	 * after that.
	 */
	private Bitmap pullDownBitmap;
	private String unknownSexLabel, femaleLabel, maleLabel;

	private Matrix rotateMatrix = new Matrix();

	private UserInfo currentUser;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Stores the built options in the inherited options field; the head image itself is shown
		// with DisplayImageOptionsBuilder.getUserHeadOptions().
		options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_head) // 加载开始默认的图片
				.showImageForEmptyUri(R.drawable.default_head) // url爲空會显示该图片，自己放在drawable里面的
				.showImageOnFail(R.drawable.default_head) // 加载图片出现问题，会显示该图片
				.cacheInMemory(true) // 缓存用
				.cacheOnDisc(true) // 缓存用
				.bitmapConfig(Bitmap.Config.RGB_565) // 防止内存溢出的
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // Sets down scale
																// size
																// type.
				.build();

		setContentView(R.layout.activity_personal_info);
		// Every picked or captured image passes through this single file, so each new pick
		// overwrites the last one.
		cropImagePath = FileUtils.getUserCachePath(getActivity()) + "/user_icon.jpg";
		cropImageUri = Uri.fromFile(new File(cropImagePath));

		unknownSexLabel = getResources().getString(R.string.unknow_sex);
		femaleLabel = getResources().getString(R.string.female);
		maleLabel = getResources().getString(R.string.male);

		currentUser = TgApplication.getCurrentUser();
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Finds the views, attaches the listeners, builds both dialogs, fills the fields through
	 * refreshViews and loads the stored icon URL. It needs currentUser to be set first.
	 */
	private void initViews() {

		ImageView leftIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
		TextView centerTitle = (TextView) findViewById(R.id.tv_inner_title_center);
		titleRightText = (TextView) findViewById(R.id.tv_inner_title_right);
		centerTitle.setText(R.string.my_info);
		titleRightText.setText(R.string.edit);
		titleRightText.setVisibility(View.VISIBLE);

		leftIcon.setOnClickListener(this);
		titleRightText.setOnClickListener(this);

		headImage = (CircleImageView) findViewById(R.id.iv_default_head);
		headImage.setOnClickListener(this);
		accountText = (TextView) findViewById(R.id.tv_account);
		nickEdit = (EditText) findViewById(R.id.et_nick);
		nickEdit.addTextChangedListener(nickWatcher);
		nickEdit.setOnClickListener(this);
		nickText = (TextView) findViewById(R.id.tv_nick);
		pullDownIcon = (ImageView) findViewById(R.id.iv_pull_down);
		sexFirstText = (TextView) findViewById(R.id.tv_sex_1);
		sexSecondText = (TextView) findViewById(R.id.tv_sex_2);
		pullDownIcon.setOnClickListener(this);
		sexFirstText.setOnClickListener(this);
		sexSecondText.setOnClickListener(this);

		ageEdit = (EditText) findViewById(R.id.et_age);
		ageEdit.addTextChangedListener(ageWatcher);
		ageText = (TextView) findViewById(R.id.tv_age);
		emailEdit = (EditText) findViewById(R.id.et_email);
		emailText = (TextView) findViewById(R.id.tv_email);
		phoneEdit = (EditText) findViewById(R.id.et_phone);
		phoneText = (TextView) findViewById(R.id.tv_phone);
		saveButton = (TextView) findViewById(R.id.tv_save);
		saveButton.setOnClickListener(this);

		bottomDialog = new DialogWhiteBGinBottom(this);
		centerDialog = new DialogWhiteBGinCenter(this);

		refreshViews();
		imageLoader.displayImage(currentUser.getAccIcon(), headImage, DisplayImageOptionsBuilder.getUserHeadOptions());
	}

	/**
	 * Reloads every value from currentUser and overwrites the edit fields with it. Toggling out of
	 * edit mode therefore discards any typed changes.
	 */
	private void refreshViews() {

		account = currentUser.getAccount();
		nickName = currentUser.getAccNickName();
		email = currentUser.getAccEmail();
		phone = currentUser.getAccPhone();
		// Sex codes: 0 is unknown, 1 is male, and any other value is female.
		if (currentUser.getAccSex() == 0) {
			sex = unknownSexLabel;
		} else if (currentUser.getAccSex() == 1) {
			sex = maleLabel;
		} else {
			sex = femaleLabel;
		}
		// An age of 0 is shown as the text "0".
		age = String.valueOf(currentUser.getAccAge());

		if (editing) {
			titleRightText.setText(R.string.cancel);
			pullDownIcon.setVisibility(View.VISIBLE);
			pullDownIcon.setClickable(true);
			sexFirstText.setClickable(true);
			nickEdit.setVisibility(View.VISIBLE);
			ageEdit.setVisibility(View.VISIBLE);
			emailEdit.setVisibility(View.VISIBLE);
			phoneEdit.setVisibility(View.VISIBLE);

			nickText.setVisibility(View.GONE);
			ageText.setVisibility(View.GONE);
			phoneText.setVisibility(View.GONE);
			emailText.setVisibility(View.GONE);
			saveButton.setVisibility(View.VISIBLE);
		} else {
			titleRightText.setText(R.string.edit);
			pullDownIcon.setVisibility(View.GONE);
			pullDownIcon.setClickable(false);
			sexFirstText.setClickable(false);
			nickEdit.setVisibility(View.GONE);
			ageEdit.setVisibility(View.GONE);
			emailEdit.setVisibility(View.GONE);
			phoneEdit.setVisibility(View.GONE);

			nickText.setVisibility(View.VISIBLE);
			ageText.setVisibility(View.VISIBLE);
			phoneText.setVisibility(View.VISIBLE);
			emailText.setVisibility(View.VISIBLE);
			saveButton.setVisibility(View.GONE);
		}

		accountText.setText(account);

		nickText.setText(nickName);
		nickEdit.setText(nickName);

		// This is true for every value except the male label, so unknown and female both put
		// female first; only male puts male first.
		if ((TextUtils.isEmpty(sex) || (!TextUtils.isEmpty(sex) && sex.equals(femaleLabel))) || !sex.equals(maleLabel)) {
			sexFirstText.setText(femaleLabel);
			sexSecondText.setText(maleLabel);
		} else {
			sexFirstText.setText(maleLabel);
			sexSecondText.setText(femaleLabel);
		}

		ageText.setText(age);
		ageEdit.setText(age);

		emailText.setText(email);
		emailEdit.setText(email);

		phoneText.setText(phone);
		phoneEdit.setText(phone);
	}

	@Override
	public void onClick(View v) {

		boolean canSave = true;

		switch (v.getId()) {
		case R.id.iv_inner_title_left:
			exitPage();
			break;
		case R.id.tv_inner_title_right:
			// The same button reads edit or cancel, and pressing it flips the mode and rebuilds
			// the views.
			this.editing = !this.editing;
			refreshViews();
			break;
		case R.id.iv_default_head:
			bottomDialog.setPositiveButton1(R.string.take_photos, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FileUtils.openCamera(getActivity(), cropImageUri);
					bottomDialog.dismiss();
				}

			});
			bottomDialog.setPositiveButton2(R.string.photo_album, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					FileUtils.openGallery(getActivity());
					bottomDialog.dismiss();
				}

			});
			bottomDialog.setCancelButton(R.string.cancel, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bottomDialog.dismiss();
				}
			});
			bottomDialog.show();

			break;
		case R.id.iv_pull_down:
			// Acts as a two-item dropdown: an open list closes and the plain icon returns, while a
			// closed list opens with the rotated icon.
			if (sexSecondText.getVisibility() == View.VISIBLE) {
				sexSecondText.setVisibility(View.GONE);
				pullDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));

			} else {
				if (pullDownBitmap == null) {

					pullDownBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.icon_pull_down)).getBitmap();
					rotateMatrix.setRotate(180);
					pullDownBitmap = Bitmap.createBitmap(pullDownBitmap, 0, 0, pullDownBitmap.getWidth(), pullDownBitmap.getHeight(), rotateMatrix, true);

				}
				pullDownIcon.setImageBitmap(pullDownBitmap);
				sexSecondText.setVisibility(View.VISIBLE);
			}
			break;
		// Picking the second option swaps the two labels, so the chosen sex is always in
		// sexFirstText, which is the one SaveInfoTask reads.
		case R.id.tv_sex_2:
			String firstLabel = sexFirstText.getText().toString();
			String secondLabel = sexSecondText.getText().toString();
			sexFirstText.setText(secondLabel);
			sexSecondText.setText(firstLabel);
			sexSecondText.setVisibility(View.GONE);
			pullDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));
			break;
		case R.id.tv_sex_1:
			pullDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_pull_down));
			sexSecondText.setVisibility(View.GONE);
			break;
		case R.id.tv_save:
			// The checks run in order and only the first failure is shown: the nickname must not
			// be empty, a non-empty email must pass isEmail, and the phone must pass isPhone. Age
			// is not checked here.
			if (TextUtils.isEmpty(nickEdit.getText().toString())) {
				ToolUtils.showTip(getActivity(), R.string.empty_nick_tip);
				canSave = false;
			} else if (!TextUtils.isEmpty(emailEdit.getText().toString()) && !ToolUtils.isEmail(emailEdit.getText().toString())) {
				ToolUtils.showTip(getActivity(), R.string.email_format_error);
				canSave = false;
			} else if (!ToolUtils.isPhone(phoneEdit.getText().toString())) {
				ToolUtils.showTip(getActivity(), R.string.error_telephone);
				canSave = false;
			}

			if (canSave) {
				showProgressDialog(false);
				// The text fields are read here on the UI thread and passed to the task; sex and
				// age are read later inside the task.
				SaveInfoTask task = new SaveInfoTask(nickEdit.getText().toString(),
						emailEdit.getText().toString(), phoneEdit.getText().toString());
				task.execute();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera, gallery or crop request ends handling here.
		if (resultCode == RESULT_CANCELED) {
			return;
		}
		// Checked after the camera and crop requests to see whether an image actually arrived at
		// the fixed path.
		File f = new File(cropImagePath);
		if (requestCode == FileUtils.REQUEST_CAMERA) {
			if (!f.exists()) {
				ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
			} else {
				// 相机返回的不需要压缩，但需要裁切
				FileUtils.openCROP(getActivity(), cropImageUri, 400, 400);
			}
		}

		if (requestCode == FileUtils.REQUEST_GALLERY) {
			// If the gallery returns no data intent, nothing happens.
			if (data == null) {
			} else {
				String realPath = FileUtils.getPathFromCursor(getActivity(), data);
				// 需要把选中的图片copy到cropImagePath的路径中
				boolean complete = FileUtils.copyFile(realPath, cropImagePath);
				if (!complete) {
					ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
					return;
				}
				// 相册返回需要裁切
				FileUtils.openCROP(getActivity(), cropImageUri, 400, 400);

			}
		}
		if (requestCode == FileUtils.REQUEST_CROP) {
			if (!f.exists()) {
				ToolUtils.showTip(getActivity(), R.string.get_photo_fail);
			} else {

				// Hands the cropped file to resultHandler, which shows it and starts the upload.
				resultHandler.sendMessage(resultHandler.obtainMessage(EVENT_INIT_BITMAP_COMPELETE, cropImagePath));

			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler resultHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_SAVE_INFO_COMPELETE:
				closeProgressDialog();
				if (msg.obj != null && (Boolean) msg.obj) {
					ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.save_success);
					Intent intent = new Intent();
					intent.putExtra(EXTRA_UPDATE_RESULT, true);
					setResult(RESULT_OK, intent);
					finish();
				} else {
					ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.save_fail);
				}
				break;
			case EVENT_INIT_BITMAP_COMPELETE:
				try {

					// The new image is shown before the upload; if the upload fails, the stored
					// server icon is loaded back.
					headImage.setImageURI(cropImageUri);
					new Thread(new Runnable() {

						@Override
						public void run() {
							// The id is turned into a string and parsed back to an int; for
							// example, 42 becomes "42" and then 42.
							int result = HttpUtil.updateUserHead(Integer.parseInt(currentUser.getId() + ""),
									cropImagePath, ToolUtils.getImei(PersonalInfoSettingActivity.this));
							resultHandler.sendMessage(resultHandler.obtainMessage(EVENT_UPLOAD_HEAD_COMPELETE, result));

						}
					}).start();

				} catch (Exception e) {
					ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.fail_head_icon);
					closeProgressDialog();
				}
				break;
			case EVENT_UPLOAD_HEAD_COMPELETE:
				if (msg.obj != null) {
					// Only 0 counts as success. Any other code reloads the old icon from
					// currentUser and clears headUpdated.
					if (((int) msg.obj) == 0) {
						headUpdated = true;
						ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.success_head_icon);
					} else {
						imageLoader.displayImage(currentUser.getAccIcon(),headImage, DisplayImageOptionsBuilder.getUserHeadOptions());
						headUpdated = false;
						ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.fail_head_icon);
					}
				}
				closeProgressDialog();
				break;
			}
		}
	};

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Keeps the current user so that onRestoreInstanceState can put it back into TgApplication
		// and rebuild the views.
		outState.putSerializable("user", TgApplication.getCurrentUser());

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Puts the saved user back into the application-wide slot before initViews reads it.
		TgApplication.setCurrentUser((UserInfo) savedInstanceState.getSerializable("user"));
		currentUser = TgApplication.getCurrentUser();
		initViews();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			exitPage();

		}

		return super.onKeyDown(keyCode, event);
	}

	private void exitPage() {
		// Leaving while editing asks whether to save. The save button here runs the page's save
		// button, with its field checks.
		if (editing) {
			centerDialog.setTitle(R.string.dialog_tip);
			centerDialog.setContentText(R.string.unsaved_tip);
			centerDialog.setButtom1Text(R.string.save, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					centerDialog.dismiss();
					saveButton.performClick();

				}
			});
			centerDialog.setButtom2Text(R.string.do_not_save, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					centerDialog.dismiss();
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			centerDialog.showDialog();
		} else {
			// When not editing, RESULT_OK with the extra is returned only if the head image
			// changed; a successful profile save sets its own result in resultHandler.
			if (headUpdated) {
				Intent intent = new Intent();
				intent.putExtra(EXTRA_UPDATE_RESULT, true);
				setResult(RESULT_OK, intent);
			}else{
				setResult(RESULT_CANCELED);
			}
			finish();
		}

	}

	/**
	 * Runs the account update off the UI thread and reports through resultHandler instead of
	 * touching the UI directly.
	 */
	private final class SaveInfoTask extends AsyncTask<Integer, Integer, Integer> {

		String email, nickName, phone;

		@Override
		protected Integer doInBackground(Integer... params) {
			// This edits the shared current-user object in place on the worker thread, before the
			// server has answered. The local nickname, email, phone, sex and age therefore change
			// even when the update then fails.
			UserInfo user = currentUser;
			user.setAccNickName(nickName);
			user.setAccEmail(email);
			user.setAccPhone(phone);
			// A male label in first place gives 1, and anything else gives 2, so this save never
			// writes 0 (unknown).
			user.setAccSex(maleLabel.equals(sexFirstText.getText().toString()) ? 1 : 2);
			// An empty age field gives 0; for example, "25" gives 25.
			user.setAccAge(TextUtils.isEmpty(ageEdit.getText()) ? 0 : Integer.parseInt(ageEdit.getText().toString()));
			return HttpUtil.updateAccount(user, ToolUtils.getImei(getActivity()));
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Turns the server code into the Boolean that EVENT_SAVE_INFO_COMPELETE expects: 0
			// gives true, and any other code gives false.
			resultHandler.sendMessage(resultHandler.obtainMessage(EVENT_SAVE_INFO_COMPELETE, result == 0 ? true : false));
		}

		SaveInfoTask(String nick, String email, String phone) {
			this.nickName = nick;
			this.email = email;
			this.phone = phone;
		}
	}

	/**
	 * Age check that only warns: it does not block typing or saving.
	 */
	private TextWatcher ageWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = s.toString();
			if (!TextUtils.isEmpty(value)) {
				// A value outside 0 to 127 shows a tip; for example, "130" warns, while "127" and
				// "0" pass.
				if (Integer.parseInt(value) > 127 || Integer.parseInt(value) < 0) {
					ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.et_age_tip);
				}
			}
		}
	};

	/**
	 * Nickname length check that only warns, for the same reason.
	 */
	private TextWatcher nickWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String value = s.toString();
			if (!TextUtils.isEmpty(value)) {
				// A 31-character nickname shows the tip, while 30 characters pass.
				if (value.length() > 30) {
					ToolUtils.showTip(PersonalInfoSettingActivity.this, R.string.et_nick_tip);
				}
			}
		}
	};

}
