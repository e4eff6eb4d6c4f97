/*
 * Runs client SDK requests one at a time on a background thread and reports each integer result
 * back to the UI. Each do method wraps its request object in a RequestTask tagged with a protocol
 * code; the task shows the request's loading dialog at once and is queued on a shared
 * single-thread executor. On that thread doInBackground chooses the SDK call for the code, casts
 * the request to the matching subtype and passes the stored login handle, and often the stored
 * play handle. Login writes the login handle and the start-playback calls write the play handle,
 * so later requests read them because tasks run strictly in submission order. On the main thread,
 * onPostExecute closes the dialog and hands the result to the request's callback.
 */
package com.zentalix.yuanjian.family.Utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.zentalix.yuanjian.family.Utils.req.AlarmNotifyRequest;
import com.zentalix.yuanjian.family.Utils.req.BaseRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudSwitchRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudVodTimeRequest;
import com.zentalix.yuanjian.family.Utils.req.ConfirmAlarmNotifyRequest;
import com.zentalix.yuanjian.family.Utils.req.DelDeviceRequest;
import com.zentalix.yuanjian.family.Utils.req.DeviceRequest;
import com.zentalix.yuanjian.family.Utils.req.FeedBackRequest;
import com.zentalix.yuanjian.family.Utils.req.GetAllPictureRequest;
import com.zentalix.yuanjian.family.Utils.req.GetDeviceTreeRequest;
import com.zentalix.yuanjian.family.Utils.req.GetGPSRequest;
import com.zentalix.yuanjian.family.Utils.req.GetHeatPictureUrlRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.PTZControlRequest;
import com.zentalix.yuanjian.family.Utils.req.RealStreamRequest;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.SendMeetingRespRequest;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.req.SetIPCDeviceConfigRequest;
import com.zentalix.yuanjian.family.Utils.req.SetOnlineNumRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotTaskRequest;
import com.zentalix.yuanjian.family.Utils.req.StartDemoVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StartMeetingRequest;
import com.zentalix.yuanjian.family.Utils.req.StartRecordRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StopMeetingRequest;
import com.zentalix.yuanjian.family.Utils.req.SwitchCameraRequest;
import com.zentalix.yuanjian.family.Utils.req.UploadPictureRequest;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 每个请求都会开启一个task请求
 */
public class PersonManager {
    /**
     * Created lazily by getPersonManager; it is public and non-final, so code outside the class
     * can read or reassign it.
     */
    public static PersonManager instance = null;
    // 所有请求在同一个线程中依次执行
    private static Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Only doPlayRealStream stores its task here; every other do method keeps no reference to the
     * task it starts.
     */
    RequestTask currentTask;
    /**
     * Result of the most recent task to finish doInBackground. A task whose code matches no case
     * returns it unchanged: a login returning 7 followed by an unmatched code yields 7 again.
     */
    private int lastResult = 0;
    /**
     * Login handle, -1 until a login task has run; every SDK call made in doInBackground passes
     * it. Logout overwrites it with the logout result.
     */
    private int handle = -1;
    /**
     * Handle of the current playback. Each start-playback case (real stream, time or file
     * playback, cloud playback, demo) overwrites it with the SDK result. Stop, snapshot, record
     * and seek read it. The reset value depends on the case: 0 after a successful real-stream
     * stop, and -1 after a playback or cloud-playback stop.
     */
    private int playHandle = -1;
    private Handler mainHandler;

    private PersonManager() {
        // A handler built on the main looper runs anything posted to it on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static PersonManager getPersonManager() {
        // Creates the instance on the first call and returns that same object afterwards; the
        // private constructor leaves this method as the way to obtain one.
        if (instance == null) {
            synchronized (PersonManager.class) {
                instance = new PersonManager();
            }
        }

        return instance;
    }

    public int getLoginHandle() {
        // Holds whatever the latest login or logout task stored. Those tasks write it on the
        // executor thread, while this getter reads it on the caller's thread.
        return handle;
    }

    public int getPlayHandle() {
        return playHandle;
    }

    public void sendRealStream(int handle, byte[] data, int datalen, int cid, int bStorageMode,
                               int frameType, long timetick_100ns) {
        // Unlike the do methods, this calls the SDK immediately on the caller's thread, with no
        // queue, dialog or callback. It uses the handle argument, which hides the stored login
        // handle of the same name.
        TGClientSDK.getInstance().TGClient_SendRealStream(handle, data, datalen, cid, bStorageMode,
                frameType, timetick_100ns);
    }

