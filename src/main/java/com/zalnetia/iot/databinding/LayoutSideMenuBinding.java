/*
 * Maps the layout_side_menu tree to final typed fields, so callers read a field instead of
 * searching by id. The tree has a LinearLayout root with 23 required children: 7 ImageViews, 10
 * TextViews, 4 LinearLayouts, 1 ConstraintLayout and 1 CircleImageView. inflate creates the tree
 * without attaching and hands it to bind. bind resolves the 23 ids one after another in
 * alphabetical field order, and the first missing id stops the whole binding with a
 * NullPointerException naming that id. When all are found, the private constructor stores them, so
 * a built binding never holds a null view.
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

public final class LayoutSideMenuBinding implements ViewBinding {
  /**
   * Held privately and returned by getRoot. It is the view to add to a container or drawer; the 23
   * fields below are its descendants.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView accessIv;

  @NonNull
  public final LinearLayout accessLayout;

  @NonNull
  public final TextView accessTv;

  @NonNull
  public final ImageView closeIv;

  @NonNull
  public final ImageView connectionLogIv;

  @NonNull
  public final LinearLayout connectionLogLayout;

  @NonNull
  public final TextView connectionLogTv;

  @NonNull
  public final ImageView devicesIv;

  @NonNull
  public final LinearLayout devicesLayout;

  @NonNull
  public final TextView devicesTv;

  @NonNull
  public final TextView groupListTv;

  @NonNull
  public final TextView historyTrendTv;

  @NonNull
  public final ImageView locationIv;

  @NonNull
  public final TextView locationTv;

  @NonNull
  public final TextView managementTitleTv;

  @NonNull
  public final ImageView monitorArrowIv;

  @NonNull
  public final ImageView monitorIv;

  /**
   * The only ConstraintLayout child. Every other container field is a LinearLayout, so code that
   * changes its type must match the layout file.
   */
  @NonNull
  public final ConstraintLayout monitorLayout;

  @NonNull
  public final TextView monitorTv;

  @NonNull
  public final TextView projectNameTv;

  @NonNull
  public final LinearLayout userInfoLayout;

  @NonNull
  public final TextView userNameTv;

  /**
   * CircleImageView is the only field type that does not come from the Android framework or
   * AndroidX. bind looks it up last.
   */
  @NonNull
  public final CircleImageView userPhotoIv;

  /**
   * Takes all 23 children in the same order that bind finds them. Only bind calls it, and only
   * after every lookup succeeded.
   */
  private LayoutSideMenuBinding(@NonNull LinearLayout rootView, @NonNull ImageView accessIv,
      @NonNull LinearLayout accessLayout, @NonNull TextView accessTv, @NonNull ImageView closeIv,
      @NonNull ImageView connectionLogIv, @NonNull LinearLayout connectionLogLayout,
      @NonNull TextView connectionLogTv, @NonNull ImageView devicesIv,
      @NonNull LinearLayout devicesLayout, @NonNull TextView devicesTv,
      @NonNull TextView groupListTv, @NonNull TextView historyTrendTv, @NonNull ImageView locationIv,
      @NonNull TextView locationTv, @NonNull TextView managementTitleTv,
      @NonNull ImageView monitorArrowIv, @NonNull ImageView monitorIv,
      @NonNull ConstraintLayout monitorLayout, @NonNull TextView monitorTv,
      @NonNull TextView projectNameTv, @NonNull LinearLayout userInfoLayout,
      @NonNull TextView userNameTv, @NonNull CircleImageView userPhotoIv) {
    this.rootView = rootView;
    this.accessIv = accessIv;
    this.accessLayout = accessLayout;
    this.accessTv = accessTv;
    this.closeIv = closeIv;
    this.connectionLogIv = connectionLogIv;
    this.connectionLogLayout = connectionLogLayout;
    this.connectionLogTv = connectionLogTv;
    this.devicesIv = devicesIv;
    this.devicesLayout = devicesLayout;
    this.devicesTv = devicesTv;
    this.groupListTv = groupListTv;
    this.historyTrendTv = historyTrendTv;
    this.locationIv = locationIv;
    this.locationTv = locationTv;
    this.managementTitleTv = managementTitleTv;
    this.monitorArrowIv = monitorArrowIv;
    this.monitorIv = monitorIv;
    this.monitorLayout = monitorLayout;
    this.monitorTv = monitorTv;
    this.projectNameTv = projectNameTv;
    this.userInfoLayout = userInfoLayout;
    this.userNameTv = userNameTv;
    this.userPhotoIv = userPhotoIv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns LinearLayout instead of the View that ViewBinding declares, so callers can use
    // LinearLayout methods on the root without a cast.
    return rootView;
  }

  @NonNull
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and no attach. The root then has no parent layout params until a
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutSideMenuBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent but false gives root layout params suited to parent while keeping the return
    // value the root itself, which bind needs.
    View root = inflater.inflate(R.layout.layout_side_menu, parent, false);
    if (attachToParent) {
      // Because root was inflated against parent, it already carries matching params, and addView
      // keeps them. A true attachToParent with a null parent throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutSideMenuBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it in the error.
    int id;
    missingId: {
      // Lookups run in field order, so when several views are missing only the earliest is
      // reported. For example, with accessTv and closeIv both missing, the error names accessTv.
      id = R.id.accessIv;
      ImageView accessIv = ViewBindings.findChildViewById(rootView, id);
      if (accessIv == null) {
        break missingId;
      }

      id = R.id.accessLayout;
      LinearLayout accessLayout = ViewBindings.findChildViewById(rootView, id);
      if (accessLayout == null) {
        break missingId;
      }

      id = R.id.accessTv;
      TextView accessTv = ViewBindings.findChildViewById(rootView, id);
      if (accessTv == null) {
        break missingId;
      }

      id = R.id.closeIv;
      ImageView closeIv = ViewBindings.findChildViewById(rootView, id);
      if (closeIv == null) {
        break missingId;
      }

      id = R.id.connectionLogIv;
      ImageView connectionLogIv = ViewBindings.findChildViewById(rootView, id);
      if (connectionLogIv == null) {
        break missingId;
      }

      id = R.id.connectionLogLayout;
      LinearLayout connectionLogLayout = ViewBindings.findChildViewById(rootView, id);
      if (connectionLogLayout == null) {
        break missingId;
      }

      id = R.id.connectionLogTv;
      TextView connectionLogTv = ViewBindings.findChildViewById(rootView, id);
      if (connectionLogTv == null) {
        break missingId;
      }

      id = R.id.devicesIv;
      ImageView devicesIv = ViewBindings.findChildViewById(rootView, id);
      if (devicesIv == null) {
        break missingId;
      }

      id = R.id.devicesLayout;
      LinearLayout devicesLayout = ViewBindings.findChildViewById(rootView, id);
      if (devicesLayout == null) {
        break missingId;
      }

      id = R.id.devicesTv;
      TextView devicesTv = ViewBindings.findChildViewById(rootView, id);
      if (devicesTv == null) {
        break missingId;
      }

      id = R.id.groupListTv;
      TextView groupListTv = ViewBindings.findChildViewById(rootView, id);
      if (groupListTv == null) {
        break missingId;
      }

      id = R.id.historyTrendTv;
      TextView historyTrendTv = ViewBindings.findChildViewById(rootView, id);
      if (historyTrendTv == null) {
        break missingId;
      }

      id = R.id.locationIv;
      ImageView locationIv = ViewBindings.findChildViewById(rootView, id);
      if (locationIv == null) {
        break missingId;
      }

      id = R.id.locationTv;
      TextView locationTv = ViewBindings.findChildViewById(rootView, id);
      if (locationTv == null) {
        break missingId;
      }

      id = R.id.managementTitleTv;
      TextView managementTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (managementTitleTv == null) {
        break missingId;
      }

      id = R.id.monitorArrowIv;
      ImageView monitorArrowIv = ViewBindings.findChildViewById(rootView, id);
      if (monitorArrowIv == null) {
        break missingId;
      }

      id = R.id.monitorIv;
      ImageView monitorIv = ViewBindings.findChildViewById(rootView, id);
      if (monitorIv == null) {
        break missingId;
      }

      id = R.id.monitorLayout;
      // findChildViewById is generic, so if the view with this id has some other class, this
      // assignment throws ClassCastException rather than taking the missing-view path.
      ConstraintLayout monitorLayout = ViewBindings.findChildViewById(rootView, id);
      if (monitorLayout == null) {
        break missingId;
      }

      id = R.id.monitorTv;
      TextView monitorTv = ViewBindings.findChildViewById(rootView, id);
      if (monitorTv == null) {
        break missingId;
      }

      id = R.id.projectNameTv;
      TextView projectNameTv = ViewBindings.findChildViewById(rootView, id);
      if (projectNameTv == null) {
        break missingId;
      }

      id = R.id.userInfoLayout;
      LinearLayout userInfoLayout = ViewBindings.findChildViewById(rootView, id);
      if (userInfoLayout == null) {
        break missingId;
      }

      id = R.id.userNameTv;
      TextView userNameTv = ViewBindings.findChildViewById(rootView, id);
      if (userNameTv == null) {
        break missingId;
      }

      id = R.id.userPhotoIv;
      // Last lookup. Getting past it means all 23 children exist under rootView.
      CircleImageView userPhotoIv = ViewBindings.findChildViewById(rootView, id);
      if (userPhotoIv == null) {
        break missingId;
      }

      // The root cast to LinearLayout happens only now, after all lookups. A root of another type
      // throws ClassCastException instead of the missing-view error.
      return new LayoutSideMenuBinding((LinearLayout) rootView, accessIv, accessLayout, accessTv,
          closeIv, connectionLogIv, connectionLogLayout, connectionLogTv, devicesIv, devicesLayout,
          devicesTv, groupListTv, historyTrendTv, locationIv, locationTv, managementTitleTv,
          monitorArrowIv, monitorIv, monitorLayout, monitorTv, projectNameTv, userInfoLayout,
          userNameTv, userPhotoIv);
    }
    // Example: with every child present except monitorTv, the checks break at monitorTv, id holds
    // that id, and the message ends with ":id/monitorTv". The String shares the label's name
    // without conflict, because Java keeps labels in a separate namespace.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
