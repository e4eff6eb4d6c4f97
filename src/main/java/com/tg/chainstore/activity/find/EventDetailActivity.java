/*
 * Shows one visit event: the shop name and picture sit in a list header, and the event's content
 * and remark appear below it as chat-style bubbles. The caller passes a VisitEvent in the intent.
 * If its type list is empty, LoadEventDetailTask fetches the full event first, and showEventInfo
 * then renders it and may start LoadUserInfoTask to put the author's name and avatar on the
 * bubbles. The deal and send buttons both run DealCommentTask, which closes the screen with
 * RESULT_OK on success. The background tasks share the loading dialog, and the adapter reads the
 * same comments list that the activity rebuilds.
 */
package com.tg.chainstore.activity.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.entity.CommentEntity;
import com.tg.chainstore.entity.EventType;
import com.tg.chainstore.entity.UserInfo;
import com.tg.chainstore.entity.VisitEvent;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.RefreshTime;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.CircleImageView;
import com.tg.chainstore.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.chainstore.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDetailActivity extends BaseActivity implements View.OnClickListener,IXListViewListener{

	/**
	 * Intent extra key. Its value must be a Serializable VisitEvent, or onCreate finishes the
	 * activity at once.
	 */
	public static final String EXTRA_VISIT_EVENT = "EXTRA_VISIT_EVENT";
	private View headerView;
	private TextView nameText;
	private ImageView shopImage;
	private PullToRefreshSwipeMenuListView listView;
	private CommentListAdapter adapter;
	private VisitEvent visitEvent;
	/**
	 * The same list instance is handed to the adapter, so clearing or filling it here changes what
	 * the list shows once notifyDataSetChanged runs.
	 */
	private List<CommentEntity>comments = new ArrayList<CommentEntity>();
	private TextView dealText;
	private UserInfo user;
	/**
	 * Zero-based page index: onRefresh resets it to 0 and onLoadMore increments it before deciding
	 * whether to load.
	 */
	private int page = 0;
	public static final int PAGE_COUNT = 10;
	/**
	 * Starts false and is only ever set true, when LoadCommentListTask receives a full page of
	 * PAGE_COUNT items.
	 */
	private boolean hasMore;
	TextView sendText;
	private Handler handler;
	/**
	 * Holds the dialog stored by the latest showDialog call; dismissDialog closes whichever
	 * instance is stored here.
	 */
	private LoadingDialog loadingDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_detail);
		visitEvent = (VisitEvent) getIntent().getSerializableExtra(EXTRA_VISIT_EVENT);
		// Without an event there is nothing to show. All setup sits in the else branch, so no view
		// is touched after finish.
		if(visitEvent == null){
			finish();
		}else{
			handler = new Handler();
			ImageView leftImage = (ImageView) findViewById(R.id.iv_inner_title_left);
			leftImage.setOnClickListener(this);
			TextView centerText = (TextView) findViewById(R.id.tv_inner_title_center);
			centerText.setText(R.string.event_detail);
			headerView = LayoutInflater.from(this).inflate(R.layout.head_event_detail, null);
			nameText = (TextView) headerView.findViewById(R.id.tv_name);
			shopImage = (ImageView) headerView.findViewById(R.id.iv_shop);
			sendText = (TextView) findViewById(R.id.tv_send);
			sendText.setOnClickListener(this);
			dealText = (TextView) findViewById(R.id.tv_deal);
			dealText.setOnClickListener(this);
			EditText etComment = (EditText) findViewById(R.id.et_comm);
			// The send label turns gray while the input is empty and blue otherwise; this class
			// never reads the typed text.
			etComment.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(TextUtils.isEmpty(s.toString())){
						sendText.setTextColor(getResources().getColor(R.color.gray_9));
					}else{
						sendText.setTextColor(getResources().getColor(R.color.text_blue));
					}
				}
			});
			adapter = new CommentListAdapter(this);
			listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.mListView);
			// Both pull gestures are turned off here, while the activity stays registered as the
			// list's refresh and load-more listener.
			listView.setPullRefreshEnable(false);
			listView.setPullLoadEnable(false);
			listView.setXListViewListener(this);
			listView.setAdapter(adapter);
			listView.addHeaderView(headerView);
			ToolUtils.setListViewHeightBasedOnChildren2(listView);
			// An empty type list marks an event not yet loaded in full. The server copy then
			// replaces visitEvent, and showEventInfo runs from the task's onPostExecute.
			if(visitEvent.typeList.isEmpty()){
				showDialog(null);
				new LoadEventDetailTask().execute();
			}else{
				showEventInfo();
			}
		}
	}
	
	/**
	 * Fills the header, sets the deal button's state and builds the bubbles. When an author id is
	 * present, it also starts LoadUserInfoTask, which rebuilds the bubbles once the author is
	 * known.
	 */
	private void showEventInfo(){
		nameText.setText(visitEvent.orgnName);
		if(!TextUtils.isEmpty(visitEvent.fileUrl))
			imageLoader.displayImage(visitEvent.fileUrl, shopImage,DisplayImageOptionsBuilder.getEventBigPicOptions());
		// An accountId of 0 means there is no author to look up, so the bubbles keep an empty name
		// and avatar.
		if(visitEvent.accountId!=0){
			showDialog(null);
			new LoadUserInfoTask().execute();
		}
		// Status 1 takes priority and shows the deal_1 label with no click handler. Otherwise
		// eventType 0, which marks the current user as the author, shows un_deal_2 and cannot be
		// clicked. Any other case keeps the click listener set in onCreate.
		if(visitEvent.status == 1){
			dealText.setOnClickListener(null);
			dealText.setText(getString(R.string.deal_1));
			dealText.setBackground(getResources().getDrawable(R.drawable.bg_white_textview_press_2));
		}else if(visitEvent.eventType==0){
			dealText.setOnClickListener(null);
			dealText.setClickable(false);
			dealText.setText(getString(R.string.un_deal_2));
			dealText.setBackground(getResources().getDrawable(R.drawable.bg_white_textview_press_2));
		}else{
			dealText.setText(getString(R.string.deal));
		}
		buildComments();
	}
	
	/**
	 * Makes at most two bubbles, content first and then remark, both of type 1 so they render on
	 * the right. For example, content "A" with an empty remark gives exactly one bubble.
	 */
	private void buildComments(){
		comments.clear();
		if(!TextUtils.isEmpty(visitEvent.content)){
			CommentEntity c1 = new CommentEntity();
			c1.type = 1;
			c1.content = visitEvent.content;
			if(user!=null){
				c1.userName = user.getAccNickName();
				c1.userHead = user.getAccIcon();
			}
			comments.add(c1);
		}
		if(!TextUtils.isEmpty(visitEvent.remark)){
			CommentEntity c2 = new CommentEntity();
			c2.type = 1;
			c2.content = visitEvent.remark;
			if(user!=null){
				c2.userName = user.getAccNickName();
				c2.userHead = user.getAccIcon();
			}
			comments.add(c2);
		}
		adapter.setComments(comments);
	}
	
	/**
	 * Keeps the caller's list reference rather than a copy, so the activity's changes show after
	 * the next notifyDataSetChanged.
	 */
	public class CommentListAdapter extends BaseAdapter{

		private Context context;
		private DisplayImageOptions displayOptions;
		private List<CommentEntity>comments;
		
		CommentListAdapter(Context context){
			this.context = context;
			displayOptions = DisplayImageOptionsBuilder.getUserHeadOptions();
		}
		
		final void setComments(List<CommentEntity>comments){
			this.comments = comments;
			notifyDataSetChanged();
		}
	
		@Override
		public int getCount() {
			return comments==null?0:
				comments.size();
		}
	
		@Override
		public Object getItem(int position) {
			return comments==null?null:comments.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Runs only after setComments, because getCount reports 0 while the list is null.
			CommentEntity commentEntity = comments.get(position);
			ViewHolder viewHolder = null;
			// Reuses recycled rows. Each row caches its child views in a ViewHolder stored as the
			// view's tag.
			if(convertView==null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_comment_list, null);
				viewHolder = new ViewHolder(convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Type 0 renders on the left, and every other type on the right. Each branch hides the
			// other side, because a recycled row may still show either one.
			if(commentEntity.type == 0){//left
				viewHolder.leftLayout.setVisibility(View.VISIBLE);
				viewHolder.rightLayout.setVisibility(View.GONE);
				viewHolder.leftName.setText(commentEntity.userName);
				viewHolder.leftContent.setText(commentEntity.content);
				imageLoader.displayImage(commentEntity.userHead, viewHolder.leftAvatar, displayOptions);
			}else{
				viewHolder.rightLayout.setVisibility(View.VISIBLE);
				viewHolder.leftLayout.setVisibility(View.GONE);
				viewHolder.rightName.setText(commentEntity.userName);
				viewHolder.rightContent.setText(commentEntity.content);
				imageLoader.displayImage(commentEntity.userHead, viewHolder.rightAvatar, displayOptions);
			}
			return convertView;
		}
		
		public class ViewHolder{
			
			View leftLayout,rightLayout;
			CircleImageView leftAvatar,rightAvatar;
			TextView leftName,rightName,leftContent,rightContent;
			
			public ViewHolder(View convertView){
				this.leftLayout = convertView.findViewById(R.id.rl_chat_left);
				this.rightLayout = convertView.findViewById(R.id.rl_chat_right);
				this.leftAvatar = (CircleImageView) convertView.findViewById(R.id.img_head_left);
				this.leftName  = (TextView) convertView.findViewById(R.id.tv_name_left);
				this.leftContent = (TextView) convertView.findViewById(R.id.tv_chat_left);
				this.rightAvatar = (CircleImageView) convertView.findViewById(R.id.img_head_right);
				this.rightName  = (TextView) convertView.findViewById(R.id.tv_name_right);
				this.rightContent = (TextView) convertView.findViewById(R.id.tv_chat_right);
			}
			
		}
		
		
		
	}
	
	public void showDialog(String msg){
		loadingDialog = LoadingDialog.getInstance(this, msg);
		loadingDialog.show();
	}
	
	public void dismissDialog(){
		if(loadingDialog!=null){
			loadingDialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		// The deal and send buttons both start DealCommentTask, which sends only the event id and
		// a fixed first argument.
		switch (v.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;
		case R.id.tv_deal:
		case R.id.tv_send:
			showDialog(null);
			new DealCommentTask().execute();
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Loads after a 2-second delay. Because page is reset to 0 first, the check always passes,
		// and page 0 replaces the whole list.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RefreshTime.setRefreshTime(EventDetailActivity.this);
				page = 0;
				if(hasMore||page==0){
					new LoadCommentListTask().execute();
				}else{
					ToolUtils.showTip(EventDetailActivity.this, R.string.no_more_data);
				finishRefresh();
				}
			}
		}, 2000);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Page is incremented first, so a further page loads only if the last response was
				// full. For example, 10 items set hasMore, so the next call loads page 1.
				page++;
				if(hasMore||page==0){
					new LoadCommentListTask().execute();
				}else{
					ToolUtils.showTip(EventDetailActivity.this, R.string.no_more_data);
					finishRefresh();
				}
			}
		}, 2000);
	}
	
	/**
	 * Stops both the refresh and load-more animations, whichever one started, and stamps the
	 * stored refresh time.
	 */
	private void finishRefresh(){
		listView.setRefreshTime(RefreshTime.getRefreshTime(this));
		listView.stopRefresh();
		listView.stopLoadMore();
	}
	
	/*
	 * AsyncTask
	 */
	private final class LoadEventDetailTask extends AsyncTask<Object,Object ,Object>{
		@Override
		protected Object doInBackground(Object... args) {
			// Returns the raw response string, which onPostExecute parses on the UI thread.
			return HttpUtil.getEventDetailByEId(visitEvent.id);
		}
		@Override
		protected void onPostExecute(Object result) {
			String response = (String) result;
			super.onPostExecute(response);
			dismissDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.optInt("result");
				String msg = jsonObject.optString("message");
				if(resultCode == 0){//success
					JSONObject dataObj = jsonObject.getJSONObject("datas");
					VisitEvent event = new VisitEvent();
					event.id = dataObj.optInt("id");
					event.accountId = dataObj.optInt("accountId");
					event.content = dataObj.optString("context");
					// Handlers and types arrive as strings holding JSON arrays. A missing key
					// gives an empty string, the JSONArray constructor throws, and the catch below
					// shows a network error.
					JSONArray handlersArray = new JSONArray(dataObj.optString("handlers"));
					for(int i=0;i<handlersArray.length();i++){
						JSONObject handlerObj = handlersArray.getJSONObject(i);
						UserInfo info = new UserInfo();
						info.setId(handlerObj.optInt("accountId"));
						info.setAccNickName(handlerObj.optString("accNickName"));
						info.setAccName(handlerObj.optString("accName"));
						event.handlers.add(info);
					}
					event.fileId = dataObj.optString("fileId");
					event.orgnId = dataObj.optInt("orgnId");
					event.orgnName = dataObj.optString("orgnName");
					event.fileUrl = dataObj.optString("fileUrl");
					event.remark = dataObj.optString("remark");
					event.status = dataObj.optInt("status");
					JSONArray typesArray = new JSONArray(dataObj.optString("types"));
					// A fresh list, so the event counts as loaded whenever the server sends at
					// least one type.
					event.typeList = new ArrayList<EventType>();
					for(int j=0;j<typesArray.length();j++){
						JSONObject typeObj = typesArray.getJSONObject(j);
						EventType type = new EventType();
						type.id = typeObj.optInt("typeId");
						type.typeName = typeObj.optString("typeName");
						event.typeList.add(type);
					}
					event.createTime = dataObj.optString("createTime");
					// eventType is 0 when the current user created the event and 1 otherwise;
					// showEventInfo uses it to choose the deal button's state.
					event.eventType = event.accountId == TgApplication.getCurrentUser().getId() ? 0 : 1;
					// Replaces the event passed in the intent, so later tasks use the server's id
					// and fields.
					visitEvent = event;
					showEventInfo();
				}else{
					ToolUtils.showTip(EventDetailActivity.this, msg, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToolUtils.showTip(EventDetailActivity.this, R.string.network_exception);
			}
		}
		
	}
	
	private final class DealCommentTask extends AsyncTask<Object,Object,Object>{
		
		@Override
		protected Object doInBackground(Object... args) {	
			return HttpUtil.dealComment(1, visitEvent.id);
		}
		
		@Override
		protected void onPostExecute(Object result) {
			String response = (String) result;
			super.onPostExecute(response);
			dismissDialog();
			try {
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.optInt("result");
				String msg = jsonObject.optString("message");
				if(resultCode == 0){//success
					ToolUtils.showTip(EventDetailActivity.this, R.string.deal_event_success);
					// Tells the calling screen the event was handled before closing.
					setResult(Activity.RESULT_OK);
					finish();
				}else{
					ToolUtils.showTip(EventDetailActivity.this, msg, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToolUtils.showTip(EventDetailActivity.this, R.string.network_exception);
			}
		}
		
	}
	
	private final class LoadUserInfoTask extends AsyncTask<Object,Object,Object>{
		
		@Override
		protected Object doInBackground(Object... args) {	
			// Fetches the author's profile by accountId, passing the device IMEI obtained from
			// ToolUtils.
			return HttpUtil.getUserInfo(visitEvent.accountId,ToolUtils.getImei(BaseActivity.getActivity()));
		}
		
		@Override
		protected void onPostExecute(Object result) {
			// A null result counts as a failure: the current bubbles stay as they are and a
			// network tip is shown.
			UserInfo info = (UserInfo) result;
			super.onPostExecute(info);
			dismissDialog();
			if(info!=null){
				user = info;
				// Rebuilding the bubbles lets them pick up the author's nickname and icon.
				buildComments();
			}else{
				ToolUtils.showTip(EventDetailActivity.this, R.string.network_exception);
			}
		}
		
	}
	
	private final class LoadCommentListTask extends AsyncTask<Object,Object,Object>{
		
		@Override
		protected Object doInBackground(Object... args) {
			return HttpUtil.getCommentList(TgApplication.getCurrentUser().getId(),visitEvent.id);
		}

		@Override
		protected void onPostExecute(Object result) {
			String response = (String) result;
			super.onPostExecute(response);
			try {
				JSONObject jsonObject = new JSONObject(response);
				int resultCode = jsonObject.optInt("result");
				String msg = jsonObject.optString("message");
				if(resultCode == 0){//success
					List<CommentEntity>newComments = new ArrayList<CommentEntity>();
					JSONArray jsonArray = jsonObject.getJSONArray("recordList");
					for(int i=0;i<jsonArray.length();i++){
						JSONObject jObj = jsonArray.getJSONObject(i);
						CommentEntity comment = new CommentEntity();
						// Only the name field is read, into userName. getString throws if the name
						// is absent, which drops the whole page through the catch.
						comment.userName = jObj.getString("name");
						newComments.add(comment);
					}
					// A full page (10 items) sets hasMore. A shorter page, such as 7 items, leaves
					// it unchanged.
					if(newComments.size() == PAGE_COUNT){
						hasMore = true;
					}
					// Page 0 replaces the list, including the content and remark bubbles; later
					// pages append to it.
					if(page ==0){
						comments.clear();
					}
					comments.addAll(newComments);
					adapter.setComments(comments);
				}else{
					ToolUtils.showTip(EventDetailActivity.this, msg, true);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				ToolUtils.showTip(EventDetailActivity.this, R.string.network_exception);
			}
			// Runs on every outcome, including a parse failure, so the list never stays in a
			// loading state.
			finishRefresh();
		}
		
	}
	

}
