/*
 * Gives typed access to the views of activity_edit_pwd: a button, three EditText fields and the
 * header's own binding. inflate builds the view tree and hands it to bind. bind looks up the five
 * children in a fixed order. It either returns a binding whose fields are all non-null or throws a
 * NullPointerException naming the first id not found.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

public final class ActivityEditPwdBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button confirmBt;

  @NonNull
  public final EditText confirmPwdEt;

  @NonNull
  public final EditText currentPwdEt;

  /**
   * Binding produced by LayoutHeaderBinding.bind from the view found under the header id, not the
   * header view itself.
   */
  @NonNull
  public final LayoutHeaderBinding header;

  @NonNull
  public final EditText newPwdEt;

  private ActivityEditPwdBinding(@NonNull LinearLayout rootView, @NonNull Button confirmBt,
      @NonNull EditText confirmPwdEt, @NonNull EditText currentPwdEt,
      @NonNull LayoutHeaderBinding header, @NonNull EditText newPwdEt) {
    this.rootView = rootView;
    this.confirmBt = confirmBt;
    this.confirmPwdEt = confirmPwdEt;
    this.currentPwdEt = currentPwdEt;
    this.header = header;
    this.newPwdEt = newPwdEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityEditPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no container layout params and stays detached until the
    // caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityEditPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used for layout params only. Passing false keeps the returned view the layout
    // root, so bind receives it rather than the parent.
    View root = inflater.inflate(R.layout.activity_edit_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityEditPwdBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the lookup in progress, so a break leaves it pointing at the missing view.
    // For example, with confirmPwdEt absent the message names confirmPwdEt, and currentPwdEt,
    // header and newPwdEt are never searched.
    missingId: {
      id = R.id.confirmBt;
      Button confirmBt = ViewBindings.findChildViewById(rootView, id);
      if (confirmBt == null) {
        break missingId;
      }

      id = R.id.confirmPwdEt;
      EditText confirmPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (confirmPwdEt == null) {
        break missingId;
      }

      id = R.id.currentPwdEt;
      EditText currentPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (currentPwdEt == null) {
        break missingId;
      }

      id = R.id.header;
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      LayoutHeaderBinding binding_header = LayoutHeaderBinding.bind(header);

      id = R.id.newPwdEt;
      EditText newPwdEt = ViewBindings.findChildViewById(rootView, id);
      if (newPwdEt == null) {
        break missingId;
      }

      return new ActivityEditPwdBinding((LinearLayout) rootView, confirmBt, confirmPwdEt,
          currentPwdEt, binding_header, newPwdEt);
    }
    // Reached only through a break. The resource name makes the failure readable instead of a bare
    // integer id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
