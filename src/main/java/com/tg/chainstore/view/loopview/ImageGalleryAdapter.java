/*
 * Supplies one ImageView per drawable resource id for a Gallery, drawing the item at selectItem at
 * full size and every other item at 0.7 scale. setRes and a changed setSelectItem both call
 * notifyDataSetChanged, so the Gallery asks getView again and each visible item gets its scale
 * reapplied; needAnim only decides whether that reapplication is animated or immediate.
 */
package com.tg.chainstore.view.loopview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 底部图标 Gallery 的适配器：选中的图标原大，其余缩小；needAnim 为 true 时以动画缩放
 */
@SuppressWarnings("deprecation")
public class ImageGalleryAdapter extends BaseAdapter {

    private static final float UNSELECTED_SCALE = 0.7f;

    private Context context;
    /**
     * Starts as an empty array, so getCount returns 0 and nothing is drawn before setRes is
     * called.
     */
    private int[] res = new int[0];
    private int selectItem;
    private boolean needAnim;

    public ImageGalleryAdapter(Context context) {
        this.context = context;
    }

    public void setRes(int[] res) {
        this.res = res;
        notifyDataSetChanged();
    }

    public void setSelectItem(int selectItem) {
        // An unchanged index returns early, so the visible items are not rebound for nothing.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    public void setNeedAnim(boolean needAnim) {
        // Does not notify the Gallery; the new mode takes effect the next time getView runs.
        this.needAnim = needAnim;
    }

    @Override
    public int getCount() {
        return res.length;
    }

    @Override
    public Object getItem(int position) {
        return res[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is an ImageView; anything else is replaced by a
        // new one.
        ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
        imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.WRAP_CONTENT,
                Gallery.LayoutParams.WRAP_CONTENT));
        imageView.setImageResource(res[position]);
        // Example: with selectItem 2, position 2 gets scale 1.0 and position 3 gets 0.7.
        float scale = position == selectItem ? 1f : UNSELECTED_SCALE;
        if (needAnim) {
            // The 200 ms animation starts from the view's current scale, so a recycled view grows
            // or shrinks from whatever scale it last had.
            imageView.animate().scaleX(scale).scaleY(scale).setDuration(200).start();
        } else {
            imageView.setScaleX(scale);
            imageView.setScaleY(scale);
        }
        return imageView;
    }
}
