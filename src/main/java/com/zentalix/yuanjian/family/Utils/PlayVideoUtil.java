/*
 * Starts and stops video streams and routes their decoded output. requestStream records the
 * surface and callback, then builds one of four request types chosen by the stream's play type. It
 * wires in the shared decode, frame and notify callbacks and hands the request to PersonManager.
 * Decoded data arrives in the static onYuvCallback, which sends audio frames to an AudioPlayer and
 * video frames to the surface's renderer. stopPlay ends the stream for the recorded play type and
 * drops the audio player, and the sound switch and speaker toggle act on that same player.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.view.SurfaceView;

import com.zentalix.yuanjian.family.Utils.gl2.VideoGlSurfaceView;
import com.zentalix.yuanjian.family.Utils.req.CloudVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.RealStreamRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StreamParams;

/**
 * 用于播放视频的工具类
 */
public class PlayVideoUtil {
    private static PlayVideoUtil instance = null;
    /**
     * Size of the latest video frame, updated on every non-audio frame.
     */
    public static int frameWidth;
    public static int frameHeight;

    /**
     * 私有化类构造方法
     */
    private PlayVideoUtil() {
    }

    /**
     * 获取类实例
     */
    public static PlayVideoUtil getInstance() {
        synchronized (PlayVideoUtil.class) {
            if (instance == null) {
                instance = new PlayVideoUtil();

            }
            return instance;
        }
    }

    public static boolean soundSwitcherOn = true;
    /**
     * Wall-clock milliseconds at which the latest frame of any type arrived.
     */
    public static long lastFrameTime = 0;

    /**
     * Created by the first audio frame and cleared by stopPlay; its format stays fixed until then.
     */
    static AudioPlayer audioPlayer;

    /**
     * Kept by requestStream so that stopPlay knows which stop request to send.
     */
    private int playType;

    public int playPosition = 0;
    public int fileLength = 0;

    private TGClientSDK.DecCallBack decCallback = new EmptyDecCallback(this);

    private TGClientSDK.YuvCallBack yuvCallback = new YuvFrameCallback(this);

    /**
     * 音频帧（type 为 101）时 imgWidth/imgHeight 分别作为采样位数和信道数使用
     */
    public static void onYuvCallback(int handle, byte[] data, int dataLen, int type,
                                     int timeStamp, int info, int imgWidth, int imgHeight,
                                     long systemstamp, int msgId) {
        lastFrameTime = System.currentTimeMillis();
        if (type == 101) {
            if (soundSwitcherOn) {
                // Read once, as stopPlay may clear the field on the UI thread meanwhile.
                AudioPlayer player = audioPlayer;
                if (player == null) {
                    // Here info carries the sample rate. Example: info 8000, imgHeight 1 and
                    // imgWidth 16 give an 8 kHz mono 16-bit player.
                    audioPlayer = player = AudioPlayer.getAudioPlayer(info, imgHeight, imgWidth);
                }
                player.queueInputBuffer(data, dataLen);
            }
        } else {
            frameWidth = imgWidth;
            frameHeight = imgHeight;
            // Video frames that arrive before requestStream has set a surface are dropped.
            if (surfaceView != null)
                surfaceView.getMyRenderer().updateFrame(data, imgWidth, imgHeight, dataLen);
        }
    }


    /**
     * 请求结果的回调接口
     */
    CallBackInterface callback;

    public interface CallBackInterface {
        public void callBack(int state);

        public void callBackProgress(String type, int progress);
    }

    public boolean getSoundStatus() {
        return soundSwitcherOn;
    }

    static VideoGlSurfaceView surfaceView;

