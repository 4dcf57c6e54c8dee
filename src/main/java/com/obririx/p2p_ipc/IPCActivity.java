/*
 * Plays a live camera stream on a TextureView, fed from the static queues GetStreamTask.mCache and
 * GetStreamTask.mAudioCache. ParserThread moves items from mCache into mNaluCache, and VideoThread
 * feeds them to an AVC decoder that renders onto the texture's Surface. AudioThread decodes AAC
 * from mAudioCache and plays it through an AudioTrack. Each worker is started by setting its
 * volatile flag and creating the thread, and stopped by clearing the flag and dropping the
 * reference, so its loop ends on the next check and releases its own codec. The stream task
 * reports back through a Handler on the UI thread, and MSG_TASK_EXIT returns the screen to the
 * paused state.
 */
package com.obririx.p2p_ipc;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obririx.cloud.base.BaseActivity;
import com.obririx.cloud.utils.DeviceTools;
import com.obririx.cloud.utils.LogUtil;
import com.obririx.cloud.utils.ToastUtil;
import com.obririx.p2p_ipc.task.BaseTask;
import com.obririx.p2p_ipc.task.GetStreamTask;
import com.smc.cloud.R;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IPCActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra holding the device id. It is read in onCreate, shown in tv_did and passed to
     * the stream task.
     */
    public static final String KEY_DID = "key_did";
    /**
     * Used both as the sleep, in milliseconds, when an input queue is empty and as the step
     * between presentation timestamps given to the decoders.
     */
    private static final int TIME_INTERNAL = 30;
    private String initString = "";
    private ImageView btn_vol;
    private ImageView btn_screenshot;
    private ImageView btn_clip;
    private ImageView btn_definition;
    private ImageView btn_fullscreen;
    private View view_state_pause;
    private View view_control;
    private GetStreamTask mGetStreamTask;
    private Handler mHandler;
    private TextureView textureView;
    private Button btn_start;
    private Button btn_stop;
    private Surface mSurface;
    private VideoThread videoThread;
    private AudioThread audioThread;
    /**
     * Loop flags for the worker threads. They are volatile so that a clear made on the UI thread
     * is seen by the running loop, which then exits on its next check.
     */
    private volatile boolean videoFlag = false;
    private volatile boolean audioFlag = false;
    private TextView tv_power;
    private TextView tv_did;
    private ImageView iv_back;
    private TextView tv_title;
    private ImageView iv_more;
    /**
     * Shared by both the audio and the video feeder. Every buffer queued by either one advances
     * it, and count times TIME_INTERNAL becomes that buffer's timestamp.
     */
    private int count = 0;
    /**
     * Hand-off queue: ParserThread adds items taken from GetStreamTask.mCache, and VideoThread
     * polls them into the decoder. A concurrent queue lets the two threads use it without locking.
     */
    private ConcurrentLinkedQueue<byte[]> mNaluCache = new ConcurrentLinkedQueue<byte[]>();
    private volatile boolean parserFlag = false;
    private ParserThread mParserThread;
    private String deviceID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc);
        deviceID = getIntent().getStringExtra(KEY_DID);
        initView();
        initData();
    }

    private void initView() {
        DeviceTools.setLightStatusBar(this, false);
        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        tv_title = findViewById(R.id.tv_title);
        tv_title.setTextColor(Color.parseColor("#ffffff"));
        tv_title.setText(getString(R.string.p2pipc_title));
        iv_more = findViewById(R.id.iv_more);
        iv_more.setVisibility(View.VISIBLE);
        iv_more.setImageDrawable(getDrawable(R.mipmap.bedside_more));
        iv_more.setOnClickListener(this);
        tv_did = findViewById(R.id.tv_did);
        textureView = findViewById(R.id.textureView);
        textureView.setSurfaceTextureListener(surfaceTextureListener);
        btn_start = findViewById(R.id.btn_start);
        btn_start.setOnClickListener(this);
        btn_stop = findViewById(R.id.btn_stop);
        btn_stop.setOnClickListener(this);
        findViewById(R.id.btn_power).setOnClickListener(this);
        btn_vol = findViewById(R.id.btn_vol);
        btn_screenshot = findViewById(R.id.btn_screenshot);
        btn_clip = findViewById(R.id.btn_clip);
        btn_definition = findViewById(R.id.btn_definition);
        btn_fullscreen = findViewById(R.id.btn_fullscreen);
        view_state_pause = findViewById(R.id.view_state_pause);
        view_control = findViewById(R.id.view_control);
        btn_vol.setOnClickListener(this);
        btn_screenshot.setOnClickListener(this);
        btn_clip.setOnClickListener(this);
        btn_definition.setOnClickListener(this);
        btn_fullscreen.setOnClickListener(this);
        findViewById(R.id.btn_top).setOnClickListener(this);
        findViewById(R.id.btn_left).setOnClickListener(this);
        findViewById(R.id.btn_right).setOnClickListener(this);
        findViewById(R.id.btn_bottom).setOnClickListener(this);
        findViewById(R.id.btn_looking_back).setOnClickListener(this);
        findViewById(R.id.btn_call).setOnClickListener(this);
        findViewById(R.id.btn_cloud_storage).setOnClickListener(this);
        tv_power = findViewById(R.id.tv_power);
    }

    private void initData() {
        initHandler();
        initString = getString(R.string.test_initstring);
        tv_did.setText(deviceID);
        // The screen starts in the paused state. onClick treats btn_vol being disabled as paused.
        onStatePause();
    }

    private void onStatePause() {
        btn_vol.setEnabled(false);
        btn_screenshot.setEnabled(false);
        btn_clip.setEnabled(false);
        btn_definition.setEnabled(false);
        btn_fullscreen.setEnabled(false);
        view_state_pause.setVisibility(View.VISIBLE);
        // bringToFront puts the pause overlay on top of its parent's other children, so it draws
        // over the video.
        view_state_pause.bringToFront();
        view_control.setVisibility(View.GONE);
        tv_power.setText(getString(R.string.p2pipc_poweron));
    }

    private void onStatePlay() {
        btn_vol.setEnabled(true);
        btn_screenshot.setEnabled(true);
        btn_clip.setEnabled(true);
        btn_definition.setEnabled(true);
        btn_fullscreen.setEnabled(true);
        view_state_pause.setVisibility(View.GONE);
        view_control.setVisibility(View.VISIBLE);
        tv_power.setText(getString(R.string.p2pipc_pause));
    }

    private void initTask() {
        // Only one task runs at a time. The handler clears this field on MSG_TASK_EXIT, and only
        // after that can a new task be created.
        if (mGetStreamTask == null) {
            mGetStreamTask = new GetStreamTask(IPCActivity.this, mHandler);
            mGetStreamTask.startGetStreamTester(deviceID, initString);
        }
    }

    private void stopTask() {
        // Asks the task to stop but keeps the reference. The UI returns to paused, and the field
        // is cleared, only when the task posts MSG_TASK_EXIT.
        if (mGetStreamTask != null) {
            mGetStreamTask.stopGetStream();
        }
    }

    @Override
    public void onClick(View v) {
        // Most controls only show a toast with their name. Only power, start, stop and back take
        // an action, and iv_more falls to the default case and does nothing.
        switch (v.getId()) {
            case R.id.btn_bottom:
                ToastUtil.show(IPCActivity.this, "down");
                break;
            case R.id.btn_call:
                ToastUtil.show(IPCActivity.this, "call");
                break;
            case R.id.btn_clip:
                ToastUtil.show(IPCActivity.this, "clip");
                break;
            case R.id.btn_cloud_storage:
                ToastUtil.show(IPCActivity.this, "cloud storage");
                break;
            case R.id.btn_definition:
                ToastUtil.show(IPCActivity.this, "definition");
                break;
            case R.id.btn_fullscreen:
                ToastUtil.show(IPCActivity.this, "fullscreen");
                break;
            case R.id.btn_left:
                ToastUtil.show(IPCActivity.this, "left");
                break;
            case R.id.btn_looking_back:
                ToastUtil.show(IPCActivity.this, "look back");
                break;
            case R.id.btn_power:
                // An enabled btn_vol means the play state. Pressing while playing stops the task,
                // and the paused UI follows later through the handler. Pressing while paused
                // starts the task and switches to the play UI at once.
                if (btn_vol.isEnabled()) {
                    stopTask();
                } else {
                    initTask();
                    onStatePlay();
                }
                break;
            case R.id.btn_right:
                ToastUtil.show(IPCActivity.this, "right");
                break;
            case R.id.btn_start:
                initTask();
                break;
            case R.id.btn_stop:
                stopTask();
                break;
            case R.id.btn_top:
                ToastUtil.show(IPCActivity.this, "up");
                break;
            case R.id.btn_vol:
                ToastUtil.show(IPCActivity.this, "vol");
                break;
            case R.id.btn_screenshot:
                ToastUtil.show(IPCActivity.this, "screensho");
                break;
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Created on the UI thread, so messages from GetStreamTask are handled there. MSG_TASK_EXIT
     * means the stream ended, and the text of MSG_DID is logged.
     */
    @SuppressLint("HandlerLeak")
    private void initHandler() {
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case BaseTask.MSG_LOG:
                        String code = msg.obj.toString();
                        break;
                    case BaseTask.MSG_TASK_EXIT:
                        // Resets the UI and drops the finished task, so that the next initTask
                        // creates a new one.
                        onStatePause();
                        if (mGetStreamTask != null) {
                            mGetStreamTask = null;
                        }
                        break;
                    case BaseTask.MSG_DID:
                        LogUtil.w(msg.obj.toString());
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            // Each new texture gets a new Surface for the decoder to render into. startPreView
            // creates no thread while videoThread is still set, but it always tries to start the
            // parser.
            mSurface = new Surface(surface);
            startPreView();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true releases the texture, so the decoder must have stopped rendering into
            // it first. A later texture starts a new decoder.
            Thread decoding = videoThread;
            // stopPreView sets videoThread to null, which is why the thread was copied into
            // decoding first. Clearing videoFlag ends the decode loop, and the join then waits
            // until the codec has been stopped and released.
            stopPreView();
            if (decoding != null) {
                try {
                    decoding.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };

    public void startPreView() {
        if (videoThread == null) {
            // The flag is set before start so that the loop's first check passes.
            videoFlag = true;
            videoThread = new VideoThread();
            videoThread.start();
        }
        startParser();
    }

    public void startParser() {
        if (mParserThread == null) {
            parserFlag = true;
            mParserThread = new ParserThread();
            mParserThread.start();
        }
    }

    public void stopParser() {
        if (mParserThread != null) {
            // Clearing parserFlag ends parserNalu's loop on its next check, within about 50 ms
            // when the cache is empty. The thread is not joined.
            parserFlag = false;
            mParserThread = null;
        }
    }

    public void startAudio() {
        if (audioThread == null) {
            audioFlag = true;
            audioThread = new AudioThread();
            audioThread.start();
        }
    }

    /**
     * Stops video and parser together. VideoThread.run also calls this when it exits. The null
     * checks mean a call with both references already cleared changes nothing.
     */
    public void stopPreView() {
        if (videoThread != null) {
            videoFlag = false;
            videoThread = null;
        }
        stopParser();
    }

    public void stopAudio() {
        if (audioThread != null) {
            audioFlag = false;
            audioThread = null;
        }
    }

    /**
     * Decodes AVC data from mNaluCache onto mSurface. Each pass feeds at most one item, waits up
     * to 1000 µs for output and renders any decoded frame. The loop ends when videoFlag is cleared
     * or an end-of-stream flag appears, and then the thread releases the codec itself.
     */
    private class VideoThread extends Thread {
        private String TAG = "VideoThread";

        @SuppressLint("NewApi")
        @Override
        public void run() {
            super.run();
            MediaCodec decoder = null;
            try {
                decoder = MediaCodec.createDecoderByType("video/avc");
                // The decoder renders into mSurface, so mSurface must already be set when this
                // runs; onSurfaceTextureAvailable sets it just before starting the thread.
                MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc", 640, 480);
                decoder.configure(mediaFormat, mSurface, null, 0);
                decoder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            long startMs = System.currentTimeMillis();
            while (videoFlag) {
                putVideoBufferToDecoder(decoder, inputBuffers);
                int outputIndex = decoder.dequeueOutputBuffer(info, 1000);
                Log.i(TAG, "outputIndex is " + outputIndex);
                switch (outputIndex) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.v(TAG, "format changed");
                        Log.v(TAG, "videoFlag " + videoFlag);
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        Log.v(TAG, "超时");
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        Log.v(TAG, "output buffers changed");
                        break;
                    default:
                        // A non-negative index is a decoded frame. Passing render true sends it to
                        // the surface and returns the buffer to the codec.
                        decoder.releaseOutputBuffer(outputIndex, true);
                        break;
                }
                // 所有解码后的帧已经被渲染出来
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    Log.v(TAG, "EOS");
                    break;
                }
            }
            decoder.stop();
            decoder.release();
            stopPreView();
        }
    }

    /**
     * Decodes AAC from GetStreamTask.mAudioCache and writes the PCM to an AudioTrack in stream
     * mode, at 44100 Hz, mono and 16 bit. Each pass feeds at most one input buffer, then waits for
     * output.
     */
    private class AudioThread extends Thread {
        private int audioInputBufferSize;
        private AudioTrack audioTrack;
        private String TAG = "AudioThread";

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public void run() {
            super.run();
            MediaCodec decoder = null;
            try {
                // The smallest buffer AudioTrack accepts for this format, which is also used as
                // the track's buffer size.
                audioInputBufferSize = AudioTrack.getMinBufferSize(44100,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT);
                audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 44100,
                        AudioFormat.CHANNEL_OUT_MONO,
                        AudioFormat.ENCODING_PCM_16BIT,
                        audioInputBufferSize, AudioTrack.MODE_STREAM);
                audioTrack.play();

                MediaFormat mediaFormat = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
                decoder = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                mediaFormat.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
                mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
                mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
                mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 96000);
                // With KEY_IS_ADTS set to 1, the decoder expects each input frame to carry an ADTS
                // header.
                mediaFormat.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, 0);
                decoder.configure(mediaFormat, null, null, 0);
                decoder.start();
            } catch (IOException e) {
                e.printStackTrace();
            }
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            ByteBuffer[] outputBuffers = decoder.getOutputBuffers();
            long startMs = System.currentTimeMillis();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (audioFlag) {
                putAudioBufferToDecoder(decoder, inputBuffers);
                // Waits up to 10000 µs, that is 10 ms, for decoded PCM.
                int outputIndex = decoder.dequeueOutputBuffer(info, 10000);
                ByteBuffer outputBuffer;
                switch (outputIndex) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.v(TAG, "format changed");
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        Log.v(TAG, "超时");
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        // The old output array is invalid after this event, so it is fetched again
                        // before the next index is used.
                        outputBuffers = decoder.getOutputBuffers();
                        Log.v(TAG, "output buffers changed");
                        break;
                    default:
                        outputBuffer = outputBuffers[outputIndex];
                        // The PCM is copied into a new array before its buffer is released back to
                        // the codec. An output of size 0 is released without writing anything to
                        // the track.
                        if (info.size > 0) {
                            byte[] outData = new byte[info.size];
                            outputBuffer.position(0);
                            outputBuffer.get(outData, 0, info.size);
                            outputBuffer.clear();
                            if (audioTrack != null) {
                                audioTrack.write(outData, 0, outData.length);
                            }
                        }
                        // false because audio output has no surface to render to.
                        decoder.releaseOutputBuffer(outputIndex, false);
                        break;
                }
            }
            // After the loop the thread releases the codec and the track, then clears its own
            // reference through stopAudio.
            decoder.stop();
            decoder.release();
            audioTrack.stop();
            audioTrack.release();
            audioTrack = null;
            stopAudio();
        }
    }

    private class ParserThread extends Thread {
        @SuppressLint("NewApi")
        @Override
        public void run() {
            super.run();
            parserNalu();
        }
    }

    /**
     * Moves byte arrays from GetStreamTask.mCache into mNaluCache until parserFlag is cleared or
     * the thread is interrupted, checking an empty cache again every 50 ms. A null from poll is
     * skipped. A caught InterruptedException clears the interrupt status, so after it only
     * parserFlag ends the loop.
     */
    private void parserNalu() {
        while (!Thread.interrupted() && parserFlag) {
            if (GetStreamTask.mCache.isEmpty()) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                byte[] out = GetStreamTask.mCache.poll();
                if (out == null) {
                    continue;
                }
                mNaluCache.add(out);
            }
        }
    }

    @SuppressLint("NewApi")
    private void putVideoBufferToDecoder(MediaCodec decoder, ByteBuffer[] inputBuffers) {
        Log.i("VideoThread", "putVideoBufferToDecoder");
        if (!mNaluCache.isEmpty()) {
            Log.i("VideoThread", "mNaluCache is not empty");
            int inputIndex = decoder.dequeueInputBuffer(0);
            Log.i("VideoThread", "bufferIndex is " + inputIndex);
            if (inputIndex >= 0) {
                ByteBuffer buffer = inputBuffers[inputIndex];
                byte[] tempNalu = mNaluCache.poll();
                if (tempNalu != null) {
                    buffer.put(tempNalu);
                    // The timestamp is count * 30. For example, with count at 4 the buffer gets
                    // 120, and count then becomes 5.
                    decoder.queueInputBuffer(inputIndex, 0, tempNalu.length, count * TIME_INTERNAL, 0);
                    Log.i("VideoThread", "queueInputBuffer bufferIndex is " + inputIndex);
                    count++;
                }
            }
        } else {
            Log.i("VideoThread", "mNaluCache is  empty");
            try {
                Thread.sleep(TIME_INTERNAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    private void putAudioBufferToDecoder(MediaCodec decoder, ByteBuffer[] inputBuffers) {
        if (!GetStreamTask.mAudioCache.isEmpty()) {
            int decoderInputIndex = decoder.dequeueInputBuffer(0);
            if (decoderInputIndex >= 0) {
                ByteBuffer buffer = inputBuffers[decoderInputIndex];
                byte[] tempNalu = GetStreamTask.mAudioCache.poll();
                if (tempNalu != null) {
                    buffer.put(tempNalu);
                    decoder.queueInputBuffer(decoderInputIndex, 0, tempNalu.length, count * TIME_INTERNAL, 0);
                    count++;
                }
            }
        } else {
            try {
                Thread.sleep(TIME_INTERNAL);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("NewApi")
    private void sleepRender(MediaCodec.BufferInfo audioInfo, long startMs) {
        Log.w("test123", "presentationTimeUs " + audioInfo.presentationTimeUs);
        while (audioInfo.presentationTimeUs > (System.currentTimeMillis() - startMs)) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopTask();
        stopPreView();
        stopAudio();
    }
}
