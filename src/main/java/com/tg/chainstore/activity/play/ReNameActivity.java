/*
 * Lets the user rename one device channel and send the new name to the server. onCreate reads the
 * node id, channel id and current name from the launching intent and wires up the title bar and a
 * clear button whose visibility follows the text. It then pre-fills the field with the current
 * name. On save, the trimmed name is checked, the network is checked, and a DeviceRequest goes to
 * PersonManager; its callback turns the result flag into a tip, and on success returns to
 * MainActivity.
 */
package com.tg.chainstore.activity.play;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.activity.MainActivity;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.RequestCallback;
import com.zentalix.yuanjian.family.Utils.req.DeviceRequest;

/**
 * Display the rename interface
 */
public class ReNameActivity extends BaseActivity {
	private ImageView backButton;//返回按钮
	private TextView titleView;//标题
	private TextView saveButton;//保存按钮
	private EditText nameEditText;// 输入框
	private ImageButton deleteButton;//删除按钮
	
	
	
	private long nodeId;
	private int channelId;
	private String originalName;
	
	public static boolean isEnterReNameActivity = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.family_rename_activity);
		
		// Missing extras fall back to node 0 and channel 1; a missing name leaves originalName
		// null.
		nodeId = this.getIntent().getLongExtra("node_id", 0);
		channelId = this.getIntent().getIntExtra("channel_id", 1);
		originalName = this.getIntent().getStringExtra("name");
		
		titleView = (TextView)findViewById(R.id.tv_inner_title_center);
		titleView.setText(R.string.family_modify_name);//修改名称
		saveButton = (TextView)findViewById(R.id.tv_inner_title_right);
		saveButton.setVisibility(View.VISIBLE);
		saveButton.setText(R.string.successful);
		backButton = (ImageView) findViewById(R.id.iv_inner_title_left);
		backButton.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		deleteButton = (ImageButton)findViewById(R.id.newnamedelete);//删除按钮
		nameEditText = (EditText) findViewById(R.id.inpunewname);
		nameEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The length is taken after trimming, so text made only of spaces hides the clear
				// button.
				if(nameEditText.getText().toString().trim().length()>0)
				{
					deleteButton.setVisibility(View.VISIBLE);
				}
				else
				{
					deleteButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable editable) {}
		});
		
		// The field is filled after the watcher is registered, so onTextChanged fires here and the
		// clear button's visibility already matches the pre-filled name.
		nameEditText.setText(originalName);
		
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This check does not trim, unlike the watcher, so any text is cleared,
						// spaces included.
						if(nameEditText.getText().toString().length()>0)
						{
							nameEditText.setText("");
						}
					}
				});
		
		saveButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Trimming means a name such as "  " counts as empty and gets the rename hint
				// instead of a request.
				final String deviceName = nameEditText.getText().toString().trim();
				if(TextUtils.isEmpty(deviceName))
				{
					ToolUtils.showTip(ReNameActivity.this, R.string.family_rename_hint);
				}
				else
				{
					if(ToolUtils.isNetworkAvailable(ReNameActivity.this))
					{
						DeviceRequest request = new DeviceRequest();
						request.setNodeId(nodeId);
						request.setChnId(channelId);
						request.setDeviceName(deviceName);
						// The request shows and owns the shared loading dialog while the rename is
						// in flight.
						request.setLoadingDialog(LoadingDialog.getInstance(ReNameActivity.this));
						request.setRequestCallback(new RequestCallback() {
							
							@Override
							public void onPostExecute(int flags) {
								super.onPostExecute(flags);
								// Only flag 0 is success; 4 and -12 have their own tips, and every
								// other value shows the generic rename-error tip.
								if(flags==0)
								{
									ToolUtils.showTip(BaseActivity.getActivity(),R.string.set_successfully);
									Intent intent = new Intent();
									intent.setClass(ReNameActivity.this, MainActivity.class);
									intent.putExtra("device", "refresh");
									// CLEAR_TOP removes this activity and any others above an
									// existing MainActivity, and hands it the "device"="refresh"
									// extra.
									intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
									startActivity(intent);
									finish();
								}
								else if(flags == 4)
								{
									ToolUtils.showTip(ReNameActivity.this,R.string.no_rename_permission);
								}
								else if(flags == -12)
								{
									ToolUtils.showTip(ReNameActivity.this,R.string.server_not_response);
								}
								else
								{
									ToolUtils.showTip(ReNameActivity.this,R.string.device_tip_rename_error);//请检查网络，修改名称失败！
								}
							}
						});
						PersonManager.getPersonManager().doModifyDeviceName(request);
					}
					else
					{
						ToolUtils.showTip(ReNameActivity.this,"family_networkconnent", false);//当前网络不可用，请检测你的网络!
					}
				}
			}
		});
	}

}
