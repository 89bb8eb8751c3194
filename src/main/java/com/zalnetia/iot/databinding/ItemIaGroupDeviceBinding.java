/*
 * Maps the item_ia_group_device layout, whose root is a LinearLayout, to thirteen typed view
 * fields. inflate creates the tree, and bind walks the thirteen ids in field order. It returns a
 * fully populated instance or throws a NullPointerException that names the first id with no
 * matching view. Every field is final and set once, so a caller can hold the binding for the life
 * of the row and update its text and icons without further lookups.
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

public final class ItemIaGroupDeviceBinding implements ViewBinding {
  /**
   * Returned by getRoot; bind casts the supplied root to LinearLayout, so a root of another type
   * cannot be stored here.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout nested inside the root LinearLayout; it is looked up first, so its absence is
   * reported ahead of any other.
   */
  @NonNull
  public final LinearLayout connectionInfoLayout;

  @NonNull
  public final ImageView dataItemIv;

  @NonNull
  public final ImageView disconnectIv;

  @NonNull
  public final ImageView infoIv;

  @NonNull
  public final TextView itemNameTv;

  @NonNull
  public final TextView noDataItemTv;

  @NonNull
  public final TextView noViewerTv;

  @NonNull
  public final TextView operationTv;

  @NonNull
  public final ImageView statusIv;

  @NonNull
  public final TextView statusTv;

  @NonNull
  public final TextView typeTv;

  @NonNull
  public final TextView userNameTv;

  @NonNull
  public final ImageView viewerIv;

  /**
   * Private so instances come only from bind, which has already checked that no argument is null.
   */
  private ItemIaGroupDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout connectionInfoLayout, @NonNull ImageView dataItemIv,
      @NonNull ImageView disconnectIv, @NonNull ImageView infoIv, @NonNull TextView itemNameTv,
      @NonNull TextView noDataItemTv, @NonNull TextView noViewerTv, @NonNull TextView operationTv,
      @NonNull ImageView statusIv, @NonNull TextView statusTv, @NonNull TextView typeTv,
      @NonNull TextView userNameTv, @NonNull ImageView viewerIv) {
    this.rootView = rootView;
    this.connectionInfoLayout = connectionInfoLayout;
    this.dataItemIv = dataItemIv;
    this.disconnectIv = disconnectIv;
    this.infoIv = infoIv;
    this.itemNameTv = itemNameTv;
    this.noDataItemTv = noDataItemTv;
    this.noViewerTv = noViewerTv;
    this.operationTv = operationTv;
    this.statusIv = statusIv;
    this.statusTv = statusTv;
    this.typeTv = typeTv;
    this.userNameTv = userNameTv;
    this.viewerIv = viewerIv;
  }

  /**
   * Covariant override: callers get LinearLayout instead of the View declared by ViewBinding.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIaGroupDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflate(inflater, null, false); the root is left detached and without
    // LayoutParams from any parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIaGroupDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false while still passing parent builds LayoutParams suited to
    // that parent without adding the view yet.
    View root = inflater.inflate(R.layout.item_ia_group_device, parent, false);
    if (attachToParent) {
      // Runs only when attachToParent is true, which requires a non-null parent; the root then
      // becomes the parent's last child.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up children only below rootView, never rootView itself, so the root's own id cannot
   * count as one of the thirteen.
   */
  @NonNull
  public static ItemIaGroupDeviceBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // With statusIv and viewerIv both absent, the search stops at statusIv because it comes
    // earlier, and viewerIv is never checked.
    missingId: {
      id = R.id.connectionInfoLayout;
      LinearLayout connectionInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionInfoLayout == null) {
        break missingId;
      }

      id = R.id.dataItemIv;
      ImageView dataItemIv = ViewBindings.findChildViewById(rootView, id);
      if (dataItemIv == null) {
        break missingId;
      }

      id = R.id.disconnectIv;
      ImageView disconnectIv = ViewBindings.findChildViewById(rootView, id);
      if (disconnectIv == null) {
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

      id = R.id.noDataItemTv;
      TextView noDataItemTv = ViewBindings.findChildViewById(rootView, id);
      if (noDataItemTv == null) {
        break missingId;
      }

      id = R.id.noViewerTv;
      TextView noViewerTv = ViewBindings.findChildViewById(rootView, id);
      if (noViewerTv == null) {
        break missingId;
      }

      id = R.id.operationTv;
      TextView operationTv = ViewBindings.findChildViewById(rootView, id);
      if (operationTv == null) {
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

      id = R.id.typeTv;
      TextView typeTv = ViewBindings.findChildViewById(rootView, id);
      if (typeTv == null) {
        break missingId;
      }

      id = R.id.userNameTv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      id = R.id.viewerIv;
      ImageView viewerIv = ViewBindings.findChildViewById(rootView, id);
      if (viewerIv == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups found views; a root that is not a LinearLayout then
      // fails here with ClassCastException.
      return new ItemIaGroupDeviceBinding((LinearLayout) rootView, connectionInfoLayout, dataItemIv,
          disconnectIv, infoIv, itemNameTv, noDataItemTv, noViewerTv, operationTv, statusIv,
          statusTv, typeTv, userNameTv, viewerIv);
    }
    // For example, "Missing required view with ID: com.zalnetia.iot:id/statusIv" when statusIv is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
