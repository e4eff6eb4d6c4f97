/*
 * Shows a list of image files as swipeable, zoomable pages and lets the user share or delete the
 * one on screen. onCreate reads the file paths and the start index from the launching Intent and
 * hands them to PictureAdapter, which decodes each page's bitmap at about screen size. It then
 * wires the back, share and delete buttons. The static listener classes reach fileList, viewPager,
 * adapter and resultCode through the activity reference they hold. The result code set on leaving
 * tells the caller whether a file was deleted.
 */
package com.tg.chainstore.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.dialog.ConfirmDialog;
import com.tg.chainstore.view.zoom.PhotoView;

import java.io.File;
import java.util.ArrayList;

public class ViewPagerActivity extends BaseActivity {

	ImageView backButton;
	TextView titleText;
	PictureAdapter adapter;
	ViewPager viewPager;
	ArrayList<String> fileList;
	private int position;
	/**
	 * They are only set in onCreate, so the show methods must not run before it.
	 */
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;
	public static boolean isDelete = false;
	ConfirmDialog confirmDialog;
	/**
	 * Starts at 0, which equals RESULT_CANCELED. Only a confirmed delete changes it to RESULT_OK,
	 * and both the back key and the title back button report it.
	 */
	int resultCode = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);

		Intent intent = getIntent();
		fileList = intent.getStringArrayListExtra("filelist");
		position = intent.getIntExtra("position", 0);
		viewPager = (ViewPager) findViewById(R.id.pa_picture);
		adapter = new PictureAdapter();
		viewPager.setAdapter(adapter);
		// Set after the adapter so the page count is known. The "position" extra defaults to 0,
		// the first file.
		viewPager.setCurrentItem(position);
		ImageView button = (ImageView) findViewById(R.id.iv_inner_title_left);
		button.setOnClickListener(new PictureBackListener(this));
		TextView title = (TextView) findViewById(R.id.tv_inner_title_center);
		title.setText(getString(R.string.picture));

		titleLayout = (RelativeLayout) findViewById(R.id.include_picture_title);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_picture_bottom);
		// An undefined orientation matches neither branch and leaves both bars as the layout
		// declares them.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandscapeView();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showPortraitView();
		}

		ImageView share = (ImageView) findViewById(R.id.iv_picture_share);
		share.setOnClickListener(new PictureShareListener(this));
		
		ImageView delete = (ImageView) findViewById(R.id.iv_picture_delete);
		delete.setOnClickListener(new PictureDeleteListener(this));
	}
	
	
	public void initTitle() {

		backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
		backButton.setOnClickListener(new TitleBackListener(this));

		titleText = (TextView) findViewById(R.id.tv_inner_title_center);
		titleText.setText(getString(R.string.picture));
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandscapeView();
		} else {
			showPortraitView();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back-key exits also go through setResult, so the caller sees the same code as from
			// the title back button. Other keys fall through to the default handling.
			setResult(resultCode);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Returns the factor by which to shrink the decoded image, taking the larger of the rounded
	 * height and width ratios. Example: a 4000x3000 image for a 1080x1920 target gives widthRatio
	 * round(3.70)=4 and heightRatio round(1.56)=2, so 4 is used and the bitmap decodes near
	 * 1000x750. An image no larger than the target keeps 1, and so does one whose bounds could not
	 * be read, since outWidth and outHeight are then -1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	public void showPortraitView() {
		titleLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	public void showLandscapeView() {
		titleLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
	}
	
	final class PictureAdapter extends PagerAdapter {

		/**
		 * Builds each page fresh. A bounds-only decode measures the file, calculateInSampleSize
		 * picks the shrink factor, and a full decode at that factor fills the PhotoView. The view
		 * is added to the container and returned as the page key.
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			PhotoView imageView = new PhotoView(container.getContext());
			String imageFileName = fileList.get(position);
			BitmapFactory.Options options;

			DisplayMetrics dm = new DisplayMetrics(); //实例化DisplayMetrics
			getWindowManager().getDefaultDisplay().getMetrics(dm); //将属性添加到dm
			// The target is the screen's own size in pixels, so a 1080-pixel-wide screen gives
			// 1080 as the target width.
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;

			// First decode with inJustDecodeBounds=true to check dimensions
			BitmapFactory.Options tempOption = new BitmapFactory.Options();
			tempOption.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFileName, tempOption);

			int scale = calculateInSampleSize(tempOption, screenWidth, screenHeight);
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imageFileName, options);
			options.inSampleSize = scale;
			options.inJustDecodeBounds = false;
			// BitmapFactory returns null when the file cannot be decoded, which leaves the page
			// without an image.
			Bitmap bitmap = BitmapFactory.decodeFile(imageFileName, options);
			imageView.setImageBitmap(bitmap);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public final int getCount() {
			return fileList.size();
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public final boolean isViewFromObject(View view, Object object) {
			// The key returned by instantiateItem is the view itself, so an identity comparison is
			// enough.
			return view == object;
		}

		@Override
		public final int getItemPosition(Object item) {
			// Reporting every page as gone makes the pager rebuild all pages after
			// notifyDataSetChanged, so a deleted file's page is not kept.
			return POSITION_NONE;
		}
	}

	/** 返回：把resultCode交给调用者并关闭 */
	static class PictureBackListener implements View.OnClickListener {
		final ViewPagerActivity activity;

		PictureBackListener(ViewPagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.setResult(activity.resultCode);
			activity.finish();
		}
	}

	/** 标题栏返回 */
	static class TitleBackListener extends PictureBackListener {
		TitleBackListener(ViewPagerActivity activity) {
			super(activity);
		}
	}

	/** 分享当前图片 */
	static class PictureShareListener implements View.OnClickListener {
		final ViewPagerActivity activity;

		PictureShareListener(ViewPagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpg");
			// Uses the page currently shown, so the index lines up with fileList.
			File file = new File(activity.fileList.get(activity.viewPager.getCurrentItem()));
			// The image stream is attached only when the path is an existing regular file. The
			// subject and text extras are sent either way.
			if (file.exists() && file.isFile()) {
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			}
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.share));
			shareIntent.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_zentalix_logo));
			shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(Intent.createChooser(shareIntent, activity.getTitle()));
		}
	}

	/** 确认后删除当前图片，resultCode=RESULT_OK告诉调用者列表已变 */
	static class PictureDeleteListener implements View.OnClickListener {
		final ViewPagerActivity activity;

		PictureDeleteListener(ViewPagerActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.confirmDialog = new ConfirmDialog(activity, activity.getString(R.string.tip),
					activity.getString(R.string.delete_picture)) {
				@Override
				public void confirmYes() {
					super.confirmYes();
					isDelete = true;
					// The index is read before removal so the same entry is both deleted from disk
					// and dropped from the list. The adapter is told of the change before the
					// result is set and the page closes.
					int current = activity.viewPager.getCurrentItem();
					ToolUtils.deleteFile(new File(activity.fileList.get(current)));
					activity.fileList.remove(current);
					activity.adapter.notifyDataSetChanged();
					activity.resultCode = RESULT_OK;
					activity.setResult(activity.resultCode);
					activity.finish();
				}
			};
			activity.confirmDialog.show();
		}
	}
}
