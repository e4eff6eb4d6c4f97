/*
 * Shows the current user's stored messages as a list of one of three kinds and keeps that list
 * current. Every reload goes through the handler's EVENT_UPDATE_LIST message, which reads the
 * store for the current account, filters it for the event kind, and hands the result to the
 * adapter and the empty view. onCreate, a tapped row, the clear dialog and the
 * ACTION_NOTIFI_MESSAGE broadcast each post that message. The handler replaces messageList, the
 * adapter is given that same list object, and the click listener indexes into it, so row positions
 * and list indexes agree. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.tg.chainstore.activity.find;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.activity.more.ProtocolActivity;
import com.tg.chainstore.db.DatabaseStore;
import com.tg.chainstore.entity.MessageEntity;
import com.tg.chainstore.entity.VisitEvent;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.view.dialog.ConfirmDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MessageListActivity extends BaseActivity implements View.OnClickListener {

	public static final String EXTRA_MESSAGE_ENTITY = "EXTRA_MESSAGE_ENTITY";
	public static final String EXTRA_ACTIVITY_TYPE = "EXTRA_ACTIVITY_TYPE";
	public static final String ACTION_NOTIFI_MESSAGE = "com.tg.chainstore.NOTIFI_MESSAGE";
	public static final String ACTION_NOTIFI_MESSAGE_READ = "com.tg.chainstore.NOTIFI_MESSAGE_READ";
	public static final int TYPE_SYSTEM = 0;
	public static final int TYPE_ALARM = 1;
	public static final int TYPE_EVENT = 2;

	public static final int EVENT_UPDATE_LIST = 0;

	private View emptyView;
	private MessageListAdapter adapter;
	private MessageReceiver receiver;

	/**
	 * Replaced on each non-alarm reload; the adapter and the click listener both read whatever
	 * list this field currently holds.
	 */
	List<MessageEntity> messageList = new ArrayList<>();

	private int activityType = TYPE_SYSTEM;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so every reload runs there, where views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EVENT_UPDATE_LIST:
				// The system type lists every stored message and the event type only those that carry
				// a VisitEvent. No stored message is marked as an alarm, so the alarm list stays empty.
				if (activityType != TYPE_ALARM) {
					messageList = DatabaseStore.getInstance(MessageListActivity.this).getMessageList(
							TgApplication.getCurrentUser().getAccount());
				}
				if (activityType == TYPE_EVENT) {
					// The loop walks backwards so a removal never shifts an index still to be
					// visited: for [A(VisitEvent), B, C(VisitEvent)], i=2 keeps C, i=1 removes B,
					// and i=0 keeps A, leaving [A, C].
					for (int i = messageList.size() - 1; i >= 0; i--) {
						if (!(messageList.get(i).msgObject instanceof VisitEvent)) {
							messageList.remove(i);
						}
					}
				}
				// setList calls notifyDataSetChanged, so the ListView redraws from the list just
				// built.
				adapter.setList(messageList);
				emptyView.setVisibility(messageList.isEmpty() ? View.VISIBLE : View.GONE);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_list);
		// A missing extra falls back to TYPE_SYSTEM.
		activityType = getIntent().getIntExtra(EXTRA_ACTIVITY_TYPE, TYPE_SYSTEM);
		adapter = new MessageListAdapter(this);
		((ImageView) findViewById(R.id.iv_inner_title_left)).setOnClickListener(this);

		TextView titleView = findViewById(R.id.tv_inner_title_center);
		if(activityType == TYPE_SYSTEM){
			titleView.setText(R.string.system_message);
		}else if(activityType == TYPE_ALARM){
			titleView.setText(R.string.message_alarm);
		}else{
			titleView.setText(R.string.message_event);
		}

		TextView rightTv = findViewById(R.id.tv_inner_title_right);
		rightTv.setText(getResources().getString(R.string.clear_message));
		rightTv.setVisibility(View.VISIBLE);
		rightTv.setOnClickListener(this);

		ListView listview = findViewById(R.id.lv_message);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is marked read in the store before its detail screen opens; the reload
				// posted after the branch rebuilds the list from the store.
				DatabaseStore.getInstance(BaseActivity.getActivity()).markRead(messageList.get(position).account, messageList.get(position).msgId);
				if(messageList.get(position).msgObject instanceof VisitEvent){
					Intent intent = new Intent();
					intent.setClass(MessageListActivity.this, EventDetailActivity.class);
					intent.putExtra("EXTRA_VISIT_EVENT", (VisitEvent)messageList.get(position).msgObject);
					startActivityForResult(intent, 1003);
				}else{
					// Any message that is not a VisitEvent opens the text screen with only its
					// title and content.
					Intent it = new Intent(MessageListActivity.this, ProtocolActivity.class);
					it.putExtra("EXTRA_TYPE_ACTIVITY", ProtocolActivity.TYPE_NOTIFY_MESSAGE);
					it.putExtra("EXTRA_MESSAGE_TITLE", messageList.get(position).title);
					it.putExtra("EXTRA_MESSAGE_CONTENT", messageList.get(position).content);
					startActivity(it);
				}
				handler.sendEmptyMessage(EVENT_UPDATE_LIST);
			}
		});

		emptyView = findViewById(R.id.view_empty);
		TextView emptyTv = findViewById(R.id.tv_tip);
		emptyTv.setText(R.string.no_data_message);

		// Updates arrive only while this screen exists, because the receiver registered here is
		// unregistered in onDestroy.
		IntentFilter filter = new IntentFilter(ACTION_NOTIFI_MESSAGE);
		receiver = new MessageReceiver();
		registerReceiver(receiver, filter);

		handler.sendEmptyMessage(EVENT_UPDATE_LIST);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;
		case R.id.tv_inner_title_right:
			new ConfirmDialog(this, getString(R.string.tip), getString(R.string.clear_tip)) {

				@Override
				public void confirmYes() {
					super.confirmYes();
					// Deletes every message of the current account, not only those of this
					// screen's type, and then reloads.
					DatabaseStore.getInstance(MessageListActivity.this).deleteAllMessageByAccount(TgApplication.getCurrentUser().getAccount());
					handler.sendEmptyMessage(EVENT_UPDATE_LIST);
				}

			}.show();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
		// Sent on every close, whether or not any message was read or cleared.
		sendBroadcast(new Intent(ACTION_NOTIFI_MESSAGE_READ));
	}

	/**
	 * Renders the list handed in by setList; until then it reports zero rows and getItem returns
	 * null.
	 */
	public class MessageListAdapter extends BaseAdapter {

		private List<MessageEntity> list;
		private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE);
		private Context context;

		MessageListAdapter(Context c) {
			this.context = c;
		}

		public void setList(List<MessageEntity> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change when the list is reloaded.
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Only new rows are inflated; a recycled row reuses the ViewHolder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_list_view_message, null);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			MessageEntity message = list.get(position);
			vh.titleView.setText(message.title);
			vh.contentView.setText(message.content);
			// message.time must be a decimal count of milliseconds since the epoch, or
			// Long.parseLong throws NumberFormatException; the formatter uses the device's default
			// time zone.
			Date date = new Date(Long.parseLong(message.time));
			vh.dateView.setText(dateFormat.format(date));
			// The read marker is hidden on every row, recycled ones included, so read state is not
			// shown.
			vh.readImage.setVisibility(View.GONE);
			return convertView;
		}

		final class ViewHolder {
			TextView titleView;
			TextView dateView;
			TextView contentView;
			ImageView readImage;

			public ViewHolder(View view) {
				titleView = view.findViewById(R.id.tv_message_title);
				dateView = view.findViewById(R.id.tv_message_date);
				contentView = view.findViewById(R.id.tv_message_content);
				readImage = view.findViewById(R.id.img_read);
			}
		}
	}

	/**
	 * Its only effect is to post a reload to the handler, so the list is rebuilt on the main
	 * thread.
	 */
	private final class MessageReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (ACTION_NOTIFI_MESSAGE.equals(intent.getAction())) {
				handler.sendEmptyMessage(EVENT_UPDATE_LIST);
			}
		}
	}
}
