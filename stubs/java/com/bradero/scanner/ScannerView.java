// Stand-in for the scanner library's camera scanner view. There is no camera here: a code "seen by the
// camera" is handed in with deliverCode(type, data), which reaches the callback while the view is resumed.
package com.bradero.scanner;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class ScannerView extends FrameLayout {
    private IViewFinder viewFinder;
    private Callback callback;
    private boolean previewing;
    private boolean shouldAdjustFocusArea;
    private boolean enableZBar;
    private boolean enableZXing;
    private boolean enableBarcode;
    private boolean enableQrcode;

    public ScannerView(Context context) {
        this(context, null);
    }

    public ScannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The (absent) camera preview area.
        setBackgroundColor(Color.DKGRAY);
    }

    public void setShouldAdjustFocusArea(boolean shouldAdjustFocusArea) {
        this.shouldAdjustFocusArea = shouldAdjustFocusArea;
    }

    public void setViewFinder(IViewFinder viewFinder) {
        if (this.viewFinder != null) {
            removeView((View) this.viewFinder);
        }
        this.viewFinder = viewFinder;
        addView((View) viewFinder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setEnableZBar(boolean enableZBar) {
        this.enableZBar = enableZBar;
    }

    public void setEnableZXing(boolean enableZXing) {
        this.enableZXing = enableZXing;
    }

    public void setEnableBarcode(boolean enableBarcode) {
        this.enableBarcode = enableBarcode;
    }

    public void setEnableQrcode(boolean enableQrcode) {
        this.enableQrcode = enableQrcode;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Starts the preview: codes are delivered from now on. */
    public void onResume() {
        previewing = true;
    }

    /** Stops the preview: codes are ignored until onResume. */
    public void onPause() {
        previewing = false;
    }

    /**
     * Stands for the camera decoding a code: passes it to the callback if the preview is running.
     * Call on the main thread.
     *
     * @return true if the callback got it
     */
    public boolean deliverCode(int type, String data) {
        if (!previewing || callback == null) {
            return false;
        }
        callback.result(new Result(type, data));
        return true;
    }
}
