/*
 * Robolectric tests of the mirror app's main screen, driven through MirrorLauncher: the buttons,
 * help, exit, the QR scan rules, the Bluetooth link to the display and frame sending. The scanner
 * activity reads a picture named by the camera system property, so camera writes a QR code image
 * first and scan then taps Start and runs the scanner. For frames, a test opens a loopback server
 * on ScreenRecordService.PORT in the display's place, reads the length-prefixed PNGs and decodes
 * them with ImageIO.
 */
package com.solrodor.dasung.dasungmirror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.CaptureActivity;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    private static final String ACCEPTED = "Hotspot 192.168.43.1 DASUNG IP = 127.0.0.1";

    /** Puts a picture of a QR code holding text in front of the scanner stand-in's camera. */
    private static void camera(String text) throws Exception {
        File picture = File.createTempFile("camera", ".png");
        picture.deleteOnExit();
        MatrixToImageWriter.writeToPath(new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200), "png", picture.toPath());
        // The system property is read when the scanner activity is created, so it must be set
        // before each scan.
        System.setProperty("camera", picture.getPath());
    }

    /** Taps Start and scans a QR code holding text. */
    private static void scan(MainActivity activity, String text) throws Exception {
        camera(text);
        activity.findViewById(R.id.btnStart).performClick();
        // The Start tap only queues the scanner's intent; running the scanner activity and handing
        // back its result is done by hand here.
        MirrorLauncher.scan(activity, new Intent(activity, CaptureActivity.class));
    }

    /** Starts the app, scans the accepted code and grants screen capture. */
    private static MainActivity startMirroring() throws Exception {
        camera(ACCEPTED);
        MainActivity activity = MirrorLauncher.start("Home");
        // Answers each request in turn, first the scanner queued at start and then the
        // screen-capture consent the accepted code asks for, idling the main looper between them
        // so the next request gets queued, until none is left.
        while (MirrorLauncher.answer(activity)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Idles the main looper until the latest toast is text, for at most five seconds. */
    private static void awaitToast(String text) throws InterruptedException {
        // Sleeps and then idles because the awaited toast can follow work on another thread that
        // posts back to the main looper; if time runs out, the assert reports the last toast seen.
        for (int i = 0; i < 50 && !text.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startShowsTheButtonsOpensTheScannerAndAsksForPermissions() {
        MainActivity activity = MirrorLauncher.start(null);
        int[] ids = {R.id.btnStart, R.id.btnStop, R.id.btnHelp, R.id.btnExit};
        String[] words = {"Start", "Stop", "Help", "Exit"};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(words[i], ((Button) activity.findViewById(ids[i])).getText().toString());
        }
        ShadowActivity.IntentForResult scanner = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scanner.intent.getComponent().getClassName());
        // These request codes are pinned from MainActivity: 2 for the scanner queued at start, and
        // 1 for screen capture in the accepted-code test.
        assertEquals(2, scanner.requestCode);
        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void helpShowsTheHelpTextWithOk() {
        MainActivity activity = MirrorLauncher.start(null);
        activity.findViewById(R.id.btnHelp).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The help dialog's custom view holds the text as its first child.
        TextView help = (TextView) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
        assertEquals(activity.getString(R.string.text_help), help.getText().toString());
        assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void exitFinishesAndKillsTheProcess() {
        MainActivity activity = MirrorLauncher.start(null);
        activity.findViewById(R.id.btnExit).performClick();
        assertTrue(activity.isFinishing());
        // ShadowProcess records the kill instead of ending the test JVM.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void anAcceptedCodeSetsTheAddressAndAsksForScreenCapture() throws Exception {
        MainActivity activity = MirrorLauncher.start("Home");
        scan(activity, ACCEPTED);
        assertEquals("127.0.0.1", MainActivity.mIpAddress);
        // An accepted code also starts Bluetooth discovery, through which the receiver finds the
        // display.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(1, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void scanRules() throws Exception {
        // Without a Wi-Fi name the code is not read.
        MainActivity activity = MirrorLauncher.start(null);
        scan(activity, "Home DASUNG IP = 10.0.0.5");
        // With no Wi-Fi connection the app shows the location tip and leaves the address as it
        // was.
        assertEquals(activity.getString(R.string.text_locaton_tip), ShadowToast.getTextOfLatestToast());
        assertNotEquals("10.0.0.5", MainActivity.mIpAddress);
        // The phone's Wi-Fi name in the code stands for the subnet.
        activity = MirrorLauncher.start("Home");
        scan(activity, "Home DASUNG IP = 10.0.0.5");
        assertEquals("10.0.0.5", MainActivity.mIpAddress);
        // Neither the Wi-Fi name nor the subnet.
        scan(activity, "Office DASUNG IP = 10.0.0.6");
        assertEquals("", MainActivity.mIpAddress);
        // No marker.
        scan(activity, "Home 192.168.43.1");
        assertEquals("", MainActivity.mIpAddress);
        // A cancelled scan quits.
        System.setProperty("camera", "no-such-picture.png");
        activity.findViewById(R.id.btnStart).performClick();
        MirrorLauncher.scan(activity, new Intent(activity, CaptureActivity.class));
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void theDisplayFoundByDiscoveryIsConnectedUntilStop() throws Exception {
        MainActivity activity = MirrorLauncher.start(null);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.startDiscovery();
        BluetoothDevice headphones = adapter.getRemoteDevice("00:11:22:33:44:01");
        shadowOf(headphones).setName("Headphones");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, headphones));
        shadowOf(Looper.getMainLooper()).idle();
        // The sleep gives a connecting thread time to set mSocket if one had been started, so the
        // null check below means something.
        Thread.sleep(500);
        assertNull(activity.mReceiver.mSocket);
        // A device without the DASUNG prefix leaves discovery running.
        assertTrue(adapter.isDiscovering());

        BluetoothDevice display = adapter.getRemoteDevice("00:11:22:33:44:02");
        shadowOf(display).setName("DASUNG-253");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, display));
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_PAIRING_REQUEST).putExtra(BluetoothDevice.EXTRA_DEVICE, display));
        shadowOf(Looper.getMainLooper()).idle();
        // The DASUNG name cancels discovery at once, on the broadcast thread, before any
        // connection is made.
        assertFalse(adapter.isDiscovering());
        assertTrue(shadowOf(display).getPairingConfirmation());
        // Polls for up to five seconds because the receiver connects on its own thread.
        for (int i = 0; i < 50 && activity.mReceiver.mSocket == null; i++) {
            Thread.sleep(100);
        }
        BluetoothSocket socket = activity.mReceiver.mSocket;
        assertTrue(socket.isConnected());

        activity.findViewById(R.id.btnStop).performClick();
        assertFalse(socket.isConnected());
        // Stop must reach the receiver's StopConnect: afterwards the old socket is closed and the
        // field is null.
        assertNull(activity.mReceiver.mSocket);
    }

    @Test
    public void mirroringSendsFramesToTheScannedAddressUntilStop() throws Exception {
        try (ServerSocket display = new ServerSocket(ScreenRecordService.PORT, 1, InetAddress.getLoopbackAddress())) {
            MainActivity activity = startMirroring();
            assertEquals(" Start Record", ShadowToast.getTextOfLatestToast());
            // Blocks until the sending thread connects.
            Socket phone = display.accept();
            // A ten-second read timeout fails the test instead of hanging if frames stop coming.
            phone.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(phone.getInputStream());
            // Two frames show that the loop repeats, about a second apart, and each is cropped to
            // the phone's size.
            for (int frame = 0; frame < 2; frame++) {
                byte[] png = new byte[in.readInt()];
                in.readFully(png);
                BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
                assertEquals(MainActivity.mPhoneWidth, image.getWidth());
                assertEquals(MainActivity.mPhoneHeight, image.getHeight());
            }

            activity.findViewById(R.id.btnStop).performClick();
            assertEquals(" Stop Record", ShadowToast.getTextOfLatestToast());
            // A frame may still be in flight after Stop; frames are drained until readInt hits end
            // of stream, which shows the phone hung up.
            try {
                while (true) {
                    in.readFully(new byte[in.readInt()]);
                }
            } catch (EOFException closed) {
                phone.close();
            }
        }
    }

    @Test
    public void mirroringToAnAddressWhereNothingListensStops() throws Exception {
        // Nothing listens on ScreenRecordService.PORT here, so the sending thread's connect fails,
        // which ends the run and shows Stop Record while the app keeps running.
        MainActivity activity = startMirroring();
        awaitToast(" Stop Record");
        assertFalse(activity.isFinishing());
    }
}
