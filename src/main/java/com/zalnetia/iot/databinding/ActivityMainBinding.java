package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;
import com.zalnetia.iot.SideMenu;

/**
 * Binds the main layout. On a phone the root itself is the drawer, so drawerLayout is the root
 * view; the tablet layout has no drawer. The fragment container (R.id.containerLayout) is used by
 * id only and has no field.
 */
public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ViewGroup rootView;

  @NonNull
  public final LinearLayout accessLayout;

  @NonNull
  public final ImageView actionIv;

  @NonNull
  public final LinearLayout bottomLayout;

  @Nullable
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView menuIv;

  @NonNull
  public final LinearLayout monitorLayout;

  @NonNull
  public final ImageView searchIv;

  @NonNull
  public final SideMenu sideMenu;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final LinearLayout toolbar;

  private ActivityMainBinding(@NonNull ViewGroup rootView, @NonNull LinearLayout accessLayout,
      @NonNull ImageView actionIv, @NonNull LinearLayout bottomLayout,
      @Nullable DrawerLayout drawerLayout, @NonNull ImageView menuIv,
      @NonNull LinearLayout monitorLayout, @NonNull ImageView searchIv, @NonNull SideMenu sideMenu,
      @NonNull TextView titleTv, @NonNull LinearLayout toolbar) {
    this.rootView = rootView;
    this.accessLayout = accessLayout;
    this.actionIv = actionIv;
    this.bottomLayout = bottomLayout;
    this.drawerLayout = drawerLayout;
    this.menuIv = menuIv;
    this.monitorLayout = monitorLayout;
    this.searchIv = searchIv;
    this.sideMenu = sideMenu;
    this.titleTv = titleTv;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ViewGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added by hand when asked, and a
    // null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.accessLayout;
      LinearLayout accessLayout = ViewBindings.findChildViewById(rootView, id);
      if (accessLayout == null) {
        break missingId;
      }

      id = R.id.actionIv;
      ImageView actionIv = ViewBindings.findChildViewById(rootView, id);
      if (actionIv == null) {
        break missingId;
      }

      id = R.id.bottomLayout;
      LinearLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.menuIv;
      ImageView menuIv = ViewBindings.findChildViewById(rootView, id);
      if (menuIv == null) {
        break missingId;
      }

      id = R.id.monitorLayout;
      LinearLayout monitorLayout = ViewBindings.findChildViewById(rootView, id);
      if (monitorLayout == null) {
        break missingId;
      }

      id = R.id.searchIv;
      ImageView searchIv = ViewBindings.findChildViewById(rootView, id);
      if (searchIv == null) {
        break missingId;
      }

      id = R.id.sideMenu;
      SideMenu sideMenu = ViewBindings.findChildViewById(rootView, id);
      if (sideMenu == null) {
        break missingId;
      }

      id = R.id.titleTv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.toolbar;
      LinearLayout toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      DrawerLayout drawerLayout = rootView instanceof DrawerLayout ? (DrawerLayout) rootView : null;

      return new ActivityMainBinding((ViewGroup) rootView, accessLayout, actionIv, bottomLayout,
          drawerLayout, menuIv, monitorLayout, searchIv, sideMenu, titleTv, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
