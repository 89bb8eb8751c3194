/*
 * Binds the views of R.layout.activity_add_device_scanner to typed fields, including a ScannerView
 * from the imported scanner library. Both inflate overloads build the tree and pass its root to
 * bind. bind looks up five views in a fixed order, and each one is required. The first one missing
 * ends bind with a NullPointerException that names its id. The header view is wrapped in a nested
 * LayoutHeaderBinding.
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
import com.bradero.scanner.ScannerView;

public final class ActivityAddDeviceScannerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView descTv;

  @NonNull
  public final LayoutHeaderBinding header;

  @NonNull
  public final TextView manualInputBt;

  @NonNull
  public final TextView scanPhotoTv;

  /**
   * The lookup result is assigned to the imported ScannerView type, so the view under
   * R.id.scannerView must be that class or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final ScannerView scannerView;

  /**
   * Private: bind is the only caller, and it calls this only after all five lookups succeed.
   */
  private ActivityAddDeviceScannerBinding(@NonNull LinearLayout rootView, @NonNull TextView descTv,
      @NonNull LayoutHeaderBinding header, @NonNull TextView manualInputBt,
      @NonNull TextView scanPhotoTv, @NonNull ScannerView scannerView) {
    this.rootView = rootView;
    this.descTv = descTv;
    this.header = header;
    this.manualInputBt = manualInputBt;
    this.scanPhotoTv = scanPhotoTv;
    this.scannerView = scannerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddDeviceScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddDeviceScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; the next lines attach instead. So attachToParent
    // true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_add_device_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddDeviceScannerBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required view is reported by name.
    int id;
    missingId: {
      id = R.id.descTv;
      TextView descTv = ViewBindings.findChildViewById(rootView, id);
      if (descTv == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      LayoutHeaderBinding binding_header;
      // Runs only after the null check above, so LayoutHeaderBinding.bind never receives null.
      binding_header = LayoutHeaderBinding.bind(header);

      id = R.id.manualInputBt;
      TextView manualInputBt = ViewBindings.findChildViewById(rootView, id);
      if (manualInputBt == null) {
        break missingId;
      }

      id = R.id.scanPhotoTv;
      TextView scanPhotoTv = ViewBindings.findChildViewById(rootView, id);
      if (scanPhotoTv == null) {
        break missingId;
      }

      id = R.id.scannerView;
      // Last lookup. If only this view is missing, every earlier view has been found but none is
      // returned, and the message names scannerView.
      ScannerView scannerView = ViewBindings.findChildViewById(rootView, id);
      if (scannerView == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. descTv, manualInputBt and
      // scanPhotoTv are all TextViews, so their order here must match the constructor's.
      return new ActivityAddDeviceScannerBinding((LinearLayout) rootView, descTv, binding_header,
          manualInputBt, scanPhotoTv, scannerView);
    }
    // Reached only through a break, so id still holds the first required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
