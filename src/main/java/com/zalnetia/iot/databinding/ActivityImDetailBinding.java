package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.mikephil.charting.charts.LineChart;
import com.zalnetia.iot.R;

/**
 * Binds the data item detail layout, shared by the monitor detail and the access real-time
 * screens. Every field is required.
 */
public final class ActivityImDetailBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LineChart chartView;

  @NonNull
  public final TextView endTimeTv;

  @NonNull
  public final LayoutHeaderBinding header;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView noValueTv;

  @NonNull
  public final LRecyclerView recyclerView;

  @NonNull
  public final ImageView selectTimeIv;

  @NonNull
  public final TextView startTimeTv;

  @NonNull
  public final LinearLayout timeSelectLayout;

  @NonNull
  public final TextView updateTimeTv;

  @NonNull
  public final TextView valueTv;

  private ActivityImDetailBinding(@NonNull LinearLayout rootView, @NonNull LineChart chartView,
      @NonNull TextView endTimeTv, @NonNull LayoutHeaderBinding header, @NonNull TextView nameTv,
      @NonNull TextView noValueTv, @NonNull LRecyclerView recyclerView,
      @NonNull ImageView selectTimeIv, @NonNull TextView startTimeTv,
      @NonNull LinearLayout timeSelectLayout, @NonNull TextView updateTimeTv,
      @NonNull TextView valueTv) {
    this.rootView = rootView;
    this.chartView = chartView;
    this.endTimeTv = endTimeTv;
    this.header = header;
    this.nameTv = nameTv;
    this.noValueTv = noValueTv;
    this.recyclerView = recyclerView;
    this.selectTimeIv = selectTimeIv;
    this.startTimeTv = startTimeTv;
    this.timeSelectLayout = timeSelectLayout;
    this.updateTimeTv = updateTimeTv;
    this.valueTv = valueTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityImDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityImDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here; the root is added by hand when asked, and a
    // null parent with attachToParent true throws on addView.
    View root = inflater.inflate(R.layout.activity_im_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityImDetailBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so a missing one is reported by name.
    int id;
    missingId: {
      id = R.id.chartView;
      LineChart chartView = ViewBindings.findChildViewById(rootView, id);
      if (chartView == null) {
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

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.noValueTv;
      TextView noValueTv = ViewBindings.findChildViewById(rootView, id);
      if (noValueTv == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      LRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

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

      id = R.id.timeSelectLayout;
      LinearLayout timeSelectLayout = ViewBindings.findChildViewById(rootView, id);
      if (timeSelectLayout == null) {
        break missingId;
      }

      id = R.id.updateTimeTv;
      TextView updateTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (updateTimeTv == null) {
        break missingId;
      }

      id = R.id.valueTv;
      TextView valueTv = ViewBindings.findChildViewById(rootView, id);
      if (valueTv == null) {
        break missingId;
      }

      return new ActivityImDetailBinding((LinearLayout) rootView, chartView, endTimeTv,
          binding_header, nameTv, noValueTv, recyclerView, selectTimeIv, startTimeTv,
          timeSelectLayout, updateTimeTv, valueTv);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
