/*
 * Binds the item_im_history_chart layout: a LinearLayout root holding a LineChart from the
 * MPAndroidChart library, a RecyclerView, name, unit, start-time and end-time texts, and a
 * select-time image. Both inflate paths end in bind, which looks up the seven children by id and
 * throws naming the first absent one; otherwise it stores them together with the root. The root is
 * exposed twice, privately as rootView for getRoot and publicly as root, and both fields refer to
 * the same LinearLayout object.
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
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;
import com.github.mikephil.charting.charts.LineChart;

public final class ItemImHistoryChartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LineChart chartView;

  /**
   * The RecyclerView is only located here; no adapter or layout manager is set by this class.
   */
  @NonNull
  public final RecyclerView dataItemRv;

  @NonNull
  public final TextView endTimeTv;

  @NonNull
  public final TextView nameTv;

  /**
   * Same object as rootView, because bind assigns both from the one root view; the public field
   * gives callers the root without going through getRoot.
   */
  @NonNull
  public final LinearLayout root;

  @NonNull
  public final ImageView selectTimeIv;

  @NonNull
  public final TextView startTimeTv;

  @NonNull
  public final TextView unitTv;

  private ItemImHistoryChartBinding(@NonNull LinearLayout rootView, @NonNull LineChart chartView,
      @NonNull RecyclerView dataItemRv, @NonNull TextView endTimeTv, @NonNull TextView nameTv,
      @NonNull LinearLayout root, @NonNull ImageView selectTimeIv, @NonNull TextView startTimeTv,
      @NonNull TextView unitTv) {
    this.rootView = rootView;
    this.chartView = chartView;
    this.dataItemRv = dataItemRv;
    this.endTimeTv = endTimeTv;
    this.nameTv = nameTv;
    this.root = root;
    this.selectTimeIv = selectTimeIv;
    this.startTimeTv = startTimeTv;
    this.unitTv = unitTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImHistoryChartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImHistoryChartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching yields layout params fitted to that parent
    // while still returning the layout's root for bind.
    View root = inflater.inflate(R.layout.item_im_history_chart, parent, false);
    if (attachToParent) {
      // Reached only when attachToParent is true, which requires parent to be non-null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemImHistoryChartBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      id = R.id.chartView;
      LineChart chartView = ViewBindings.findChildViewById(rootView, id);
      if (chartView == null) {
        break missingId;
      }

      id = R.id.dataItemRv;
      RecyclerView dataItemRv = ViewBindings.findChildViewById(rootView, id);
      if (dataItemRv == null) {
        break missingId;
      }

      id = R.id.endTimeTv;
      TextView endTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (endTimeTv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      // The root is not looked up by id; the layout's root element itself becomes the root field.
      // It is cast once here, so a root that is not a LinearLayout throws ClassCastException
      // before the remaining lookups run.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.selectTimeIv;
      ImageView selectTimeIv = ViewBindings.findChildViewById(rootView, id);
      if (selectTimeIv == null) {
        break missingId;
      }

      id = R.id.startTimeTv;
      TextView startTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (startTimeTv == null) {
        break missingId;
      }

      id = R.id.unitTv;
      TextView unitTv = ViewBindings.findChildViewById(rootView, id);
      if (unitTv == null) {
        break missingId;
      }

      // rootView is cast again for the private field; once the earlier cast has succeeded this one
      // cannot fail.
      return new ItemImHistoryChartBinding((LinearLayout) rootView, chartView, dataItemRv,
          endTimeTv, nameTv, root, selectTimeIv, startTimeTv, unitTv);
    }
    // The message carries the full resource name, for example the unitTv entry when only that text
    // view is absent, since the lookups before it succeeded.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