    /**
     * The view must be a VideoGlSurfaceView, or the cast throws. A play type that matches none of
     * the four constants sends no request, but the surface and callback are still replaced.
     */
    public void requestStream(StreamParams streamParams, CallBackInterface callback, SurfaceView surfaceView) {
        PlayVideoUtil.surfaceView = (VideoGlSurfaceView) surfaceView;
        this.callback = callback;
        this.playType = streamParams.getPlayType();
        if (playType == ProtocolConstant.PLAYREALSTRENM) { //实时
            RealStreamRequest realStreamRequest = new RealStreamRequest();
            realStreamRequest.setIpcNid(streamParams.getNid());
            realStreamRequest.setChanleId(streamParams.getCid());
            realStreamRequest.setDecCallback(decCallback);
            realStreamRequest.setYucCallback(yuvCallback);
            realStreamRequest.setNofityCB(notifyCallback);
            realStreamRequest.setContext(0);
            realStreamRequest.setRequestCallback(new PlayVideoStopCallback(this));
            PersonManager.getPersonManager().doPlayRealStream(realStreamRequest);
        } else if (playType == ProtocolConstant.PLAYVODSTRENM) { //回放
            StartVodPlayRequest vodPlayRequest = new StartVodPlayRequest();
            vodPlayRequest.setChnID(streamParams.getCid());
            vodPlayRequest.setLlIpcId(streamParams.getNid());
            vodPlayRequest.setRecordType(streamParams.getRecordType());
            vodPlayRequest.setStartTime(streamParams.getStarttime());
            vodPlayRequest.setEndTime(streamParams.getEndtime());
            vodPlayRequest.setDecCB(decCallback);
            vodPlayRequest.setYuvCB(yuvCallback);
            vodPlayRequest.setNofityCB(notifyCallback);
            vodPlayRequest.setContext(0);
            vodPlayRequest.setRequestCallback(new NullSafePlayVideoResultCallback(this));
            PersonManager.getPersonManager().doStartVodPlay(vodPlayRequest);
        } else if (playType == ProtocolConstant.PLAYVODFILESTRENM) {
            //录像文件
            StartVodFileRequest fileRequest = new StartVodFileRequest();
            fileRequest.setIpcId(streamParams.getNid());
            fileRequest.setFileId(streamParams.getFileId());
            fileRequest.setDecCB(decCallback);
            fileRequest.setYuvCB(yuvCallback);
            fileRequest.setNofityCB(notifyCallback);
            fileRequest.setHwnd(0);
            fileRequest.setContext(0);
            fileRequest.setRequestCallback(new PlayVideoStartCallback(this));
            PersonManager.getPersonManager().doPlayVodFileReq(fileRequest);
        } else if (playType == ProtocolConstant.PLAYCLOUDSTREAM) {
            //云视频
            CloudVodFileRequest cloudVodFileRequest = new CloudVodFileRequest();
            cloudVodFileRequest.setIpcId(streamParams.getNid());
            cloudVodFileRequest.setFileId(streamParams.getFileId());
            cloudVodFileRequest.setDecCB(decCallback);
            cloudVodFileRequest.setYuvCB(yuvCallback);
            cloudVodFileRequest.setNofityCB(notifyCallback);
            cloudVodFileRequest.setHwnd(0);
            cloudVodFileRequest.setContext(0);
            cloudVodFileRequest.setRequestCallback(new PlayVideoResultCallback(this));
            PersonManager.getPersonManager().doCloudVodFile(cloudVodFileRequest);
        }
    }

    /**
     * Every request type shares this notify callback, just as it shares the decode and frame
     * callbacks.
     */
    public TGClientSDK.TGNotify notifyCallback = new PlayNotifyListener(this);


    public void stopPlay() {
        switch (playType) {
            case ProtocolConstant.PLAYREALSTRENM:
                PersonManager.getPersonManager().doStopRealStream(null);
                break;
            case ProtocolConstant.PLAYVODSTRENM:
                PersonManager.getPersonManager().doStopVodPlay(null);
                break;
            case ProtocolConstant.PLAYCLOUDSTREAM:
                PersonManager.getPersonManager().doStopCloudVod(null);
                break;
            // File playback (PLAYVODFILESTRENM) lands here, so for it only the audio player is
            // stopped.
            default:
                break;
        }
        if (audioPlayer != null) {
            audioPlayer.stop();
            // Clearing the field makes the next audio frame build a player for that frame's
            // format.
            audioPlayer = null;
        }

    }

    /**
     * 声音开关
     */
    public void switchSound(boolean isOn) {
        PlayVideoUtil.soundSwitcherOn = isOn;
        // Turning sound off stops playback but keeps the player. Once sound is back on, the next
        // audio frame restarts that player's thread with the old format.
        if (!isOn) {
            if (audioPlayer != null) {
                audioPlayer.stop();
            }
        }
    }

    /**
     * Returns 1 when a player existed and was toggled, and 0 when no audio has started yet.
     */
    public int toggleSpeaker(Context context) {
        if (audioPlayer != null) {
            synchronized (audioPlayer) {
                audioPlayer.toggleSpeaker(context);
                return 1;
            }
        }

        return 0;
    }


}
