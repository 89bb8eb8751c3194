package com.zalnetia.iot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.bradero.scanner.IViewFinder;

/**
 * Scanner overlay: a plain square frame centred over the preview, marking where the code goes.
 */
public class ScannerViewFinder extends View implements IViewFinder {

    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScannerViewFinder(Context context) {
        super(context);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float side = Math.min(getWidth(), getHeight()) * 0.6f;
        float left = (getWidth() - side) / 2;
        float top = (getHeight() - side) / 2;
        canvas.drawRect(left, top, left + side, top + side, framePaint);
    }
}
