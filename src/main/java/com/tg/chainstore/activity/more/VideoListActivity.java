/*
 * Lists the .mp4 recordings found in the user's folder, newest first, and opens one in an external
 * viewer on tap or, after a long press, lets the user select and delete several. getVideoFile
 * reads the folder through loadFileInfos and FileComparator, filters the result, and turns it into
 * the VideoInfo rows that VideoListAdapter draws from videoInfos. Thumbnails are made one video at
 * a time: each ThumbnailTask runs on its own thread and posts the next index to handler, which
 * starts the next task and redraws the list. The editMode flag and each row's checked state are
 * shared by the click listeners, the adapter and the ActionModePopupBar callbacks.
 */
package com.tg.chainstore.activity.more;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.adapter.ActionModePopupBar;
import com.tg.chainstore.entity.FileInfo;
import com.tg.chainstore.entity.VideoInfo;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.dialog.ConfirmDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 录像视频列表
 */
public class VideoListActivity extends BaseActivity implements
		ActionModePopupBar.OnPopupModeActionListeners {
	
	/**
	 * Tip view that refreshViews shows only while videoInfos is empty.
	 */
	private View emptyView;
	
	VideoListAdapter adapter;
	ActionModePopupBar actionModePopupBar;		//底部操作栏
	ConfirmDialog deleteDialog;
	
	private ArrayList<FileInfo> fileInfos = new ArrayList<FileInfo>();
	/**
	 * Rows the adapter draws, by position; doDelete replaces this list with a new one instead of
	 * removing items from it.
	 */
	List<VideoInfo> videoInfos = new ArrayList<VideoInfo>();
	
	/**
	 * While true, a tap toggles a row's check mark instead of opening the video.
	 */
	boolean editMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_video_list);
		initTitle();
		emptyView = findViewById(R.id.view_empty);
		TextView tip = (TextView) findViewById(R.id.tv_tip);
		tip.setText(R.string.no_data_video);

		ListView listView = (ListView) findViewById(R.id.lv_video_list);
		adapter = new VideoListAdapter();
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes videoInfos directly, because the adapter's count is that
				// list's size.
				VideoInfo videoInfo = videoInfos.get(position);
				if (editMode) {
					videoInfo.setIsChecked(!videoInfo.getIsChecked());
					//第position项选中时,改变底部
					actionModePopupBar.changeChecked(getSelectedCount());
					adapter.notifyDataSetChanged();
				} else {
					File file=new File(videoInfo.getPath());
					Intent intent = new Intent();  
			        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        intent.setAction(android.content.Intent.ACTION_VIEW);  
			          
			        String end=file.getName().substring(file.getName().lastIndexOf("."), file.getName().length()).toLowerCase();  
			        String type = "";  
			        if (end.equals(".mp4")) {  
			            type = "video/*";  
			        } else{  
			            type = "*/*";  
			        }  
			        Uri uri = Uri.fromFile(file);  
			        intent.setDataAndType(uri, type);  
			        startActivity(intent);
				}
			}
		});
		
		//长按切换编辑模式
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
				// Each long press flips the mode; refreshViews is needed because getView draws
				// check marks only in edit mode.
				if (editMode) {
					editMode = false;
					refreshViews();
					actionModePopupBar.dismiss();
				}else{
					editMode = true;
					refreshViews();
					actionModePopupBar.show();
				}
				return true;
			}
			
		});
		getVideoFile();
		// The bar is only used from list and dialog callbacks, which run after onCreate returns,
		// so creating it after the files are loaded is enough.
		actionModePopupBar=new ActionModePopupBar(this);
	}

	/**
	 * 初始化title
	 */
	public void initTitle() {
		ImageView ivTitleBack = (ImageView) findViewById(R.id.iv_inner_title_left);
		ivTitleBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				VideoListActivity.this.finish();
			}
		});
		TextView titleTextView = (TextView) findViewById(R.id.tv_inner_title_center);
		titleTextView.setText(getString(R.string.more_record));
	}
	/**
	 * 获取在编辑模式下的有多少项被选中
	 */
	public int getSelectedCount() {
		// Counts by a full scan, and is called again after every toggle so the bar always shows
		// the current number.
		int count = 0;
		for (int i = 0; i < videoInfos.size(); i++) {
			if (videoInfos.get(i).getIsChecked()) {
				count ++;
			}
		}
		return count;
	}
	
	/**
	 * 获取本地所有录像
	 */
	private void loadFileInfos(File[] files) {
		// listFiles gives null when the folder is missing or unreadable; that case and an empty
		// folder leave fileInfos as it was.
		if (files != null && files.length > 0) {
			for (File file : files) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.setName(file.getName());
				fileInfo.setPath(file.getPath());
				fileInfo.setLastModified(file.lastModified());
				fileInfos.add(fileInfo);
			}
			Collections.sort(fileInfos, new FileComparator());
		}
	}

	/**
	 * 文件排序器：按修改日期降序排列
	 */
	public class FileComparator implements Comparator<FileInfo> {
		/**
		 * Returns 0 for equal timestamps, as the Comparator contract asks.
		 */
		public int compare(FileInfo first, FileInfo second) {
			// Descending order: a file modified at 2000 against one at 1000 returns -1, so the
			// newer file comes first.
			if (first.getLastModified() > second.getLastModified()) {
				return -1;
			} else if (first.getLastModified() < second.getLastModified()) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}

	/**
	 * 获取录像文件，按照时间排序
	 */
	public void getVideoFile() {
		
		File dir = new File(ToolUtils.getUserParh(this, true));
		loadFileInfos(dir.listFiles());
		
		// fileInfos is replaced by the filtered list rather than changed in place.
		fileInfos = ToolUtils.filterBySuffix(fileInfos, ".mp4");	// 过滤得到只有mp4后缀的文件
		
		if (fileInfos.size() > 0) {
			// One formatter serves the whole loop, and it is only used on the main thread.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
			for (int i = 0; i < fileInfos.size(); i++) {
				VideoInfo videoInfo = new VideoInfo();
				videoInfo.setPath(fileInfos.get(i).getPath());
				videoInfo.setTime(sdf.format(new Date(fileInfos.get(i).getLastModified())));
				String path = videoInfo.getPath();
				// The camera label is the part of the file name between the last slash and the
				// last dot, with its first 18 characters (the slash included) dropped.
				videoInfo.setCamera(path.substring(path.lastIndexOf("/"), path.lastIndexOf(".")).substring(18));
				videoInfos.add(videoInfo);
			}
			// Starts the thumbnail chain at the first video; with no videos no thread is started.
			getThumbnail(0);
		}
		// Runs even when nothing was found, so the empty tip becomes visible.
		refreshViews();
	}

	/**
	 * 获取视频缩略图
	 * @param index
	 */
	public void getThumbnail(int index) {
		// The chain ends here once the index reaches the end of the list; the last message still
		// redraws the list.
		if (index < videoInfos.size()) {
			new Thread(new ThumbnailTask(index)).start();
		}
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// arg1 carries the index the finished task moved on to, so the next thumbnail starts
			// only after the previous one is done.
			case 0:
				getThumbnail(msg.arg1);
				refreshViews();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();

		// Drops a queued step of the thumbnail chain, so no new task starts from a message that
		// was still waiting.
		handler.removeMessages(0);
	}

	/**
	 * 录像缩略图生成
	 */
	final class ThumbnailTask implements Runnable {
		int index;
		// The list as it was when the task was made on the main thread; a delete replaces
		// videoInfos with a new, shorter list but leaves this one (whose items it shares) as it was.
		final List<VideoInfo> infos = videoInfos;

		ThumbnailTask(int index) {
			this.index = index;
		}

		public void run() {
			File file = new File(infos.get(index).getPath());
			if (file.exists()) {
				// Thumbnail size is 540 by 360 (720 * 3 / 4 and 480 * 3 / 4), decoded off the main
				// thread.
				Bitmap thumb = ToolUtils.getVideoThumbnail(
						infos.get(index).getPath(), 720 * 3 / 4,480 * 3 / 4,MediaStore.Images.Thumbnails.MINI_KIND);
				// infos is the task's own list, so index stays inside it and the thumbnail goes to
				// the same video even if a delete replaced videoInfos while this thread ran.
				if (infos != null && infos.size() > 0) {
					infos.get(index).setThumbnail(thumb);
				}
			}
			// The next index is posted even when the file is missing, so one absent file does not
			// stop the chain.
			index++;
			handler.obtainMessage(0, index, 0).sendToTarget();
		}
	}

	final class VideoListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return videoInfos.size();
		}

		@Override
		public Object getItem(int position) {
			// The listeners read videoInfos by position, so no item object or id is returned.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressLint({ "NewApi", "InflateParams", "SetTextI18n" })
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;

			// A new row inflates its views once and keeps them in a ViewHolder tag; a recycled row
			// reuses them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(VideoListActivity.this).inflate(R.layout.list_item_video, null);
				holder.selectLayout = (RelativeLayout) convertView.findViewById(R.id.list_item_rl_select);
				holder.thumbnailView = (ImageView) convertView.findViewById(R.id.list_item_iv_video);
				holder.cameraText = (TextView) convertView.findViewById(R.id.list_item_tv_video_camera);
				holder.timeText = (TextView) convertView.findViewById(R.id.list_item_tv_video_time);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			VideoInfo videoInfo = videoInfos.get(position);

			if (videoInfo.getThumbnail() != null) {
				holder.thumbnailView.setImageBitmap(videoInfo.getThumbnail());
			} else {
				// A recycled row drops its last bitmap, so only the background shows while this item
				// has no thumbnail yet.
				holder.thumbnailView.setImageBitmap(null);
				holder.thumbnailView.setBackgroundColor(getResources().getColor(R.color.dark_bg));
			}
			holder.timeText.setText(videoInfo.getTime());
			holder.cameraText.setText(getString(R.string.video_from)+ videoInfo.getCamera());

			// Leaving edit mode only hides the marks; the checked flags stay set and show again on
			// the next entry into edit mode.
			if (editMode && videoInfo.getIsChecked()) {
				holder.selectLayout.setVisibility(View.VISIBLE);
			} else {
				holder.selectLayout.setVisibility(View.GONE);
			}

			return convertView;
		}

		final class ViewHolder {
			RelativeLayout selectLayout;
			ImageView thumbnailView;
			TextView cameraText;
			TextView timeText;
		}
	}

	@Override
	public void onBackPressed() {
		// In edit mode the back key only dismisses the bottom bar and does not leave the screen.
		if(editMode){
			actionModePopupBar.dismiss();
		}else{
			super.onBackPressed();
		}
	}
	@Override
	public void doCancel() {
		// Checked flags are kept; only the marks are hidden by the redraw.
		editMode = false;
		refreshViews();
	}

	@Override
	public void doDelete() {
		// The confirm dialog opens only when at least one row is checked; otherwise a tip is
		// shown.
		if(getSelectedCount()>0){
			deleteDialog=new ConfirmDialog(this, getString(R.string.tip), getString(R.string.delete_video)){
				@Override
				public void confirmYes() {
					// Unchecked rows are copied to a new list in order, and the file of each
					// checked row is deleted.
					List<VideoInfo> keptInfos=new ArrayList<VideoInfo>();
					for(int i=0;i<videoInfos.size();i++){
						VideoInfo videoInfo=videoInfos.get(i);
						if(!videoInfo.getIsChecked()){
							keptInfos.add(videoInfo);
						}else{
							ToolUtils.deleteFile(new File(videoInfo.getPath()));
						}
					}
					// A new list is assigned so a running ThumbnailTask keeps indexing the list it
					// started with.
					videoInfos=keptInfos;
					if(videoInfos.size()<=0){
						actionModePopupBar.dismiss();
					}
					refreshViews();
					// Every checked row was removed, so the selected count is now zero.
					actionModePopupBar.changeChecked(0);
					deleteDialog.dismiss();
				}
			};
			deleteDialog.show();
		}else{
			ToolUtils.showTip(this,R.string.select_cannot_none);
		}
	}
	/**
	 * 全选
	 */
	@Override
	public void doSelectAll() {
		selectAllOrNone(true);
		// After checking every row the selected count equals the list size.
		actionModePopupBar.changeChecked(videoInfos.size());
		refreshViews();
	}

	@Override
	public void doSelectNone() {
		selectAllOrNone(false);
		actionModePopupBar.changeChecked(0);
		refreshViews();
	}

	/**
	 * 全选或全不选
	 * @param check
	 */
	public void selectAllOrNone(boolean check){
		for(int i=0;i<videoInfos.size();i++){
			videoInfos.get(i).setIsChecked(check);
		}
	}

	/**
	 * 刷新界面
	 */
	
	final void refreshViews() {
		// Redraws the rows and shows the empty tip only when no videos are left.
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(videoInfos.isEmpty() ? View.VISIBLE : View.GONE);
	}
}
