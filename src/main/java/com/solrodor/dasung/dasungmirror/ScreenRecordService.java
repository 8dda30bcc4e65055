/*
 * Captures the phone screen through a MediaProjection into a one-image ImageReader and, on a
 * background thread, sends a PNG of the newest image about once a second over TCP to the address
 * scanned into MainActivity.mIpAddress. startRecord needs MainActivity.mPhoneWidth,
 * MainActivity.mPhoneHeight and CommonUtil.densityDpi to be set already, and it first ends any
 * earlier run. A run ends through stopRecord, which the projection's onStop,
 * ScreenUtil.stopScreenRecord and the end of the sending thread all reach. Each run tells
 * ScreenUtil's listeners onRecording when it starts and onStopRecord when it ends.
 */
package com.solrodor.dasung.dasungmirror;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class ScreenRecordService extends Service {

    /** The display takes frames on this TCP port: each frame's PNG length in 4 bytes, then the PNG. */
    public static final int PORT = 8899;
    private static String TAG = "mirrorapp";

    /**
     * Main-looper handler, so the projection's onStop and the end-of-thread cleanup both run on
     * the main thread, not on the sending thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;
    /**
     * Non-null exactly while a run is active: stopRecord uses it as the running flag, and an
     * ending thread compares itself against it.
     */
    private Thread mMirrorThread;
    /**
     * Kept so onStopRecord names the same address that onRecording did, even if
     * MainActivity.mIpAddress changes meanwhile.
     */
    private String mAddress;

    public class RecordBinder extends Binder {
        public ScreenRecordService getRecordService() {
            return ScreenRecordService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    /** Mirrors the screen to MainActivity.mIpAddress with the screen-capture consent's result. */
    public void startRecord(int resultCode, Intent data) {
        // Ending the earlier run first keeps one projection and one sending thread; without it the
        // old virtual display and thread would go on.
        stopRecord();
        mMediaProjection = ((MediaProjectionManager) getSystemService(MEDIA_PROJECTION_SERVICE)).getMediaProjection(resultCode, data);
        // The system stops the projection when capture is taken back; mirroring stops with it.
        mMediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                stopRecord();
            }
        }, mHandler);
        final int width = MainActivity.mPhoneWidth;
        final int height = MainActivity.mPhoneHeight;
        // With maxImages 1 only one image is held at a time, so each acquired image must be closed
        // before the reader can take another.
        final ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 1);
        // AUTO_MIRROR makes the virtual display show the phone's own screen content, drawn into
        // the reader's surface.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("screen-mirror", width, height, CommonUtil.densityDpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
        mAddress = MainActivity.mIpAddress;
        // Final copy for the thread, since a later startRecord overwrites the field while this
        // thread may still be running.
        final String address = mAddress;
        mMirrorThread = new Thread() {
            @Override
            public void run() {
                sendFrames(imageReader, width, height, address);
                // Only if this thread is still the current one: after stopRecord or a newer
                // startRecord the field is null or another thread, and stopping then would end the
                // newer run.
                final Thread thread = this;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A display that cannot be reached, or that hangs up, ends mirroring.
                        if (mMirrorThread == thread) {
                            stopRecord();
                        }
                    }
                });
            }
        };
        mMirrorThread.start();
        for (ScreenUtil.RecordListener listener : ScreenUtil.mRecordListeners) {
            listener.onRecording(mAddress);
        }
    }

    public void stopRecord() {
        // A second call returns here, so onStop, the thread's end and a user stop may all arrive
        // and only the first acts.
        if (mMirrorThread == null) {
            return;
        }
        // The interrupt ends the frame loop, which closes the connection and the image reader.
        mMirrorThread.interrupt();
        // Cleared before mMediaProjection.stop(), because stopping fires the onStop callback,
        // which calls stopRecord again and must find no thread.
        mMirrorThread = null;
        mVirtualDisplay.release();
        mMediaProjection.stop();
        for (ScreenUtil.RecordListener listener : ScreenUtil.mRecordListeners) {
            listener.onStopRecord(mAddress);
        }
    }

    /** Sends one frame a second, as MainActivity.parseData takes them, until interrupted. */
    private void sendFrames(ImageReader imageReader, int width, int height, String address) {
        // try-with-resources closes the socket whichever way the loop ends; a refused connect also
        // lands in the catch, so the thread ends at once.
        try (Socket socket = new Socket(address, PORT)) {
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            Thread.sleep(300);
            while (true) {
                Image image = imageReader.acquireLatestImage();
                // acquireLatestImage gives null when no new image has been drawn; that second is
                // skipped and tried again after the sleep.
                if (image != null) {
                    Image.Plane plane = image.getPlanes()[0];
                    int pixelStride = plane.getPixelStride();
                    // Rows can be padded past the width; the padding is cropped off.
                    int rowPadding = plane.getRowStride() - pixelStride * width;
                    // Example: width 1080, pixelStride 4, rowStride 4352 gives rowPadding 32
                    // bytes, so the bitmap is 1088 pixels wide to match the buffer's rows, and the
                    // crop below cuts it back to 1080.
                    Bitmap bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(plane.getBuffer());
                    // Closed right after the copy so the reader, which holds one image, can take
                    // the next one.
                    image.close();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    Bitmap.createBitmap(bitmap, 0, 0, width, height).compress(Bitmap.CompressFormat.PNG, 100, png);
                    // DataOutputStream writes the length as a 4-byte big-endian int ahead of the
                    // PNG bytes, so the receiver knows how much to read.
                    out.writeInt(png.size());
                    png.writeTo(out);
                }
                // When stopRecord interrupts the thread, this sleep throws InterruptedException
                // and the loop ends through the catch.
                Thread.sleep(1000);
            }
        } catch (Exception e) {
            Log.i(TAG, "mirroring to " + address + " ended: " + e);
        }
        // Reached on every path out of the try, because the catch takes every exception.
        imageReader.close();
    }
}
