/*
 * Lets the user tick handlers from one organisation and returns the ticked list to the caller. The
 * caller passes the already-selected users and the organisation in the intent. DealUserListTask
 * fetches that organisation's users, leaves out the current user, marks those already selected and
 * places them all in one group. The search box filters this loaded data locally, keeping users
 * whose account name or nickname contains every typed character. Taps in the list call selectUser,
 * which toggles a user in selectedUsers, and the confirm button sends that list back with
 * RESULT_CODE.
 */
package com.tg.chainstore.activity.find;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tg.chainstore.R;
import com.tg.chainstore.activity.BaseActivity;
import com.tg.chainstore.adapter.GroupListAdapter;
import com.tg.chainstore.adapter.UserInfoListAdapter;
import com.tg.chainstore.entity.Group;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.UserInfo;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.RefreshTime;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.chainstore.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择处理人页面
 *
 * Picker for the users who handle an item within one organisation; the chosen list is returned
 * in the result intent.
 */
public class SelectDealPeopleActivity extends BaseActivity implements View.OnClickListener,
    UserInfoListAdapter.SelectListener, IXListViewListener {

  /**
   * 传入预重已经选中的处理人
   */
  public static final String EXTRA_ALREADY_SELECT = "EXTRA_ALREADY_SELECT";

  /**
   * 传入预重来自哪个组织
   */
  public static final String EXTRA_ORGAN = "EXTRA_ORGAN";

  /**
   * 返回选择的处理人
   */
  public static final int RESULT_CODE = 2000;

  /** 列表 */
  private PullToRefreshSwipeMenuListView listView;
  /**
   * Shows either the full groups or a filtered copy of them while a search is active. The groups
   * field itself is only replaced when a load succeeds.
   */
  GroupListAdapter adapter;
  /** 数据 */
  List<Group> groups = new ArrayList<Group>();
  /** 搜索框 */
  private EditText searchInput;
  /** 搜索图标 */
  ImageView searchIcon;
  /** 已经选中的处理人 */
  private ArrayList<UserInfo> selectedUsers;
  /** 组织 */
  private OrganizeInfo2 organ;
  /** 加载对话框 */
  private LoadingDialog loadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_select_deal_people);

    // 获得已经选中的处理人
    selectedUsers = (ArrayList<UserInfo>) getIntent().getSerializableExtra(EXTRA_ALREADY_SELECT);

    // 获得组织
    organ = (OrganizeInfo2) getIntent().getSerializableExtra(EXTRA_ORGAN);

    findViewById(R.id.iv_inner_title_left).setOnClickListener(this);

    ((TextView) findViewById(R.id.tv_inner_title_center)).setText(R.string.select_deal_people);

    findViewById(R.id.tv_sure).setOnClickListener(this);

    searchIcon = (ImageView) findViewById(R.id.iv_search);
    searchIcon.setOnClickListener(this);

    // 搜索框
    searchInput = (EditText) findViewById(R.id.et_search);
    searchInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override
      public void afterTextChanged(Editable s) {
        String key = s.toString();
        // Any non-empty text filters the list and turns the search icon into a clear button, while
        // emptying the text restores the full groups.
        if (key.length() > 0) {
          searchIcon.setImageResource(R.drawable.icon_delete_2);

          List<Group> filteredGroups = new ArrayList<Group>();
          // groups is empty until the first successful load, so typing before then finds no one.
          for (Group group : groups) {
            List<UserInfo> users = new ArrayList<UserInfo>();
            for (UserInfo user : group.userList) {
              // 关键字的每个字符都须出现在账号或昵称中
              boolean isMatch = false;
              // Each typed character is checked on its own, so order and adjacency do not matter.
              // For example, the key "ab" matches an account "bar", but it fails on "cat" at 'b',
              // where the loop breaks.
              for (char k : key.toCharArray()) {
                if (user.getAccName().contains(String.valueOf(k)) || user.getAccNickName().contains(k + "")) {
                  isMatch = true;
                } else {
                  isMatch = false;
                  break;
                }
              }
              if (isMatch) {
                users.add(user);
              }
            }
            if (!users.isEmpty()) {
              // New Group objects are built so that filtering never shrinks the user lists held in
              // groups.
              Group g = new Group();
              g.groupName = group.groupName;
              g.userList = users;
              filteredGroups.add(g);
            }
          }
          adapter.setListData(filteredGroups);
        } else { // 置空时显示全部
          searchIcon.setImageResource(R.drawable.icon_search);
          adapter.setListData(groups);
        }
      }
    });

    adapter = new GroupListAdapter(this, this);
    listView = (PullToRefreshSwipeMenuListView) findViewById(R.id.mListView);
    listView.setAdapter(adapter);
    listView.setPullRefreshEnable(true);
    listView.setPullLoadEnable(false);
    listView.setXListViewListener(this);
    // groups is still empty at this point; the adapter receives real data after the task completes.
    adapter.setListData(groups);

    showDialog(null);
    // The first request waits 500 ms while the loading dialog is already showing.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        new DealUserListTask().execute();
      }
    }, 500);
  }

  public void showDialog(String text) {
    loadingDialog = LoadingDialog.getInstance(this, text);
    loadingDialog.show();
  }

  public void dismissDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  @Override
  public void onClick(View v) {
    Intent intent = new Intent();
    switch (v.getId()) {
      case R.id.iv_search:
        // Clearing the text here also triggers afterTextChanged, which resets the icon and data a
        // second time.
        if (searchInput.getText().toString().length() > 0) {
          searchInput.setText("");
          searchInput.setHint(R.string.input_key_tip);
          searchIcon.setImageResource(R.drawable.icon_search);
          adapter.setListData(groups);
        }
        break;
      case R.id.tv_sure:
        // Sends back the same list that selectUser has been changing, so it includes the
        // preselected users the caller passed in.
        intent.putExtra(EXTRA_ALREADY_SELECT, selectedUsers);
        setResult(RESULT_CODE, intent);
        finish();
        break;
      case R.id.iv_inner_title_left:
        finish();
        break;

      default:
        break;
    }
  }

  @Override
  public void selectUser(UserInfo user) {
    // Toggles by id. A user already present is removed, and the method returns at once so that the
    // loop does not continue over the changed list.
    for (UserInfo u : selectedUsers) {
      if (u.getId() == user.getId()) {
        selectedUsers.remove(u);
        return;
      }
    }
    selectedUsers.add(user);
  }

  @Override
  public void onRefresh() {
    // A refresh fetches the whole list again. There is no paging, which is why load-more is
    // disabled and onLoadMore does nothing.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        new DealUserListTask().execute();
      }
    }, 0);
  }

  @Override
  public void onLoadMore() {
  }

  private final class DealUserListTask extends AsyncTask<Void, Object, String> {
    @Override
    protected String doInBackground(Void... params) {
      // Asks for the users of the given organisation on behalf of the logged-in user.
      return HttpUtil.getDealUserList(organ.getId(), TgApplication.getCurrentUser().getId());
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);
      // The indicators and dialog are stopped before parsing, so they close even when parsing
      // fails.
      listView.setRefreshTime(RefreshTime.getRefreshTime(SelectDealPeopleActivity.this));
      listView.stopRefresh();
      listView.stopLoadMore();

      dismissDialog();
      try {
        JSONObject jobj = new JSONObject(s);
        int result = jobj.optInt("result");
        String message = jobj.optString("message");
        if (result == 0) {
          // Every result goes into a single group named after the organisation; the group is kept
          // only if it has users, so with none the empty tip below shows.
          groups = new ArrayList<Group>();
          JSONArray recordList = jobj.getJSONArray("recordList");
          Group group = new Group();
          group.groupName = organ.getOrgnName();
          for (int i = 0; i < recordList.length(); i++) {
            UserInfo user = new UserInfo();
            JSONObject obj = recordList.getJSONObject(i);
            user.setAccName(obj.optString("accName"));
            // 如果是自己就不显示
            if (user.getAccName().equals(TgApplication.getCurrentUser().getAccName())) {
              continue;
            }
            user.setAccNickName(obj.optString("accNickName"));
            user.setId(obj.optInt("accId"));
            // 更新选中状态
            for (UserInfo u : selectedUsers) {
              if (u.getId() == user.getId()) {
                user.isCheck = true;
              }
            }
            group.userList.add(user);
          }
          if (!group.userList.isEmpty()) {
            groups.add(group);
          }

          // Sets the full groups even when search text is present, so the filter is not reapplied
          // until the text changes again.
          adapter.setListData(groups);
          if (groups.isEmpty()) {
            ToolUtils.showTip(SelectDealPeopleActivity.this, R.string.no_data);
          }
        } else {
          ToolUtils.showTip(SelectDealPeopleActivity.this, message, true);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        // Also reached when recordList is missing, because getJSONArray throws in that case.
        ToolUtils.showTip(SelectDealPeopleActivity.this, R.string.network_exception);
      }
    }
  }
}
