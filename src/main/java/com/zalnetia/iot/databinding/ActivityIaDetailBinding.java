/*
 * Binds the activity_ia_detail layout: image and text views, a CircleImageView, a RecyclerView and
 * the header's nested binding. inflate produces the view tree and passes it to bind. bind checks
 * eleven ids in a fixed order and builds the header binding as soon as the header view is found.
 * It returns an object whose fields are final and non-null. The first id that cannot be found ends
 * the call with a NullPointerException carrying its resource name.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityIaDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView alertIv;

  @NonNull
  public final TextView alertTv;

  @NonNull
  public final ImageView dataItemIv;

  @NonNull
  public final TextView deviceNameTv;

  /**
   * Binding built by LayoutHeaderBinding.bind from the header view, so that view's children are
   * reached through it rather than through fields of this class.
   */
  @NonNull
  public final LayoutHeaderBinding header;

  /**
   * The field's type is CircleImageView, so the view under iconIv must be of that class, or the
   * assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView iconIv;

  @NonNull
  public final TextView locationTv;

  @NonNull
  public final TextView noDataItemTv;

  @NonNull
  public final TextView noViewerTv;

  /**
   * bind only checks that this view exists. It sets no adapter or layout manager on it.
   */
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ImageView viewerIv;

  private ActivityIaDetailBinding(@NonNull LinearLayout rootView, @NonNull ImageView alertIv,
      @NonNull TextView alertTv, @NonNull ImageView dataItemIv, @NonNull TextView deviceNameTv,
      @NonNull LayoutHeaderBinding header, @NonNull CircleImageView iconIv,
      @NonNull TextView locationTv, @NonNull TextView noDataItemTv, @NonNull TextView noViewerTv,
      @NonNull RecyclerView recyclerView, @NonNull ImageView viewerIv) {
    this.rootView = rootView;
    this.alertIv = alertIv;
    this.alertTv = alertTv;
    this.dataItemIv = dataItemIv;
    this.deviceNameTv = deviceNameTv;
    this.header = header;
    this.iconIv = iconIv;
    this.locationTv = locationTv;
    this.noDataItemTv = noDataItemTv;
    this.noViewerTv = noViewerTv;
    this.recyclerView = recyclerView;
    this.viewerIv = viewerIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityIaDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated without container layout params and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityIaDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always given false here so it returns the layout's own root. When
    // attachToParent is true, the addView below attaches it, and a null parent then throws.
    View root = inflater.inflate(R.layout.activity_ia_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityIaDetailBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Lookups run in declaration order and stop at the first null. id is set before each search,
    // so the break carries the missing id out of the block. For example, a missing noViewerTv is
    // reported even if viewerIv is missing too.
    missingId: {
      id = R.id.alertIv;
      ImageView alertIv = ViewBindings.findChildViewById(rootView, id);
      if (alertIv == null) {
        break missingId;
      }

      id = R.id.alertTv;
      TextView alertTv = ViewBindings.findChildViewById(rootView, id);
      if (alertTv == null) {
        break missingId;
      }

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

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // Created as soon as the header view is found, before the later lookups. It is discarded if
      // any remaining view turns out to be absent.
      LayoutHeaderBinding binding_header = LayoutHeaderBinding.bind(header);

      id = R.id.iconIv;
      CircleImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.locationTv;
      TextView locationTv = ViewBindings.findChildViewById(rootView, id);
      if (locationTv == null) {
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

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.viewerIv;
      ImageView viewerIv = ViewBindings.findChildViewById(rootView, id);
      if (viewerIv == null) {
        break missingId;
      }

      return new ActivityIaDetailBinding((LinearLayout) rootView, alertIv, alertTv, dataItemIv,
          deviceNameTv, binding_header, iconIv, locationTv, noDataItemTv, noViewerTv, recyclerView,
          viewerIv);
    }
    // Resolves the numeric id to its resource name so the exception text is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
