package com.zalnetia.iot.base;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Base of the tab fragments: cxt is set in onAttach, and mainLooperHandler posts to the main
 * thread.
 */
public class BaseFragment extends Fragment {

    protected Context cxt;
    protected Handler mainLooperHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        cxt = context;
    }

    /**
     * Called when the search button is pressed while this fragment shows. Does nothing unless
     * overridden.
     */
    public void clickSearch() {
    }

    protected void startActivityResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
    }
}
