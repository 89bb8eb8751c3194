package com.jalrinia.vnc.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zalnetia.iot.AppTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Where a touch on the shown device screen lands on the device. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreenViewTest extends AppTestBase {

    @Test
    public void touchesMapToDevicePixelsAndOnlyInsideThePicture() {
        // a 64x48 device screen in a 320x470 view: scale 5, centred with 115 px bands above and below
        DeviceScreenView view = new DeviceScreenView(app);
        view.layout(0, 0, 320, 470);
        view.setBitmap(Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        view.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        List<String> sent = new ArrayList<>();
        view.setClickListener((action, x, y) -> sent.add(action + "@" + x + "," + y));

        touch(view, MotionEvent.ACTION_DOWN, 80, 175);
        touch(view, MotionEvent.ACTION_MOVE, 85, 180);
        touch(view, MotionEvent.ACTION_UP, 85, 180);
        assertEquals(List.of("0@16,12", "2@17,13", "1@17,13"), sent);

        // the bands above and below the picture are not the device's screen
        sent.clear();
        touch(view, MotionEvent.ACTION_DOWN, 160, 100);
        touch(view, MotionEvent.ACTION_DOWN, 160, 365);
        assertEquals(List.of(), sent);
    }

    private static void touch(DeviceScreenView view, int action, float x, float y) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
