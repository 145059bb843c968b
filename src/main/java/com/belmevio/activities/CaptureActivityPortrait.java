package com.belmevio.activities;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The barcode scanner screen. The manifest entry locks it to portrait; the result goes back to
 * the dashboard that started the scan.
 */
public class CaptureActivityPortrait extends CaptureActivity {
}
