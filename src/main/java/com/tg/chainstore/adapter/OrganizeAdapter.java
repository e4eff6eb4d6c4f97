/*
 * Lists organization nodes (brands, stores and devices) and tracks which stores the current user
 * has favorited. Background threads make blocking HttpUtil calls and post their JSON replies to a
 * Handler. The Handler updates the shared favorites list and each row's favChecked flag, then
 * redraws. A store row's favorite icon starts an add or remove thread; each of these is followed
 * by a full favorites reload. Selection is tracked in two ways: by one chosen store position, and
 * by a list of chosen devices matched on node id.
 */
package com.tg.chainstore.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.OrganizeFragment;
import com.tg.chainstore.entity.FavoriteInfo;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.dialog.TelDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrganizeAdapter extends BaseAdapter {
	private List<OrganizeInfo2> chosenList = new ArrayList<>();
	private List<OrganizeInfo2> list;
	private Context context;

	public OrganizeAdapter(Context context, List<OrganizeInfo2> list) {
		this.context = context;
		this.list = list;
		// The current user's id is read once and narrowed to int; every favorite request uses it.
		userId = (int) TgApplication.getCurrentUser().getId();
	}

	public OrganizeAdapter(Context context) {
		this(context, new ArrayList<OrganizeInfo2>());
	}

	private List<FavoriteInfo> favorites = new ArrayList<>();
	private int userId;
	/**
	 * Makes setLoi skip applying favorites on its first call in mode 0.
	 */
	private boolean initialized;
	private TelDialog telDialog;
	/**
	 * -1 means no store row is checked.
	 */
	private int choosePosition = -1;

	/**
	 * The Handler binds to the Looper of the thread that builds the adapter, so replies from the
	 * worker threads are handled on that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String json = null;
			int result;
			String message;
			JSONObject jb = null;
			switch (msg.what) {
			// Reply to the favorites query: the favorites list is rebuilt, every row's flag is
			// reset, and then the flag is set again where the ids match. For example, rows with
			// ids [3, 5] and favorites [5] leave 3 unchecked and 5 checked.
			case 789:
				json = (String) msg.obj;
				if (json != null) {
					try {
						jb = new JSONObject(json);
						result = jb.optInt("result");
						message = jb.optString("message");
						if (result == 0) {
							JSONArray entries = jb.getJSONArray("recordList");
							favorites = new ArrayList<>();
							for (int i = 0; i < entries.length(); i++) {
								FavoriteInfo fav = new FavoriteInfo();
								JSONObject entryObj = entries
										.getJSONObject(i);
								fav.setId(entryObj.optInt("id"));
								fav.setContactPhone(entryObj
										.optString("contactPhone"));
								favorites.add(fav);
							}
							for (int i = 0; i < list.size(); i++) {
								list.get(i).setFavChecked(false);
								for (int j = 0; j < favorites.size(); j++) {
									if (list.get(i).getId() == favorites.get(j)
											.getId()) {
										list.get(i).setFavChecked(true);
									}
								}
							}
						} else {
							ToolUtils.showTip(context,
									message, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// A redraw happens even when the reply is null or fails to parse.
				notifyDataSetChanged();
				break;

			// Add-favorite reply: marks the row of the store it was sent for (arg1), then reloads
			// favorites from the server.
			case 456:
				json = (String) msg.obj;
				if (json != null) {
					try {
						jb = new JSONObject(json);
						result = jb.optInt("result");
						message = jb.optString("message");
						if (result == 0) {
							for (OrganizeInfo2 info : list) {
								if (info.getId() == msg.arg1) {
									info.setFavChecked(true);
								}
							}
							notifyDataSetChanged();

							new FavoriteLoader(userId).start();
						} else {
							ToolUtils.showTip(context,
									message, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				break;

			// Remove-favorite reply: clears the flag on the row with id arg1, then reloads
			// favorites.
			case 123:
				json = (String) msg.obj;
				if (json != null) {
					try {
						jb = new JSONObject(json);
						result = jb.optInt("result");
						message = jb.optString("message");
						if (result == 0) {
							for (OrganizeInfo2 info : list) {
								if (info.getId() == msg.arg1) {
									info.setFavChecked(false);
								}
							}
							notifyDataSetChanged();

							new FavoriteLoader(userId).start();
						} else {
							ToolUtils.showTip(context,
									message, true);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;

			}
		}
	};

	/**
	 * Only starts a reload; the rows update later, when reply 789 reaches the handler.
	 */
	public void notifyData() {
		new FavoriteLoader(userId).start();
	}

	public List<OrganizeInfo2> getLoi() {
		return list;
	}

	/**
	 * The list is kept by reference. Favorites are applied only in mode 0 and not on the first
	 * call. Rows are only ever set to checked here, never cleared.
	 */
	public void setLoi(List<OrganizeInfo2> list) {
		this.list = list;
		if (OrganizeFragment.mode == 0) {
			if (!initialized) {
				initialized = true;
			} else {
				for (int i = 0; i < list.size(); i++) {
					for (int j = 0; j < favorites.size(); j++) {
						if (list.get(i).getId() == favorites.get(j).getId()) {
							list.get(i).setFavChecked(true);
						}
					}
				}
			}
		}
		this.notifyDataSetChanged();
		// The chosen store is reset because positions in a new list no longer match.
		choosePosition = -1;
	}

	public List<OrganizeInfo2> getChooseLoi() {
		return chosenList;
	}

	/**
	 * A device is matched on node id and any other node on id. A match is removed and the loop
	 * breaks at once; otherwise the node is added. When a DeviceInfo is toggled, every chosen
	 * entry is cast to DeviceInfo, so chosenList must then hold only devices.
	 */
	public void toggleChooseLoi(OrganizeInfo2 oi) {
		boolean remove = false;
		if (oi instanceof DeviceInfo) {
			DeviceInfo info = (DeviceInfo) oi;
			for (OrganizeInfo2 chosen : chosenList) {
				DeviceInfo chosenDevice = (DeviceInfo) chosen;
				if (info.getNodeId().equals(chosenDevice.getNodeId())) {
					chosenList.remove(chosen);
					remove = true;
					break;
				}
			}
		} else {
			for (OrganizeInfo2 chosen : chosenList) {
				if (chosen.getId() == oi.getId()) {
					chosenList.remove(chosen);
					remove = true;
					break;
				}
			}
		}
		if (!remove) {
			chosenList.add(oi);
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.list_item_organize, null);
			vh.iv_icon = (ImageView) convertView
					.findViewById(R.id.list_item_iv_organize_icon);
			vh.tv_name = (TextView) convertView
					.findViewById(R.id.list_item_tv_organize_name);
			vh.cb_fav = (ImageView) convertView.findViewById(R.id.li_cb_favorite);
			vh.cb_tel = (ImageView) convertView.findViewById(R.id.li_cb_tel);
			vh.ll_content = (LinearLayout) convertView
					.findViewById(R.id.ll_content);
			vh.arrowView = (ImageView) convertView.findViewById(R.id.list_item_iv_organize_right);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Both icons and the arrow are reset first because recycled rows keep the state of the
		// node they showed last.
		vh.cb_fav.setVisibility(View.GONE);
		vh.cb_tel.setVisibility(View.GONE);
		vh.arrowView.setImageResource(R.drawable.selector_icon_arrow_right);

		OrganizeInfo2 ogi = list.get(position);
		if (ogi.isFavChecked()) {
			vh.cb_fav.setImageResource(R.drawable.favorited);
		} else {
			vh.cb_fav.setImageResource(R.drawable.unfavorite);
		}
		if (ogi.getOrgnType() == 1) { // 品牌
			vh.cb_fav.setVisibility(View.GONE);
			vh.cb_tel.setVisibility(View.GONE);
			vh.iv_icon.setImageResource(R.drawable.organize1);
			vh.tv_name.setText(ogi.getOrgnName());
		} else if (ogi.getOrgnType() == 0) { // 商店
			vh.cb_fav.setVisibility(View.VISIBLE);
			vh.cb_tel.setVisibility(View.VISIBLE);
			vh.iv_icon.setImageResource(R.drawable.store);
			vh.tv_name.setText(ogi.getOrgnName());
			// Only store rows show the single choosePosition check.
			if (choosePosition == position) {
				vh.arrowView.setImageResource(R.drawable.check);
			}
		} else if (ogi.getOrgnType() == 2) { // 设备
			if (ogi instanceof DeviceInfo) {
				DeviceInfo device = (DeviceInfo) ogi;
				// A device row shows the check when its node id is in chosenList.
				for (OrganizeInfo2 chosen : chosenList) {
					DeviceInfo chosenDevice = (DeviceInfo) chosen;
					if (chosenDevice.getNodeId().equals(device.getNodeId())) {
						vh.arrowView.setImageResource(R.drawable.check);
						break;
					}
				}
				if ("yes".equals(device.getOnline())) {
					vh.iv_icon.setImageResource(R.drawable.tab_camera_selected);
				} else {
					vh.iv_icon.setImageResource(R.drawable.tab_camera_normal);
				}
				vh.tv_name.setText(device.getDeviceName());
				vh.cb_fav.setVisibility(View.GONE);
				vh.cb_tel.setVisibility(View.GONE);
			}
		}

		// In mode 1 both icons are hidden whatever the node type.
		if (OrganizeFragment.mode == 1) {
			vh.cb_fav.setVisibility(View.GONE);
			vh.cb_tel.setVisibility(View.GONE);
		}

		vh.cb_tel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showCallDialog(position);
			}

		});

		vh.cb_fav.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row is read again at click time; a checked flag leads to a remove request,
				// otherwise to an add request.
				OrganizeInfo2 info = list.get(position);
				int organizeId = info.getId();
				if (info.isFavChecked()) {
					new FavoriteRemover(userId, organizeId).start();
				} else {
					new FavoriteAdder(userId, organizeId).start();
				}
			}
		});

		return convertView;
	}

	public class ViewHolder {
		public TextView tv_name;
		public ImageView iv_icon, cb_fav, cb_tel;
		public LinearLayout ll_content;
		ImageView arrowView;
	}

	public interface ImteListener {
		public void clickTel(int index);

		public void clickLlContent(int index);
	}

	/**
	 * The context must be an Activity because it is cast for the dialog. Confirming opens the
	 * dialer with the row's contact phone, not a direct call.
	 */
	public void showCallDialog(final int position) {
		telDialog = new TelDialog((Activity) context, context
				.getString(R.string.tip_call_title), list.get(position)
				.getContactPhone()) {
			@Override
			public void configmYes() {
				super.configmYes();
				Intent intent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:"
								+ list.get(position).getContactPhone()));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			}
		};
		telDialog.show();
	}

	/**
	 * Runs off the calling thread so the blocking HTTP query does not block it. The raw reply,
	 * which may be null, is posted as message 789.
	 */
	final class FavoriteLoader extends Thread {
		int userId;

		public FavoriteLoader(int userId) {
			this.userId = userId;
		}

		@Override
		public void run() {
			super.run();
			// 查询收藏
			String result = HttpUtil.selFavoriteStore(userId);
			handler.obtainMessage(789,
					result).sendToTarget();
		}
	}

	final class FavoriteAdder extends Thread {
		int userId;
		int favId;

		public FavoriteAdder(int userId, int favId) {
			this.userId = userId;
			this.favId = favId;
		}

		@Override
		public void run() {
			super.run();
			// 添加收藏
			String result = HttpUtil.addFavoriteStore(userId, favId);
			// The store id goes in arg1 so the handler knows which row to mark.
			handler.obtainMessage(456, favId, 0,
					result).sendToTarget();
		}
	}

	final class FavoriteRemover extends Thread {
		int userId;
		int favId;

		public FavoriteRemover(int userId, int favId) {
			this.userId = userId;
			this.favId = favId;
		}

		@Override
		public void run() {
			super.run();
			// 删除收藏
			String result = HttpUtil.delFavoriteStore(userId, favId);
			handler.obtainMessage(123, favId, 0,
					result).sendToTarget();
		}
	}

	/**
	 * Setting -1 clears the check; each call redraws every row.
	 */
	public void chooseItem(int position) {
		this.choosePosition = position;
		this.notifyDataSetChanged();
	}

	public int getChoosePosition() {
		return choosePosition;
	}
}
