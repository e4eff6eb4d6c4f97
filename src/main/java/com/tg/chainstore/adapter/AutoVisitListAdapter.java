/*
 * Binds a list of VisitShopImage items to recycled row views, loading each picture through the
 * shared ImageLoader with the default display options. Taps on the picture, play and history icons
 * call the listener with the row's position. The caller then looks the item up in its own copy of
 * the list.
 */
package com.tg.chainstore.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.chainstore.R;
import com.tg.chainstore.entity.VisitShopImage;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of random inspection pictures: the picture with its store, camera and time, plus live play
 * and history buttons. The three taps go to the listener with the row position.
 */
public class AutoVisitListAdapter extends BaseAdapter {
	private Context context;
	private OnItemButtonClickListener listener;
	/**
	 * Starts empty so the list can be shown before data arrives. setImageList replaces it by
	 * reference and must not be given null, since getCount reads its size.
	 */
	private List<VisitShopImage> imageList = new ArrayList<VisitShopImage>();
	private DisplayImageOptions options;
	private ImageLoader imageLoader;

	public AutoVisitListAdapter(Context context, OnItemButtonClickListener listener) {
		this.context = context;
		this.listener = listener;
		options = DisplayImageOptionsBuilder.getDefaultOptions();
		imageLoader = ImageLoader.getInstance();
	}

	public void setImageList(List<VisitShopImage> imageList) {
		this.imageList = imageList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public Object getItem(int position) {
		return imageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id; rows have no stable ids.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when none is offered for reuse. Its child views are cached in a
		// ViewHolder, so later binds skip findViewById.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.item_auto_visit_list, null);
			holder = new ViewHolder();
			holder.picImage = (ImageView) view.findViewById(R.id.iv_shop);
			holder.nameText = (TextView) view.findViewById(R.id.tv_name);
			holder.timeText = (TextView) view.findViewById(R.id.tv_time);
			holder.playImage = (ImageView) view.findViewById(R.id.iv_play);
			holder.historyImage = (ImageView) view.findViewById(R.id.iv_video);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		VisitShopImage image = imageList.get(position);
		// Store and camera names are joined by two spaces; for example, "Store A" and "Cam 1" give
		// "Store A  Cam 1".
		holder.nameText.setText(image.orgnName + "  " + image.device_name);
		holder.timeText.setText(image.begintime);
		imageLoader.displayImage(image.fileUrl, holder.picImage, options);

		// Listeners are set again on every bind because a recycled view may have shown another
		// row; each closure captures the current position.
		holder.picImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickPic(position);
			}
		});
		holder.playImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickPlay(position);
			}
		});
		holder.historyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClickHistory(position);
			}
		});
		return view;
	}

	final class ViewHolder {
		ImageView picImage;
		TextView nameText;
		TextView timeText;
		ImageView playImage;
		ImageView historyImage;
	}

	public interface OnItemButtonClickListener {
		void onClickPlay(int position);

		void onClickHistory(int position);

		void onClickPic(int position);
	}
}
