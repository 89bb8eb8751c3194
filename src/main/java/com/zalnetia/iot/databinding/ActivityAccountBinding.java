/*
 * Binds the views of R.layout.activity_account to typed fields. Both inflate overloads create the
 * tree and pass its root to bind, which looks up every view by id in a fixed order. Six views are
 * required: aboutTv, header, logoutTv, privacyTv, termsTv and userPhotoIv. If any of them is
 * missing, bind stops and throws a NullPointerException naming it. The other fifteen lookups are
 * optional, so their fields may hold null. The header view is wrapped in a nested
 * LayoutHeaderBinding so its children are reachable through the header field.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ActivityAccountBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @Nullable
  public final LinearLayout aboutLayout;

  /**
   * Required: bind throws instead of building a binding without this view.
   */
  @NonNull
  public final TextView aboutTv;

  @Nullable
  public final TextView accountSettingTv;

  @Nullable
  public final SwitchCompat biometricSwitch;

  @Nullable
  public final TextView changePwdTv;

  @Nullable
  public final TextView emailTv;

  /**
   * Nested binding built from the view found under R.id.header, giving typed access to the header
   * layout's children.
   */
  @NonNull
  public final LayoutHeaderBinding header;

  @NonNull
  public final TextView logoutTv;

  @Nullable
  public final EditText nameEt;

  @Nullable
  public final EditText nicknameEt;

  @Nullable
  public final LinearLayout passwordLayout;

  @Nullable
  public final EditText phoneNumberEt;

  @Nullable
  public final LinearLayout preferencesLayout;

  @NonNull
  public final TextView privacyTv;

  @Nullable
  public final LinearLayout profileLayout;

  @NonNull
  public final TextView termsTv;

  @Nullable
  public final TextView uploadPhotoTv;

  @Nullable
  public final TextView userNameTv;

  /**
   * The lookup result is assigned to a CircleImageView, so a view of another class under this id
   * makes bind fail with ClassCastException.
   */
  @NonNull
  public final CircleImageView userPhotoIv;

  @Nullable
  public final LinearLayout userPhotoLayout;

  @Nullable
  public final TextView userTypeTv;

  private ActivityAccountBinding(@NonNull LinearLayout rootView, @Nullable LinearLayout aboutLayout,
      @NonNull TextView aboutTv, @Nullable TextView accountSettingTv,
      @Nullable SwitchCompat biometricSwitch, @Nullable TextView changePwdTv,
      @Nullable TextView emailTv, @NonNull LayoutHeaderBinding header, @NonNull TextView logoutTv,
      @Nullable EditText nameEt, @Nullable EditText nicknameEt, @Nullable LinearLayout passwordLayout,
      @Nullable EditText phoneNumberEt, @Nullable LinearLayout preferencesLayout,
      @NonNull TextView privacyTv, @Nullable LinearLayout profileLayout,
      @NonNull TextView termsTv, @Nullable TextView uploadPhotoTv, @Nullable TextView userNameTv,
      @NonNull CircleImageView userPhotoIv, @Nullable LinearLayout userPhotoLayout,
      @Nullable TextView userTypeTv) {
    this.rootView = rootView;
    this.aboutLayout = aboutLayout;
    this.aboutTv = aboutTv;
    this.accountSettingTv = accountSettingTv;
    this.biometricSwitch = biometricSwitch;
    this.changePwdTv = changePwdTv;
    this.emailTv = emailTv;
    this.header = header;
    this.logoutTv = logoutTv;
    this.nameEt = nameEt;
    this.nicknameEt = nicknameEt;
    this.passwordLayout = passwordLayout;
    this.phoneNumberEt = phoneNumberEt;
    this.preferencesLayout = preferencesLayout;
    this.privacyTv = privacyTv;
    this.profileLayout = profileLayout;
    this.termsTv = termsTv;
    this.uploadPhotoTv = uploadPhotoTv;
    this.userNameTv = userNameTv;
    this.userPhotoIv = userPhotoIv;
    this.userPhotoLayout = userPhotoLayout;
    this.userTypeTv = userTypeTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is neither attached nor given container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the root; the next lines attach it instead. A caller
    // passing attachToParent true must therefore also pass a non-null parent.
    View root = inflater.inflate(R.layout.activity_account, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required view is reported by name.
    int id;
    missingId: {
      id = R.id.aboutLayout;
      // Optional lookup: no break follows, so a null result is kept and id is simply overwritten
      // by the next lookup.
      LinearLayout aboutLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.aboutTv;
      TextView aboutTv = ViewBindings.findChildViewById(rootView, id);
      // First required check. If aboutTv is missing, id already equals R.id.aboutTv rather than
      // R.id.aboutLayout, so the message names the right view.
      if (aboutTv == null) {
        break missingId;
      }

      id = R.id.accountSettingTv;
      TextView accountSettingTv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.biometricSwitch;
      SwitchCompat biometricSwitch = ViewBindings.findChildViewById(rootView, id);

      id = R.id.changePwdTv;
      TextView changePwdTv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.emailTv;
      TextView emailTv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.header;
      // Looked up as a plain View because it is only passed to LayoutHeaderBinding.bind. That call
      // comes after the null check, so it never receives null.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      LayoutHeaderBinding binding_header;
      binding_header = LayoutHeaderBinding.bind(header);

      id = R.id.logoutTv;
      TextView logoutTv = ViewBindings.findChildViewById(rootView, id);
      if (logoutTv == null) {
        break missingId;
      }

      id = R.id.nameEt;
      EditText nameEt = ViewBindings.findChildViewById(rootView, id);

      id = R.id.nicknameEt;
      EditText nicknameEt = ViewBindings.findChildViewById(rootView, id);

      id = R.id.passwordLayout;
      LinearLayout passwordLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.phoneNumberEt;
      EditText phoneNumberEt = ViewBindings.findChildViewById(rootView, id);

      id = R.id.preferencesLayout;
      LinearLayout preferencesLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.privacyTv;
      TextView privacyTv = ViewBindings.findChildViewById(rootView, id);
      if (privacyTv == null) {
        break missingId;
      }

      id = R.id.profileLayout;
      LinearLayout profileLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.termsTv;
      TextView termsTv = ViewBindings.findChildViewById(rootView, id);
      // Lookups stop at the first missing required view. For example, if termsTv and userPhotoIv
      // are both absent, this break fires first and only termsTv is reported.
      if (termsTv == null) {
        break missingId;
      }

      id = R.id.uploadPhotoTv;
      TextView uploadPhotoTv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.userNameTv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);

      id = R.id.userPhotoIv;
      CircleImageView userPhotoIv = ViewBindings.findChildViewById(rootView, id);
      if (userPhotoIv == null) {
        break missingId;
      }

      id = R.id.userPhotoLayout;
      LinearLayout userPhotoLayout = ViewBindings.findChildViewById(rootView, id);

      id = R.id.userTypeTv;
      TextView userTypeTv = ViewBindings.findChildViewById(rootView, id);

      // The arguments must follow the constructor's parameter order exactly. Many parameters share
      // a type such as TextView or LinearLayout, so swapping two would still compile but put views
      // in the wrong fields.
      return new ActivityAccountBinding((LinearLayout) rootView, aboutLayout, aboutTv,
          accountSettingTv, biometricSwitch, changePwdTv, emailTv, binding_header, logoutTv, nameEt,
          nicknameEt, passwordLayout, phoneNumberEt, preferencesLayout, privacyTv, profileLayout,
          termsTv, uploadPhotoTv, userNameTv, userPhotoIv, userPhotoLayout, userTypeTv);
    }
    // Reached only through a break; id still holds the required view that was not found.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
