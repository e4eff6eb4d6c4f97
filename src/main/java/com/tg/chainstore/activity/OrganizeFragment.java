/*
 * Shows an organization tree that the user walks level by level: tapping an organization loads its
 * child organizations, tapping a store loads its cameras, and tapping a camera either plays it or
 * adds it to a multi-selection. Each tap records the target in currentNode and a stackAction, then
 * starts a background request on DefaultThreadPool. The response comes back through the handler,
 * which parses it into organizeList, applies the stack action to nodeStack, and refreshes both the
 * list adapter and the breadcrumb menu. nodeStack, currentNode, stackAction and the static mode
 * field are shared between the click listeners, the back handling and the handler, so they must be
 * set before each request is sent.
 */
package com.tg.chainstore.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.tg.chainstore.R;
import com.tg.chainstore.activity.play.PlayVideoActivity3;
import com.tg.chainstore.adapter.OrganizeAdapter;
import com.tg.chainstore.adapter.OrganizeMenuAdapter;
import com.tg.chainstore.db.DatabaseHelper;
import com.tg.chainstore.db.RecentDao;
import com.tg.chainstore.entity.DeviceNodeInfo;
import com.tg.chainstore.entity.OrganizeInfo2;
import com.tg.chainstore.entity.RecentInfo;
import com.tg.chainstore.json.devicelist.DeviceInfo;
import com.tg.chainstore.json.devicelist.GsonDeviceRoot;
import com.tg.chainstore.net.HttpUtil;
import com.tg.chainstore.request.OrganInfoRequest;
import com.tg.chainstore.utils.DefaultThreadPool;
import com.tg.chainstore.utils.LoadingDialog;
import com.tg.chainstore.utils.TgApplication;
import com.tg.chainstore.utils.ToolUtils;
import com.tg.chainstore.view.HorizontalListView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 组织机构树页面
 */
public class OrganizeFragment extends Fragment {

    /**
     * Keys for the result intents: EXTRA_ORGAN_ID carries the chosen store id,
     * EXTRA_ENTRANCE_STORE its name, and EXTRA_LOI the list of chosen cameras.
     */
    public static final String EXTRA_ORGAN_ID = "orgnId";
    public static final String EXTRA_ENTRANCE_STORE = "entrance_store";
    public static final String EXTRA_LOI = "loi";

    private Context context;
    /**
     * 组织机构列表
     */
    private ListView listView;
    /**
     * Created in onCreate; besides the rows it holds the single-choice position read by clickSure
     * and the multi-choice list read by clickSureMultiple.
     */
    OrganizeAdapter organizeAdapter;

    /**
     * Breadcrumb row: its items are the entries of nodeStack, so a tap at position n refers to
     * nodeStack.get(n).
     */
    private HorizontalListView menuListView;

    /**
     * 当前列表显示的节点集合
     */
    List<OrganizeInfo2> organizeList = new ArrayList<OrganizeInfo2>();
    /**
     * After each response it is assigned the same list object as organizeList, not a copy.
     */
    private List<OrganizeInfo2> displayList = new ArrayList<OrganizeInfo2>();
    LoadingDialog loadingDialog;

    /**
     * Set by notiyf and consumed once by the next onResume.
     */
    private boolean needRefresh;

    private OrganizeMenuAdapter menuAdapter;

    /**
     * Path from HOME to the shown level; the bottom entry is HOME with parent 0. Each entry's
     * parent field holds the id of the organization or store whose children it lists. currentNode
     * is the level being requested, and it reaches the stack only when the response arrives.
     */
    Stack<DeviceNodeInfo> nodeStack = new Stack<DeviceNodeInfo>();
    DeviceNodeInfo currentNode;
    DatabaseHelper databaseHelper;
    /**
     * Counts back-to-back responses handled with stackAction DEFAULT; any push or pop resets it to
     * 0.
     */
    private int refreshCount = 0;
    /**
     * 操作行为类型
     */
    int stackAction;



    /**
     * 门店的节点类型
     */
    public static final int NODE_TYPE_STORE = 0;
    /**
     * 组织机构的节点类型
     */
    public static final int NODE_TYPE_ORGANIZE = 1;
    /**
     * 摄像机的节点类型
     */
    public static final int NODE_TYPE_CAMERA = 2;

