/*
 * Shows a swipeable pager of visit images passed in by intent and offers actions on the image
 * currently shown. onCreate reads the image list, the device list and the start index. From then
 * on currentPosition follows the pager and is the index that the title bar and every action read.
 * Playback and live play look up the image's device in the device list and open the player.
 * Creating an event and saving both download the image file first and act only when DownLoadUtil
 * reports the end, where the loading dialog opened before the download is also closed.
 */
package com.tg.chainstore.activity.find;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.activity.play.PlayVideoActivity3;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.VisitShopImage;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;
import com.tg.chainstore.utils.DownLoadUtil;
import com.tg.chainstore.utils.FileUtils;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.zoom.PhotoView;

import java.util.ArrayList;
import java.util.List;

public class PicDetailActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_VISIT_SHOP_IMAGE_LIST = "EXTRA_VISIT_SHOP_IMAGE_LIST";
    public static final String EXTRA_VISIT_DEVICE_LIST = "EXTRA_VISIT_DEVICE_LIST";
    public static final String EXTRA_VISIT_CURRENT_POSITION = "EXTRA_VISIT_CURRENT_POSITION";

    /**
     * Holds -1 until onCreate sets it from the extra (0 if that extra is absent), then follows the
     * page the pager selects.
     */
    int currentPosition = -1;
    ArrayList<VisitShopImage> shopImages;
    TextView titleView;
    TextView subtitleView;
    private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();

    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_pic_detail);
        Intent intent = getIntent();
        if (intent == null) {
            finish();
        } else {
            // Both lists arrive as Serializable extras; shopImages must be non-empty with the
            // start index inside it, because the title setup below indexes it at once.
            shopImages = (ArrayList<VisitShopImage>) intent.getSerializableExtra(EXTRA_VISIT_SHOP_IMAGE_LIST);
            deviceList = (ArrayList<DeviceInfo>)intent.getSerializableExtra(EXTRA_VISIT_DEVICE_LIST);
            currentPosition = intent.getIntExtra(EXTRA_VISIT_CURRENT_POSITION, 0);

            ((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);
            titleView = findViewById(R.id.tv_inner_title_center);
            titleView.setText(shopImages.get(currentPosition).device_name);
            // The title is hidden while the image shown has no device name; paging sets it again.
            if(TextUtils.isEmpty(shopImages.get(currentPosition).device_name)){
                titleView.setVisibility(View.GONE);
            }
            subtitleView = findViewById(R.id.tv_inner_title_center_2);
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(shopImages.get(currentPosition).begintime);
            findViewById(R.id.tv_capacity_options).setOnClickListener(this);
            findViewById(R.id.tv_look_up_playback).setOnClickListener(this);
            findViewById(R.id.tv_live_play).setOnClickListener(this);
            findViewById(R.id.tv_create_event).setOnClickListener(this);
            findViewById(R.id.tv_download).setOnClickListener(this);

            ViewPager pager = (ViewPager) findViewById(R.id.pa_picture);
            pager.setAdapter(new ImagePagerAdapter());
            // The start page is set before the listener is attached, so this jump does not reach
            // onPageSelected; that is why the title bar was filled by hand above.
            pager.setCurrentItem(currentPosition);
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    currentPosition = position;
                    titleView.setText(shopImages.get(currentPosition).device_name);
                    // Visibility is set both ways because an earlier page may have hidden the
                    // title.
                    titleView.setVisibility(TextUtils.isEmpty(shopImages.get(currentPosition).device_name)
                            ? View.GONE : View.VISIBLE);
                    subtitleView.setText(shopImages.get(currentPosition).begintime);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_inner_title_left:
                finish();
                break;
            case R.id.tv_capacity_options:
                ToolUtils.showTip(this, R.string.capacity_options);
                break;
            case R.id.tv_look_up_playback:
                // Each device whose id equals the image's deviceId is marked online and on in the
                // list, then opened in the player with the image's begintime as the start time;
                // with no match nothing opens.
                for(DeviceInfo deviceInfo: deviceList){
                    if(deviceInfo.getId() == shopImages.get(currentPosition).deviceId){
                        deviceInfo.setOnline("yes");
                        deviceInfo.setDeviceStatus("on");
                        Intent intent = new Intent(getActivity(), PlayVideoActivity3.class);
                        intent.putExtra("device_info", deviceInfo);
                        intent.putExtra("EXTRA_PLAY_START_TIME", shopImages.get(currentPosition).begintime);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_live_play:
                // Same lookup as playback, but the player gets no start-time extra.
                for(DeviceInfo deviceInfo: deviceList){
                    if(deviceInfo.getId() == shopImages.get(currentPosition).deviceId){
                        deviceInfo.setOnline("yes");
                        deviceInfo.setDeviceStatus("on");
                        Intent intent = new Intent(getActivity(), PlayVideoActivity3.class);
                        intent.putExtra("device_info", deviceInfo);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.tv_create_event:
                showDialog(null);
                // Uses one fixed file name in the user cache, so successive event downloads all
                // target the same path.
                String path = FileUtils.getUserCachePath(this) + "/create_event.jpg";
                downloadImage(path, false);
                break;
            case R.id.tv_download:
                showDialog(null);
                String imageName = ToolUtils.getImageName();
                // path was declared in the previous case; switch cases share one scope, so this
                // case assigns it before using it.
                path = ToolUtils.getUserParh(this, false) + "/" + imageName + ".jpg";
                downloadImage(path, true);
                break;
        }
    }

    /**
     * The instance is kept so dismissDialog can close it from the download callback.
     */
    public void showDialog(String msg) {
        loadingDialog = LoadingDialog.getInstance(this, msg);
        loadingDialog.show();
    }

    public void dismissDialog() {
        // The guard covers a dismiss before any dialog has been shown.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void downloadImage(final String path, final boolean isDownload) {
        // The image is taken when the download starts, so paging during the download changes
        // neither the file fetched nor the organisation the event is created for.
        final VisitShopImage image = shopImages.get(currentPosition);
        DownLoadUtil.download(image.fileUrl, path, new DownLoadUtil.DownloadCallback() {
            @Override
            public void onDownloadStart(int fileSize) {
            }

            @Override
            public void onDownloadProgress(int value) {
            }

            @Override
            public void onDownloadEnd(int state) {
                // The dialog closes first, whatever state the download ended in.
                dismissDialog();
                if (isDownload) {
                    // -1 and 0 each show a tip, -1 the same one in both modes; any other state is
                    // taken as success.
                    if (state == -1) {
                        ToolUtils.showTip(PicDetailActivity.this, R.string.create_event_tip_4);
                    } else if (state == 0) {
                        ToolUtils.showTip(PicDetailActivity.this, R.string.download_fail);
                    } else {
                        ToolUtils.showTip(getActivity(), getString(R.string.image_save_to) + path, true);
                    }
                } else {
                    if (state == -1) {
                        ToolUtils.showTip(PicDetailActivity.this, R.string.create_event_tip_4);
                    } else if (state == 0) {
                        ToolUtils.showTip(PicDetailActivity.this, R.string.create_event_tip_3);
                    } else {
                        // Only the file path is passed on, and the shop is built from the
                        // organisation id and name of the image captured when the download
                        // started.
                        Intent intent = new Intent(PicDetailActivity.this, CreateVisitEventActivity.class);
                        intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_BITMAP", path);
                        OrganizeInfo2 shop = new OrganizeInfo2();
                        shop.setId(image.orgnId);
                        shop.setOrgnName(image.orgnName);
                        intent.putExtra("EXTRA_VISIT_SHOP", shop);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * Builds a zoomable page for each image on demand and removes it again when the pager releases
     * it.
     */
    final class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return shopImages == null ? 0 : shopImages.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView imageView = new PhotoView(container.getContext());
            // Each page starts its own load of the image URL into the new PhotoView, so a
            // recreated page loads the image again.
            imageLoader.displayImage(shopImages.get(position).fileUrl, imageView, DisplayImageOptionsBuilder.getEventBigPicOptions());
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The page view itself is the key returned from instantiateItem, so a plain identity
            // check matches it.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every page as changed and rebuild it whenever
            // notifyDataSetChanged is called.
            return POSITION_NONE;
        }

    }
}