    public void setPlayHandle(int playHandle) {
        // Overwrites the play handle that queued stop, snapshot, record and seek tasks will read
        // when they run. The start-playback cases also call this with the raw SDK result.
        this.playHandle = playHandle;
    }

    /**
     * 用户登录
     *
     * @param request
     */
    public void doLogin(BaseRequest request) {
        // As in every do method, the constructor shows the dialog straight away while the SDK call
        // waits its turn. The request must be a LoginRequest. Its result becomes the handle that
        // every later queued request passes.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_LOGIN_REQ, request);
        task.startTask();
    }

    /**
     * 获取访问节点为根节点下的设备/组树
     *
     * @param request
     */
    public void doGetDeviceTreeNode(BaseRequest request) {
        // Needs a GetDeviceTreeRequest; its node id, start index and limit page through the tree
        // below that node.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_GETDEVICETREE_REQ, request);
        task.startTask();
    }

    /**
     * 获取设备列表
     *
     * @param request
     */
    public void doGetDeviceList(BaseRequest request) {
        // The request's fields are not read for this code, so a null request works; it then gets
        // no dialog and no callback.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_GET_DEVICE_LIST_REQ, request);
        task.startTask();
    }

    /**
     * 开启实时监控视频播放
     *
     * @param request
     */
    public void doPlayRealStream(BaseRequest request) {
        // Needs a RealStreamRequest. The SDK result becomes the play handle whether or not it
        // signals success.
        currentTask = new RequestTask(ProtocolConstant.PROTOCOL_START_REALSTREAM_REQ, request);
        currentTask.startTask();
    }

    /**
     * 关闭实时监控视频播放
     *
     * @param request
     */
    public void doStopRealStream(BaseRequest request) {
        // Stops the stream named by the stored play handle; nothing in the request is read. The
        // play handle is reset to 0 only when the SDK returns 0, so after a failed stop it keeps
        // its old value.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_STOP_REALSTREAM_REQ, request);
        task.startTask();
    }


    /**
     * Ipc升级云
     *
     * @param request
     */
    public void doSetCloud(BaseRequest request) {
        // Needs a CloudSwitchRequest; the type of its switcher is what reaches the SDK, together
        // with the IPC and channel ids.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_SETCLOUD_RES, request);
        task.startTask();
    }

    /**
     * 获取设备节点的信息
     *
     * @param request
     */
    public void doGetDeviceStatus(BaseRequest request) {
        // The request is not read: the SDK receives the login handle and fixed arguments only, so
        // a null request is accepted.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_GET_DEVICE_STATUS_REQ, request);
        task.startTask();
    }

    /**
     * 获取报警列表
     *
     * @param request
     */
    public void doGetAlarmList(BaseRequest request) {
        // Needs an AlarmNotifyRequest supplying a start index, a limit and a start and end time.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_ALARM_NOTIFY_REQ, request);
        task.startTask();
    }

    /**
     * 获取历史GPS轨迹数据
     *
     * @param request
     */
    public void doGetGPSPathTask(BaseRequest request) {
        // Needs a GetGPSRequest with node id, channel id and the time range of the track.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_GET_GPS_PATH_REQ, request);
        task.startTask();
    }

    /**
     * 切换摄像头（单个云台会议室）
     *
     * @param request
     */
    public void doSwitchCamera(BaseRequest request) {
        // Needs a SwitchCameraRequest; its turn-off flag, IPC id and camera id are passed through
        // unchanged.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_SWITCHCAM_REQ, request);
        task.startTask();
    }

    /**
     * 修改设备/组名
     *
     * @param request
     */
    public void doModifyDeviceName(BaseRequest request) {
        // Takes a DeviceRequest, the same type doAddUserDevice uses, but only its node id, channel
        // id and device name are read here.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_MODIFYDEVICE_REQ, request);
        task.startTask();
    }

    /**
     * 开启对讲模式
     *
     * @param request
     */
    public void doStartMeetingReq(BaseRequest request) {
        // Each meeting step uses its own request type: StartMeetingRequest here,
        // SendMeetingRespRequest for the response and StopMeetingRequest for the stop.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_START_MEETING_REQ, request);
        task.startTask();
    }

    /**
     * 发送对讲响应
     *
     * @param request
     */
    public void doSendMeetingResp(BaseRequest request) {
        // Besides name, channel and user id, the response also carries a status and a context
        // object to the SDK.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_START_MEETING_RESP, request);
        task.startTask();
    }

