/*
 * Stand-in for the barcode scanner's CaptureActivity. The camera is a picture file, whose path the
 * system property "camera" gives; its QR code is decoded for real with ZXing. The scanner answers
 * RESULT_OK with the text under "ResultQRCode", or RESULT_CANCELED when there is no picture or no
 * QR code in it, as leaving a scanner does.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.client.j2se.BufferedImageLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.File;

import javax.imageio.ImageIO;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            BufferedImageLuminanceSource picture = new BufferedImageLuminanceSource(ImageIO.read(new File(System.getProperty("camera"))));
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(picture))).getText();
            setResult(RESULT_OK, new Intent().putExtra("ResultQRCode", text));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        // Answers and finishes in onCreate, while the real scanner stays open until it reads a
        // code or the user leaves.
        finish();
    }
}
