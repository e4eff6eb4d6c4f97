/*
 * Shows the image files whose paths arrive in the "filelist" extra in a pager, starting at the
 * "position" extra, with each page decoded down to about screen size. From the title bar the
 * current picture can start a visit event: ChooseEntranceStore is opened with request 2000 and its
 * reply starts CreateVisitEventActivity with the picture's path. The bottom bar shares the current
 * file, or deletes it after confirmation and finishes with result -1. The title arrow and the back
 * key both finish with the current resultCode.
 */
package com.tg.chainstore.activity.more;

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
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.activity.ChooseEntranceStore;
import com.tg.chainstore.activity.find.CreateVisitEventActivity;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.dialog.ConfirmDialog;
import com.tg.chainstore.view.zoom.PhotoView;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows the pictures one page each, with title and bottom bars that the show/hide helpers set.
 */
public class ViewPagerActivity extends BaseActivity {

	ViewPager viewPager;
	PictureAdapter adapter;
	/**
	 * Paths indexed by pager position; the adapter's page count is this list's size.
	 */
	ArrayList<String> filePaths;
	int position;
	ConfirmDialog deleteDialog;
	
	/**
	 * 0 equals Activity.RESULT_CANCELED and -1 equals Activity.RESULT_OK, which the caller
	 * receives through the title arrow, the back key or a delete.
	 */
	int resultCode = 0;// 图片删除成功后resultCode=-1
	/**
	 * Static, so once set it holds for the whole process and can be read without an instance; the
	 * shown code only sets it to true.
	 */
	public static boolean isDelete = false;//文件是否删除成功
	/**
	 * Re-read from the pager's current item before each use, so it always names the picture on
	 * screen at that moment.
	 */
	String selectedPath = "";// 选中的文件路径
	private RelativeLayout titleLayout;
	private RelativeLayout bottomLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picture);
		Intent intent = getIntent();
		filePaths = intent.getStringArrayListExtra("filelist");
		position = intent.getIntExtra("position", 0);
		viewPager = (ViewPager) findViewById(R.id.pa_picture);
		adapter = new PictureAdapter();
		viewPager.setAdapter(adapter);
		// The adapter is set first so the starting page exists when it is selected.
		viewPager.setCurrentItem(position);
		
		ImageView titleLeft = (ImageView) findViewById(R.id.iv_inner_title_left);
		titleLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewPagerActivity.this.setResult(resultCode);
				ViewPagerActivity.this.finish();
			}
		});
		TextView picture = (TextView) findViewById(R.id.tv_inner_title_center);
		picture.setText(getString(R.string.picture));

		titleLayout = (RelativeLayout) findViewById(R.id.include_picture_title);
		bottomLayout = (RelativeLayout) findViewById(R.id.rl_picture_bottom);
		
		//创建拜访事件
		TextView titleRight = (TextView) findViewById(R.id.tv_inner_title_right);
		titleRight.setVisibility(View.VISIBLE);
		titleRight.setText(R.string.create_event);
		titleRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A missing file gives a tip instead of opening the store picker.
				selectedPath = filePaths.get(viewPager.getCurrentItem());
				File file = new File(selectedPath);
				if(!file.exists()){
					ToolUtils.showTip(ViewPagerActivity.this, R.string.get_photo_fail);
				}else{
					Intent intent2=new Intent();
					intent2.setClass(ViewPagerActivity.this, ChooseEntranceStore.class);
					startActivityForResult(intent2, 2000);
				}
			}
		});

		// An orientation that is neither landscape nor portrait leaves both bars as the layout
		// inflated them.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandscapeView();
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showPortraitView();
		}

		ImageView share = (ImageView) findViewById(R.id.iv_picture_share);
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent shareIntent = new Intent(Intent.ACTION_SEND);
				selectedPath = filePaths.get(viewPager.getCurrentItem());
				shareIntent.setType("image/jpg");
				File file = new File(selectedPath);
				// When the file is missing or not a plain file, the chooser still opens with only
				// the subject and text.
				if (file.exists() && file.isFile()) {
					shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				}
				shareIntent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share));
				shareIntent.putExtra(Intent.EXTRA_TEXT,getString(R.string.share_zentalix_logo));
				shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				ViewPagerActivity.this.startActivity(Intent.createChooser(shareIntent,getTitle()));
			}
		});

		ImageView delete = (ImageView) findViewById(R.id.iv_picture_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog=new ConfirmDialog(ViewPagerActivity.this, getString(R.string.tip), getString(R.string.delete_picture)){
					@Override
					public void confirmYes() {
						super.confirmYes();
						isDelete = true;
						selectedPath = filePaths.get(viewPager.getCurrentItem());
						ToolUtils.deleteFile(new File(selectedPath));
						
						if(position == filePaths.size() - 1){
							viewPager.setCurrentItem(filePaths.size() - 2);
						}else{
							viewPager.setCurrentItem(position);
						}
						
						filePaths.remove(position);
						adapter.notifyDataSetChanged();
						
						// -1 tells the caller a picture was removed; the activity then finishes
						// right away.
						resultCode = -1;
						ViewPagerActivity.this.setResult(resultCode);
						ViewPagerActivity.this.finish();
						deleteDialog.dismiss();
					}
				};
				deleteDialog.show();
			}
		});

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This runs only when the activity handles the change itself instead of being recreated;
		// any orientation other than landscape shows the bars.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			showLandscapeView();
		} else {
			showPortraitView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 2000:
			// Only a non-null reply is needed; the resultCode parameter shadows the field, which
			// stays untouched here.
			if(data != null){
				OrganizeInfo2 visitShop=new OrganizeInfo2();
				// The store id falls back to 0 when the reply has no "orgnId" extra.
				visitShop.setId(data.getIntExtra("orgnId", 0));
				visitShop.setOrgnName(data.getStringExtra("entrance_store"));
				selectedPath = filePaths.get(viewPager.getCurrentItem());
				Intent intent2=new Intent();
				intent2.setClass(ViewPagerActivity.this, CreateVisitEventActivity.class);
				// The value sent under this key is the file path string, not a decoded image.
				intent2.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", selectedPath);
				intent2.putExtra("EXTRA_VISIT_SHOP", visitShop);
				// A reply to request 1003 lands in the default branch and is ignored.
				startActivityForResult(intent2, 1003);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the same result as the title arrow.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ViewPagerActivity.this.setResult(resultCode);
			ViewPagerActivity.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final class PictureAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a fresh PhotoView holding its own decoded bitmap.
			PhotoView photoView = new PhotoView(container.getContext());
			String photoPath = filePaths.get(position);

			// 得到屏幕宽高
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// widthPixels and heightPixels are already physical pixels, so the target is the screen
			// itself; e.g. 1080 wide at density 3 stays 1080.
			int screenWidth = dm.widthPixels;
			int screenHeight = dm.heightPixels;

			// 获取照片宽高
			BitmapFactory.Options options = new BitmapFactory.Options();
			// A bounds-only decode fills outWidth and outHeight without allocating pixels.
			options.inJustDecodeBounds = true;// 避免oom
			BitmapFactory.decodeFile(photoPath, options);

			// 计算缩放比
			int inSampleSize = calculateInSampleSize(options,screenWidth, screenHeight);

			BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inJustDecodeBounds = true;// 避免oom
			BitmapFactory.decodeFile(photoPath, decodeOptions);
			// A sample size of 4 reads every fourth pixel in each direction, so a 4000 by 3000
			// photo decodes at 1000 by 750.
			decodeOptions.inSampleSize = inSampleSize;
			decodeOptions.inJustDecodeBounds = false;
			// decodeFile returns null for an unreadable file, which leaves the page blank.
			Bitmap bitmap = BitmapFactory.decodeFile(photoPath, decodeOptions); // 得到缩放后的图片
			photoView.setImageBitmap(bitmap);
			// The pager requires the page to be added to the container here; destroyItem removes
			// the same view.
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return photoView;
		}

		@Override
		public int getCount() {
			return filePaths.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so identity is the test.
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a
			// removed path's page does not stay on screen.
			return POSITION_NONE;
		}
	}

	/**
	 * 计算图片缩放比
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// 源图片的高度和宽度
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		// Example: a 4000 by 3000 photo on a 1080 by 1920 screen gives widthRatio round(3.70) = 4
		// and heightRatio round(1.56) = 2, so 4 is used; a photo within both limits keeps 1.
		if (height > reqHeight || width > reqWidth) {
			// 计算出实际宽高和目标宽高的比率
			final int heightRatio = Math.round((float) height / (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			// 选择宽和高中较大的比率作为inSampleSize的值

			inSampleSize = heightRatio < widthRatio ? widthRatio : heightRatio;
		}
		return inSampleSize;
	}

	/**
	 * Shows both bars.
	 */
	public void showPortraitView() {
		titleLayout.setVisibility(View.VISIBLE);
		bottomLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides both bars so the picture fills the screen.
	 */
	public void showLandscapeView() {
		titleLayout.setVisibility(View.GONE);
		bottomLayout.setVisibility(View.GONE);
	}
}
