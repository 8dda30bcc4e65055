/*
 * Main screen that ties QR scanning, Bluetooth discovery and screen recording into one flow.
 * onCreate registers BluetoothReceiver, binds ScreenRecordService, hands its binder to ScreenUtil,
 * turns Bluetooth on and immediately opens CaptureActivity for a scan. When a scan comes back,
 * onActivityResult checks that the code text contains the current Wi-Fi name or a fixed address
 * prefix, stores the address after the IP marker in the static mIpAddress, restarts Bluetooth
 * discovery and calls ScreenUtil.startScreenRecord with REQUEST_CODE_RECORD. That request's grant
 * returns through the same method and is passed to ScreenUtil.setUpData, while any other or
 * cancelled result stops the receiver's connection and kills the process.
 */
package com.solrodor.dasung.dasungmirror;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.zxing.client.android.CaptureActivity;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

public class MainActivity extends Activity implements View.OnClickListener {

    private Button btnExit;
    private ServiceConnection mServiceConnection;
    /**
     * The two request codes are how onActivityResult tells a recording grant apart from a scan
     * result; any code or result outside the two handled cases ends the app.
     */
    private int REQUEST_CODE_RECORD = 1;
    private int REQUEST_CODE_SCAN = 2;
    private BluetoothAdapter bluetoothAdapter;
    private MediaProjection mMediaProjection;
    private Button btnStop;
    private Button btnHelp;
    private Button scanQrCode;
    private static String TAG = "mirrorapp";
    /**
     * Keeps the capture loop in parseData running; it is set on that loop's worker thread, and the
     * loop ends once it is false.
     */
    private Boolean mCapturing = false;
    /**
     * Static so the real full-screen pixel size read in onCreate can be read without an activity
     * reference.
     */
    public static int mPhoneWidth;
    public static int mPhoneHeight;
    /**
     * Holds the text after the IP marker of the last accepted scan, and is reset to empty when a
     * scan lacks the marker or a network match.
     */
    public static String mIpAddress = "";
    BluetoothReceiver mReceiver;
    private int screenWidth;
    private int screenHeight;

    //describes that the AP is in the process of being enabled
    public static final int WIFI_AP_STATE_ENABLING = 12;
    // describes that the AP is enabled
    public static final int WIFI_AP_STATE_ENABLED = 13;

    // describes that the AP is in the process of being disabled
    public static final int WIFI_AP_STATE_DISABLING = 10;
    // describes that the AP is disabled
    public static final int WIFI_AP_STATE_DISABLED = 11;
    // describes that the AP is in an failed state
    public static final int WIFI_AP_STATE_FAILED = 14;


    public MainActivity() {
        // getDefaultAdapter is the process-wide adapter; it is fetched at construction so onCreate
        // and onActivityResult can switch it on and start discovery.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }



    /**
     * Downloads a text file over HTTP and joins its lines with no separators; it runs on the
     * background thread started at the end of onCreate, because Android refuses network calls on
     * the main thread. Every exception is only printed, so a failed download has no effect on the
     * rest of the flow.
     */
    public void fetchUpdateInfo() {
        try {
            StringBuffer buffer = new StringBuffer();
            URL url = new URL("http://updates.example/sta/zh_cn/software/Not-eReaderV1_0_21.txt");
            HttpURLConnection httpUrlConn = (HttpURLConnection) url.openConnection();
            httpUrlConn.setDoOutput(false);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            // 设置请求方式（GET/POST）
            httpUrlConn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            httpUrlConn.setRequestMethod("GET");
            httpUrlConn.setConnectTimeout(30 * 1000);
            httpUrlConn.getResponseCode();
            httpUrlConn.connect();
            // 获取返回的数据
            InputStream inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String str;
            // readLine strips line endings, so the collected text has none.
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            // 释放资源
            bufferedReader.close();
            inputStreamReader.close();
            inputStream.close();
            httpUrlConn.disconnect();

            buffer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.btnExit = this.findViewById(R.id.btnExit);
        this.btnStop = this.findViewById(R.id.btnStop);
        this.scanQrCode = this.findViewById(R.id.btnStart);
        this.btnHelp = this.findViewById(R.id.btnHelp);
        // The scan button gets its own anonymous listener below, while exit, help and stop go
        // through this class's onClick switch.
        this.btnExit.setOnClickListener(this);
        this.btnHelp.setOnClickListener(this);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        mReceiver = new BluetoothReceiver();
        // Unregistered in onDestroy; pairing requests, found devices and adapter state changes all
        // reach BluetoothReceiver from here on.
        registerReceiver(mReceiver, filter);

        this.btnStop.setOnClickListener(this);
        scanQrCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(MainActivity.this, CaptureActivity.class);
                startActivityForResult(i, REQUEST_CODE_SCAN);
            }
        });

