/*
 * Binds the item_ia_group_list layout, a LinearLayout root with six required children, one of them
 * a RecyclerView. inflate produces the tree and calls bind, which finds each child by id in field
 * order. bind either builds the instance or throws a NullPointerException naming the first absent
 * id. Nothing here gives the nested recyclerView an adapter or layout manager; the binding only
 * exposes it.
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

public final class ItemIaGroupListBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView expandIv;

  @NonNull
  public final LinearLayout expandLayout;

  @NonNull
  public final TextView groupNameTv;

  /**
   * CircleImageView from the hdodenhof library; a view of another class at iconIv makes bind throw
   * ClassCastException.
   */
  @NonNull
  public final CircleImageView iconIv;

  @NonNull
  public final ImageView locationIv;

  @NonNull
  public final RecyclerView recyclerView;

  private ItemIaGroupListBinding(@NonNull LinearLayout rootView, @NonNull ImageView expandIv,
      @NonNull LinearLayout expandLayout, @NonNull TextView groupNameTv,
      @NonNull CircleImageView iconIv, @NonNull ImageView locationIv,
      @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.expandIv = expandIv;
    this.expandLayout = expandLayout;
    this.groupNameTv = groupNameTv;
    this.iconIv = iconIv;
    this.locationIv = locationIv;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemIaGroupListBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root gets no LayoutParams until it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemIaGroupListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false; a non-null parent only shapes the root's LayoutParams, and
    // adding happens below.
    View root = inflater.inflate(R.layout.item_ia_group_list, parent, false);
    // A true flag needs a non-null parent, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * If rootView is not a ViewGroup, no child can be found and the exception names expandIv, the
   * first id tried.
   */
  @NonNull
  public static ItemIaGroupListBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.expandIv;
      ImageView expandIv = ViewBindings.findChildViewById(rootView, id);
      if (expandIv == null) {
        break missingId;
      }

      id = R.id.expandLayout;
      LinearLayout expandLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandLayout == null) {
        break missingId;
      }

      id = R.id.groupNameTv;
      TextView groupNameTv = ViewBindings.findChildViewById(rootView, id);
      if (groupNameTv == null) {
        break missingId;
      }

      id = R.id.iconIv;
      CircleImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.locationIv;
      ImageView locationIv = ViewBindings.findChildViewById(rootView, id);
      if (locationIv == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // The LinearLayout cast runs only after all six children are found, so a wrong root class
      // yields ClassCastException, not the missing-view message.
      return new ItemIaGroupListBinding((LinearLayout) rootView, expandIv, expandLayout, groupNameTv,
          iconIv, locationIv, recyclerView);
    }
    // For example, "Missing required view with ID: com.zalnetia.iot:id/expandLayout".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
