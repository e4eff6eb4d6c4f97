/*
 * Loads a visit plan's photos page by page from the server and shows them as rows, one per capture
 * minute, each row holding a grid of thumbnails. Pull-to-refresh goes back to page 0, and
 * load-more moves pageIndex forward. PicListTask fetches a page in the background, adds it to
 * loadedImages, then regroups all loaded images into imagesByTime by the first 16 characters of
 * begintime. PicListAdapter sorts those minute keys newest first and flattens the groups into
 * allImages. PicGridAdapter hands that shared list, with the index of the tapped photo, to
 * PicDetailActivity. The list view and adapter exist only after onActivityCreated, so the refresh
 * and load callbacks rely on it having run.
 */
package com.tg.chainstore.activity.find;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.chainstore.R;
import com.tg.chainstore.entity.VisitPlan;
import com.tg.chainstore.entity.VisitShopImage;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.utils.DisplayImageOptionsBuilder;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.RefreshTime;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.MarqueeTextView;
import com.tg.chainstore.view.pulltorefresh.interfaces.IXListViewListener;
import com.tg.chainstore.view.swipemenu.PullToRefreshSwipeMenuListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment showing a visit plan's photos grouped by capture minute, one row per minute with a grid
 * of thumbnails. The non-default constructor carries the plan and also puts it in the arguments,
 * so a system-recreated instance built through the empty constructor gets it back in onCreate.
 */
@SuppressLint("ValidFragment")
public class PicListFragment extends Fragment implements IXListViewListener {
  /** 时间--VisitShopImage列表 */
  private HashMap<String, ArrayList<VisitShopImage>> imagesByTime = new HashMap<String, ArrayList<VisitShopImage>>();
  /** 加载的VisitShopImage列表 */
  private ArrayList<VisitShopImage> loadedImages = new ArrayList<VisitShopImage>();
  /** 按时间排序后的所有VisitShopImage列表 */
  private ArrayList<VisitShopImage> allImages = new ArrayList<VisitShopImage>();

  public static final int TYPE_DEFAULT = 0;
  public static final int TYPE_TIME = 1;
  /** 当前分页请求的页码 */
  private int pageIndex = 0;
  /** 是否有加载更多 */
  private boolean hasMore;
  /** 每页长度 */
  public static final int PAGE_COUNT = 20;

  /** 拜访图片类型 */
  private int planType;
  /** 拜访计划详情 */
  private VisitPlan visitPlan;
  /** 无数据时显示的视图 */
  private View emptyView;

  private PullToRefreshSwipeMenuListView listView;
  private PicListAdapter adapter;
  /**
   * Set in onAttach and used for inflating views, showing tips and starting the detail activity,
   * so it holds the host Activity.
   */
  private Context context;
  private LoadingDialog loadingDialog;
  /** 缓存的根视图 */
  private View rootView;

  public PicListFragment() {
  }

