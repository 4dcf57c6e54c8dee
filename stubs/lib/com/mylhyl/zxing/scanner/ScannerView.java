/*
 * Unlike the library's scanner view, which opens the camera and shows its preview itself, this
 * view never touches the camera: the caller must push every frame to decodeFrame. The laser is
 * also drawn as a fixed line across the middle of the frame instead of moving.
 */
package com.mylhyl.zxing.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for the zxing scanner view library (not served by any registry here). The camera is the
 * device's part: whoever owns the camera hands each preview frame to decodeFrame, as a Bitmap or as
 * YUV (NV21) data. While resumed, a frame is decoded with zxing; the first code found plays the beep,
 * goes to the listener on the main thread, and holds the scanner until restartPreviewAfterDelay.
 * The view draws the scan frame, a laser line and a hint text.
 */
public class ScannerView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final MultiFormatReader mReader = new MultiFormatReader();
    private OnScannerCompletionListener mListener;
    private int mLaserColor = 0xFF00FF00;
    private int mFrameBoundColor = 0xFF00FF00;
    private String mText;
    private float mTextSizePx;
    private int mTextColor;
    private boolean mTextBottom = true;
    private int mTextMarginPx;
    private SoundPool mSoundPool;
    private int mSoundId;
    private volatile boolean mResumed;
    private volatile boolean mHoldingResult;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mReader.setHints(null);
    }

    /** Raw resource played when a code is found. */
    public void setMediaResId(int mediaResId) {
        if (mSoundPool == null) {
            mSoundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        }
        mSoundId = mSoundPool.load(getContext(), mediaResId, 1);
    }

    public void setLaserColor(int laserColor) {
        mLaserColor = laserColor;
        invalidate();
    }

    public void setLaserFrameBoundColor(int frameBoundColor) {
        mFrameBoundColor = frameBoundColor;
        invalidate();
    }

    public void setOnScannerCompletionListener(OnScannerCompletionListener listener) {
        mListener = listener;
    }

    /**
     * Hint text below (isBottom) or above the scan frame; textSize in sp, textColorRes a colour
     * resource, textMargin in dp.
     */
    public void setDrawText(String text, int textSize, int textColorRes, boolean isBottom, int textMargin) {
        mText = text;
        mTextSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize, getResources().getDisplayMetrics());
        mTextColor = getResources().getColor(textColorRes);
        mTextBottom = isBottom;
        mTextMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, textMargin, getResources().getDisplayMetrics());
        invalidate();
    }

    /** Limits decoding to one zxing BarcodeFormat, named as in that enum, e.g. "QR_CODE". */
    public void setScanMode(String scanMode) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.valueOf(scanMode)));
        mReader.setHints(hints);
    }

    /**
     * This only lets decode accept frames again. In the library, onResume also opens the camera
     * and starts its preview, and onPause releases the camera.
     */
    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    /** Lets the scanner take frames again after delayMS. */
    public void restartPreviewAfterDelay(long delayMS) {
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mHoldingResult = false;
            }
        }, delayMS);
    }

    public void decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        decode(new RGBLuminanceSource(width, height, pixels), frame);
    }

    public void decodeFrame(byte[] yuvData, int width, int height) {
        decode(new PlanarYUVLuminanceSource(yuvData, width, height, 0, 0, width, height, false), null);
    }

    private void decode(LuminanceSource source, final Bitmap frame) {
        if (!mResumed || mHoldingResult) {
            return;
        }
        final Result result;
        synchronized (mReader) {
            try {
                result = mReader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException e) {
                return;
            } finally {
                mReader.reset();
            }
        }
        mHoldingResult = true;
        Runnable deliver = new Runnable() {
            @Override
            public void run() {
                if (mSoundPool != null) {
                    mSoundPool.play(mSoundId, 1f, 1f, 1, 0, 1f);
                }
                if (mListener != null) {
                    mListener.onScannerCompletion(result, ResultParser.parseResult(result), frame);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver.run();
        } else {
            mMainHandler.post(deliver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int side = Math.min(getWidth(), getHeight()) * 3 / 5;
        int left = (getWidth() - side) / 2;
        int top = (getHeight() - side) / 2;
        Rect frame = new Rect(left, top, left + side, top + side);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x60000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, mPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), mPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, mPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, mPaint);

        float stroke = 2 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(mFrameBoundColor);
        canvas.drawRect(frame, mPaint);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mLaserColor);
        canvas.drawRect(frame.left + stroke, frame.centerY() - stroke / 2, frame.right - stroke, frame.centerY() + stroke / 2, mPaint);

        if (mText != null) {
            mPaint.setColor(mTextColor);
            mPaint.setTextSize(mTextSizePx);
            mPaint.setTextAlign(Paint.Align.CENTER);
            float y = mTextBottom ? frame.bottom + mTextMarginPx + mTextSizePx : frame.top - mTextMarginPx;
            canvas.drawText(mText, frame.centerX(), y, mPaint);
        }
    }
}
