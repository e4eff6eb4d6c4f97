/*
 * Shows the .jpg and .bmp files from the user's local folder in a grid, in reverse path order,
 * with a select mode for bulk deletion. loadImages rebuilds images and imagePaths, then thumbnails
 * are decoded one at a time on background threads. Each ThumbnailTask decodes one entry and posts
 * message 0, and the handler refreshes the grid and starts the task for the next position until
 * the index passes the end. A tap opens ViewPagerActivity on the path list, and a RESULT_OK return
 * reloads everything. A long press toggles select mode, in which taps flip check flags and the
 * ActionModePopupBar callbacks select, clear, cancel or delete.
 */
package com.tg.chainstore.activity.more;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.adapter.ActionModePopupBar;
import com.tg.chainstore.entity.ImageInfo;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.dialog.ConfirmDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 本地图片列表.
 *
 */
public class ImageListActivity extends BaseActivity implements
        ActionModePopupBar.OnPopupModeActionListeners {
    private ImageAdapter adapter;
    private View emptyView;
    /**
     * Grid data indexed by grid position; loadImages and deletion both replace the whole list
     * rather than editing it in place.
     */
    List<ImageInfo> images;
    /**
     * Same files as images, in the same order, handed to the viewer; deletion removes the matching
     * paths so grid positions still line up with this list.
     */
    ArrayList<String> imagePaths;
    ActionModePopupBar actionBar;
    // 删除图片选择标志
    boolean selectMode;
    /**
     * Kept in a field so confirmYes, inside the dialog subclass, can dismiss the dialog after
     * deleting.
     */
    private ConfirmDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_list);

        initTitle();

        emptyView = findViewById(R.id.view_empty);
        ((TextView) findViewById(R.id.tv_tip)).setText(R.string.no_data_pic);
        GridView gvImages = (GridView) findViewById(R.id.gv_image);

        adapter = new ImageAdapter();
        // Placeholder until loadImages below replaces it; the adapter reads the field on every
        // call, so it always sees the current list.
        images = new ArrayList<ImageInfo>();
        gvImages.setAdapter(adapter);

        gvImages.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In select mode a tap flips that item's check flag, updates the count on the bar
                // and redraws the grid to move the mask.
                if (selectMode) {
                    images.get(position).setCheck(
                            !images.get(position).isCheck());
                    actionBar.changeChecked(getSelectedCount());
                    refresh();
                } else {
                    Intent intent = new Intent(ImageListActivity.this,
                            ViewPagerActivity.class);
                    // The viewer gets the tapped position and the whole path list;
                    // onActivityResult looks only at the result code, not at request code 0.
                    intent.putExtra("position", position);
                    intent.putStringArrayListExtra("filelist", imagePaths);
                    startActivityForResult(intent, 0);
                }
            }
        });

        gvImages.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // Long press toggles select mode either way; returning true consumes the event, so
                // no item click follows it.
                if (selectMode) {
                    selectMode = false;
                    refresh();
                    actionBar.dismiss();
                } else {
                    selectMode = true;
                    refresh();
                    actionBar.show();
                }
                return true;
            }
        });

        // The action bar is created after loadImages; loadImages does not use it, and the
        // listeners that do only run after onCreate returns.
        loadImages();
        actionBar = new ActionModePopupBar(this);
    }

    /**
     * Linear scan over images; called after every tap in select mode and before deleting.
     */
    public int getSelectedCount() {
        int result = 0;
        for (int i = 0; i < images.size(); i++) {
            if (images.get(i).isCheck()) {
                result++;
            }
        }
        return result;
    }

    /**
     * Only sets the flags; callers must update the bar count and call refresh themselves.
     */
    public void selectAllOrNone(boolean flag) {
        for (int i = 0; i < images.size(); i++) {
            images.get(i).setCheck(flag);
        }
    }

    public void initTitle() {
        ((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
        ((TextView) findViewById(R.id.tv_inner_title_center))
                .setText(getString(R.string.more_image));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void loadImages() {

        // listFiles gives null when this path is not a readable directory, which the check below
        // treats like an empty folder.
        File file = new File(ToolUtils.getUserParh(this, false));
        images = new ArrayList<ImageInfo>();
        imagePaths = new ArrayList<String>();

        File[] files = file.listFiles();

        if (files != null && files.length > 0) {
            // Arrays.sort orders File objects by pathname and the loop runs backwards, so a.jpg,
            // b.jpg and c.jpg are shown as c, b, a.
            Arrays.sort(files);
            // 倒序遍历文件列表
            for (int i = files.length - 1; i >= 0; i--) {
                File f = files[i];
                // The suffix match is case-sensitive, so names such as photo.JPG or any .png are
                // left out of both lists.
                if (f.getAbsolutePath().endsWith(".bmp")
                        || f.getAbsolutePath().endsWith(".bmp")
                        || f.getAbsolutePath().endsWith(".jpg")) {
                    ImageInfo image = new ImageInfo();
                    image.setPath(f.getPath());
                    image.setLastModifyTime(f.lastModified());

                    images.add(image);
                    imagePaths.add(f.getPath());
                }
            }
            // Starts the thumbnail chain at position 0 once the grid shows placeholders; it is
            // skipped when no files were found.
            refresh();
            getImage(0);
        }

        // Needed because refresh is not called when the folder is missing or empty, so the empty
        // view would otherwise keep its old state.
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * This bounds check is what ends the chain: once position reaches the size of images, no
     * further thread is started.
     */
    public void getImage(final int position) {
        if (position < images.size()) {
            new Thread(new ThumbnailTask(position)).start();
        }
    }

    /**
     * Created with the activity on the main thread, so handleMessage runs there and refresh can
     * safely touch the grid views.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // arg1 carries the next index, so each message redraws the newly decoded thumbnail
                // and launches the following one.
                case 0:
                    refresh();
                    getImage(msg.arg1);
                    break;

            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A RESULT_OK return from the viewer rebuilds both lists from disk and restarts thumbnails
        // from position 0.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            loadImages();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending step of the thumbnail chain; onResume does not restart it, and only a
        // new loadImages starts a fresh chain.
        this.handler.removeMessages(0);
    }

    @Override
    public void onBackPressed() {
        // In select mode Back only dismisses the action bar and does not leave the screen.
        if (selectMode) {
            actionBar.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * All lookups go through the images field, so after a reload or delete notifyDataSetChanged is
     * enough to show the new list.
     */
    final class ImageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @Override
        @SuppressLint("InflateParams")
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Inflates and tags a holder only for new views; recycled views reuse their holder to
            // skip repeated lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(ImageListActivity.this)
                        .inflate(R.layout.grid_item_image, null);
                holder.thumbnail = (ImageView) convertView
                        .findViewById(R.id.grid_item_iv_image);
                holder.selectMask = (RelativeLayout) convertView
                        .findViewById(R.id.grid_item_rl_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // An entry's image stays null until its ThumbnailTask has run, so the no_image
            // placeholder shows until then.
            if (images.get(position).getImage() != null) {
                holder.thumbnail.setImageBitmap(images.get(position).getImage());
            } else {
                holder.thumbnail.setImageResource(R.drawable.no_image);
            }

            // The mask shows only when select mode is on and the item is checked; outside select
            // mode flags may stay set but are hidden.
            if (selectMode) {
                if (images.get(position).isCheck()) {
                    holder.selectMask.setVisibility(View.VISIBLE);
                } else {
                    holder.selectMask.setVisibility(View.GONE);
                }
            } else {
                holder.selectMask.setVisibility(View.GONE);
            }

            return convertView;
        }

        final class ViewHolder {
            ImageView thumbnail;
            RelativeLayout selectMask;
        }
    }

    /**
     * Runs on its own worker thread and does one decode per task; starting the next task is left
     * to the handler on the main thread.
     */
    final class ThumbnailTask implements Runnable {
        int position;
        // The list as it was when the task was made on the main thread; a delete replaces images
        // with a new, shorter list but leaves this one (whose items it shares) as it was.
        final List<ImageInfo> list = images;

        ThumbnailTask(int pos) {
            this.position = pos;
        }

        @Override
        public void run() {
            // A file that no longer exists is skipped and keeps the placeholder, but the message
            // below is still sent so the chain moves on.
            if (new File(list.get(this.position).getPath()).exists()) {
                list.get(position).setImage(
                        ToolUtils.getImageThumbnail(list.get(this.position)
                                .getPath(), 240, 180));
            }

            // Pre-increment sends the next index: the task for position 0 posts arg1 = 1.
            handler.obtainMessage(0, ++position, 0).sendToTarget();
        }
    }

    @Override
    public void doCancel() {
        selectMode = false;
        refresh();
    }

    @Override
    public void doDelete() {

        // With nothing checked, a tip is shown instead of the confirmation dialog.
        if (getSelectedCount() > 0) {

            confirmDialog = new ConfirmDialog(this, this
                    .getString(R.string.tip), this
                    .getString(R.string.delete_picture)) {

                @Override
                public void confirmYes() {
                    // Keeps unchecked items in their order and deletes each checked file, also
                    // removing its path. Example: with four images and the 2nd and 4th checked,
                    // images becomes the 1st and 3rd.
                    List<ImageInfo> imagesTemp = new ArrayList<ImageInfo>();
                    for (int i = 0; i < images.size(); i++) {
                        ImageInfo imageInfo = images.get(i);
                        if (!imageInfo.isCheck()) {
                            imagesTemp.add(imageInfo);
                        } else {
                            ToolUtils.deleteFile(new File(imageInfo.getPath()));
                            imagePaths.remove(imageInfo.getPath());
                        }
                    }
                    images = imagesTemp;
                    // When nothing is left the bar is dismissed, since there is nothing more to
                    // select.
                    if (images.size() <= 0) {
                        actionBar.dismiss();
                    }
                    refresh();
                    // Zero because only unchecked items survive the delete.
                    actionBar.changeChecked(0);
                    confirmDialog.dismiss();
                }
            };
            confirmDialog.show();
        } else {
            ToolUtils.showTip(ImageListActivity.this, R.string.select_cannot_none);
        }
    }

    @Override
    public void doSelectAll() {
        selectAllOrNone(true);
        // Every item is now checked, so the count is simply the list size.
        actionBar.changeChecked(images.size());
        refresh();
    }

    @Override
    public void doSelectNone() {
        selectAllOrNone(false);
        actionBar.changeChecked(0);
        refresh();
    }

    /**
     * Called after each change to data or mode; it also re-checks the empty view, because a delete
     * can leave the list empty.
     */
    final void refresh() {
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(images.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
