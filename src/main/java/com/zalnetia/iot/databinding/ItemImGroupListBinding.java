/*
 * Binds the item_im_group_list layout, whose root is a ConstraintLayout holding a group name, an
 * alert icon and text, a location icon and a round icon drawn by CircleImageView. Both inflate
 * overloads end in bind. bind resolves each of the five children by id and returns a holder only
 * when all exist; otherwise it throws a NullPointerException naming the first missing id. Unlike
 * the other item bindings here, getRoot and the root field are typed as ConstraintLayout.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemImGroupListBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView alertIv;

  @NonNull
  public final TextView alertTv;

  @NonNull
  public final TextView groupNameTv;

  /**
   * Typed as CircleImageView from the hdodenhof library rather than a plain ImageView, so the
   * layout must declare that class for iconIv.
   */
  @NonNull
  public final CircleImageView iconIv;

  @NonNull
  public final ImageView locationIv;

  private ItemImGroupListBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView alertIv,
      @NonNull TextView alertTv, @NonNull TextView groupNameTv, @NonNull CircleImageView iconIv,
      @NonNull ImageView locationIv) {
    this.rootView = rootView;
    this.alertIv = alertIv;
    this.alertTv = alertTv;
    this.groupNameTv = groupNameTv;
    this.iconIv = iconIv;
    this.locationIv = locationIv;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImGroupListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching gives the root layout params for that parent
    // while returning the root itself, which bind requires.
    View root = inflater.inflate(R.layout.item_im_group_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImGroupListBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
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

      id = R.id.groupNameTv;
      TextView groupNameTv = ViewBindings.findChildViewById(rootView, id);
      if (groupNameTv == null) {
        break missingId;
      }

      id = R.id.iconIv;
      // Assigning to the typed local forces a cast check, so a view of another class under iconIv
      // fails with ClassCastException instead of being reported as missing.
      CircleImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.locationIv;
      ImageView locationIv = ViewBindings.findChildViewById(rootView, id);
      if (locationIv == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout; a layout whose root element has another type fails
      // here.
      return new ItemImGroupListBinding((ConstraintLayout) rootView, alertIv, alertTv, groupNameTv,
          iconIv, locationIv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
