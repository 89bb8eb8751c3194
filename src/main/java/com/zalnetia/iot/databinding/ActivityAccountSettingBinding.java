/*
 * Binds the views of R.layout.activity_account_setting to typed fields. Both inflate overloads
 * create the tree and pass its root to bind. bind looks up nine views by id in a fixed order, and
 * every one of them is required. The first one not found ends the lookups with a
 * NullPointerException naming its id. The header view is wrapped in a nested LayoutHeaderBinding.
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

public final class ActivityAccountSettingBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final SwitchCompat biometricSwitch;

  @NonNull
  public final TextView changePwdTv;

  @NonNull
  public final TextView emailTv;

  @NonNull
  public final LayoutHeaderBinding header;

  @NonNull
  public final EditText nameEt;

  @NonNull
  public final EditText nicknameEt;

  @NonNull
  public final EditText phoneNumberEt;

  @NonNull
  public final TextView uploadPhotoTv;

  @NonNull
  public final CircleImageView userPhotoIv;

  /**
   * Private: only bind calls this, after every argument has passed its null check.
   */
  private ActivityAccountSettingBinding(@NonNull LinearLayout rootView,
      @NonNull SwitchCompat biometricSwitch, @NonNull TextView changePwdTv,
      @NonNull TextView emailTv, @NonNull LayoutHeaderBinding header, @NonNull EditText nameEt,
      @NonNull EditText nicknameEt, @NonNull EditText phoneNumberEt,
      @NonNull TextView uploadPhotoTv, @NonNull CircleImageView userPhotoIv) {
    this.rootView = rootView;
    this.biometricSwitch = biometricSwitch;
    this.changePwdTv = changePwdTv;
    this.emailTv = emailTv;
    this.header = header;
    this.nameEt = nameEt;
    this.nicknameEt = nicknameEt;
    this.phoneNumberEt = phoneNumberEt;
    this.uploadPhotoTv = uploadPhotoTv;
    this.userPhotoIv = userPhotoIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root stays detached and gets no container layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAccountSettingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching; attaching is done on the next lines. So
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_account_setting, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAccountSettingBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing required view is reported by name.
    int id;
    missingId: {
      id = R.id.biometricSwitch;
      // The result is assigned to a SwitchCompat, so a view of another class under this id makes
      // bind fail with ClassCastException.
      SwitchCompat biometricSwitch = ViewBindings.findChildViewById(rootView, id);
      if (biometricSwitch == null) {
        break missingId;
      }

      id = R.id.changePwdTv;
      TextView changePwdTv = ViewBindings.findChildViewById(rootView, id);
      if (changePwdTv == null) {
        break missingId;
      }

      id = R.id.emailTv;
      TextView emailTv = ViewBindings.findChildViewById(rootView, id);
      if (emailTv == null) {
        break missingId;
      }

      id = R.id.header;
      // Looked up as a plain View and null-checked before LayoutHeaderBinding.bind receives it.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      LayoutHeaderBinding binding_header;
      // The nested binding gives typed access to the header layout's own child views.
      binding_header = LayoutHeaderBinding.bind(header);

      id = R.id.nameEt;
      // Because the lookups run in order, a layout missing both nameEt and uploadPhotoTv reports
      // only nameEt, the first of the two checked.
      EditText nameEt = ViewBindings.findChildViewById(rootView, id);
      if (nameEt == null) {
        break missingId;
      }

      id = R.id.nicknameEt;
      EditText nicknameEt = ViewBindings.findChildViewById(rootView, id);
      if (nicknameEt == null) {
        break missingId;
      }

      id = R.id.phoneNumberEt;
      EditText phoneNumberEt = ViewBindings.findChildViewById(rootView, id);
      if (phoneNumberEt == null) {
        break missingId;
      }

      id = R.id.uploadPhotoTv;
      TextView uploadPhotoTv = ViewBindings.findChildViewById(rootView, id);
      if (uploadPhotoTv == null) {
        break missingId;
      }

      id = R.id.userPhotoIv;
      CircleImageView userPhotoIv = ViewBindings.findChildViewById(rootView, id);
      if (userPhotoIv == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout. The arguments must keep the
      // constructor's order, since several share a type and a swap would still compile.
      return new ActivityAccountSettingBinding((LinearLayout) rootView, biometricSwitch,
          changePwdTv, emailTv, binding_header, nameEt, nicknameEt, phoneNumberEt, uploadPhotoTv,
          userPhotoIv);
    }
    // Reached only through a break, so id names the first required view that was absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
