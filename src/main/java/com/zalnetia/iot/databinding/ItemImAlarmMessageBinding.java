/*
 * Binds the item_im_alarm_message layout, a LinearLayout holding six required TextViews, so a
 * caller can set each text directly. inflate creates the tree and calls bind, which finds the six
 * by id in field order. bind returns the instance, or throws a NullPointerException naming the
 * first missing id.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zalnetia.iot.R;

public final class ItemImAlarmMessageBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView contentTv;

  @NonNull
  public final TextView endTimeTv;

  @NonNull
  public final TextView endValueTv;

  @NonNull
  public final TextView nameTv;

  @NonNull
  public final TextView startTimeTv;

  @NonNull
  public final TextView startValueTv;

  /**
   * Called only from bind after all six lookups succeed.
   */
  private ItemImAlarmMessageBinding(@NonNull LinearLayout rootView, @NonNull TextView contentTv,
      @NonNull TextView endTimeTv, @NonNull TextView endValueTv, @NonNull TextView nameTv,
      @NonNull TextView startTimeTv, @NonNull TextView startValueTv) {
    this.rootView = rootView;
    this.contentTv = contentTv;
    this.endTimeTv = endTimeTv;
    this.endValueTv = endValueTv;
    this.nameTv = nameTv;
    this.startTimeTv = startTimeTv;
    this.startValueTv = startValueTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemImAlarmMessageBinding inflate(@NonNull LayoutInflater inflater) {
    // Short form of inflate(inflater, null, false): with no parent there are no LayoutParams from
    // a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemImAlarmMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the root take LayoutParams for that parent. The
    // adding is left to the branch below, which needs parent to be non-null.
    View root = inflater.inflate(R.layout.item_im_alarm_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches only below rootView; with both nameTv and startValueTv missing, the error names
   * nameTv because it is checked first.
   */
  @NonNull
  public static ItemImAlarmMessageBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its id for the error message.
    int id;
    missingId: {
      id = R.id.contentTv;
      TextView contentTv = ViewBindings.findChildViewById(rootView, id);
      if (contentTv == null) {
        break missingId;
      }

      id = R.id.endTimeTv;
      TextView endTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (endTimeTv == null) {
        break missingId;
      }

      id = R.id.endValueTv;
      TextView endValueTv = ViewBindings.findChildViewById(rootView, id);
      if (endValueTv == null) {
        break missingId;
      }

      id = R.id.nameTv;
      TextView nameTv = ViewBindings.findChildViewById(rootView, id);
      if (nameTv == null) {
        break missingId;
      }

      id = R.id.startTimeTv;
      TextView startTimeTv = ViewBindings.findChildViewById(rootView, id);
      if (startTimeTv == null) {
        break missingId;
      }

      id = R.id.startValueTv;
      TextView startValueTv = ViewBindings.findChildViewById(rootView, id);
      if (startValueTv == null) {
        break missingId;
      }

      // The cast to LinearLayout comes after every lookup, so a wrong root class throws
      // ClassCastException only once all six TextViews are present.
      return new ItemImAlarmMessageBinding((LinearLayout) rootView, contentTv, endTimeTv,
          endValueTv, nameTv, startTimeTv, startValueTv);
    }
    // Yields the qualified name, for instance "com.zalnetia.iot:id/endValueTv" when that view is
    // absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
