/*
 * Handles Bluetooth broadcasts for the mirror. It confirms pairing requests, starts discovery once
 * the adapter turns on if a display address has been scanned, and, when a found device's name
 * begins with DASUNG, cancels discovery and opens a serial-port connection on a background thread.
 * The connected socket is published in mSocket, which is volatile because the connecting thread
 * writes it while other threads read and clear it through StopConnect.
 */
package com.solrodor.dasung.dasungmirror;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public class BluetoothReceiver extends BroadcastReceiver {

    /** The serial-port profile, which the display's Bluetooth link speaks. */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static String TAG = "mirrorapp";
    /** The connection to the display, or null when there is none. */
    volatile BluetoothSocket mSocket;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Read before the action is known; a state-change broadcast carries no device, so device
        // is null there and that branch never touches it.
        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            // Confirms the pairing for the device that asked, with no prompt from this code; the
            // test checks this through the shadow's pairing confirmation.
            device.setPairingConfirmation(true);
        } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            // Bluetooth has come on: discovery for a scanned display can run now.
            if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON
                    && !MainActivity.mIpAddress.isEmpty()) {
                BluetoothAdapter.getDefaultAdapter().startDiscovery();
            }
        } else if (device.getName() != null && device.getName().startsWith("DASUNG")) {
            // The display is found: discovery would only slow the connection down.
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
            // connect blocks until the link is up or fails, so it runs off the thread that
            // delivers broadcasts.
            new Thread() {
                public void run() {
                    try {
                        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                        socket.connect();
                        // Set only after connect returns, so on this path the field never holds an
                        // unconnected socket.
                        mSocket = socket;
                        Log.i(TAG, "bluetooth connected to " + device.getName());
                    } catch (IOException e) {
                        // A failed connection is only logged and leaves mSocket as it was.
                        Log.e(TAG, "bluetooth connection failed: " + e);
                    }
                }
            }.start();
        }
    }

    public void StopConnect() {
        // The socket is taken out of the field before it is closed, so a repeated call finds null
        // and closes nothing.
        BluetoothSocket socket = mSocket;
        mSocket = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.e(TAG, "bluetooth close failed: " + e);
            }
        }
    }
}
