package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

/**
 * Binds the time select layout. Every field is required.
 */
public final class ActivityTimeSelectBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button confirmBt;

  @NonNull
  public final TextView endTimeTv;

  @NonNull
  public final LayoutHeaderBinding header;

  @NonNull
  public final TextView startTimeTv;

  private ActivityTimeSelectBinding(@NonNull LinearLayout rootView, @NonNull Button confirmBt,
      @NonNull TextView endTimeTv, @NonNull LayoutHeaderBinding header,
      @NonNull TextView startTimeTv) {
    this.rootView = rootView;
    this.confirmBt = confirmBt;
    this.endTimeTv = endTimeTv;
    this.header = header;
    this.startTimeTv = startTimeTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityTimeSelectBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityTimeSelectBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added by hand when asked, and a
    // null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.activity_time_select, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityTimeSelectBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.confirmBt;
      Button confirmBt = ViewBindings.findChildViewById(rootView, id);
      if (confirmBt == null) {
        break missingId;
      }

      id = R.id.endTimeTv;
      TextView endTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (endTimeTv == null) {
        break missingId;
      }

      View header;
      id = R.id.header;
      header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      LayoutHeaderBinding binding_header;
      binding_header = LayoutHeaderBinding.bind(header);

      id = R.id.startTimeTv;
      TextView startTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (startTimeTv == null) {
        break missingId;
      }

      return new ActivityTimeSelectBinding((LinearLayout) rootView, confirmBt, endTimeTv,
          binding_header, startTimeTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
