/*
 * Binds the item_linked_device layout: a LinearLayout root with three TextViews for device name,
 * device type and manufacturer. inflate parses the layout and passes its root to bind. bind finds
 * the three children by id and throws naming the first absent one; otherwise it builds an
 * immutable holder. Callers fill the texts through the public fields, since this class sets no
 * content.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

public final class ItemLinkedDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final TextView deviceTypeTv;

  @NonNull
  public final TextView manufacturerTv;

  /**
   * Private, so every instance comes from bind with all three views already verified non-null.
   */
  private ItemLinkedDeviceBinding(@NonNull LinearLayout rootView, @NonNull TextView deviceNameTv,
      @NonNull TextView deviceTypeTv, @NonNull TextView manufacturerTv) {
    this.rootView = rootView;
    this.deviceNameTv = deviceNameTv;
    this.deviceTypeTv = deviceTypeTv;
    this.manufacturerTv = manufacturerTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemLinkedDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience overload with no parent and no attachment, so the caller must add the root to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemLinkedDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_linked_device, parent, false);
    // Attaching here needs a non-null parent; a null parent with true throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemLinkedDeviceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // If deviceTypeTv and manufacturerTv are both absent, only deviceTypeTv is reported, because
    // the first failed lookup ends the block.
    missingId: {
      id = R.id.deviceNameTv;
      TextView deviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.deviceTypeTv;
      TextView deviceTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceTypeTv == null) {
        break missingId;
      }

      id = R.id.manufacturerTv;
      TextView manufacturerTv = ViewBindings.findChildViewById(rootView, id);
      if (manufacturerTv == null) {
        break missingId;
      }

      // The LinearLayout cast is unchecked; a root element of another type throws
      // ClassCastException here.
      return new ItemLinkedDeviceBinding((LinearLayout) rootView, deviceNameTv, deviceTypeTv,
          manufacturerTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