    /**
     * 停止对讲
     *
     * @param request
     */
    public void doStopMeetingReq(BaseRequest request) {
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_STOP_MEETING_REQ, request);
        task.startTask();
    }

    /**
     * 云台控制
     *
     * @param request
     */
    public void doStartPTZControl(BaseRequest request) {
        // Start and stop both take a PTZControlRequest and send the same node id, channel id and
        // command fields.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_START_PTZ_REQ, request);
        task.startTask();
    }

    /**
     * 停止云台控制
     *
     * @param request
     */
    public void doStopPTZControl(BaseRequest request) {
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_STOP_PTZ_REQ, request);
        task.startTask();
    }

    /**
     * 获取存储信息
     *
     * @param request
     */
    public void doCloudStorageQuery(BaseRequest request) {
        // Needs a CloudStorageRequest. It asks the SDK for recorded periods between the begin and
        // end times, filtered by record type and type.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_CLOUDS_REQ, request);
        task.startTask();
    }

    /**
     * 获取定时抓拍列表
     *
     * @param request
     */
    public void doGetSnapshotTaskList(BaseRequest request) {
        // All four snapshot-task methods take a SnapshotTaskRequest. Listing reads the node id and
        // channel id.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_GET_SNAPSHOTTASKLIST_REQ, request);
        task.startTask();
    }

    /**
     * 添加定时抓拍任务
     *
     * @param request
     */
    public void doAddSnapshotTask(BaseRequest request) {
        // Adding also sends time, repeat and name, along with node and channel ids.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_ADD_SNAPSHOTTASK_REQ, request);
        task.startTask();
    }

    /**
     * 删除定时抓拍任务
     *
     * @param request
     */
    public void doDeleteSnapshotTask(BaseRequest request) {
        // Deleting reads only the task id from the request.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_DELETE_SNAPSHOTTASK_REQ, request);
        task.startTask();
    }

    /**
     * 修改抓拍任务
     *
     * @param request
     */
    public void doModifySnapshotTask(BaseRequest request) {
        // Modifying sends the task id with a new time, repeat and name; node and channel are not
        // sent.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_MODIFY_SNAPSHOTTASK_REQ, request);
        task.startTask();
    }

    /**
     * 主动请求抓拍
     *
     * @param request
     */
    public void doSnapshot(BaseRequest request) {
        // Captures from the play handle left by the latest start-playback or setPlayHandle, which
        // is -1 if neither has run. The request supplies the file name and play type.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_SNAPSHOT_REQ, request);
        task.startTask();
    }

    /**
     * 上传抓拍文件
     *
     * @param request
     */
    public void doUploadPicture(BaseRequest request) {
        // Needs an UploadPictureRequest naming the node, channel and local file.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_UPLOADPICTRUE_REQ, request);
        task.startTask();
    }

    /**
     * 开始录像
     *
     * @param request
     */
    public void doStartRecord(BaseRequest request) {
        // Records from the stored play handle into the request's file name.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_START_RECORD_REQ, request);
        task.startTask();
    }

    /**
     * 停止录像
     *
     * @param request
     */
    public void doStopRecord(BaseRequest request) {
        // The stop call also expects a StartRecordRequest, and reads only its play type.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_STOP_RECORD_REQ, request);
        task.startTask();
    }

    /**
     * 获取所有抓拍文件
     *
     * @param request
     */
    public void doGetAllPicture(BaseRequest request) {
        // Needs a GetAllPictureRequest with node, channel, time range and type.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_GET_PICTURELIST_REQ, request);
        task.startTask();
    }

    /**
     * 获取热力图列表的url
     *
     * @param baseRequest
     */
    public void doGetHeatPicUrl(BaseRequest baseRequest) {
        // Needs a GetHeatPictureUrlRequest with node id, channel id and type.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_GET_HEAT_PICTURE_URL_REQ, baseRequest);
        task.startTask();

    }

    /**
     * 退出登陆
     *
     * @param baseRequest
     */
    public void doLogout(BaseRequest baseRequest) {
        // The request is not read. If no login handle is held, the result is -1 and the SDK is not
        // called; otherwise the login handle is replaced by the SDK's logout result.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_LOGOUT_REQ, baseRequest);
        task.startTask();
    }

    /**
     * 开始按时间段回放录像
     */
    public void doStartVodPlay(BaseRequest baseRequest) {
        // Needs a StartVodPlayRequest; the SDK result becomes the play handle, as for a live
        // stream.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_START_VODPLAY_REQ, baseRequest);
        task.startTask();
    }

    /**
     * 停止录像回放
     */
    public void doStopVodPlay(BaseRequest baseRequest) {
        // Sets the play handle to -1 whatever the SDK returns; the request is not read.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_STOP_VODPLAY_REQ, baseRequest);
        task.startTask();
    }

    /*
        按文件回放录像
    */
    public void doPlayVodFileReq(BaseRequest baseRequest) {
        // Needs a StartVodFileRequest; the SDK result becomes the play handle.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_START_VODFILE_REQ, baseRequest);
        task.startTask();
    }

    /*
        按时间回放云存储录像
    */
    public void doCloudVodTime(BaseRequest baseRequest) {
        // Needs a CloudVodTimeRequest; the SDK result becomes the play handle.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_CLOUDVODTIME_REQ, baseRequest);
        task.startTask();
    }

    /*
     * 按文件回放云存储录像
     * */
    public void doCloudVodFile(BaseRequest baseRequest) {
        // Needs a CloudVodFileRequest; the SDK result becomes the play handle.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_CLOUDVODFILE_REQ, baseRequest);
        task.startTask();
    }

    /*
        关闭云存储录像
     */
    public void doStopCloudVod(BaseRequest baseRequest) {
        // Resets the play handle to -1 only when the SDK returns 0; the request is not read.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_STOPCLOUDVOD_REQ, baseRequest);
        task.startTask();
    }

    /**
     * 设置在线设备数
     */
    public void doSetOnlineNum(BaseRequest baseRequest) {
        // Needs a SetOnlineNumRequest; only its online count is sent.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_SETONLINENUM_REQ, baseRequest);
        task.startTask();
    }

    /**
     * 拖动录像回放进度
     */
    public void doSeekVod(BaseRequest baseRequest) {
        // Seeks within the playback on the stored play handle. Seek time, file percent, file
        // position and file time are all passed as given.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_SEEKVOD_REQ, baseRequest);
        task.startTask();
    }

    /*
        IPC能力集配置接口
     */
    public void doSetIPCDeviceConfigReq(BaseRequest baseRequest) {
        // Sends the request's channel id and JSON string. doInBackground adds a fixed final
        // argument of 10.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_SET_IPC_DEVICE_CONFIG_REQ, baseRequest);
        task.startTask();
    }

    /*
        反馈处理信息到服务器 
     */
    public void doFeedback(BaseRequest baseRequest) {
        // Needs a FeedBackRequest carrying time, software version, feedback type and content.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_FEEDBACK_REQ, baseRequest);
        task.startTask();
    }

    /**
     * 发送视频列表请求
     */
    public void doSendVideoListReq(BaseRequest baseRequest) {
        // Needs a SendVideoListRequest with device id, channel, time range and type.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_SEND_VIDEO_LIST_REQ, baseRequest);
        task.startTask();
    }


    /**
     * 开始DEMO监控
     */
    public void doPlayDemoStream(BaseRequest baseRequest) {
        // Needs a StartDemoVodRequest giving server address, port, IPC id and channel; the SDK
        // result becomes the play handle.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_STARTDEMOVOD_REQ, baseRequest);
        task.startTask();
    }

    /**
     * 确认报警已处理
     */
    public void doConfirmAlarmProcessed(BaseRequest baseRequest) {
        // Needs a ConfirmAlarmNotifyRequest; only its message id is sent.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_ALARMPROCESS_REQ, baseRequest);
        task.startTask();
    }

    /**
     * 关闭DEMO监控
     */
    public void doStopDemoStream(BaseRequest baseRequest) {

        // Stops the demo on the stored play handle. Unlike the other stop calls, it leaves the
        // play handle unchanged.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_STOPDEMOVOD_REQ, baseRequest);
        task.startTask();
    }

    /*
     * 增加新设备
     * */
    public void doAddUserDevice(BaseRequest baseRequest) {
        // Needs a DeviceRequest; serial number, name, grant and device type are sent along with
        // node and channel ids.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_ADDDEVICE_REQ, baseRequest);
        task.startTask();

    }

    /*
    删除设备
     */
    public void doDelUserDevice(BaseRequest baseRequest) {
        // Needs a DelDeviceRequest; only node id and channel id are sent.
        RequestTask task = new RequestTask(ProtocolConstant.PROTOCOL_DELDEVICE_REQ, baseRequest);
        task.startTask();

    }

    /**
     * One queued SDK call: a protocol code plus its request. An AsyncTask runs only once, so each
     * do method builds a fresh task. Because the raw type is used, the result travels as an Object
     * holding a boxed Integer.
     */
    private final class RequestTask extends AsyncTask {
        private int requestCode;//标识启动这个RequestTask的请求
        /**
         * May be null. The constructor and onPostExecute allow for that, but every case that casts
         * and reads it needs a non-null instance of the matching subtype.
         */
        private BaseRequest request;

        /**
         * @param requestCode  发起的请求码
         * @param requestParam 请求附带的数据
         */
        public RequestTask(int requestCode, BaseRequest requestParam) {
            this.requestCode = requestCode;
            this.request = requestParam;
            // The dialog is shown on the thread that builds the task, so it stays visible while
            // the task waits behind earlier ones as well as during its own SDK call.
            if (requestParam != null) {
                if (requestParam.getLoadingDialog() != null) {
                    requestParam.getLoadingDialog().show();
                }
            }
        }

        public final void startTask() {
            // Queues on the class's shared executor, so ordering follows this class's single
            // queue.
            this.executeOnExecutor(executor);
        }

        /**
         * Runs on the executor thread. If the request is not the subtype its case casts to, a
         * ClassCastException is thrown here before lastResult is updated.
         */
        @Override
        protected final Object doInBackground(Object[] params) {
            // 未识别的请求码返回上一次的结果
            int rstValue = lastResult;
            switch (requestCode) {
                case ProtocolConstant.PROTOCOL_LOGIN_REQ:
                    LoginRequest lr = (LoginRequest) request;

                    // A chained assignment stores the login result both as this task's result and
                    // as the login handle.
                    rstValue = handle = TGClientSDK.getInstance().TGClient_AsyncLogin(
                            lr.getServerIP(),
                            lr.getServerPort(),
                            lr.getUser(),
                            lr.getPwd(),
                            lr.getNodeID(),
                            lr.getCallback(),
                            lr.getLoginType()
                    );
                    break;
                case ProtocolConstant.PROTOCOL_GETDEVICETREE_REQ:
                    GetDeviceTreeRequest tr = (GetDeviceTreeRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetTreeNodes(
                            handle,
                            tr.getCurrNodeid(),
                            tr.getStartIndex(),
                            tr.getLimit()
                    );
                    break;
                case ProtocolConstant.PROTOCOL_GET_DEVICE_LIST_REQ:
                    // This case never reads the request.
                    rstValue = TGClientSDK.getExistingInstance().TGClient_GetDeviceList(handle);
                    break;
                case ProtocolConstant.PROTOCOL_START_REALSTREAM_REQ:
                    RealStreamRequest rtr = (RealStreamRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartRealPlay(
                            handle,
                            rtr.getIpcNid(),
                            rtr.getChanleId(),
                            rtr.getDecCallback(),
                            rtr.getYucCallback(),
                            rtr.getNofityCB(),
                            rtr.getContext()
                    );
                    // Stored even when the result is a failure code, so later stop calls receive
                    // it.
                    setPlayHandle(rstValue);
                    break;
                case ProtocolConstant.PROTOCOL_SETCLOUD_RES:
                    CloudSwitchRequest rCloudSwitch = (CloudSwitchRequest) request;

                    rstValue = TGClientSDK.getInstance().TGClient_SetCloud(
                            handle,
                            rCloudSwitch.getIpcId(),
                            rCloudSwitch.getChnId(),
                            rCloudSwitch.getSwitcher().getType());
                    break;
                case ProtocolConstant.PROTOCOL_STOP_REALSTREAM_REQ:
                    rstValue = TGClientSDK.getInstance().TGClient_StopRealPlay(handle, playHandle);

                    // Only a zero result clears the play handle; any other result leaves it as it
                    // was.
                    if (rstValue == 0) {
                        playHandle = 0;

                    }
                    break;
                case ProtocolConstant.PROTOCOL_GET_DEVICE_STATUS_REQ:
                    // The arguments after the handle are fixed values, not request fields.
                    rstValue = TGClientSDK.getInstance().TGClient_GetCamerInfo(handle, 0, -1, "");
                    break;
                case ProtocolConstant.PROTOCOL_ALARM_NOTIFY_REQ:
                    AlarmNotifyRequest rAlarm = (AlarmNotifyRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetAlarmNotify(handle, rAlarm.getStartIndex(), rAlarm.getLimit(), rAlarm.getStartTime(), rAlarm.getEndTime());
                    break;
                case ProtocolConstant.PROTOCOL_SWITCHCAM_REQ:
                    SwitchCameraRequest rCamera = (SwitchCameraRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SwitchCamer(handle, rCamera.getnTurnOff(), rCamera.getIpcId(), rCamera.getCid());
                    break;
                case ProtocolConstant.PROTOCOL_GET_GPS_PATH_REQ:
                    GetGPSRequest rGps = (GetGPSRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetGpsList(handle, rGps.getNid(), rGps.getCid(), rGps.getStartTime(), rGps.getEndTime());
                    break;
                case ProtocolConstant.PROTOCOL_MODIFYDEVICE_REQ:
                    DeviceRequest rModify = (DeviceRequest) request;

                    rstValue = TGClientSDK.getExistingInstance().TGClient_ModifyUserDevice(handle, rModify.getNodeId(), rModify.getChnId(),
                            rModify.getDeviceName());
                    break;

                case ProtocolConstant.PROTOCOL_START_MEETING_REQ:
                    StartMeetingRequest rSM = (StartMeetingRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartMeeting(handle, rSM.getUsername(), rSM.getChannel(), rSM.getFromuserid(), rSM.getMode());
                    break;

                case ProtocolConstant.PROTOCOL_START_MEETING_RESP:
                    SendMeetingRespRequest rSendMeeting = (SendMeetingRespRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SendMeetingResponse(handle, rSendMeeting.getUsername(), rSendMeeting.getChannel(), rSendMeeting.getUserid(), rSendMeeting.getStatus(), rSendMeeting.getContext());
                    break;

                case ProtocolConstant.PROTOCOL_STOP_MEETING_REQ:
                    StopMeetingRequest rStopMeeting = (StopMeetingRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StopMeeting(handle, rStopMeeting.getUsername(), rStopMeeting.getChannel(), rStopMeeting.getUserid());
                    break;

                case ProtocolConstant.PROTOCOL_START_PTZ_REQ:
                    PTZControlRequest rStartPTZ = (PTZControlRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartPTZ(handle, rStartPTZ.getNodeId(), rStartPTZ.getChnId(), rStartPTZ.getCmd());
                    break;

                case ProtocolConstant.PROTOCOL_STOP_PTZ_REQ:
                    PTZControlRequest rStopPTZ = (PTZControlRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StopPTZ(handle, rStopPTZ.getNodeId(), rStopPTZ.getChnId(), rStopPTZ.getCmd());
                    break;

                case ProtocolConstant.PROTOCOL_CLOUDS_REQ:
                    CloudStorageRequest rCStorage = (CloudStorageRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetVodPeriod(handle, rCStorage.getIpcId(), rCStorage.getCameraId(),
                            rCStorage.getBeginTime(),
                            rCStorage.getEndTime(),
                            rCStorage.getRecordType(),
                            rCStorage.getType());
                    break;

                case ProtocolConstant.PROTOCOL_GET_SNAPSHOTTASKLIST_REQ:
                    SnapshotTaskRequest rGetTaskRequest = (SnapshotTaskRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_GetCapturePicTaskList(handle, rGetTaskRequest.getNodeId(), rGetTaskRequest.getCid());
                    break;

                case ProtocolConstant.PROTOCOL_ADD_SNAPSHOTTASK_REQ:
                    SnapshotTaskRequest rAddTaskRequest = (SnapshotTaskRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_AddCapturePicTask(handle, rAddTaskRequest.getNodeId(),
                            rAddTaskRequest.getCid(), rAddTaskRequest.getTime(), rAddTaskRequest.getRepeat(), rAddTaskRequest.getName());
                    break;
                case ProtocolConstant.PROTOCOL_DELETE_SNAPSHOTTASK_REQ:
                    SnapshotTaskRequest rDelTaskRequest = (SnapshotTaskRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_DelCapturePicTask(handle, rDelTaskRequest.getTaskId());
                    break;
                case ProtocolConstant.PROTOCOL_MODIFY_SNAPSHOTTASK_REQ:
                    SnapshotTaskRequest rModTaskRequest = (SnapshotTaskRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_ModifyCapturePicTask(handle, rModTaskRequest.getTaskId(), rModTaskRequest.getTime(), rModTaskRequest.getRepeat(), rModTaskRequest.getName());
                    break;

                case ProtocolConstant.PROTOCOL_SNAPSHOT_REQ:
                    SnapshotRequest rSnapshotRequest = (SnapshotRequest) request;
                    // Uses the shared play handle rather than anything in the request to choose
                    // the source.
                    rstValue = TGClientSDK.getInstance().TGClient_Snapshot(handle, playHandle, rSnapshotRequest.getFullFileName(), rSnapshotRequest.getPlayType());
                    break;

                case ProtocolConstant.PROTOCOL_UPLOADPICTRUE_REQ:
                    UploadPictureRequest rUploadPicture = (UploadPictureRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_AddCapturePicFile(handle, rUploadPicture.getNodeId(), rUploadPicture.getCid(), rUploadPicture.getFilename());
                    break;

                case ProtocolConstant.PROTOCOL_START_RECORD_REQ:
                    StartRecordRequest rStartRecord = (StartRecordRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_StartRecord(handle, playHandle, rStartRecord.getFullFileName(), rStartRecord.getPlayType());
                    break;
                case ProtocolConstant.PROTOCOL_STOP_RECORD_REQ:
                    StartRecordRequest rStopRecord = (StartRecordRequest) request;
                    // The same request type as the start case; only its play type is read.
                    rstValue = TGClientSDK.getInstance().TGClient_StopRecord(handle, playHandle, rStopRecord.getPlayType());
                    break;
                case ProtocolConstant.PROTOCOL_GET_PICTURELIST_REQ:
                    GetAllPictureRequest rGetAll = (GetAllPictureRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_GetCapturePicFileList(handle, rGetAll.getNodeId(), rGetAll.getCid(), rGetAll.getStartTime(), rGetAll.getEndTime(), rGetAll.getType());
                    break;
                case ProtocolConstant.PROTOCOL_GET_HEAT_PICTURE_URL_REQ:
                    GetHeatPictureUrlRequest rGetHeatPicUrl = (GetHeatPictureUrlRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetHeatPicUrl(handle, rGetHeatPicUrl.getNodeId(), rGetHeatPicUrl.getCid(), rGetHeatPicUrl.getType());
                    break;
                case ProtocolConstant.PROTOCOL_START_VODPLAY_REQ:
                    StartVodPlayRequest rPlayVod = (StartVodPlayRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartVodPlay(handle, rPlayVod.getLlIpcId(), rPlayVod.getChnID(), rPlayVod.getStartTime(), rPlayVod.getEndTime(), rPlayVod.getRecordType(), rPlayVod.getDecCB(), rPlayVod.getYuvCB(), rPlayVod.getNofityCB(), rPlayVod.getContext());
                    setPlayHandle(rstValue);
                    break;
                case ProtocolConstant.PROTOCOL_STOP_VODPLAY_REQ:
                    rstValue = TGClientSDK.getInstance().TGClient_StopVodPlay(handle, playHandle);
                    // Reset without checking the result of the stop.
                    setPlayHandle(-1);
                    break;
                case ProtocolConstant.PROTOCOL_START_VODFILE_REQ:
                    StartVodFileRequest rPlayVodFile = (StartVodFileRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_PlayBackByFileId(handle, rPlayVodFile.getIpcId(), rPlayVodFile.getFileId(), rPlayVodFile.getHwnd(), rPlayVodFile.getDecCB(), rPlayVodFile.getYuvCB(), rPlayVodFile.getNofityCB(), rPlayVodFile.getContext());
                    setPlayHandle(rstValue);
                    break;
                case ProtocolConstant.PROTOCOL_LOGOUT_REQ:
                    // With handle 5 and a logout that returns 0, both the result and the handle
                    // become 0; a second logout then skips the SDK and sets both to -1.
                    rstValue = handle == -1 || handle == 0 ? -1 : TGClientSDK.getInstance().TGClient_Logout(handle);
                    handle = rstValue;
                    break;
                case ProtocolConstant.PROTOCOL_CLOUDVODFILE_REQ:
                    CloudVodFileRequest rCloudVodFile = (CloudVodFileRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartCloudVodFileStream(handle, rCloudVodFile.getIpcId(),
                            rCloudVodFile.getFileId(), rCloudVodFile.getHwnd(), rCloudVodFile.getDecCB(),
                            rCloudVodFile.getYuvCB(), rCloudVodFile.getNofityCB(), rCloudVodFile.getContext());
                    setPlayHandle(rstValue);
                    break;
                case ProtocolConstant.PROTOCOL_CLOUDVODTIME_REQ:
                    CloudVodTimeRequest rCloudVodTime = (CloudVodTimeRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartCloudVodTimeStream(handle, rCloudVodTime.getIpcId(), rCloudVodTime.getStartTime(),
                            rCloudVodTime.getEndTime(), rCloudVodTime.getHwnd(), rCloudVodTime.getDecCB(), rCloudVodTime.getYuvCB(),
                            rCloudVodTime.getNofityCB(), rCloudVodTime.getContext());
                    setPlayHandle(rstValue);
                    break;
                case ProtocolConstant.PROTOCOL_STOPCLOUDVOD_REQ:
                    rstValue = TGClientSDK.getInstance().TGClient_StopCloudVodStream(handle, playHandle);
                    // Unlike the local playback stop, the play handle is cleared only on a zero
                    // result.
                    if (rstValue == 0) setPlayHandle(-1);
                    break;
                case ProtocolConstant.PROTOCOL_SETONLINENUM_REQ:
                    SetOnlineNumRequest snr = (SetOnlineNumRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SetOnlineNum(handle, snr.getOnlineNum());
                    break;
                case ProtocolConstant.PROTOCOL_SEEKVOD_REQ:
                    SeekVodRequest svr = (SeekVodRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SeekVodStream(handle, playHandle, svr.getSeekTime(),
                            svr.getFilePercent(), svr.getFilePos(), svr.getFileTime());
                    break;
                case ProtocolConstant.PROTOCOL_SET_IPC_DEVICE_CONFIG_REQ:
                    SetIPCDeviceConfigRequest sir = (SetIPCDeviceConfigRequest) request;
                    // The trailing 10 is passed unchanged on every call.
                    rstValue = TGClientSDK.getInstance().TGClient_SetIPCDeviceConfig(handle, sir.getCid(), sir.getStrJson(), 10);
                    break;
                case ProtocolConstant.PROTOCOL_FEEDBACK_REQ:
                    FeedBackRequest fbr = (FeedBackRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_FeedBack(handle, fbr.getTime(), fbr.getSoftversion(), fbr.getBacktype(), fbr.getContent());
                    break;
                case ProtocolConstant.PROTOCOL_SEND_VIDEO_LIST_REQ:
                    SendVideoListRequest svlr = (SendVideoListRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SendVideoList(handle, svlr.getDeviceid(), svlr.getCid(), svlr.getStarttime(), svlr.getEndtime(), svlr.getType());
                    break;
                case ProtocolConstant.PROTOCOL_STARTDEMOVOD_REQ:
                    StartDemoVodRequest sdr = (StartDemoVodRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartDemoVideo(handle, sdr.getpIp(), sdr.getnPort(), sdr.getLlIpcId(), sdr.getnChannel(), sdr.gethWnd(),
                            sdr.getDecCB(), sdr.getYuvCB(), sdr.getNofityCB(), sdr.getContext());
                    setPlayHandle(rstValue);
                    break;
                case ProtocolConstant.PROTOCOL_STOPDEMOVOD_REQ:
                    // The play handle is not reset here.
                    rstValue = TGClientSDK.getExistingInstance().TGClient_StopDemoVideo(handle, playHandle);
                    break;
                case ProtocolConstant.PROTOCOL_ADDDEVICE_REQ:
                    DeviceRequest rAddDevice = (DeviceRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_AddUserDevice(handle, rAddDevice.getNodeId(), rAddDevice.getChnId(), rAddDevice.getSerrialNum(), rAddDevice.getDeviceName(), rAddDevice.getGrant(), rAddDevice.getDeviceType());
                    break;
                case ProtocolConstant.PROTOCOL_DELDEVICE_REQ:
                    DelDeviceRequest rDelDevice = (DelDeviceRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_DelUserDevice(handle, rDelDevice.getNodeId(), rDelDevice.getChnId());
                    break;
                case ProtocolConstant.PROTOCOL_ALARMPROCESS_REQ:
                    ConfirmAlarmNotifyRequest car = (ConfirmAlarmNotifyRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_ConfirmAlarmNotify(handle, car.getMsgId());
                    break;
                default:
                    break;
            }
            // Stored whatever the outcome, including the carried-over value from an unmatched
            // code.
            lastResult = rstValue;
            return rstValue;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute(o);
            // With no request there is neither a dialog to close nor a callback to call, so the
            // result is dropped.
            if (request == null) return;
            if (request.getLoadingDialog() != null) {
                // Closed before the callback runs, so the callback already sees the dialog
                // dismissed.
                request.getLoadingDialog().dismiss();
            }
            if (request.getRequestCallback() != null) {
                // The unboxing cast holds because doInBackground always returns an int boxed as
                // Integer.
                request.getRequestCallback().onPostExecute((Integer) o);
            }
        }
    }
}
