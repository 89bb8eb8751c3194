package com.zalnetia.iot.base;

/**
 * A tab fragment that is told when its tab becomes the selected one.
 */
public abstract class VisibleEventFragment extends BaseFragment {

    public abstract void onVisible();
}