  public PicListFragment(int planType, VisitPlan visitPlan) {
    this.planType = planType;
    this.visitPlan = visitPlan;
    Bundle args = new Bundle();
    args.putSerializable("visitPlan", visitPlan);
    setArguments(args);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // 绑定到Activity上
    this.context = activity;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      visitPlan = (VisitPlan) getArguments().getSerializable("visitPlan");
    }
  }

  /**
   * Fragment载入视图的回调
   */
  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The view is inflated only once, so later onCreateView calls hand back the same list and its
    // loaded rows instead of building a fresh layout.
    if (rootView == null) {
      rootView = LayoutInflater.from(context).inflate(R.layout.fragment_pic_list, container, false);
    }
    // 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
    if (rootView.getParent() != null) {
      ViewGroup parent = (ViewGroup) rootView.getParent();
      parent.removeView(rootView);
    }
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // The adapter and list are wired to the cached rootView here, and the reloadWithDialog call at
    // the end of this method starts the first fetch.
    adapter = new PicListAdapter(context);
    listView = (PullToRefreshSwipeMenuListView) rootView.findViewById(R.id.img_list);
    listView.setAdapter(adapter);
    listView.setPullRefreshEnable(true);
    // Both gestures are enabled: pulling down reaches onRefresh, which loads page 0, and pulling
    // up reaches onLoadMore, which loads the next page.
    listView.setPullLoadEnable(true);
    listView.setXListViewListener(this);

    emptyView = rootView.findViewById(R.id.view_empty);
    TextView tvTip = (TextView) rootView.findViewById(R.id.tv_tip);
    tvTip.setText(R.string.no_data_tip_1);
    tvTip.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        showDialog(null);
        reloadWithDialog();
      }
    });

    reloadWithDialog();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onRefresh() {
    requestFirstPage();
  }

  @Override
  public void onLoadMore() {
    // Posting with zero delay runs the body on the UI thread after the current event, so the page
    // fields change on the same thread that PicListTask.onPostExecute uses.
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // While nothing has been grouped yet, pageIndex stays 0, so the first load-more acts as a
        // first-page load. Otherwise it moves forward by one. For example, if page 0 returned 20
        // photos and page 1 returned 7, hasMore is false, the next pull sets pageIndex to 2, and
        // the tip is shown with no request made.
        if (imagesByTime.isEmpty()) {
          pageIndex = 0;
        } else {
          pageIndex++;
        }
        if (!hasMore && pageIndex != 0) {
          ToolUtils.showTip(context, R.string.no_more_data);
          finishLoading();
        } else {
          new PicListTask().execute();
        }
      }
    }, 0);
  }

  /**
   * 带对话框点击重新加载
   */
  final void reloadWithDialog() {
    showDialog(null);
    requestFirstPage();
  }

  /**
   * 请求第一页数据
   */
  private void requestFirstPage() {
    listView.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Resetting to page 0 makes PicListTask clear loadedImages, so a refresh replaces the list
        // rather than appending to it. The stored refresh time is what finishLoading later shows
        // on the list header.
        pageIndex = 0;
        RefreshTime.setRefreshTime(context);
        if (!hasMore && pageIndex != 0) {
          ToolUtils.showTip(context, R.string.no_more_data);
          finishLoading();
        } else {
          new PicListTask().execute();
        }
      }
    }, 0);
  }

  /**
   * Called after every request, on success or failure, and on the no-more-data branch, so that
   * both pull indicators and the dialog always close.
   */
  private void finishLoading() {
    listView.setRefreshTime(RefreshTime.getRefreshTime(context));
    listView.stopRefresh();
    listView.stopLoadMore();
    dismissDialog();
  }

  @Override
  public void onPause() {
    super.onPause();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  /**
   * 显示加载对话框
   *
   * @param text 加载时显示的文字
   */
  public void showDialog(String text) {
    // Each call replaces the reference, so dismissDialog can close only the most recently shown
    // dialog.
    loadingDialog = LoadingDialog.getInstance(getActivity(), text);
    loadingDialog.show();
  }

  /**
   * 消除加载对话框
   */
  public void dismissDialog() {
    if (loadingDialog != null && loadingDialog.isShowing()) {
      loadingDialog.dismiss();
    }
  }

  /**
   * Reads pageIndex and visitPlan when it runs, so the page requested is whatever the posted
   * runnable set just before execute.
   */
  private final class PicListTask extends AsyncTask<Void, Object, String> {
    @Override
    protected String doInBackground(Void... params) {
      // Returns the raw response text, which is parsed on the UI thread. visitPlan must be set by
      // then, either from the constructor or from the arguments restored in onCreate.
      return HttpUtil.getVisitPicList(visitPlan.id, pageIndex, PAGE_COUNT);
    }

    @Override
    protected void onPostExecute(String s) {
      super.onPostExecute(s);

      // Indicators are stopped before parsing, so they close even when the response is not valid
      // JSON.
      finishLoading();

      try {
        JSONObject jobj = new JSONObject(s);
        int result = jobj.optInt("result");
        String message = jobj.optString("message");
        if (result == 0) {
          List<VisitShopImage> pageImages = new ArrayList<VisitShopImage>();
          JSONArray recordList = jobj.getJSONArray("recordList");
          for (int i = 0; i < recordList.length(); i++) {
            VisitShopImage visitShopImage = new VisitShopImage();
            JSONObject obj = recordList.getJSONObject(i);
            visitShopImage.device_name = obj.optString("deviceName");
            visitShopImage.id = obj.optInt("id");
            visitShopImage.deviceId = obj.optInt("deviceId");
            visitShopImage.orgnId = obj.optInt("orgnId");
            visitShopImage.orgnName = obj.optString("orgnName");
            visitShopImage.begintime = obj.optString("begintime");
            visitShopImage.endtime = obj.optString("endtime");
            visitShopImage.fileName = obj.optString("fileName");
            visitShopImage.fileUrl = obj.optString("fileUrl");
            visitShopImage.recordType = obj.optInt("recordType");
            visitShopImage.size = obj.optInt("name");
            pageImages.add(visitShopImage);
          }
          // A full page of PAGE_COUNT (20) means there may be more. Any shorter page, including an
          // empty one, ends paging until the next refresh.
          if (pageImages.size() != PAGE_COUNT) {
            hasMore = false;
          } else {
            hasMore = true;
          }

          if (pageIndex == 0) {
            loadedImages.clear();
          }
          loadedImages.addAll(pageImages);

          // 按拍摄时间（精确到分钟）分组
          imagesByTime = new HashMap<String, ArrayList<VisitShopImage>>();
          for (VisitShopImage visitShopImage : loadedImages) {
            String key;
            try {
              // Keeps the first 16 characters, so a begintime shaped like yyyy-MM-dd HH:mm:ss
              // becomes a yyyy-MM-dd HH:mm key. A shorter begintime throws here and is left out of
              // the grid, but it still counts in loadedImages for the empty view.
              key = visitShopImage.begintime.substring(0, 16);
            } catch (Exception e) {
              continue;
            }
            ArrayList<VisitShopImage> images;
            if (imagesByTime.get(key) == null) {
              images = new ArrayList<VisitShopImage>();
              images.add(visitShopImage);
            } else {
              images = imagesByTime.get(key);
              images.add(visitShopImage);
            }
            imagesByTime.put(key, images);
          }
          adapter.updateData(imagesByTime);

          emptyView.setVisibility(loadedImages.isEmpty() ? View.VISIBLE : View.GONE);
        } else {
          ToolUtils.showTip(context, message, true);
        }
      } catch (JSONException e) {
        e.printStackTrace();
        // Also reached when recordList is missing, because getJSONArray throws rather than
        // returning null.
        ToolUtils.showTip(context, R.string.network_exception);
      }
    }
  }

  /**
   * 拜访图片列表适配器
   */
  public class PicListAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> timeKeys;
    private HashMap<String, ArrayList<VisitShopImage>> imagesByTime;

    PicListAdapter(Context context) {
      this.context = context;
    }

    /**
     * 更新拜访图片列表
     *
     * @param map
     */
    final void updateData(HashMap<String, ArrayList<VisitShopImage>> map) {
      // 更新timeKeys
      timeKeys = new ArrayList<String>();
      // Entries with an empty key get no row, although they remain in the map.
      for (Map.Entry<String, ArrayList<VisitShopImage>> entry : map.entrySet()) {
        String key = entry.getKey();
        if (!TextUtils.isEmpty(key)) {
          timeKeys.add(key);
        }
      }

      imagesByTime = map;
      // Rebuilds the fragment's allImages in row order so that the detail screen can page through
      // every photo in the same order as the list.
      sortAndFlatten();

      // 更新列表
      notifyDataSetChanged();
    }

    /**
     * 按时间倒序排列timeKeys，并按此顺序汇总所有图片
     */
    private void sortAndFlatten() {
      // A key holding any character other than digits, '-', ':' or a space makes parseLong throw.
      // The exception is caught, which leaves timeKeys in map order and allImages empty.
      allImages.clear();
      try {
        Collections.sort(timeKeys, new Comparator<Object>() {
          @Override
          public int compare(Object o1, Object o2) {
            // Stripping '-', ':' and the space turns a minute key into a 12-digit number. For
            // example, keys ending 10:05 and 09:59 on the same day end in 1005 and 0959. The
            // comparator returns 1 when the first is smaller, so the larger, later key comes
            // first.
            long first = Long.parseLong(o1.toString().replace("-", "").replace(":", "").replace(" ", ""));
            long second = Long.parseLong(o2.toString().replace("-", "").replace(":", "").replace(" ", ""));
            return first < second ? 1 : (first == second ? 0 : -1);
          }
        });

        for (String key : timeKeys) {
          allImages.addAll(imagesByTime.get(key));
        }

      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    @Override
    public int getCount() {
      // One row per map entry, and each row's title and grid come from timeKeys at the same
      // position.
      return imagesByTime == null ? 0 : imagesByTime.size();
    }

    @Override
    public Object getItem(int position) {
      if (imagesByTime != null) {
        if (timeKeys != null) {
          // Returns the whole image list for that minute, not a single image.
          return imagesByTime.get(timeKeys.get(position));
        }
      }
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_list, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {

        holder = (ViewHolder) convertView.getTag();
      }

      String key = timeKeys.get(position);
      ArrayList<VisitShopImage> images = imagesByTime.get(key);

      holder.timeLine.setText(key);
      // Each recycled row keeps its own grid adapter, and only its image list is swapped. The
      // adapter is then set again, and the height is recalculated for the new images.
      holder.gridAdapter.images = images;
      holder.gridAdapter.notifyDataSetChanged();
      holder.gridView.setAdapter(holder.gridAdapter);
      ToolUtils.setGridViewHeightBasedOnChildren(holder.gridView);

      return convertView;
    }

    public class ViewHolder {
      /** 时间线 */
      TextView timeLine;
      /** gridView */
      GridView gridView;
      PicGridAdapter gridAdapter;

      public ViewHolder(View v) {
        timeLine = (TextView) v.findViewById(R.id.tv_time_line);
        gridView = (GridView) v.findViewById(R.id.gv_pic);
        // Creating a grid adapter per row view lets rows be recycled without sharing image lists
        // between them.
        gridAdapter = new PicGridAdapter(context);
      }
    }
  }

  /**
   * 拜访图片网格适配器
   */
  public class PicGridAdapter extends BaseAdapter {
    private Context context;
    private DisplayImageOptions displayOptions;
    private ImageLoader imageLoader;

    /**
     * Assigned by PicListAdapter.getView for each row before the grid is laid out.
     */
    ArrayList<VisitShopImage> images;

    PicGridAdapter(Context context) {
      this.context = context;
      displayOptions = DisplayImageOptionsBuilder.getDefaultOptions();
      imageLoader = ImageLoader.getInstance();
    }

    @Override
    public int getCount() {
      return images == null ? 0 : images.size();
    }

    @Override
    public Object getItem(int position) {
      return images == null ? null : images.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if (convertView == null) {
        convertView = LayoutInflater.from(context).inflate(R.layout.item_pic_grid, null);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      VisitShopImage visitShopImage = images.get(position);
      holder.nameView.setText(visitShopImage.device_name);
      holder.timeView.setText(visitShopImage.begintime);
      // The image loads asynchronously into the thumbnail, using the default display options built
      // in the constructor.
      imageLoader.displayImage(visitShopImage.fileUrl, holder.thumbnail, displayOptions);

      // The listener is set again on every bind, so it refers to this position and this row's
      // images after recycling.
      holder.thumbnail.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          Intent intent = new Intent(context, PicDetailActivity.class);
          intent.putExtra("EXTRA_VISIT_SHOP_IMAGE_LIST", allImages);

          int currentPosition = 0;
          // Finds the tapped photo in the flattened list by fileUrl. If two images share a URL the
          // later index wins, and with no match it stays 0.
          for (int i = 0; i < allImages.size(); i++) {
            VisitShopImage image = allImages.get(i);
            if (images.get(position).fileUrl.equals(image.fileUrl)) {
              currentPosition = i;
            }
          }
          intent.putExtra("EXTRA_VISIT_CURRENT_POSITION", currentPosition);
          // 拜访设备数据作为设备详情信息
          intent.putExtra("EXTRA_VISIT_DEVICE_LIST", (Serializable) visitPlan.deviceList);
          context.startActivity(intent);
        }
      });

      return convertView;
    }

    public class ViewHolder {
      /** 拜访的图片 */
      ImageView thumbnail;
      /** 拍照时间 */
      TextView timeView;
      /** 设备名 */
      MarqueeTextView nameView;

      public ViewHolder(View v) {
        thumbnail = (ImageView) v.findViewById(R.id.iv_shop);
        timeView = (TextView) v.findViewById(R.id.tv_time);
        nameView = (MarqueeTextView) v.findViewById(R.id.tv_name);
      }
    }
  }
}