        // Permission checks run before the service is bound and the scan is opened, so the system
        // prompts appear at startup.
        CommonUtil.init(this);
        checkPermission(this);

        screenHeight = MainActivity.getScreenHeight(this.getApplicationContext());
        screenWidth = MainActivity.getScreenWidth(this.getApplicationContext());

        this.startScreenRecordService();

        if (!this.bluetoothAdapter.isEnabled()) {
            this.bluetoothAdapter.enable();
        }

        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics includes system bars, so mPhoneWidth and mPhoneHeight can be larger than
        // screenWidth and screenHeight from getScreenWidth and getScreenHeight.
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        mPhoneWidth = dm.widthPixels;
        mPhoneHeight = dm.heightPixels;

        // The scan is launched right away, so the first thing the user sees after start-up is the
        // camera capture; its result arrives in onActivityResult under REQUEST_CODE_SCAN.
        startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_CODE_SCAN);

        new Thread() {
            public void run() {
                fetchUpdateInfo();
            }
        }.start();
    }

    /**
     * Reads the hotspot name through a hidden WifiManager method found by reflection; it returns
     * null when the call fails or the hotspot has no configuration.
     */
    public String getWifiApSSID() {
        String ssid = null;
        WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifi.getClass().getDeclaredMethod("getWifiApConfiguration");
            if (method == null)
            {
                return null;
            } else  {
                Object object = method.invoke(wifi);
                if (object != null) {
                    WifiConfiguration wifiConfigObject = (WifiConfiguration) object;
                    ssid = wifiConfigObject.SSID;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ssid;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both calls undo what onCreate registered; each must have happened before, since
        // unbinding or unregistering something never registered throws.
        unbindService(this.mServiceConnection);
        unregisterReceiver(mReceiver);
    }

    /**
     * The binder is cast to ScreenRecordService.RecordBinder, so this only works for that
     * in-process service; the service object is handed to ScreenUtil once the binding completes,
     * which is after this method returns.
     */
    private void startScreenRecordService() {
        this.mServiceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                ScreenUtil.setScreenService(((ScreenRecordService.RecordBinder) iBinder).getRecordService());
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {
            }
        };
        Intent intent = new Intent(this, ScreenRecordService.class);
        bindService(intent, this.mServiceConnection, BIND_AUTO_CREATE);
        ScreenUtil.addRecordListener(recordListener);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void ignoreBatteryOptimization() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean hasIgnored = powerManager.isIgnoringBatteryOptimizations(getPackageName());
            if (!hasIgnored) {
                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }
        } catch (Exception e) {
            Log.e("ex", e.getMessage());
        }
    }

    /**
     * Each checkSelfPermission result is 0 when granted and -1 when denied, so the sum is 0 only
     * if all four are granted. For example, two denied give -2 and trigger the request. The
     * request asks for a wider set, including camera, location and Bluetooth, under request code
     * 123, which onActivityResult does not handle.
     */
    public void checkPermission(Activity context) {
        if (Build.VERSION.SDK_INT >= 23) {
            int ret = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
                    + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                    + ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    + ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);

            ignoreBatteryOptimization();

            if (ret != 0) {
                ActivityCompat.requestPermissions(context, new String[]{
                                Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.READ_PHONE_STATE,
                                Manifest.permission.ACCESS_COARSE_LOCATION,
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_ADMIN,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        }
                        , 123);
            }
        }
    }

    /**
     * getWifiApState is not public API, so it is looked up by reflection; the integer it returns
     * matches the WIFI_AP_STATE constants above.
     */
    public int getWifiApState(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApState");
            int state = (Integer) method.invoke(wifiManager);
            Log.i(TAG, "wifi state:  " + state);
            return state;

        } catch (Exception e) {
            Log.e(TAG, "Cannot get WiFi AP state" + e);
            // A reflection failure is reported as a failed AP, so callers treat it as "not enabled".
            return WIFI_AP_STATE_FAILED;
        }
    }

    public boolean isApEnabled(Context context) {
        int state = getWifiApState(context);
        // True for states 12 and 13 only, so a failed lookup, which yields 14, counts as off.
        return WIFI_AP_STATE_ENABLING == state || WIFI_AP_STATE_ENABLED == state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The recording grant needs both RESULT_OK and the data intent, because
        // ScreenUtil.setUpData builds the projection from them.
        if (requestCode == REQUEST_CODE_RECORD && resultCode == Activity.RESULT_OK && data != null) {
            try {
                ScreenUtil.setUpData(resultCode, data);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK) {
            Log.i(TAG, "scan qr code success !!!!!!!!!!!!!!!!");
            Bundle bundle = data.getExtras();
            String strResult = bundle.getString("ResultQRCode");

            String strSSID = this.getSSID();
            // On Wi-Fi, an empty SSID means the name could not be read.
            if (null == strSSID || strSSID.isEmpty() && isWifiEnabled()) {
                Toast.makeText(this.getApplicationContext(), this.getString(R.string.text_locaton_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            // indexOf with an empty string returns 0, so an empty SSID off Wi-Fi always counts as
            // found.
            // Quotes are removed because the SSID from getExtraInfo can still be quoted.
            int nPos = strResult.indexOf(strSSID.replace("\"",""));
            int nIPPos = strResult.indexOf("DASUNG IP =");
            // Without a match on the network name, the text is accepted if it contains the fixed
            // address prefix instead.
            if (nPos == -1) {
                nPos = strResult.indexOf("192.168.43");
            }

            // Both the marker and one of the network matches are needed; for example, text
            // carrying the marker but neither the Wi-Fi name nor the prefix leaves mIpAddress
            // empty and recording is not started.
            if (nIPPos != -1 && nPos != -1) {
                Log.i(TAG, "start bluetooth !!!!!!!!!!!!!!!!");
                // skip the marker and the space after it
                mIpAddress = strResult.substring(nIPPos + "DASUNG IP = ".length());
                // When Bluetooth is already on, any discovery in progress is cancelled first so
                // that a fresh scan starts. When it is off, enable() returns before the adapter is on,
                // so BluetoothReceiver starts discovery once it is.
                if (!this.bluetoothAdapter.isEnabled()) {
                    this.bluetoothAdapter.enable();
                    this.bluetoothAdapter.startDiscovery();
                } else {
                    this.bluetoothAdapter.cancelDiscovery();
                    this.bluetoothAdapter.startDiscovery();
                }

                Log.i(TAG, "start ScreenRecord !!!!!!!!!!!!!!!!");
                ScreenUtil.startScreenRecord(this, REQUEST_CODE_RECORD);
            } else {
                mIpAddress = "";
            }
        } else {
            // Reached for a failed recording grant, a cancelled scan or an unknown request code;
            // the connection is stopped before the process is killed so the receiver can close it.
            mReceiver.StopConnect();
            this.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * Only the stop and recording callbacks react, each with a short toast; start, pause and
     * resume are accepted and ignored.
     */
    private ScreenUtil.RecordListener recordListener = new ScreenUtil.RecordListener() {
        @Override
        public void onStartRecord() {

        }

        @Override
        public void onResumeRecord() {

        }

        @Override
        public void onPauseRecord() {

        }

        @Override
        public void onStopRecord(String address) {
            Toast.makeText(getApplicationContext(), " Stop Record", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onRecording(String address) {
            Toast.makeText(getApplicationContext(), " Start Record", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Uses the display size reported to the app, which can be smaller than the real metrics stored
     * in mPhoneWidth; parseData and onCreate size the capture with these two methods.
     */
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getHeight();
    }

    private void parseData(final Intent data) {
        try {
            // The capture path needs a recording grant intent; the ImageReader holds one image at
            // a time, which suits acquireLatestImage.
            mMediaProjection = ((MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE)).getMediaProjection(Activity.RESULT_OK, data);
            final ImageReader mImageReader = ImageReader.newInstance(
                    MainActivity.getScreenWidth(getApplicationContext()), MainActivity.getScreenHeight(getApplicationContext()), PixelFormat.RGBA_8888, 1);

            VirtualDisplay mVirtualDisplay = this.mMediaProjection.createVirtualDisplay("screen-mirror", MainActivity.getScreenWidth(getApplicationContext()), MainActivity.getScreenHeight(getApplicationContext()),
                    Resources.getSystem().getDisplayMetrics().densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mImageReader.getSurface(), null, null);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The short delay gives the virtual display time to produce its first
                        // frame. After that, one frame is taken per second until mCapturing is
                        // cleared.
                        Thread.sleep(300);
                        mCapturing = true;
                        Looper.prepare();
                        while (mCapturing) {
                            Image image = mImageReader.acquireLatestImage();
                            if (image != null) {
                                final Image.Plane[] planes = image.getPlanes();
                                if (planes.length > 0) {
                                    ByteBuffer buffer = planes[0].getBuffer();
                                    int pixelStride = planes[0].getPixelStride();
                                    int rowStride = planes[0].getRowStride();
                                    // Rows in the buffer can be wider than the visible width. For
                                    // example, width 1080, pixel stride 4 and row stride 4352 give
                                    // 32 padding bytes, so the bitmap is made 1080 + 8 = 1088
                                    // pixels wide to take every byte before cropping.
                                    int rowPadding = rowStride - pixelStride * screenWidth;
                                    Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride, screenHeight, Bitmap.Config.ARGB_8888);
                                    bitmap.copyPixelsFromBuffer(buffer);
                                    // crop off the row padding
                                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
                                }
                            }
                            Thread.sleep(1000);
                        }
                        Looper.loop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            mVirtualDisplay.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when Wi-Fi is not connected or the reported address is 0, which means no
     * address is assigned yet.
     */
    public String getWifiIp() {
        Context context = this.getApplicationContext();
        if (context == null) {
            throw new NullPointerException("Global context is null");
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (isWifiEnabled()) {
            int address = wifiManager.getConnectionInfo().getIpAddress();
            if (address == 0) {
                return null;
            } else {
                return intIP2StringIP(address);
            }
        }
        return null;
    }

    private static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." +
                ((ip >> 8) & 0xFF) + "." +
                ((ip >> 16) & 0xFF) + "." +
                (ip >> 24 & 0xFF);
    }

    /**
     * True only when the Wi-Fi radio is on and the Wi-Fi network is also connected; a radio that
     * is on but not joined to a network counts as false.
     */
    public boolean isWifiEnabled() {
        Context context = this.getApplicationContext();
        if (context == null) {
            throw new NullPointerException("Global context is null");
        }
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int wifiState = wifiManager.getWifiState();

        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return wifiInfo.isConnected();

        }
        return false;
    }

    /**
     * WifiInfo reports a readable SSID wrapped in double quotes, so a quoted value such as "Home"
     * is returned as Home. Unquoted values, such as the placeholder Android returns without
     * location access, fall through to the active network's extra info on newer versions, and
     * otherwise to the empty string.
     */
    public String getSSID() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        if (wifiManager != null) {
            wifiInfo = wifiManager.getConnectionInfo();
            if (null != wifiInfo) {
                String ssid = wifiInfo.getSSID();
                if (ssid.length() > 2 && ssid.charAt(0) == '"' && ssid.charAt(ssid.length() - 1) == '"') {
                    return ssid.substring(1, ssid.length() - 1);
                }
            }
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O) {
            ConnectivityManager connManager = (ConnectivityManager) this.getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                return networkInfo.getExtraInfo();
            }
        }
        return "";
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnExit:
                // Recording and the Bluetooth connection are stopped before the process is killed,
                // since killProcess skips onDestroy.
                ScreenUtil.stopScreenRecord(MainActivity.this);
                mReceiver.StopConnect();
                this.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
            case R.id.btnStop:
                // Stop keeps the app running and goes back to scanning, so the next accepted code
                // restarts discovery and recording through onActivityResult.
                ScreenUtil.stopScreenRecord(MainActivity.this);
                mReceiver.StopConnect();
                Intent i = new Intent(this, CaptureActivity.class);
                startActivityForResult(i, REQUEST_CODE_SCAN);
                break;
            case R.id.btnHelp:

                LayoutInflater factory = LayoutInflater.from(MainActivity.this);
                final RelativeLayout helpView = (RelativeLayout) factory.inflate(R.layout.maydialog_layout,null);
                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, R.style.AlertDialog);
                builder.setView(helpView);
                builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                // The positive button only exists once the dialog is shown, so its colour is set
                // after show.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK);
                break;
            default:
                break;
        }
    }
}
