/*
 * Starts a single decode on the barcode view as soon as the screen is made, asks for the camera
 * permission when it is missing, and ties the camera to onResume and onPause. The first code read
 * ends the activity with RESULT_OK.
 */
package proxima.easymoney.android;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

/**
 * Scans a QR code with the camera and returns its text as the "result" extra.
 */
public class Scan extends AppCompatActivity {

    DecoratedBarcodeView barcodeView;

    /**
     * decodeSingle calls this once; the text goes back under "result", for the caller to read in
     * its activity result.
     */
    BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult result) {
            setResult(Activity.RESULT_OK, new Intent().putExtra("result", result.getText()));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);

        barcodeView = (DecoratedBarcodeView) findViewById(R.id.barcode_scanner);
        barcodeView.decodeSingle(callback);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 0; the decode was already started above.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 0);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resuming starts the camera preview and pausing stops it, so the camera is released while
        // the screen is not in front.
        barcodeView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeView.pause();
    }
}
