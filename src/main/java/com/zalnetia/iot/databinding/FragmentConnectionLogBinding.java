package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

/**
 * Binds the connection log layout. Every field is required.
 */
public final class FragmentConnectionLogBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button deleteBt;

  @NonNull
  public final TextView noValueTv;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final TextView selectDevicesTv;

  @NonNull
  public final TextView selectTimeTv;

  @NonNull
  public final SwipeRefreshLayout swipeRefreshLayout;

  private FragmentConnectionLogBinding(@NonNull LinearLayout rootView, @NonNull Button deleteBt,
      @NonNull TextView noValueTv, @NonNull RecyclerView recyclerView,
      @NonNull TextView selectDevicesTv, @NonNull TextView selectTimeTv,
      @NonNull SwipeRefreshLayout swipeRefreshLayout) {
    this.rootView = rootView;
    this.deleteBt = deleteBt;
    this.noValueTv = noValueTv;
    this.recyclerView = recyclerView;
    this.selectDevicesTv = selectDevicesTv;
    this.selectTimeTv = selectTimeTv;
    this.swipeRefreshLayout = swipeRefreshLayout;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentConnectionLogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentConnectionLogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added by hand when asked, and a
    // null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.fragment_connection_log, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentConnectionLogBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.deleteBt;
      Button deleteBt = ViewBindings.findChildViewById(rootView, id);
      if (deleteBt == null) {
        break missingId;
      }

      id = R.id.noValueTv;
      TextView noValueTv = ViewBindings.findChildViewById(rootView, id);
      if (noValueTv == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      id = R.id.selectDevicesTv;
      TextView selectDevicesTv = ViewBindings.findChildViewById(rootView, id);
      if (selectDevicesTv == null) {
        break missingId;
      }

      id = R.id.selectTimeTv;
      TextView selectTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (selectTimeTv == null) {
        break missingId;
      }

      id = R.id.swipeRefreshLayout;
      SwipeRefreshLayout swipeRefreshLayout = ViewBindings.findChildViewById(rootView, id);
      if (swipeRefreshLayout == null) {
        break missingId;
      }

      return new FragmentConnectionLogBinding((LinearLayout) rootView, deleteBt, noValueTv,
          recyclerView, selectDevicesTv, selectTimeTv, swipeRefreshLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
