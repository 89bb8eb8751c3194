/*
 * Gives typed access to the eleven required child views of the item_connection_log row layout and
 * to its ConstraintLayout root. Both inflate overloads inflate the layout and end in bind, which
 * looks up each child by id. bind then either passes all of them to the private constructor or
 * throws a NullPointerException naming the first one it did not find. An instance only holds
 * references: filling the views is up to the caller, and getRoot is what goes into a list or
 * container.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ItemConnectionLogBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot; the cast in bind makes sure it is a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout connectionInfoLayout;

  @NonNull
  public final ImageView deleteIv;

  @NonNull
  public final TextView deviceNameTv;

  @NonNull
  public final TextView endTimeTv;

  /**
   * Declared as the library's CircleImageView, so the view under iconIv must be that class or a
   * subclass, or the assignment in bind throws ClassCastException.
   */
  @NonNull
  public final CircleImageView iconIv;

  @NonNull
  public final TextView operationTv;

  @NonNull
  public final ImageView resultIconIv;

  @NonNull
  public final TextView resultTv;

  @NonNull
  public final TextView startTimeTv;

  @NonNull
  public final ImageView timeIv;

  @NonNull
  public final TextView userNameTv;

  private ItemConnectionLogBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout connectionInfoLayout, @NonNull ImageView deleteIv,
      @NonNull TextView deviceNameTv, @NonNull TextView endTimeTv,
      @NonNull CircleImageView iconIv, @NonNull TextView operationTv,
      @NonNull ImageView resultIconIv, @NonNull TextView resultTv, @NonNull TextView startTimeTv,
      @NonNull ImageView timeIv, @NonNull TextView userNameTv) {
    this.rootView = rootView;
    this.connectionInfoLayout = connectionInfoLayout;
    this.deleteIv = deleteIv;
    this.deviceNameTv = deviceNameTv;
    this.endTimeTv = endTimeTv;
    this.iconIv = iconIv;
    this.operationTv = operationTv;
    this.resultIconIv = resultIconIv;
    this.resultTv = resultTv;
    this.startTimeTv = startTimeTv;
    this.timeIv = timeIv;
    this.userNameTv = userNameTv;
  }

  /**
   * Returns the narrower ConstraintLayout type in place of View, so callers need no cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemConnectionLogBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the root gets no LayoutParams at inflation, so the container that later
    // adds it chooses them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemConnectionLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here: the parent, when given, only supplies LayoutParams for
    // the root, and attaching happens in the next step.
    View root = inflater.inflate(R.layout.item_connection_log, parent, false);
    // Callers passing true must also pass a non-null parent, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Binds any inflated tree, such as a reused row. Lookups search only below rootView, so if
   * rootView is not a ViewGroup nothing is found and the exception names connectionInfoLayout, the
   * first id tried.
   */
  @NonNull
  public static ItemConnectionLogBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    // Lookups run in field order, so with deleteIv and timeIv both absent only deleteIv is
    // reported.
    missingId: {
      id = R.id.connectionInfoLayout;
      LinearLayout connectionInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionInfoLayout == null) {
        break missingId;
      }

      id = R.id.deleteIv;
      ImageView deleteIv = ViewBindings.findChildViewById(rootView, id);
      if (deleteIv == null) {
        break missingId;
      }

      id = R.id.deviceNameTv;
      TextView deviceNameTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceNameTv == null) {
        break missingId;
      }

      id = R.id.endTimeTv;
      TextView endTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (endTimeTv == null) {
        break missingId;
      }

      id = R.id.iconIv;
      CircleImageView iconIv = ViewBindings.findChildViewById(rootView, id);
      if (iconIv == null) {
        break missingId;
      }

      id = R.id.operationTv;
      TextView operationTv = ViewBindings.findChildViewById(rootView, id);
      if (operationTv == null) {
        break missingId;
      }

      id = R.id.resultIconIv;
      ImageView resultIconIv = ViewBindings.findChildViewById(rootView, id);
      if (resultIconIv == null) {
        break missingId;
      }

      id = R.id.resultTv;
      TextView resultTv = ViewBindings.findChildViewById(rootView, id);
      if (resultTv == null) {
        break missingId;
      }

      id = R.id.startTimeTv;
      TextView startTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (startTimeTv == null) {
        break missingId;
      }

      id = R.id.timeIv;
      ImageView timeIv = ViewBindings.findChildViewById(rootView, id);
      if (timeIv == null) {
        break missingId;
      }

      id = R.id.userNameTv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      // The root is cast only after all lookups pass, so a tree with every child but the wrong
      // root class fails with ClassCastException instead of the missing-view message.
      return new ItemConnectionLogBinding((ConstraintLayout) rootView, connectionInfoLayout,
          deleteIv, deviceNameTv, endTimeTv, iconIv, operationTv, resultIconIv, resultTv,
          startTimeTv, timeIv, userNameTv);
    }
    // Gives the full resource name, for example "Missing required view with ID:
    // com.zalnetia.iot:id/deleteIv".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
