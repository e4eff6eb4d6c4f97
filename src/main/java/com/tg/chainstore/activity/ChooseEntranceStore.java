/*
 * Hosts an OrganizeFragment on a screen that picks either stores or devices, depending on a
 * boolean intent extra read at creation. That extra sets the title text and the fragment's
 * construction arguments. It also decides whether this activity registers as the fragment's
 * multiple-choice listener, and whether the confirm button calls the single-select or the
 * multi-select confirm. In device mode the fragment reports the current selection through
 * onChooseMultiple. Back presses go to the fragment first.
 */
package com.tg.chainstore.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.view.MarqueeTextView;

import java.util.List;

public class ChooseEntranceStore extends BaseActivity implements View.OnClickListener,
		OrganizeFragment.OnChooseMultiple {

	LinearLayout chooseStoreContainer;
	private ImageView titleLeftIcon;
	private TextView titleCenterText;
	private TextView titleRightText;
	private OrganizeFragment organizeFragment;
	private MarqueeTextView choosedStoreText;
	private LinearLayout choosedStoreLayout;

	public static final int REQUEST_CODE_SELECT_STORE = 2000;

	private final int defaultType = 0;
	private boolean chooseDevice = false;

	public static final String CHOOSE_TYPE = "choose_type";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entrance_store);
		// Defaults to store mode when the caller passes no extra.
		chooseDevice = getIntent().getBooleanExtra(CHOOSE_TYPE, false);
		titleLeftIcon = (ImageView) findViewById(R.id.iv_inner_title_left);
		titleLeftIcon.setImageResource(R.drawable.back_delete);
		titleLeftIcon.setOnClickListener(this);
		titleCenterText = (TextView) findViewById(R.id.tv_inner_title_center);
		if (chooseDevice) {
			titleCenterText.setText(R.string.choose_entrance_device);
		} else {
			titleCenterText.setText(R.string.choose_entrance_store);
		}
		titleRightText = (TextView) findViewById(R.id.tv_inner_title_right);
		titleRightText.setVisibility(View.VISIBLE);
		titleRightText.setText(R.string.sure);
		titleRightText.setOnClickListener(this);

		chooseStoreContainer = (LinearLayout) findViewById(R.id.ll_choose_store_container);
		if (chooseDevice) {
			organizeFragment = OrganizeFragment.newInstance(1, 2);
			// Only device mode registers as the listener, so in store mode onChooseMultiple is not
			// reached through this activity.
			organizeFragment.setOnChooseMultiple(this);
		} else {
			organizeFragment = OrganizeFragment.newInstance(1, 1);
		}
		getFragmentManager().beginTransaction()
				.replace(R.id.ll_choose_store_container, organizeFragment)
				.commit();

		choosedStoreText = (MarqueeTextView) findViewById(R.id.tv_choosed_store);
		choosedStoreLayout = (LinearLayout) findViewById(R.id.ll_choosed_store);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_inner_title_left:
			finish();
			break;
		case R.id.tv_inner_title_right:
			if (chooseDevice) {
				organizeFragment.clickSureMultiple();
			} else {
				organizeFragment.clickSure();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// A false return from the fragment keeps this screen open.
		if (organizeFragment.onBackPressed()) {
			finish();
		}
	}

	@Override
	public void onChooseMultiple(List<OrganizeInfo2> infos) {
		// A null or empty selection hides the selected-items bar instead of showing an empty line.
		if (infos != null && infos.size() > 0) {
			choosedStoreLayout.setVisibility(View.VISIBLE);
			// Each name is followed by two spaces, so picks named A and B give "A  B  ", with a
			// trailing gap.
			StringBuffer sb = new StringBuffer();
			for (OrganizeInfo2 info : infos) {
				// Device entries show their device name, and any other entry shows getOrgnName().
				if (info instanceof DeviceInfo) {
					sb.append(((DeviceInfo) info).getDeviceName());
				} else {
					sb.append(info.getOrgnName());
				}
				sb.append("  ");
			}
			choosedStoreText.setText(sb.toString());
		} else {
			choosedStoreLayout.setVisibility(View.GONE);
		}

	}

}
