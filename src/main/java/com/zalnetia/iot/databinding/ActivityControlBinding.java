/*
 * Wraps the views of the activity_control layout so callers reach them through typed fields
 * instead of repeated id lookups. Callers either inflate the layout here or pass an existing root
 * to bind. bind finds each required child by id and throws a NullPointerException naming the first
 * one it cannot find. Otherwise it builds an immutable holder whose root must be a
 * ConstraintLayout.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.jalrinia.vnc.view.DeviceScreenView;
import com.zalnetia.iot.R;
import com.otaliastudios.zoom.ZoomLayout;

public final class ActivityControlBinding implements ViewBinding {
  /**
   * Root of the inflated tree, returned by getRoot. bind casts the view it receives to this type,
   * so a root of another class throws ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backIv;

  @NonNull
  public final ImageView controlIv;

  @NonNull
  public final DeviceScreenView screenImage;

  @NonNull
  public final ZoomLayout zoomLayout;

  private ActivityControlBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backIv,
      @NonNull ImageView controlIv, @NonNull DeviceScreenView screenImage,
      @NonNull ZoomLayout zoomLayout) {
    this.rootView = rootView;
    this.backIv = backIv;
    this.controlIv = controlIv;
    this.screenImage = screenImage;
    this.zoomLayout = zoomLayout;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityControlBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent the inflater cannot build container layout params for the root, and the
    // caller must attach getRoot() itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityControlBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout params. Passing false
    // makes the inflater return the layout's own root, which bind needs. Attaching is left to the
    // addView below, so attachToParent=true with a null parent throws there.
    View root = inflater.inflate(R.layout.activity_control, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityControlBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is set before each lookup, so a break leaves it holding the missing view's id. For
    // example, if backIv is found but controlIv is not, the message names controlIv and the later
    // ids are never searched.
    missingId: {
      id = R.id.backIv;
      ImageView backIv = ViewBindings.findChildViewById(rootView, id);
      if (backIv == null) {
        break missingId;
      }

      id = R.id.controlIv;
      ImageView controlIv = ViewBindings.findChildViewById(rootView, id);
      if (controlIv == null) {
        break missingId;
      }

      id = R.id.screenImage;
      DeviceScreenView screenImage = ViewBindings.findChildViewById(rootView, id);
      if (screenImage == null) {
        break missingId;
      }

      id = R.id.zoomLayout;
      ZoomLayout zoomLayout = ViewBindings.findChildViewById(rootView, id);
      if (zoomLayout == null) {
        break missingId;
      }

      return new ActivityControlBinding((ConstraintLayout) rootView, backIv, controlIv,
          screenImage, zoomLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
