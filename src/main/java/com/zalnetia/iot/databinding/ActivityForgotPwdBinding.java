/*
 * Holds the views of activity_forgot_pwd: two EditText inputs, each with a separate error
 * TextView, plus a back TextView and a confirm button. The inflate methods create the tree and
 * delegate to bind. bind resolves the six children by id in a fixed order. It either builds an
 * immutable binding or throws a NullPointerException naming the first absent id.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

public final class ActivityForgotPwdBinding implements ViewBinding {
  /**
   * The view handed to bind, cast to LinearLayout. A root of any other class fails with
   * ClassCastException before the binding is built.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountErrorTv;

  @NonNull
  public final EditText accountEt;

  /**
   * Typed as a TextView, not a Button, so any layout view of a TextView class satisfies bind under
   * this id.
   */
  @NonNull
  public final TextView backTv;

  @NonNull
  public final Button confirmBt;

  @NonNull
  public final TextView projectErrorTv;

  @NonNull
  public final EditText projectEt;

  private ActivityForgotPwdBinding(@NonNull LinearLayout rootView,
      @NonNull TextView accountErrorTv, @NonNull EditText accountEt, @NonNull TextView backTv,
      @NonNull Button confirmBt, @NonNull TextView projectErrorTv, @NonNull EditText projectEt) {
    this.rootView = rootView;
    this.accountErrorTv = accountErrorTv;
    this.accountEt = accountEt;
    this.backTv = backTv;
    this.confirmBt = confirmBt;
    this.projectErrorTv = projectErrorTv;
    this.projectEt = projectEt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityForgotPwdBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent. The root gets no container layout params and stays detached until
    // the caller adds it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityForgotPwdBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the inflater returns the layout root, which bind needs.
    // Attaching is done separately below and throws if attachToParent is true while parent is
    // null.
    View root = inflater.inflate(R.layout.activity_forgot_pwd, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityForgotPwdBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labelled block is the single exit for all six failures. Whichever check breaks leaves id
    // at that view's id, and the code after the block builds the error message from it.
    missingId: {
      id = R.id.accountErrorTv;
      TextView accountErrorTv = ViewBindings.findChildViewById(rootView, id);
      if (accountErrorTv == null) {
        break missingId;
      }

      id = R.id.accountEt;
      EditText accountEt = ViewBindings.findChildViewById(rootView, id);
      if (accountEt == null) {
        break missingId;
      }

      id = R.id.backTv;
      TextView backTv = ViewBindings.findChildViewById(rootView, id);
      if (backTv == null) {
        break missingId;
      }

      id = R.id.confirmBt;
      Button confirmBt = ViewBindings.findChildViewById(rootView, id);
      if (confirmBt == null) {
        break missingId;
      }

      id = R.id.projectErrorTv;
      TextView projectErrorTv = ViewBindings.findChildViewById(rootView, id);
      if (projectErrorTv == null) {
        break missingId;
      }

      id = R.id.projectEt;
      EditText projectEt = ViewBindings.findChildViewById(rootView, id);
      if (projectEt == null) {
        break missingId;
      }

      // Reached only when all six lookups succeeded, so every constructor argument is non-null.
      return new ActivityForgotPwdBinding((LinearLayout) rootView, accountErrorTv, accountEt,
          backTv, confirmBt, projectErrorTv, projectEt);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
