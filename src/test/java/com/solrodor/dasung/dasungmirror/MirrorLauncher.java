/*
 * Plays the phone's and user's part for the app under Robolectric. start binds ScreenRecordService
 * by hand, sets the Wi-Fi name and launches MainActivity; answer runs the scanner activity or
 * grants screen capture for each request started for a result; scan runs the scanner activity
 * alone. MainActivityTest uses these static helpers, and the run test uses them to tap through
 * buttons, printing new logs, toasts and dialogs as they appear. The instance counters record how
 * much of Robolectric's recorded logs, toasts and dialogs has already been printed, so each item
 * is printed once.
 */
package com.solrodor.dasung.dasungmirror;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;

import standin.ScreenCaptureConsent;

/**
 * Starts the app and does the phone's part, with what the system properties camera, ssid,
 * bluetooth and taps name (README). The plain test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MirrorLauncher {

    private int toasts;
    private int dialogs;
    private int logs;
    private boolean found;

    /** Binds ScreenRecordService, connects the Wi-Fi to ssid (none when null) and starts the app. */
    static MainActivity start(String ssid) {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric does not start services for bindService by itself, so this instance's binder
        // is registered for the component and a bind from the app receives it.
        ScreenRecordService service = Robolectric.setupService(ScreenRecordService.class);
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, ScreenRecordService.class), service.onBind(null));
        // Null leaves the Wi-Fi unconnected, which the scan-rules test uses to get the location
        // tip.
        if (ssid != null) {
            WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
            shadowOf(wifiInfo).setSSID(ssid);
            shadowOf(application.getSystemService(WifiManager.class)).setConnectionInfo(wifiInfo);
        }
        Intent launch = application.getPackageManager().getLaunchIntentForPackage(application.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /**
     * Runs the latest activity that the app started for a result and hands its result back: the
     * scanner, or the screen-capture consent, which is granted. Returns false when there is none.
     */
    static boolean answer(Activity activity) {
        ShadowActivity.IntentForResult started;
        do {
            // A negative request code marks a start that wants no result, so such entries get no
            // answer and are passed over.
            started = shadowOf(activity).getNextStartedActivityForResult();
        } while (started != null && started.requestCode < 0);
        if (started == null) {
            return false;
        }
        // Anything other than the scanner is taken to be the screen-capture request.
        if (new ComponentName(activity, CaptureActivity.class).equals(started.intent.getComponent())) {
            scan(activity, started.intent);
        } else {
            shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, ScreenCaptureConsent.grant());
        }
        return true;
    }

    /** Runs the scanner stand-in for request and hands its result back to activity. */
    static void scan(Activity activity, Intent request) {
        Activity scanner = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
        // The result code and data are those the scanner activity set before it finished in
        // onCreate.
        shadowOf(activity).receiveResult(request, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void run() throws InterruptedException {
        MainActivity activity = start(System.getProperty("ssid"));
        // Example: taps=Stop,Exit steps for about five seconds, taps Stop, steps again, taps Exit,
        // and the next pass breaks because the activity is finishing.
        for (String word : System.getProperty("taps", "").split(",")) {
            // Up to 50 steps 100 ms apart, about five seconds, let threads such as the frame
            // sender work before each tap.
            for (int i = 0; i < 50 && !activity.isFinishing(); i++) {
                step(activity);
                Thread.sleep(100);
            }
            ArrayList<View> buttons = new ArrayList<>();
            activity.getWindow().getDecorView().findViewsWithText(buttons, word, View.FIND_VIEWS_WITH_TEXT);
            // Stops tapping once the app is finishing or no visible view shows the word; the first
            // matching view is the one tapped.
            if (activity.isFinishing() || buttons.isEmpty()) {
                break;
            }
            System.out.println("tap " + word);
            buttons.get(0).performClick();
        }
        step(activity);
    }

    private void step(Activity activity) {
        // Idles and prints until no request is left to answer, because answering one can lead the
        // app to start the next.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            report();
        } while (answer(activity));
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // found makes the device show up once per run, since discovery can stay on across many
        // steps and each report would start another connection attempt.
        if (!found && System.getProperty("bluetooth") != null && adapter.isDiscovering()) {
            found = true;
            BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
            shadowOf(device).setName(System.getProperty("bluetooth"));
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
    }

    private void report() {
        // ShadowLog keeps every entry for the tag, so logs counts the entries already printed.
        for (; logs < ShadowLog.getLogsForTag("mirrorapp").size(); logs++) {
            System.out.println("log: " + ShadowLog.getLogsForTag("mirrorapp").get(logs).msg);
        }
        // Only the latest toast is printed, even when several appeared since the last report.
        if (toasts < ShadowToast.shownToastCount()) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (; dialogs < ShadowDialog.getShownDialogs().size(); dialogs++) {
            System.out.println("dialog:");
            printTexts(ShadowDialog.getShownDialogs().get(dialogs).getWindow().getDecorView());
        }
    }

    private static void printTexts(View view) {
        // isShown skips hidden views and length skips empty ones, so only visible text is printed.
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
