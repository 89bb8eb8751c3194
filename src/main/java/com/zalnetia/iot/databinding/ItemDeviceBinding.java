/*
 * Binds the item_device row layout. The inflate overloads create the view tree and hand it to
 * bind, which resolves fourteen required children by id, in the same order as the fields, before
 * building the instance through the private constructor. The first child that cannot be found
 * stops the process with a NullPointerException carrying its full resource name, so a partly bound
 * object is never returned. Callers then read the public final view fields to fill the row and
 * attach getRoot, a ConstraintLayout, wherever the row is shown.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemDeviceBinding implements ViewBinding {
  /**
   * Private; getRoot returns it, already cast to ConstraintLayout by bind.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView dataItemIv;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final ImageView disableIv;

  /**
   * iconIv and typeIv both use CircleImageView, so the layout must declare that class or a
   * subclass at both ids, or bind fails with ClassCastException on assignment.
   */
  @NonNull
  public final CircleImageView iconIv;

  @NonNull
  public final ImageView maintainIv;

  @NonNull
  public final ImageView moreIv;

  @NonNull
  public final TextView noDataItemTv;

  @NonNull
  public final TextView noMaintainTv;

  @NonNull
  public final TextView noViewerTv;

  @NonNull
  public final TextView notSupportTv;

  /**
   * Typed as the AppCompat SwitchCompat; a plain Switch or any other view class at switchView
   * would make the assignment in bind throw ClassCastException.
   */
  @NonNull
  public final SwitchCompat switchView;

  @NonNull
  public final CircleImageView typeIv;

  @NonNull
  public final TextView typeTv;

  @NonNull
  public final ImageView viewerIv;

  /**
   * Only bind calls this, and only after all fourteen lookups succeed.
   */
  private ItemDeviceBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView dataItemIv,
      @NonNull TextView deviceNameTv, @NonNull ImageView disableIv,
      @NonNull CircleImageView iconIv, @NonNull ImageView maintainIv, @NonNull ImageView moreIv,
      @NonNull TextView noDataItemTv, @NonNull TextView noMaintainTv, @NonNull TextView noViewerTv,
      @NonNull TextView notSupportTv, @NonNull SwitchCompat switchView,
      @NonNull CircleImageView typeIv, @NonNull TextView typeTv, @NonNull ImageView viewerIv) {
    this.rootView = rootView;
    this.dataItemIv = dataItemIv;
    this.deviceNameTv = deviceNameTv;
    this.disableIv = disableIv;
    this.iconIv = iconIv;
    this.maintainIv = maintainIv;
    this.moreIv = moreIv;
    this.noDataItemTv = noDataItemTv;
    this.noMaintainTv = noMaintainTv;
    this.noViewerTv = noViewerTv;
    this.notSupportTv = notSupportTv;
    this.switchView = switchView;
    this.typeIv = typeIv;
    this.typeTv = typeTv;
    this.viewerIv = viewerIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false: the root is created detached and without parent
    // LayoutParams.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the root's layout_* attributes turn into matching LayoutParams;
    // attachToRoot stays false because attaching is done explicitly below.
    View root = inflater.inflate(R.layout.item_device, parent, false);
    // A true flag with a null parent reaches parent.addView and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Accepts any inflated tree, such as a recycled row. Searching starts at rootView's children, so
   * a root that is not a ViewGroup makes the first lookup, dataItemIv, fail.
   */
  @NonNull
  public static ItemDeviceBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.dataItemIv;
      ImageView dataItemIv = ViewBindings.findChildViewById(rootView, id);
      if (dataItemIv == null) {
        break missingId;
      }

      id = R.id.deviceNameTv;
      TextView deviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.disableIv;
      ImageView disableIv = ViewBindings.findChildViewById(rootView, id);
      if (disableIv == null) {
        break missingId;
      }

      id = R.id.iconIv;
      CircleImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.maintainIv;
      ImageView maintainIv = ViewBindings.findChildViewById(rootView, id);
      if (maintainIv == null) {
        break missingId;
      }

      id = R.id.moreIv;
      ImageView moreIv = ViewBindings.findChildViewById(rootView, id);
      if (moreIv == null) {
        break missingId;
      }

      id = R.id.noDataItemTv;
      TextView noDataItemTv = ViewBindings.findChildViewById(rootView, id);
      if (noDataItemTv == null) {
        break missingId;
      }

      id = R.id.noMaintainTv;
      TextView noMaintainTv = ViewBindings.findChildViewById(rootView, id);
      if (noMaintainTv == null) {
        break missingId;
      }

      id = R.id.noViewerTv;
      TextView noViewerTv = ViewBindings.findChildViewById(rootView, id);
      if (noViewerTv == null) {
        break missingId;
      }

      id = R.id.notSupportTv;
      TextView notSupportTv = ViewBindings.findChildViewById(rootView, id);
      if (notSupportTv == null) {
        break missingId;
      }

      id = R.id.switchView;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      id = R.id.typeIv;
      CircleImageView typeIv = ViewBindings.findChildViewById(rootView, id);
      if (typeIv == null) {
        break missingId;
      }

      id = R.id.typeTv;
      TextView typeTv = ViewBindings.findChildViewById(rootView, id);
      if (typeTv == null) {
        break missingId;
      }

      id = R.id.viewerIv;
      ImageView viewerIv = ViewBindings.findChildViewById(rootView, id);
      if (viewerIv == null) {
        break missingId;
      }

      // The ConstraintLayout cast happens last, so missing children are reported before a wrong
      // root class would raise ClassCastException.
      return new ItemDeviceBinding((ConstraintLayout) rootView, dataItemIv, deviceNameTv, disableIv,
          iconIv, maintainIv, moreIv, noDataItemTv, noMaintainTv, noViewerTv, notSupportTv,
          switchView, typeIv, typeTv, viewerIv);
    }
    // getResourceName gives package:type/name, for example "com.zalnetia.iot:id/switchView" when
    // only the switch is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
