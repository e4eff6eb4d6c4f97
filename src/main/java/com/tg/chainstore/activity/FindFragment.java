/*
 * Shows a grid of six shortcut tiles. Each tile is described by an icon, a label string and an
 * Intent, kept in three parallel lists that initData builds. onCreateView refills those lists and
 * then attaches a GridAdapter, which reads them by position to draw each tile and to launch its
 * Intent on click. The third tile is gated: the click handler first looks up the current user's
 * chosen store in the database, and if none is stored it shows a reusable confirm dialog instead.
 * The Intents are built with the Context captured in onAttach, so initData must run after attach.
 */
package com.tg.chainstore.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.find.EventCenterActivity;
import com.tg.chainstore.activity.find.MessageActivity;
import com.tg.chainstore.activity.find.ShakeActivity;
import com.tg.chainstore.activity.find.ShopVisitActivity;
import com.tg.chainstore.db.DatabaseStore;
import com.tg.chainstore.entity.ChooseStore;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.view.CustomGridView;
import com.tg.chainstore.view.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FindFragment extends TabFragment {
	/**
	 * Set in onAttach, and used both to build the Intents and to inflate tiles.
	 */
	private Context context;
	/**
	 * Parallel lists where index i of iconIds, labelIds and intents together describes tile i, so
	 * they must be kept the same length and in the same order.
	 */
	private List<Integer> iconIds = new ArrayList<Integer>();
	private List<Integer> labelIds = new ArrayList<Integer>();
	private List<Intent> intents = new ArrayList<Intent>();

	/**
	 * Created on the first blocked tap and reused on later taps.
	 */
	private ConfirmDialog confirmDialog;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflated without a parent, so the container's layout params are not applied to the root
		// at inflation.
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_tab3, null);

		// Runs on every view creation; the clear calls in initData keep a second run from doubling
		// the tiles.
		initData();
		GridAdapter adapter = new GridAdapter();
		CustomGridView gridView = (CustomGridView) view
				.findViewById(R.id.gv_more);
		gridView.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Fills the lists afresh with the six entries. The position == 2 check in the click handler
	 * relies on the passenger flow entry staying third.
	 */
	public void initData() {
		iconIds.clear();
		labelIds.clear();
		intents.clear();
		iconIds.add(R.drawable.more_store);
		labelIds.add(R.string.shop_visit);
		intents.add(new Intent(context, ShopVisitActivity.class));

		iconIds.add(R.drawable.more_event);
		labelIds.add(R.string.event_center);
		intents.add(new Intent(context, EventCenterActivity.class));

		iconIds.add(R.drawable.more_traffic_analysis);
		labelIds.add(R.string.chart);
		intents.add(new Intent(context, PassengerFlowActivity.class));

		iconIds.add(R.drawable.more_notify);
		labelIds.add(R.string.message_center);
		intents.add(new Intent(context, MessageActivity.class));

		iconIds.add(R.drawable.more_rank);
		labelIds.add(R.string.store_rank);
		intents.add(new Intent(context, StoreEvaluationActivity.class));

		iconIds.add(R.drawable.more_shake);
		labelIds.add(R.string.shake_to_visit);
		intents.add(new Intent(context, ShakeActivity.class));
	}

	final class GridAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			// The count follows labelIds, so the grid shows as many tiles as initData added,
			// currently six.
			return labelIds.size();
		}

		@Override
		public Object getItem(int position) {
			// No item object is exposed; the adapter reads the parallel lists directly.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint({ "InflateParams", "ViewHolder" })
		@Override
		public final View getView(final int position, View convertView,
				ViewGroup parent) {
			// convertView is ignored and a fresh tile is inflated on each call, so every tile gets
			// its own listener bound to its final position.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.grid_item_more, null);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.grid_item_iv_more_icon);
			icon.setImageResource(iconIds.get(position));
			TextView label = (TextView) convertView
					.findViewById(R.id.grid_item_tv_more_label);
			label.setText(getString(labelIds.get(position)));

			LinearLayout linearLayout = (LinearLayout) convertView
					.findViewById(R.id.grid_item_ll);
			linearLayout.setClickable(true);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public final void onClick(View v) {
					// the passenger flow entry needs a chosen store first
					if (position == 2) {
						DatabaseStore dbStore = DatabaseStore
								.getInstance(context);
						String currentUserAccount = TgApplication
								.getCurrentUser().getAccount();
						ChooseStore chooseStore = dbStore
								.getChooseStore(currentUserAccount);
						if (chooseStore == null) {
							// The overridden confirmYes only defers to the base class, so the
							// dialog adds no navigation of its own.
							if (confirmDialog == null) {
								confirmDialog = new ConfirmDialog(context,
										getString(R.string.tip),
										getString(R.string.dialog_choose_store),
										false) {
									@Override
									public final void confirmYes() {
										super.confirmYes();
									}
								};
							}
							confirmDialog.show();
							// Returning here skips the launch below, so the passenger flow screen
							// never opens without a stored choice.
							return;
						}
					}
					// Every entry initData adds is non-null, so this check only matters if a null
					// Intent is ever added.
					if (intents.get(position) != null) {
						startActivity(intents.get(position));
					}
				}
			});
			return convertView;
		}
	}
}
