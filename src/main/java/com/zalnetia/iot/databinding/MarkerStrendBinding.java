/*
 * Gives typed access to the marker_strend layout: a LinearLayout root holding seven TextViews,
 * TVSTrendTime and TVSTrendValueA through TVSTrendValueF. Field names drop the underscores of the
 * layout ids, so the view with id TV_STrend_ValueA is read through TVSTrendValueA. Both inflate
 * overloads pass the new tree to bind. bind checks the seven ids in order and either throws a
 * NullPointerException naming the first absent one or fills every field through the private
 * constructor. The fields are final, so each instance keeps the views it was built with.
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

public final class MarkerStrendBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Set from the view with id TV_STrend_Time. Like the six value fields, it is never null once
   * bind has returned.
   */
  @NonNull
  public final TextView TVSTrendTime;

  @NonNull
  public final TextView TVSTrendValueA;

  @NonNull
  public final TextView TVSTrendValueB;

  @NonNull
  public final TextView TVSTrendValueC;

  @NonNull
  public final TextView TVSTrendValueD;

  @NonNull
  public final TextView TVSTrendValueE;

  @NonNull
  public final TextView TVSTrendValueF;

  /**
   * Parameters follow the order of the lookups in bind. Only bind calls this, and only after all
   * seven views were found.
   */
  private MarkerStrendBinding(@NonNull LinearLayout rootView, @NonNull TextView TVSTrendTime,
      @NonNull TextView TVSTrendValueA, @NonNull TextView TVSTrendValueB,
      @NonNull TextView TVSTrendValueC, @NonNull TextView TVSTrendValueD,
      @NonNull TextView TVSTrendValueE, @NonNull TextView TVSTrendValueF) {
    this.rootView = rootView;
    this.TVSTrendTime = TVSTrendTime;
    this.TVSTrendValueA = TVSTrendValueA;
    this.TVSTrendValueB = TVSTrendValueB;
    this.TVSTrendValueC = TVSTrendValueC;
    this.TVSTrendValueD = TVSTrendValueD;
    this.TVSTrendValueE = TVSTrendValueE;
    this.TVSTrendValueF = TVSTrendValueF;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the LinearLayout root with its concrete type, narrower than the View that
    // ViewBinding declares.
    return rootView;
  }

  @NonNull
  public static MarkerStrendBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses a null parent and false, so the caller must add getRoot to a container before it is
    // shown.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MarkerStrendBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches. With attach it would return parent, and bind would then look
    // for the seven ids in the wrong tree.
    View root = inflater.inflate(R.layout.marker_strend, parent, false);
    if (attachToParent) {
      // parent must be non-null when attachToParent is true, otherwise addView throws a
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MarkerStrendBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it in the error.
    int id;
    missingId: {
      // The time view is checked first, so a layout missing both it and a value view reports
      // TV_STrend_Time.
      id = R.id.TV_STrend_Time;
      TextView TVSTrendTime = ViewBindings.findChildViewById(rootView, id);
      if (TVSTrendTime == null) {
        break missingId;
      }

      // The value views are checked A through F. If B and E are both missing, the error names
      // TV_STrend_ValueB.
      id = R.id.TV_STrend_ValueA;
      TextView TVSTrendValueA = ViewBindings.findChildViewById(rootView, id);
      if (TVSTrendValueA == null) {
        break missingId;
      }

      id = R.id.TV_STrend_ValueB;
      TextView TVSTrendValueB = ViewBindings.findChildViewById(rootView, id);
      if (TVSTrendValueB == null) {
        break missingId;
      }

      id = R.id.TV_STrend_ValueC;
      TextView TVSTrendValueC = ViewBindings.findChildViewById(rootView, id);
      if (TVSTrendValueC == null) {
        break missingId;
      }

      id = R.id.TV_STrend_ValueD;
      TextView TVSTrendValueD = ViewBindings.findChildViewById(rootView, id);
      if (TVSTrendValueD == null) {
        break missingId;
      }

      id = R.id.TV_STrend_ValueE;
      TextView TVSTrendValueE = ViewBindings.findChildViewById(rootView, id);
      if (TVSTrendValueE == null) {
        break missingId;
      }

      id = R.id.TV_STrend_ValueF;
      TextView TVSTrendValueF = ViewBindings.findChildViewById(rootView, id);
      if (TVSTrendValueF == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast throws ClassCastException if the
      // root is not a LinearLayout.
      return new MarkerStrendBinding((LinearLayout) rootView, TVSTrendTime, TVSTrendValueA,
          TVSTrendValueB, TVSTrendValueC, TVSTrendValueD, TVSTrendValueE, TVSTrendValueF);
    }
    // Example: if only TV_STrend_ValueF is absent, the first six checks pass, id holds the ValueF
    // id, and the message ends with ":id/TV_STrend_ValueF".
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
