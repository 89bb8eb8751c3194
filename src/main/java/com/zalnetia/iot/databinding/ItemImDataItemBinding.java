/*
 * Holds typed references to the views of the item_im_data_item layout, whose root is a
 * LinearLayout. Callers either inflate the layout through one of the two inflate methods or pass
 * an already inflated view to bind. Both paths end in bind, which looks up all fourteen children
 * by id and builds the object only when every one is present. The fields are final and set once in
 * the private constructor, so the view references never change after binding. The name, alert and
 * status views, the show, edit and switch mode frames and the no-data frame are exposed side by
 * side; this class sets no visibility or content itself.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

/**
 * Implements ViewBinding, so code that knows only that interface can still obtain the root view
 * through getRoot.
 */
public final class ItemImDataItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView alertIv;

  @NonNull
  public final ImageView editCancelIv;

  @NonNull
  public final ImageView editIv;

  @NonNull
  public final FrameLayout editModeLayout;

  @NonNull
  public final EditText editText;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final FrameLayout noDataLayout;

  @NonNull
  public final TextView noDataTv;

  @NonNull
  public final FrameLayout showModeLayout;

  @NonNull
  public final TextView showValueTv;

  @NonNull
  public final ImageView statusIv;

  @NonNull
  public final FrameLayout switchModeLayout;

  @NonNull
  public final TextView switchValueTv;

  @NonNull
  public final SwitchCompat switchView;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null
   * before calling it.
   */
  private ItemImDataItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView alertIv,
      @NonNull ImageView editCancelIv, @NonNull ImageView editIv,
      @NonNull FrameLayout editModeLayout, @NonNull EditText editText, @NonNull TextView nameTv,
      @NonNull FrameLayout noDataLayout, @NonNull TextView noDataTv,
      @NonNull FrameLayout showModeLayout, @NonNull TextView showValueTv,
      @NonNull ImageView statusIv, @NonNull FrameLayout switchModeLayout,
      @NonNull TextView switchValueTv, @NonNull SwitchCompat switchView) {
    this.rootView = rootView;
    this.alertIv = alertIv;
    this.editCancelIv = editCancelIv;
    this.editIv = editIv;
    this.editModeLayout = editModeLayout;
    this.editText = editText;
    this.nameTv = nameTv;
    this.noDataLayout = noDataLayout;
    this.noDataTv = noDataTv;
    this.showModeLayout = showModeLayout;
    this.showValueTv = showValueTv;
    this.statusIv = statusIv;
    this.switchModeLayout = switchModeLayout;
    this.switchValueTv = switchValueTv;
    this.switchView = switchView;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImDataItemBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no layout params from a container and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImDataItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent with false lets the inflater build layout params suited to that parent
    // without attaching. Attaching is done separately so that bind receives the layout's own root
    // rather than the parent.
    View root = inflater.inflate(R.layout.item_im_data_item, parent, false);
    // When attachToParent is true the parent must be non-null; otherwise addView is called on null
    // and throws NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImDataItemBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // The labelled block is a single exit for failures. Any break skips the constructor call and
    // falls through to the error code below, with id still holding the id that was not found.
    missingId: {
      id = R.id.alertIv;
      ImageView alertIv = ViewBindings.findChildViewById(rootView, id);
      if (alertIv == null) {
        break missingId;
      }

      id = R.id.editCancelIv;
      ImageView editCancelIv = ViewBindings.findChildViewById(rootView, id);
      if (editCancelIv == null) {
        break missingId;
      }

      id = R.id.editIv;
      ImageView editIv = ViewBindings.findChildViewById(rootView, id);
      if (editIv == null) {
        break missingId;
      }

      id = R.id.editModeLayout;
      FrameLayout editModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (editModeLayout == null) {
        break missingId;
      }

      id = R.id.editText;
      EditText editText = ViewBindings.findChildViewById(rootView, id);
      if (editText == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.noDataLayout;
      FrameLayout noDataLayout = ViewBindings.findChildViewById(rootView, id);
      if (noDataLayout == null) {
        break missingId;
      }

      id = R.id.noDataTv;
      TextView noDataTv = ViewBindings.findChildViewById(rootView, id);
      if (noDataTv == null) {
        break missingId;
      }

      id = R.id.showModeLayout;
      FrameLayout showModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (showModeLayout == null) {
        break missingId;
      }

      id = R.id.showValueTv;
      TextView showValueTv = ViewBindings.findChildViewById(rootView, id);
      if (showValueTv == null) {
        break missingId;
      }

      id = R.id.statusIv;
      ImageView statusIv = ViewBindings.findChildViewById(rootView, id);
      if (statusIv == null) {
        break missingId;
      }

      id = R.id.switchModeLayout;
      FrameLayout switchModeLayout = ViewBindings.findChildViewById(rootView, id);
      if (switchModeLayout == null) {
        break missingId;
      }

      id = R.id.switchValueTv;
      TextView switchValueTv = ViewBindings.findChildViewById(rootView, id);
      if (switchValueTv == null) {
        break missingId;
      }

      id = R.id.switchView;
      SwitchCompat switchView = ViewBindings.findChildViewById(rootView, id);
      if (switchView == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups succeed. The cast assumes the layout's root
      // element is a LinearLayout and throws ClassCastException otherwise.
      return new ItemImDataItemBinding((LinearLayout) rootView, alertIv, editCancelIv, editIv,
          editModeLayout, editText, nameTv, noDataLayout, noDataTv, showModeLayout, showValueTv,
          statusIv, switchModeLayout, switchValueTv, switchView);
    }
    // getResourceName turns the numeric id into its readable resource name in package:id/entry
    // form, so the message shows which view is missing, for example the editText id when that
    // child is absent.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here instead of returning null means callers never receive a partially bound
    // object.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
