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
    public static PersonManager instance = null;
    // 所有请求在同一个线程中依次执行
    private static Executor executor = Executors.newSingleThreadExecutor();
    RequestTask currentTask;
    private int lastResult = 0;
    /**
     * -1 means not logged in; the login task overwrites it, and logout sets it to the logout
     * return code.
     */
    private int handle = -1;
    /**
     * -1 or 0 mean no active playback, depending on which stop request last ran; start requests
     * store the SDK result here.
     */
    private int playHandle = -1;
    private Handler mainHandler;

    /**
     * The handler is bound to the main looper so it posts to the UI thread no matter which thread
     * first calls getPersonManager.
     */
    private PersonManager() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The null check runs outside the lock and the lock body does not re-check, so two threads
     * arriving together can each create an instance; the last assignment wins. Normal use from the
     * main thread creates exactly one.
     */
    public static PersonManager getPersonManager() {
        if (instance == null) {
            synchronized (PersonManager.class) {
                instance = new PersonManager();
            }
        }

        return instance;
    }

    public int getLoginHandle() {
        return handle;
    }

    public int getPlayHandle() {
        return playHandle;
    }

    /**
     * Frames go straight to the SDK on the caller's thread, bypassing the request executor and its
     * ordering.
     */
    public void sendRealStream(int handle, byte[] data, int datalen, int cid, int bStorageMode,
                               int frameType, long timetick_100ns) {
        TGClientSDK.getInstance().TGClient_SendRealStream(handle, data, datalen, cid, bStorageMode,
                frameType, timetick_100ns);
    }

    public void setPlayHandle(int playHandle) {
        this.playHandle = playHandle;
    }

    /**
     * 用户登录
     *
     * @param request
     */
    public void doLogin(BaseRequest request) {
        RequestTask task = new RequestTask(1, request);
        task.startTask();
    }

    /**
     * 获取访问节点为根节点下的设备/组树
     *
     * @param request
     */
    public void doGetDeviceTreeNode(BaseRequest request) {
        RequestTask task = new RequestTask(8256, request);
        task.startTask();
    }

    /**
     * 获取设备列表
     *
     * @param request
     */
    public void doGetDeviceList(BaseRequest request) {
        RequestTask task = new RequestTask(8291, request);
        task.startTask();
    }

    /**
     * 开启实时监控视频播放
     *
     * @param request
     */
    public void doPlayRealStream(BaseRequest request) {
        // The real-stream task is also kept in currentTask; this reference is not used anywhere
        // else in this class.
        currentTask = new RequestTask(40960, request);
        currentTask.startTask();
    }

    /**
     * 关闭实时监控视频播放
     *
     * @param request
     */
    public void doStopRealStream(BaseRequest request) {
        RequestTask task = new RequestTask(40961, request);
        task.startTask();
    }


    /**
     * Ipc升级云
     *
     * @param request
     */
    public void doSetCloud(BaseRequest request) {
        RequestTask task = new RequestTask(4128, request);
        task.startTask();
    }

    /**
     * 获取设备节点的信息
     *
     * @param request
     */
    public void doGetDeviceStatus(BaseRequest request) {
        RequestTask task = new RequestTask(8289, request);
        task.startTask();
    }

    /**
     * 获取报警列表
     *
     * @param request
     */
    public void doGetAlarmList(BaseRequest request) {
        RequestTask task = new RequestTask(8276, request);
        task.startTask();
    }

    /**
     * 获取历史GPS轨迹数据
     *
     * @param request
     */
    public void doGetGPSPathTask(BaseRequest request) {
        RequestTask task = new RequestTask(16385, request);
        task.startTask();
    }

    /**
     * 切换摄像头（单个云台会议室）
     *
     * @param request
     */
    public void doSwitchCamera(BaseRequest request) {
        RequestTask task = new RequestTask(4144, request);
        task.startTask();
    }

    /**
     * 修改设备/组名
     *
     * @param request
     */
    public void doModifyDeviceName(BaseRequest request) {
        RequestTask task = new RequestTask(4097, request);
        task.startTask();
    }

    /**
     * 开启对讲模式
     *
     * @param request
     */
    public void doStartMeetingReq(BaseRequest request) {
        RequestTask task = new RequestTask(12289, request);
        task.startTask();
    }

    /**
     * 发送对讲响应
     *
     * @param request
     */
    public void doSendMeetingResp(BaseRequest request) {
        RequestTask task = new RequestTask(12290, request);
        task.startTask();
    }

    /**
     * 停止对讲
     *
     * @param request
     */
    public void doStopMeetingReq(BaseRequest request) {
        RequestTask task = new RequestTask(12291, request);
        task.startTask();
    }

    /**
     * 云台控制
     *
     * @param request
     */
    public void doStartPTZControl(BaseRequest request) {
        RequestTask task = new RequestTask(4112, request);
        task.startTask();
    }

    /**
     * 停止云台控制
     *
     * @param request
     */
    public void doStopPTZControl(BaseRequest request) {
        RequestTask task = new RequestTask(4113, request);
        task.startTask();
    }

    /**
     * 获取存储信息
     *
     * @param request
     */
    public void doCloudStorageQuery(BaseRequest request) {
        RequestTask task = new RequestTask(8332, request);
        task.startTask();
    }

    /**
     * 获取定时抓拍列表
     *
     * @param request
     */
    public void doGetSnapshotTaskList(BaseRequest request) {
        RequestTask task = new RequestTask(8354, request);
        task.startTask();
    }

    /**
     * 添加定时抓拍任务
     *
     * @param request
     */
    public void doAddSnapshotTask(BaseRequest request) {
        RequestTask task = new RequestTask(8355, request);
        task.startTask();
    }

    /**
     * 删除定时抓拍任务
     *
     * @param request
     */
    public void doDeleteSnapshotTask(BaseRequest request) {
        RequestTask task = new RequestTask(8356, request);
        task.startTask();
    }

    /**
     * 修改抓拍任务
     *
     * @param request
     */
    public void doModifySnapshotTask(BaseRequest request) {
        RequestTask task = new RequestTask(8357, request);
        task.startTask();
    }

    /**
     * 主动请求抓拍
     *
     * @param request
     */
    public void doSnapshot(BaseRequest request) {
        RequestTask task = new RequestTask(41120, request);
        task.startTask();
    }

    /**
     * 上传抓拍文件
     *
     * @param request
     */
    public void doUploadPicture(BaseRequest request) {
        RequestTask task = new RequestTask(8358, request);
        task.startTask();
    }

    /**
     * 开始录像
     *
     * @param request
     */
    public void doStartRecord(BaseRequest request) {
        RequestTask task = new RequestTask(41121, request);
        task.startTask();
    }

    /**
     * 停止录像
     *
     * @param request
     */
    public void doStopRecord(BaseRequest request) {
        RequestTask task = new RequestTask(41122, request);
        task.startTask();
    }

    /**
     * 获取所有抓拍文件
     *
     * @param request
     */
    public void doGetAllPicture(BaseRequest request) {
        RequestTask task = new RequestTask(8359, request);
        task.startTask();
    }

    /**
     * 获取热力图列表的url
     *
     * @param baseRequest
     */
    public void doGetHeatPicUrl(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(277, baseRequest);
        task.startTask();

    }

    /**
     * 退出登陆
     *
     * @param baseRequest
     */
    public void doLogout(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(2, baseRequest);
        task.startTask();
    }

    /**
     * 开始按时间段回放录像
     */
    public void doStartVodPlay(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(40976, baseRequest);
        task.startTask();
    }

    /**
     * 停止录像回放
     */
    public void doStopVodPlay(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(40977, baseRequest);
        task.startTask();
    }

    /*
        按文件回放录像
    */
    public void doPlayVodFileReq(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(40978, baseRequest);
        task.startTask();
    }

    /*
        按时间回放云存储录像
    */
    public void doCloudVodTime(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(40993, baseRequest);
        task.startTask();
    }

    /*
     * 按文件回放云存储录像
     * */
    public void doCloudVodFile(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(40992, baseRequest);
        task.startTask();
    }

    /*
        关闭云存储录像
     */
    public void doStopCloudVod(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(40994, baseRequest);
        task.startTask();
    }

    /**
     * 设置在线设备数
     */
    public void doSetOnlineNum(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(61441, baseRequest);
        task.startTask();
    }

    /**
     * 拖动录像回放进度
     */
    public void doSeekVod(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(40995, baseRequest);
        task.startTask();
    }

    /*
        IPC能力集配置接口
     */
    public void doSetIPCDeviceConfigReq(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(12301, baseRequest);
        task.startTask();
    }

    /*
        反馈处理信息到服务器 
     */
    public void doFeedback(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(61440, baseRequest);
        task.startTask();
    }

    /**
     * 发送视频列表请求
     */
    public void doSendVideoListReq(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(12304, baseRequest);
        task.startTask();
    }


    /**
     * 开始DEMO监控
     */
    public void doPlayDemoStream(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(41008, baseRequest);
        task.startTask();
    }

    /**
     * 确认报警已处理
     */
    public void doConfirmAlarmProcessed(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(8278, baseRequest);
        task.startTask();
    }

    /**
     * 关闭DEMO监控
     */
    public void doStopDemoStream(BaseRequest baseRequest) {

        RequestTask task = new RequestTask(41009, baseRequest);
        task.startTask();
    }

    /*
     * 增加新设备
     * */
    public void doAddUserDevice(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(4096, baseRequest);
        task.startTask();

    }

    /*
    删除设备
     */
    public void doDelUserDevice(BaseRequest baseRequest) {
        RequestTask task = new RequestTask(4098, baseRequest);
        task.startTask();

    }

    /**
     * A task is created per request and runs once; its requestCode selects the SDK call in
     * doInBackground and its request supplies the arguments and the UI callbacks.
     */
    private final class RequestTask extends AsyncTask {
        private int requestCode;//标识启动这个RequestTask的请求
        private BaseRequest request;

        /**
         * @param requestCode  发起的请求码
         * @param requestParam 请求附带的数据
         */
        public RequestTask(int requestCode, BaseRequest requestParam) {
            this.requestCode = requestCode;
            this.request = requestParam;
            // The loading dialog is shown in the constructor, so the request methods must be
            // called on the UI thread; it is dismissed in onPostExecute after the SDK call
            // returns.
            if (requestParam != null) {
                if (requestParam.getLoadingDialog() != null) {
                    requestParam.getLoadingDialog().show();
                }
            }
        }

        public final void startTask() {
            // executeOnExecutor with the shared single-thread executor keeps requests strictly in
            // submission order instead of the default AsyncTask pool.
            this.executeOnExecutor(executor);
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // 未识别的请求码返回上一次的结果
            int rstValue = lastResult;
            // Each case casts request to the concrete subclass it expects; passing a different
            // subclass for a code throws ClassCastException on the executor thread, and a null
            // request makes every case that reads request fields throw NullPointerException.
            switch (requestCode) {
                case 1:
                    LoginRequest lr = (LoginRequest) request;

                    // The login result is stored as the session handle and also returned; every
                    // later request passes this handle, so they are only meaningful after a login
                    // task has run earlier on the same executor.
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
                case 8256:
                    GetDeviceTreeRequest tr = (GetDeviceTreeRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetTreeNodes(
                            handle,
                            tr.getCurrNodeid(),
                            tr.getStartIndex(),
                            tr.getLimit()
                    );
                    break;
                case 8291:
                    // Device list needs no request fields; only the login handle is sent.
                    rstValue = TGClientSDK.getExistingInstance().TGClient_GetDeviceList(handle);
                    break;
                case 40960:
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
                    // The start result is kept as playHandle even if it signals failure; stop,
                    // snapshot, record and seek requests all act on whatever playHandle holds at
                    // the time they run.
                    setPlayHandle(rstValue);
                    break;
                case 4128:
                    CloudSwitchRequest rCloudSwitch = (CloudSwitchRequest) request;

                    rstValue = TGClientSDK.getInstance().TGClient_SetCloud(
                            handle,
                            rCloudSwitch.getIpcId(),
                            rCloudSwitch.getChnId(),
                            rCloudSwitch.getSwitcher().getType());
                    break;
                case 40961:
                    rstValue = TGClientSDK.getInstance().TGClient_StopRealPlay(handle, playHandle);

                    // playHandle is cleared to 0 only on a 0 result; a failed stop leaves the old
                    // handle so it can be retried.
                    if (rstValue == 0) {
                        playHandle = 0;

                    }
                    break;
                case 8289:
                    // Device status ignores the request object and always queries with node 0, -1
                    // and an empty string.
                    rstValue = TGClientSDK.getInstance().TGClient_GetCamerInfo(handle, 0, -1, "");
                    break;
                case 8276:
                    AlarmNotifyRequest rAlarm = (AlarmNotifyRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetAlarmNotify(handle, rAlarm.getStartIndex(), rAlarm.getLimit(), rAlarm.getStartTime(), rAlarm.getEndTime());
                    break;
                case 4144:
                    SwitchCameraRequest rCamera = (SwitchCameraRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SwitchCamer(handle, rCamera.getnTurnOff(), rCamera.getIpcId(), rCamera.getCid());
                    break;
                case 16385:
                    GetGPSRequest rGps = (GetGPSRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetGpsList(handle, rGps.getNid(), rGps.getCid(), rGps.getStartTime(), rGps.getEndTime());
                    break;
                case 4097:
                    DeviceRequest rModify = (DeviceRequest) request;

                    rstValue = TGClientSDK.getExistingInstance().TGClient_ModifyUserDevice(handle, rModify.getNodeId(), rModify.getChnId(),
                            rModify.getDeviceName());
                    break;

                case 12289:
                    StartMeetingRequest rSM = (StartMeetingRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartMeeting(handle, rSM.getUsername(), rSM.getChannel(), rSM.getFromuserid(), rSM.getMode());
                    break;

                case 12290:
                    SendMeetingRespRequest rSendMeeting = (SendMeetingRespRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SendMeetingResponse(handle, rSendMeeting.getUsername(), rSendMeeting.getChannel(), rSendMeeting.getUserid(), rSendMeeting.getStatus(), rSendMeeting.getContext());
                    break;

                case 12291:
                    StopMeetingRequest rStopMeeting = (StopMeetingRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StopMeeting(handle, rStopMeeting.getUsername(), rStopMeeting.getChannel(), rStopMeeting.getUserid());
                    break;

                case 4112:
                    PTZControlRequest rStartPTZ = (PTZControlRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartPTZ(handle, rStartPTZ.getNodeId(), rStartPTZ.getChnId(), rStartPTZ.getCmd());
                    break;

                case 4113:
                    PTZControlRequest rStopPTZ = (PTZControlRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StopPTZ(handle, rStopPTZ.getNodeId(), rStopPTZ.getChnId(), rStopPTZ.getCmd());
                    break;

                case 8332:
                    CloudStorageRequest rCStorage = (CloudStorageRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetVodPeriod(handle, rCStorage.getIpcId(), rCStorage.getCameraId(),
                            rCStorage.getBeginTime(),
                            rCStorage.getEndTime(),
                            rCStorage.getRecordType(),
                            rCStorage.getType());
                    break;

                case 8354:
                    SnapshotTaskRequest rGetTaskRequest = (SnapshotTaskRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_GetCapturePicTaskList(handle, rGetTaskRequest.getNodeId(), rGetTaskRequest.getCid());
                    break;

                case 8355:
                    SnapshotTaskRequest rAddTaskRequest = (SnapshotTaskRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_AddCapturePicTask(handle, rAddTaskRequest.getNodeId(),
                            rAddTaskRequest.getCid(), rAddTaskRequest.getTime(), rAddTaskRequest.getRepeat(), rAddTaskRequest.getName());
                    break;
                case 8356:
                    SnapshotTaskRequest rDelTaskRequest = (SnapshotTaskRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_DelCapturePicTask(handle, rDelTaskRequest.getTaskId());
                    break;
                case 8357:
                    SnapshotTaskRequest rModTaskRequest = (SnapshotTaskRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_ModifyCapturePicTask(handle, rModTaskRequest.getTaskId(), rModTaskRequest.getTime(), rModTaskRequest.getRepeat(), rModTaskRequest.getName());
                    break;

                case 41120:
                    SnapshotRequest rSnapshotRequest = (SnapshotRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_Snapshot(handle, playHandle, rSnapshotRequest.getFullFileName(), rSnapshotRequest.getPlayType());
                    break;

                case 8358:
                    UploadPictureRequest rUploadPicture = (UploadPictureRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_AddCapturePicFile(handle, rUploadPicture.getNodeId(), rUploadPicture.getCid(), rUploadPicture.getFilename());
                    break;

                case 41121:
                    StartRecordRequest rStartRecord = (StartRecordRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_StartRecord(handle, playHandle, rStartRecord.getFullFileName(), rStartRecord.getPlayType());
                    break;
                case 41122:
                    StartRecordRequest rStopRecord = (StartRecordRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StopRecord(handle, playHandle, rStopRecord.getPlayType());
                    break;
                case 8359:
                    GetAllPictureRequest rGetAll = (GetAllPictureRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_GetCapturePicFileList(handle, rGetAll.getNodeId(), rGetAll.getCid(), rGetAll.getStartTime(), rGetAll.getEndTime(), rGetAll.getType());
                    break;
                case 277:
                    GetHeatPictureUrlRequest rGetHeatPicUrl = (GetHeatPictureUrlRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_GetHeatPicUrl(handle, rGetHeatPicUrl.getNodeId(), rGetHeatPicUrl.getCid(), rGetHeatPicUrl.getType());
                    break;
                case 40976:
                    StartVodPlayRequest rPlayVod = (StartVodPlayRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartVodPlay(handle, rPlayVod.getLlIpcId(), rPlayVod.getChnID(), rPlayVod.getStartTime(), rPlayVod.getEndTime(), rPlayVod.getRecordType(), rPlayVod.getDecCB(), rPlayVod.getYuvCB(), rPlayVod.getNofityCB(), rPlayVod.getContext());
                    setPlayHandle(rstValue);
                    break;
                case 40977:
                    rstValue = TGClientSDK.getInstance().TGClient_StopVodPlay(handle, playHandle);
                    // Unlike real-stream stop, VOD stop resets playHandle to -1 regardless of the
                    // SDK result.
                    setPlayHandle(-1);
                    break;
                case 40978:
                    StartVodFileRequest rPlayVodFile = (StartVodFileRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_PlayBackByFileId(handle, rPlayVodFile.getIpcId(), rPlayVodFile.getFileId(), rPlayVodFile.getHwnd(), rPlayVodFile.getDecCB(), rPlayVodFile.getYuvCB(), rPlayVodFile.getNofityCB(), rPlayVodFile.getContext());
                    setPlayHandle(rstValue);
                    break;
                case 2:
                    // Logout is skipped when handle is -1 (initial value) or 0, returning -1;
                    // otherwise the SDK result replaces handle, so after logout handle holds the
                    // logout return code, not -1.
                    rstValue = handle == -1 || handle == 0 ? -1 : TGClientSDK.getInstance().TGClient_Logout(handle);
                    handle = rstValue;
                    break;
                case 40992:
                    CloudVodFileRequest rCloudVodFile = (CloudVodFileRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartCloudVodFileStream(handle, rCloudVodFile.getIpcId(),
                            rCloudVodFile.getFileId(), rCloudVodFile.getHwnd(), rCloudVodFile.getDecCB(),
                            rCloudVodFile.getYuvCB(), rCloudVodFile.getNofityCB(), rCloudVodFile.getContext());
                    setPlayHandle(rstValue);
                    break;
                case 40993:
                    CloudVodTimeRequest rCloudVodTime = (CloudVodTimeRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartCloudVodTimeStream(handle, rCloudVodTime.getIpcId(), rCloudVodTime.getStartTime(),
                            rCloudVodTime.getEndTime(), rCloudVodTime.getHwnd(), rCloudVodTime.getDecCB(), rCloudVodTime.getYuvCB(),
                            rCloudVodTime.getNofityCB(), rCloudVodTime.getContext());
                    setPlayHandle(rstValue);
                    break;
                case 40994:
                    rstValue = TGClientSDK.getInstance().TGClient_StopCloudVodStream(handle, playHandle);
                    // playHandle is reset to -1 only when the stop succeeds with 0.
                    if (rstValue == 0) setPlayHandle(-1);
                    break;
                case 61441:
                    SetOnlineNumRequest snr = (SetOnlineNumRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SetOnlineNum(handle, snr.getOnlineNum());
                    break;
                case 40995:
                    SeekVodRequest svr = (SeekVodRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SeekVodStream(handle, playHandle, svr.getSeekTime(),
                            svr.getFilePercent(), svr.getFilePos(), svr.getFileTime());
                    break;
                case 12301:
                    SetIPCDeviceConfigRequest sir = (SetIPCDeviceConfigRequest) request;
                    // The last argument is passed as a fixed 10 for every IPC config request.
                    rstValue = TGClientSDK.getInstance().TGClient_SetIPCDeviceConfig(handle, sir.getCid(), sir.getStrJson(), 10);
                    break;
                case 61440:
                    FeedBackRequest fbr = (FeedBackRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_FeedBack(handle, fbr.getTime(), fbr.getSoftversion(), fbr.getBacktype(), fbr.getContent());
                    break;
                case 12304:
                    SendVideoListRequest svlr = (SendVideoListRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_SendVideoList(handle, svlr.getDeviceid(), svlr.getCid(), svlr.getStarttime(), svlr.getEndtime(), svlr.getType());
                    break;
                case 41008:
                    StartDemoVodRequest sdr = (StartDemoVodRequest) request;
                    rstValue = TGClientSDK.getInstance().TGClient_StartDemoVideo(handle, sdr.getpIp(), sdr.getnPort(), sdr.getLlIpcId(), sdr.getnChannel(), sdr.gethWnd(),
                            sdr.getDecCB(), sdr.getYuvCB(), sdr.getNofityCB(), sdr.getContext());
                    setPlayHandle(rstValue);
                    break;
                case 41009:
                    // Stopping the demo stream leaves playHandle unchanged.
                    rstValue = TGClientSDK.getExistingInstance().TGClient_StopDemoVideo(handle, playHandle);
                    break;
                case 4096:
                    DeviceRequest rAddDevice = (DeviceRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_AddUserDevice(handle, rAddDevice.getNodeId(), rAddDevice.getChnId(), rAddDevice.getSerrialNum(), rAddDevice.getDeviceName(), rAddDevice.getGrant(), rAddDevice.getDeviceType());
                    break;
                case 4098:
                    DelDeviceRequest rDelDevice = (DelDeviceRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_DelUserDevice(handle, rDelDevice.getNodeId(), rDelDevice.getChnId());
                    break;
                case 8278:
                    ConfirmAlarmNotifyRequest car = (ConfirmAlarmNotifyRequest) request;
                    rstValue = TGClientSDK.getExistingInstance().TGClient_ConfirmAlarmNotify(handle, car.getMsgId());
                    break;
                default:
                    break;
            }
            // lastResult is written on the executor thread and only read there, so the
            // single-thread executor keeps reads and writes ordered.
            lastResult = rstValue;
            return rstValue;
        }

        @Override
        protected final void onPostExecute(Object o) {
            super.onPostExecute(o);
            // With a null request there is no dialog or callback to notify, so the result is
            // dropped.
            if (request == null) return;
            if (request.getLoadingDialog() != null) {
                request.getLoadingDialog().dismiss();
            }
            if (request.getRequestCallback() != null) {
                // The result is always a boxed int from doInBackground, so the cast to Integer
                // holds; the callback runs on the UI thread.
                request.getRequestCallback().onPostExecute((Integer) o);
            }
        }
    }
}
