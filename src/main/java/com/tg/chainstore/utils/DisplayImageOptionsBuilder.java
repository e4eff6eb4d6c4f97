/*
 * Returns a new universal-image-loader option set per call for list thumbnails, round user heads
 * or full-quality event pictures; each caches on disk and sets placeholders for loading, empty URI
 * and failure.
 */
package com.tg.chainstore.utils;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.tg.chainstore.R;

/**
 * 图片加载(universal-image-loader)的显示选项
 */
public class DisplayImageOptionsBuilder {

    /**
     * 列表缩略图等
     */
    public static DisplayImageOptions getDefaultOptions() {
        // Uses RGB_565, two bytes per pixel against four for ARGB_8888, halving memory per bitmap
        // but dropping transparency.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_img)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * 用户头像，圆形
     */
    public static DisplayImageOptions getUserHeadOptions() {
        // A radius of 1000 exceeds half of any side up to 2000 px, so the rounded corners meet and
        // the picture draws as a circle.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_head)
                .showImageForEmptyUri(R.drawable.default_head)
                .showImageOnFail(R.drawable.default_head)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new RoundedBitmapDisplayer(1000))
                .build();
    }

    /**
     * 事件大图，不缩小质量
     */
    public static DisplayImageOptions getEventBigPicOptions() {
        // Memory caching is off, so each display decodes again from the disk cache; at ARGB_8888 a
        // 1920x1080 picture would take about 8 MB.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading_img)
                .showImageForEmptyUri(R.drawable.no_image)
                .showImageOnFail(R.drawable.no_image)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }
}
