/*
 * Plays raw PCM frames through an AudioTrack, using a 150-slot ring buffer between the caller and
 * a playback thread. queueInputBuffer stores each frame in the next free slot and starts the
 * thread on demand; run drains slots in order into the track. Two semaphores carry the handoff:
 * freeSlots counts empty slots and filledSlots counts frames waiting to play. Format settings live
 * in static fields shared by every instance.
 */
package com.zentalix.yuanjian.family.Utils;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class AudioPlayer implements Runnable {
    private static int narrowSampleRate = 8000;
    private static int defaultSampleRate = 16000;
    private static int sampleRate;
    private static int channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
    private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private static int channelCount = 2;
    private static int bitsPerSample = 16;
    /**
     * Set from AudioTrack.getMinBufferSize; it is both the track's buffer size and the largest
     * chunk that run passes to one write call.
     */
    private static int minBufferSize = 0;
    private int[] bufferLengths;

    public static AudioPlayer instance = null;
    AudioTrack audioTrack;
    int streamType = AudioManager.STREAM_MUSIC;

    Handler handler;

    private int writeIndex;
    private int readIndex;
    /**
     * 可用空位 写入时减少
     */
    private Semaphore freeSlots;
    /**
     * 已用空位 播放时减少
     */
    private Semaphore filledSlots;

    private byte[][] buffers;
    private int bufferCount;

    private Thread playThread;

    /**
     * 构造方法
     */
    private AudioPlayer() {
        this(AudioPlayer.defaultSampleRate, AudioPlayer.channelCount, AudioPlayer.bitsPerSample);
    }

    /**
     * 构造方法
     *
     * @param sampleRate    采样率
     * @param channelCount  信道数
     * @param bitsPerSample 采样位数
     */
    private AudioPlayer(int sampleRate, int channelCount, int bitsPerSample) {

        AudioPlayer.sampleRate = sampleRate;
        // These assignments go to static fields, so the format of the last player built is the one
        // getAudioPlayer compares against.
        this.channelConfig = channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
        this.audioFormat = bitsPerSample == 8 ? AudioFormat.ENCODING_PCM_8BIT : AudioFormat.ENCODING_PCM_16BIT;
        this.channelCount = channelCount;
        this.bitsPerSample = bitsPerSample;
        this.bufferCount = 150;

        buffers = new byte[this.bufferCount][];
        reset();
        createAudioTrack(AudioPlayer.sampleRate, channelConfig, audioFormat);
        if (audioTrack == null) {
            createAudioTrack(AudioPlayer.sampleRate, channelConfig, audioFormat);
        }
        if (handler == null) {
            HandlerThread ht = new HandlerThread("com.tg.yj.AudioThread");
            ht.start();
            handler = new Handler(ht.getLooper());
        }

        handler.post(new PlayAudioTask(this));
    }

    /**
     * Returns the ring to empty: both indices at slot 0, all 150 slots free and none filled, using
     * fresh semaphores rather than adjusting the old ones.
     */
    private void reset() {
        writeIndex = 0;
        readIndex = 0;
        bufferLengths = new int[bufferCount];
        freeSlots = new Semaphore(bufferCount);
        filledSlots = new Semaphore(0);
    }

    /**
     * 创建AudioTrack
     *
     * @param sampleRate   采样率
     * @param channelCount 声道配置
     * @param audioFormat  采样位数
     */
    private void createAudioTrack(int sampleRate, int channelCount, int audioFormat) {
        minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelCount,
                audioFormat);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelCount,
                audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
    }

    public static AudioPlayer getAudioPlayer() {
        synchronized (AudioPlayer.class) {
            // This overload keeps any existing player whatever its format; only a null instance
            // leads to the 16 kHz stereo 16-bit default.
            if (instance == null) {
                instance = new AudioPlayer();
            }
        }
        return instance;
    }

    public static AudioPlayer getAudioPlayer(int sampleRate, int channelCount, int bitsPerSample) {
        synchronized (AudioPlayer.class) {
            // Example: a player built for 16000 Hz stereo that is asked for 8000 Hz mono is
            // dropped and rebuilt; a change in bitsPerSample alone keeps the old player.
            if (AudioPlayer.sampleRate != sampleRate || AudioPlayer.channelCount != channelCount) {
                instance = null;
            }
            if (instance == null) {
                instance = new AudioPlayer(sampleRate, channelCount, bitsPerSample);
            }
        }

        return instance;

    }

    /**
     * 音频播放
     *
     * @param datas      字节数组
     * @param bufferSize 数组元素个数对应的大小
     */
    public void queueInputBuffer(byte[] datas, int bufferSize) {
        // tryAcquire does not block, so when all 150 slots hold unplayed frames the new frame is
        // dropped silently. Only the array reference is stored, so the caller must not reuse the
        // array before it has been played.
        if (freeSlots.tryAcquire()) {
            buffers[writeIndex] = datas;
            bufferLengths[writeIndex] = bufferSize;
            // The first frame after construction, after a stop or after an idle timeout starts the
            // playback thread.
            if (playThread == null) {
                playThread = new Thread(AudioPlayer.instance);
                playThread.start();
            }
            writeIndex++;
            if (writeIndex >= bufferCount) {
                writeIndex = 0;
            }
            // Released last, so run never sees a slot before its data and length are in place.
            filledSlots.release();
        }
    }

    public void release() {
        if (audioTrack != null) {
            handler.post(new ReleaseAudioTask(this));
        }
    }

    /**
     * Runs on the audio thread once the track is released, so nothing is written to it again.
     */
    void onAudioTrackReleased() {
        audioTrack = null;
    }

    /**
     * Runs once the audio looper has quit; the next getAudioPlayer builds a new player.
     */
    void onLooperQuit() {
        handler = null;
        synchronized (AudioPlayer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    @Override
    public void run() {
        try {
            // Waits up to 4 seconds for each frame; if none arrives in that time, the loop ends,
            // as it does when stop interrupts the wait.
            while (filledSlots.tryAcquire(4, TimeUnit.SECONDS)) {
                if (audioTrack != null) {
                    int end = bufferLengths[readIndex];
                    int start = 0;
                    while (start < end) {
                        int length = end - start;
                        // Example: with minBufferSize 2048 and a 5000-byte frame, fully accepted
                        // writes take 2048, 2048 and then 904 bytes.
                        if (length > minBufferSize) {
                            length = minBufferSize;
                        }
                        // Advances by what the track actually accepted, so partial writes are
                        // continued; an error (e.g. a released track) abandons the slot.
                        int written = audioTrack.write(buffers[readIndex], start, length);
                        if (written < 0) {
                            break;
                        }
                        start += written;
                        audioTrack.flush();
                    }
                    // The slot is freed only once its data is written out.
                    freeSlots.release();
                    readIndex++;
                    if (readIndex >= bufferCount) {
                        readIndex = 0;
                    }
                }
            }
        } catch (InterruptedException e) {
        }
        // Clearing playThread and resetting lets the next queueInputBuffer start a fresh thread on
        // an empty ring.
        playThread = null;
        reset();
    }

    public void stop() {
        // Interrupts the playback thread and waits at most 500 ms for it to end, then empties the
        // ring, so frames queued but not yet played are discarded.
        if (playThread != null && !playThread.isInterrupted()) {
            playThread.interrupt();
            try {
                if (playThread != null) {
                    playThread.join(500);
                }
            } catch (InterruptedException e) {
            }
            reset();
            playThread = null;
        }
    }

    /**
     * Switches the output stream between music and voice call and builds a new track with the
     * current format on that stream. It then flips the speakerphone, choosing in-call mode when
     * the speaker was on and normal mode when it was off, and starts the new track.
     */
    public void toggleSpeaker(Context context) {
        AudioManager audioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        if (streamType == AudioManager.STREAM_MUSIC) {
            streamType = AudioManager.STREAM_VOICE_CALL;
        } else {
            streamType = AudioManager.STREAM_MUSIC;
        }
        boolean isSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        synchronized (audioTrack) {
            audioTrack = new AudioTrack(streamType, AudioPlayer.sampleRate, channelConfig,
                    audioFormat, minBufferSize, AudioTrack.MODE_STREAM);
            if (isSpeakerPhoneOn) {
                audioManager.setMode(AudioManager.MODE_IN_CALL);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
            }
            audioManager.setSpeakerphoneOn(!isSpeakerPhoneOn);
            audioTrack.play();
        }
    }

}
