package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

/**
 * Binds the login layout. Every field is required.
 */
public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView accountErrorTv;

  @NonNull
  public final EditText accountEt;

  @NonNull
  public final RadioButton autoLoginRb;

  @NonNull
  public final LinearLayout biometricLayout;

  @NonNull
  public final TextView forgotPwdTv;

  @NonNull
  public final Button loginBt;

  @NonNull
  public final TextView passwordErrorTv;

  @NonNull
  public final EditText passwordEt;

  @NonNull
  public final TextView privacyTv;

  @NonNull
  public final TextView projectErrorTv;

  @NonNull
  public final EditText projectEt;

  @NonNull
  public final RadioGroup radioGroup;

  @NonNull
  public final RadioButton rememberMeRb;

  @NonNull
  public final TextView termTv;

  private ActivityLoginBinding(@NonNull LinearLayout rootView, @NonNull TextView accountErrorTv,
      @NonNull EditText accountEt, @NonNull RadioButton autoLoginRb,
      @NonNull LinearLayout biometricLayout, @NonNull TextView forgotPwdTv, @NonNull Button loginBt,
      @NonNull TextView passwordErrorTv, @NonNull EditText passwordEt, @NonNull TextView privacyTv,
      @NonNull TextView projectErrorTv, @NonNull EditText projectEt, @NonNull RadioGroup radioGroup,
      @NonNull RadioButton rememberMeRb, @NonNull TextView termTv) {
    this.rootView = rootView;
    this.accountErrorTv = accountErrorTv;
    this.accountEt = accountEt;
    this.autoLoginRb = autoLoginRb;
    this.biometricLayout = biometricLayout;
    this.forgotPwdTv = forgotPwdTv;
    this.loginBt = loginBt;
    this.passwordErrorTv = passwordErrorTv;
    this.passwordEt = passwordEt;
    this.privacyTv = privacyTv;
    this.projectErrorTv = projectErrorTv;
    this.projectEt = projectEt;
    this.radioGroup = radioGroup;
    this.rememberMeRb = rememberMeRb;
    this.termTv = termTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added by hand when asked, and a
    // null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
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

      id = R.id.autoLoginRb;
      RadioButton autoLoginRb = ViewBindings.findChildViewById(rootView, id);
      if (autoLoginRb == null) {
        break missingId;
      }

      id = R.id.biometricLayout;
      LinearLayout biometricLayout = ViewBindings.findChildViewById(rootView, id);
      if (biometricLayout == null) {
        break missingId;
      }

      id = R.id.forgotPwdTv;
      TextView forgotPwdTv = ViewBindings.findChildViewById(rootView, id);
      if (forgotPwdTv == null) {
        break missingId;
      }

      id = R.id.loginBt;
      Button loginBt = ViewBindings.findChildViewById(rootView, id);
      if (loginBt == null) {
        break missingId;
      }

      id = R.id.passwordErrorTv;
      TextView passwordErrorTv = ViewBindings.findChildViewById(rootView, id);
      if (passwordErrorTv == null) {
        break missingId;
      }

      id = R.id.passwordEt;
      EditText passwordEt = ViewBindings.findChildViewById(rootView, id);
      if (passwordEt == null) {
        break missingId;
      }

      id = R.id.privacyTv;
      TextView privacyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyTv == null) {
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

      id = R.id.radioGroup;
      RadioGroup radioGroup = ViewBindings.findChildViewById(rootView, id);
      if (radioGroup == null) {
        break missingId;
      }

      id = R.id.rememberMeRb;
      RadioButton rememberMeRb = ViewBindings.findChildViewById(rootView, id);
      if (rememberMeRb == null) {
        break missingId;
      }

      id = R.id.termTv;
      TextView termTv = ViewBindings.findChildViewById(rootView, id);
      if (termTv == null) {
        break missingId;
      }

      return new ActivityLoginBinding((LinearLayout) rootView, accountErrorTv, accountEt,
          autoLoginRb, biometricLayout, forgotPwdTv, loginBt, passwordErrorTv, passwordEt,
          privacyTv, projectErrorTv, projectEt, radioGroup, rememberMeRb, termTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
