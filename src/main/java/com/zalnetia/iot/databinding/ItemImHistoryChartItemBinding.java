/*
 * Binds the item_im_history_chart_item layout, which consists of a single TextView with no
 * children. bind performs no id lookups: it checks the view for null and exposes it both as the
 * root and as textView, so both fields refer to the same object.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.zalnetia.iot.R;

public final class ItemImHistoryChartItemBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView textView;

  private ItemImHistoryChartItemBinding(@NonNull TextView rootView, @NonNull TextView textView) {
    this.rootView = rootView;
    this.textView = textView;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImHistoryChartItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImHistoryChartItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_im_history_chart_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImHistoryChartItemBinding bind(@NonNull View rootView) {
    // This explicit check takes the place of the missing-id error used when children are looked
    // up; a null view fails with the message rootView.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // A root that is not a TextView throws ClassCastException here; there is nothing else to
    // validate.
    TextView textView = (TextView) rootView;

    return new ItemImHistoryChartItemBinding((TextView) rootView, textView);
  }
}