    /**
     * CHOOSE_SINGLE highlights one store for clickSure, CHOOSE_MULTIPLE collects cameras, and
     * CHOOSE_NORMAL in MODE_CHOOSE returns the tapped store at once.
     */
    public static final int CHOOSE_NORMAL = 0;
    public static final int CHOOSE_SINGLE = 1;
    public static final int CHOOSE_MULTIPLE = 2;

    /**
     * 选择组织机构模式
     */
    public static final int MODE_CHOOSE = 1;

    public static final int MODE_NORMAL = 0;

    /**
     * Static, so it is shared by every instance: onCreate overwrites it from the arguments and
     * onDestroy puts it back to MODE_NORMAL.
     */
    public static int mode = MODE_NORMAL;

    /**
     * 多选列表的选择模式 单选 还是多选
     */
    int chooseMode = CHOOSE_NORMAL;

    /**
     * Stores both modes in the arguments under "mode" and "mode_choose_type"; onCreate reads them
     * back.
     */
    public static OrganizeFragment newInstance(int mode,int chooseMode) {
        OrganizeFragment fragment = new OrganizeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("mode", mode);
        bundle.putInt("mode_choose_type",chooseMode);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A bundle without "mode" yields 0, which is MODE_NORMAL.
            mode = getArguments().getInt("mode");
            chooseMode = getArguments().getInt("mode_choose_type",CHOOSE_NORMAL);
        }
        menuAdapter = new OrganizeMenuAdapter(getActivity());
        organizeAdapter = new OrganizeAdapter(getActivity());
        databaseHelper = DatabaseHelper.getInstance(getActivity());
        // Root node with parent 0, matching the orgnParentId "0" that loadOrganizeRoot sends, so
        // popStack can pop back down to it by parent id.
        currentNode = new DeviceNodeInfo();
        currentNode.setParent(0);
        currentNode.setSubType(NODE_TYPE_ORGANIZE);
        currentNode.setName("HOME");
        nodeStack.push(currentNode);
    }

    @Override
    public void onResume() {
        super.onResume();

        // needRefresh is set by notiyf. It clears the favourite checks on every node once, and
        // the reload below marks the current favourites again.
        if (needRefresh) {
            needRefresh = false;
            // Clears the favourite mark on every row in organizeList, then pushes the list to the
            // adapter again.
            for (OrganizeInfo2 info : organizeList) {
                info.setFavChecked(false);
            }
            organizeAdapter.setLoi(organizeList);
            organizeAdapter.notifyData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_organize, container, false);

        listView = (ListView) view.findViewById(R.id.lv_camera_list);
        listView.setAdapter(organizeAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position,
                                          long id) {
                // 清除已选中的item
                organizeAdapter.chooseItem(-1);
                // Guards against a tap position beyond organizeList, for example while the list is
                // being replaced by a response.
                if (position <= organizeList.size() - 1) {
                    OrganizeInfo2 info = organizeList.get(position);
                    if (info.getOrgnType() == NODE_TYPE_ORGANIZE) {
                        currentNode = new DeviceNodeInfo();
                        currentNode.setParent(info.getId());
                        currentNode.setName(info.getOrgnName());
                        currentNode.setSubType(NODE_TYPE_ORGANIZE);
                        // The push happens only when the handler receives the child list; a failed
                        // request leaves nodeStack unchanged.
                        stackAction = PUSH_STACK;
                        getSubNode(info.getId(), 0);
                    } else if (info.getOrgnType() == NODE_TYPE_STORE) {
                        if (mode == MODE_CHOOSE) {
                            if (chooseMode == CHOOSE_SINGLE) {
                                // Only highlights the row; nothing is returned until clickSure
                                // reads this position.
                                organizeAdapter.chooseItem(position);
                            } else if (chooseMode == CHOOSE_MULTIPLE) {
                                currentNode = new DeviceNodeInfo();
                                currentNode.setParent(info.getId());
                                currentNode.setName(info.getOrgnName());
                                currentNode.setSubType(NODE_TYPE_CAMERA);
                                stackAction = PUSH_STACK;
                                // Kept so that a later camera tap can copy the store name onto the
                                // camera entry.
                                pendingOrganize = info;
                                getCameraByOrganize(info.getId());

                            } else {
                                // In the plain choose mode, tapping a store ends the activity and
                                // returns that store's id and name.
                                Intent intent = new Intent();
                                intent.putExtra(EXTRA_ORGAN_ID, info.getId());
                                intent.putExtra(EXTRA_ENTRANCE_STORE, info.getOrgnName());
                                getActivity().setResult(Activity.RESULT_OK, intent);
                                getActivity().finish();
                            }
                        } else {
                            currentNode = new DeviceNodeInfo();
                            currentNode.setParent(info.getId());
                            currentNode.setName(info.getOrgnName());
                            currentNode.setSubType(NODE_TYPE_CAMERA);
                            stackAction = PUSH_STACK;
                            pendingOrganize = info;
                            getCameraByOrganize(info.getId());
                        }
                    } else if (info.getOrgnType() == NODE_TYPE_CAMERA) {

                        if (chooseMode == CHOOSE_MULTIPLE) {
                            // Writes the store name into the camera's organization name so that
                            // each chosen entry sent back under EXTRA_LOI carries its store.
                            info.setOrgnName(pendingOrganize.getOrgnName());

                            // Toggles the camera in or out of the adapter's selection, then passes
                            // the listener the whole current selection, not only the changed item.
                            organizeAdapter.toggleChooseLoi(info);
                            if (chooseMultipleListener != null) {
                                chooseMultipleListener.onChooseMultiple(organizeAdapter.getChooseLoi());
                            }
                        } else {
                            // 播放
                            if (info instanceof DeviceInfo) {
                                DeviceInfo deviceInfo = (DeviceInfo) info;
                                //添加到最近访问
                                RecentInfo recentInfo = new RecentInfo();
                                recentInfo.setName(deviceInfo.getDeviceName());
                                final SimpleDateFormat sdf =
                                        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                recentInfo.setTime(sdf.format(new Date()));
                                // currentNode here is the store opened before its cameras were
                                // listed, so the recent entry records the store id as its parent.
                                recentInfo.setParentId(currentNode.getParent());
                                recentInfo.setNid(deviceInfo.getNid());
                                recentInfo.setCid(deviceInfo.getCid());
                                recentInfo.setAccount(TgApplication.getCurrentUser().getAccName());
                                RecentDao.addRecentStore(databaseHelper, recentInfo);

                                // 播放
                                Intent intent =
                                        new Intent(getActivity(), PlayVideoActivity3.class);
                                intent.putExtra("device_info", deviceInfo);
                                startActivity(intent);
                            }

                        }
                    }
                }

            }
        });

        menuListView = (HorizontalListView) view.findViewById(R.id.hlv_organize_menu);
        menuListView.setAdapter(menuAdapter);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position,
                                          long id) {
                // Sets currentNode to the tapped breadcrumb entry so that the later popStack trims
                // everything above it.
                currentNode = nodeStack.get(position);
                // HOME has no store or organization id to query by, so it reloads the root list
                // with a pop.
                if (position == 0) {
                    stackAction = POP_STACK;
                    loadOrganizeRoot();
                } else {
                    stackToCurrentPosition(currentNode.getParent());
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // At the first load stackAction is still 0 (DEFAULT), so this response only increments
        // refreshCount and leaves the HOME-only stack as it is.
        loadOrganizeRoot();
    }


    public DeviceNodeInfo getCurrentNode() {
        return currentNode;
    }

    /**
     * Only sets a flag; the favourite marks are cleared on the next onResume, not at once.
     */
    public void notiyf() {
        needRefresh = true;
    }





    /**
     * Receives the complete selection each time a camera is toggled in CHOOSE_MULTIPLE mode.
     */
    interface OnChooseMultiple {
        public void onChooseMultiple(List<OrganizeInfo2> selectedList);
    }


    /**
     * Each call replaces loadingDialog with the result of LoadingDialog.getInstance, and the
     * handler dismisses it whenever any message arrives.
     */
    public void showDialog(String hint) {
        loadingDialog = LoadingDialog.getInstance(getActivity(), hint);
        loadingDialog.show();
    }

    public void dissmissDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns the store highlighted in CHOOSE_SINGLE mode. With nothing chosen, or a position
     * outside organizeList, it does nothing and the activity stays open.
     */
    public void clickSure() {
        int position = organizeAdapter.getChoosePosition();
        if (position >= 0 && position < organizeList.size()) {
            OrganizeInfo2 selectedInfo = organizeList.get(position);
            if (selectedInfo != null) {
                Intent intent = new Intent();
                intent.putExtra(EXTRA_ORGAN_ID, selectedInfo.getId());
                intent.putExtra(EXTRA_ENTRANCE_STORE, selectedInfo.getOrgnName());
                getActivity().setResult(Activity.RESULT_OK, intent);
                getActivity().finish();

            }
        }
    }

    /**
     * Finishes only when at least one camera is selected; the selection is passed as one
     * Serializable under EXTRA_LOI.
     */
    public void clickSureMultiple() {
        if (organizeAdapter.getChooseLoi().size() > 0) {
            Intent intent = new Intent();

            Bundle bundle = new Bundle();
            bundle.putSerializable(EXTRA_LOI, (Serializable) organizeAdapter.getChooseLoi());

            intent.putExtras(bundle);
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    /**
     * 根据操作行为类型更新组织机构树的节点栈
     */
    public void updateDeviceTree() {
        // Called by the handler only after a response has been parsed, so the stack changes to
        // match the list just received.
        if (stackAction == PUSH_STACK) {
            pushStack();
            refreshCount = 0;
        } else if (stackAction == POP_STACK) {
            popStack();
            refreshCount = 0;
        } else if (stackAction == DEFAULT) {
            refreshCount++;
        }
    }

    /**
     * Requests the top-level organizations (parent id "0") for the current user's account, with
     * isParentsLimit 1 as in getSubNode.
     */
    final void loadOrganizeRoot() {
        showDialog(getString(R.string.loading));

        OrganInfoRequest request = new OrganInfoRequest();
        request.setBindAccId(TgApplication.getCurrentUser().getId() + "");
        request.setIsParentsLimit(1);
        request.setOrgnParentId("0");

        DefaultThreadPool.getInstance().execute(new OrganInfoThread(request));
    }

    /**
     * 获取该节点下的所有子节点
     *
     * @param organId 该节点id
     * @param flag    未使用
     */
    public void getSubNode(int organId, int flag) {
        showDialog(getString(R.string.loading));

        OrganInfoRequest request = new OrganInfoRequest();
        request.setBindAccId(TgApplication.getCurrentUser().getId() + "");
        // The organization id becomes the parent filter, so the reply lists the direct children of
        // that node.
        request.setOrgnParentId(String.valueOf(organId));
        request.setIsParentsLimit(1);

        DefaultThreadPool.getInstance().execute(new OrganInfoThread(request));
    }

    /**
     * Used for stores; the reply arrives as message 4 and replaces organizeList with cameras.
     */
    public void getCameraByOrganize(int organId) {
        showDialog(getString(R.string.loading));
        DefaultThreadPool.getInstance().execute(new CameraListTask(organId));
    }


    /**
     * 当栈中节点id和当前选中的结点id相同的时候，进行相应的操作
     *
     * @param nodeId
     */
    public void stackToCurrentPosition(int nodeId) {
        // Finds the first stack entry whose parent id matches. It then reloads either the children
        // or the cameras of that entry, as set by its subType, and marks the action as a pop. If
        // no entry matches, nothing is requested.
        for (int i = 0; i < nodeStack.size(); i++) {
            if (nodeId == nodeStack.get(i).getParent()) {
                stackAction = POP_STACK;
                DeviceNodeInfo info = nodeStack.get(i);
                if (info.getSubType() == NODE_TYPE_ORGANIZE) {
                    getSubNode(nodeId, 0);
                } else if (info.getSubType() == NODE_TYPE_CAMERA) {
                    getCameraByOrganize(nodeId);
                }
                break;
            }
        }
    }

    /**
     * 出栈操作
     */
    public void popStack() {
        // Pops until the top entry has currentNode's parent id. For example, with a stack of
        // HOME(0), A(5), B(9) and currentNode parent 5, B is popped. If no entry matches, the
        // stack ends up empty.
        int parent = currentNode.getParent();
        while (!nodeStack.empty() && parent != nodeStack.peek().getParent()) {
            nodeStack.pop();
        }
    }

    /**
     * 入栈操作
     */
    public void pushStack() {
        // Pushes only when the top entry differs in parent id, so reloading the level already on
        // top does not add it twice.
        if (nodeStack.peek().getParent() != currentNode.getParent()) {
            nodeStack.push(currentNode);
        }
    }

    /**
     * 当前节点在树中的状态，组织结构树节点的状态
     */
    // 刷新当前节点，栈不变
    private static final int DEFAULT = 0;
    // 进入子节点时的状态值，需要入栈
    private static final int PUSH_STACK = 1;
    // 返回上级节点时的状态值，需要出栈
    private static final int POP_STACK = -1;
    /**
     * Store whose cameras are listed; set when a store is opened and read when a camera is chosen
     * in multi-select mode.
     */
    OrganizeInfo2 pendingOrganize;


    /**
     * 用于获取组织机构信息的异步任务
     */
    final class OrganInfoThread extends Thread {

        OrganInfoRequest request;

        public OrganInfoThread(OrganInfoRequest request) {
            this.request = request;
        }

        @Override
        public final void run() {
            super.run();
            // Runs on a pool thread, so the blocking HTTP call stays off the UI thread; the
            // result, possibly null, is handed to the handler as message 0.
            String response = HttpUtil.getOrganInfo(request);
            handler.obtainMessage(0, response).sendToTarget();
        }
    }


    /**
     * Created with the no-argument constructor, so it handles messages on the thread that built
     * the fragment, which is where adapters and dialogs are updated.
     */
    Handler handler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            // Every reply closes the loading dialog first, whether it succeeds or fails.
            dissmissDialog();
            switch (msg.what) {
                // 组织机构信息请求返回
                case 0:
                    // On a null or empty reply it shows a network tip and returns before
                    // updateDeviceTree, so the stack and list stay at the previous level.
                    if (msg.obj == null || msg.obj.equals("")) {
                        ToolUtils.showTip(getActivity(), R.string.network_exception);
                        return;
                    }
                    // 组织机构的一些请求处于一个case
                    parseOrganizeInfo((String) msg.obj);

                    // The order matters: the list is parsed first, the stack is adjusted second,
                    // and the breadcrumb is rebuilt last from the adjusted stack.
                    updateDeviceTree();
                    displayList = organizeList;
                    organizeAdapter.setLoi(organizeList);
                    organizeAdapter.notifyData();

                    menuAdapter.setHeaderNodes(nodeStack);
                    break;
                // Camera replies follow the same order as case 0 but skip notifyData; an empty
                // reply only shows the network tip.
                case 4:// 云服务器 组织下所有摄像机
                    String resultCamera = (String) msg.obj;
                    if (!TextUtils.isEmpty(resultCamera)) {
                        parseDeviceListJson(resultCamera);
                        updateDeviceTree();
                        displayList = organizeList;
                        organizeAdapter.setLoi(organizeList);
                        menuAdapter.setHeaderNodes(nodeStack);

                    } else {
                        ToolUtils.showTip(getActivity(), R.string.network_exception);
                    }

                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 根据当前选择的组织机构修改设备列表
     *
     * @param strCacheJsonObject
     */
    public void parseDeviceListJson(String strCacheJsonObject) {
        try {
            // Gson maps the reply onto GsonDeviceRoot, and the cameras are read from its record
            // list.
            GsonDeviceRoot root = new Gson().fromJson(strCacheJsonObject, GsonDeviceRoot.class);
            List<DeviceInfo> deviceInfos = root.getRecordList();
            // A new list replaces organizeList rather than being cleared and refilled, so the list
            // the adapter received earlier keeps the old rows.
            organizeList = new ArrayList<>();
            if (deviceInfos != null) {
                for (int i = 0; i < deviceInfos.size(); i++) {
                    // Marks every device as NODE_TYPE_CAMERA so that the click listener treats its
                    // row as playable or selectable.
                    deviceInfos.get(i).setOrgnType(NODE_TYPE_CAMERA);
                    organizeList.add(deviceInfos.get(i));
                }
            }
        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts the static mode back to normal so that another instance created without arguments
        // does not inherit choose mode.
        mode = MODE_NORMAL;
    }


    /**
     * 作用：解析组织机构信息。
     */

    public void parseOrganizeInfo(String strCacheJsonObject) {

        try {

            if (strCacheJsonObject == null) {
                return;
            }


            // org.json getJSONObject and getJSONArray throw JSONException when the key is missing,
            // so a reply without "msg" or "recordList" ends up in the catch block.
            JSONObject jsonObject = new JSONObject(strCacheJsonObject);
            // 获取msg对象
            JSONObject msgObject = jsonObject.getJSONObject("msg");
            if (msgObject == null) {
                return;
            }
            JSONArray recordChildArray = msgObject.getJSONArray("recordList");
            if (recordChildArray == null) {
                return;
            }

            // The list is cleared before parsing. If a record lacks one of the required keys, the
            // loop throws and organizeList keeps only the records parsed before it.
            organizeList.clear();
            JSONObject recordChildObject = null;
            OrganizeInfo2 organizeInfo = null;
            for (int index = 0; index < recordChildArray.length(); index++) {
                recordChildObject = recordChildArray.getJSONObject(index);
                organizeInfo = new OrganizeInfo2();
                organizeInfo.setId(recordChildObject.getInt("id"));
                organizeInfo.setOrgnName(recordChildObject.getString("orgnName"));
                organizeInfo.setOrgnParent(recordChildObject.getInt("orgnParent"));
                organizeInfo.setOrgnType(recordChildObject.getInt("orgnType"));
                organizeInfo.setAccountId(recordChildObject.getInt("accountId"));
                organizeInfo.setOrgnDesc(recordChildObject.getString("orgnDesc"));
                organizeInfo.setOrgnParentName(recordChildObject.getString("orgnParentName"));
                organizeInfo.setOrderAccName(recordChildObject.getString("orderAccName"));
                organizeInfo.setBindAccountId(recordChildObject.getString("bindAccountId"));
                organizeInfo.setContactPerson(recordChildObject.getString("contactPerson"));
                organizeInfo.setContactPhone(recordChildObject.getString("contactPhone"));
                organizeInfo.setServicePhone(recordChildObject.getString("servicePhone"));
                organizeInfo.setPolicePhone(recordChildObject.getString("policePhone"));
                organizeInfo.setGovernmentPhone(recordChildObject.getString("governmentPhone"));
                organizeInfo.setOrgnLalo(recordChildObject.getString("orgnLalo"));
                organizeInfo.setOrgnLevel(recordChildObject.getInt("orgnLevel"));
                // optInt makes manageAuth optional and gives 0 when it is absent, while every
                // other field here is required.
                organizeInfo.setManageAuth(recordChildObject.optInt("manageAuth"));
                organizeList.add(organizeInfo);
            }

        } catch (JSONException e) {

            e.printStackTrace();

        }
    }

    /**
     * Returns false when it moved up one level and true when only HOME is left, so the caller
     * knows whether to handle back itself.
     */
    public boolean onBackPressed() {
        boolean handled = false;
        if (nodeStack.size() > 1) {
            nodeStack.pop();
            currentNode = nodeStack.peek();
            stackAction = POP_STACK;
            // Back at HOME there is no parent id to query by, so the root request is used instead
            // of getSubNode.
            if (nodeStack.size() == 1) {
                loadOrganizeRoot();
            } else {
                // Always reloads child organizations for the new top entry, using its parent id.
                getSubNode(currentNode.getParent(), 0);

            }

        } else {
            handled = true;
        }
        return handled;
    }

    /**
     * Unlike OrganInfoThread, this is a plain Runnable; it fetches the cameras of one organization
     * on a pool thread.
     */
    final class CameraListTask implements Runnable {

        int organId;

        public CameraListTask(int organId) {
            this.organId = organId;
        }

        @Override
        public final void run() {
            String response = HttpUtil.getCameraByOrganize(organId);
            // Message 4 sends the camera reply to its own case in the handler, apart from
            // organization replies.
            handler.obtainMessage(4, response).sendToTarget();
        }
    }

    OnChooseMultiple chooseMultipleListener = null;

    /**
     * Only one listener is kept, and a later call replaces it.
     */
    public void setOnChooseMultiple(OnChooseMultiple listener) {
        this.chooseMultipleListener = listener;
    }
}
