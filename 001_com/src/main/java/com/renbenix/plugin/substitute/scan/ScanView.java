/*
 * Declares what a scan screen exposes to the scan code: its viewfinder view, decode-result
 * handling, and activity-style start, finish and result calls.
 */
package com.renbenix.plugin.substitute.scan;

import android.content.Intent;
import android.graphics.Bitmap;

import com.google.zxing.Result;
import com.renbenix.plugin.substitute.view.ViewfinderView;

public interface ScanView {

    ViewfinderView getViewfinderView();

    void handleDecode(Result result, Bitmap barcode);

    void startActivity(Intent intent);

    void finish();

    void setResult(int resultCode, Intent intent);

    void drawViewfinder();
}
