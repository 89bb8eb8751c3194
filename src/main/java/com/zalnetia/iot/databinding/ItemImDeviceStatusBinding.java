/*
 * Binds the item_im_device_status layout: a LinearLayout root with device name, item name and
 * status texts plus status and info images. inflate parses the layout resource and hands its root
 * to bind. bind fetches the five children by id in a fixed order and builds the holder only if all
 * are present; otherwise it throws with the name of the first one it could not find. All
 * references are final and fixed at construction.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

public final class ItemImDeviceStatusBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final ImageView infoIv;

  @NonNull
  public final TextView itemNameTv;

  @NonNull
  public final ImageView statusIv;

  @NonNull
  public final TextView statusTv;

  private ItemImDeviceStatusBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceNameTv, @NonNull ImageView infoIv, @NonNull TextView itemNameTv,
      @NonNull ImageView statusIv, @NonNull TextView statusTv) {
    this.rootView = rootView;
    this.deviceNameTv = deviceNameTv;
    this.infoIv = infoIv;
    this.itemNameTv = itemNameTv;
    this.statusIv = statusIv;
    this.statusTv = statusTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImDeviceStatusBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the inflated root carries no parent-derived layout params and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImDeviceStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout params. The false flag keeps the inflater returning the
    // layout's root, which is then added by hand when requested.
    View root = inflater.inflate(R.layout.item_im_device_status, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImDeviceStatusBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // Order matters only for the error: with infoIv and statusTv both absent, the message names
    // infoIv because it is checked first.
    missingId: {
      id = R.id.deviceNameTv;
      TextView deviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.infoIv;
      ImageView infoIv = ViewBindings.findChildViewById(rootView, id);
      if (infoIv == null) {
        break missingId;
      }

      id = R.id.itemNameTv;
      TextView itemNameTv = ViewBindings.findChildViewById(rootView, id);
      if (itemNameTv == null) {
        break missingId;
      }

      id = R.id.statusIv;
      ImageView statusIv = ViewBindings.findChildViewById(rootView, id);
      if (statusIv == null) {
        break missingId;
      }

      id = R.id.statusTv;
      TextView statusTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTv == null) {
        break missingId;
      }

      // The root is cast to LinearLayout here, after all five children were found.
      return new ItemImDeviceStatusBinding((LinearLayout) rootView, deviceNameTv, infoIv,
          itemNameTv, statusIv, statusTv);
    }
    // The value left in id is the one whose lookup failed, so the message names exactly that view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
