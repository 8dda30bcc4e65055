/*
 * Static bridge between the activity and ScreenRecordService: setScreenService stores the bound
 * service, startScreenRecord asks the user for capture consent, setUpData passes the consent
 * result to the service to start mirroring, and stopScreenRecord ends it. setUpData needs
 * setScreenService to have run first, as it calls the service directly, while stopScreenRecord
 * does nothing when no service is set.
 */
package com.solrodor.dasung.dasungmirror;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import java.util.ArrayList;
import java.util.List;

public class ScreenUtil {

    private static ScreenRecordService mScreenService;
    /** Listeners can be added before the service connects; the service reads them from here. */
    static final List<RecordListener> mRecordListeners = new ArrayList<>();

    public interface RecordListener {
        void onStartRecord();

        void onResumeRecord();

        void onPauseRecord();

        void onStopRecord(String address);

        void onRecording(String address);
    }

    public static void setScreenService(ScreenRecordService screenService) {
        mScreenService = screenService;
    }

    public static void addRecordListener(RecordListener listener) {
        // This class offers no way to remove a listener, and one added twice is told each event
        // twice.
        mRecordListeners.add(listener);
    }

    /** Asks the user for screen capture; the answer comes back to the activity for requestCode. */
    public static void startScreenRecord(Activity activity, int requestCode) {
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        activity.startActivityForResult(manager.createScreenCaptureIntent(), requestCode);
    }

    public static void setUpData(int resultCode, Intent data) {
        // resultCode and data are the screen-capture answer delivered to the activity for the
        // request that startScreenRecord made.
        mScreenService.startRecord(resultCode, data);
    }

    public static void stopScreenRecord(Context context) {
        if (mScreenService != null) {
            mScreenService.stopRecord();
        }
    }
}
