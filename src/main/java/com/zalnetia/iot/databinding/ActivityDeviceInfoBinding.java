/*
 * Holds typed references to every view in the activity_device_info layout, so code can fill in its
 * texts without looking views up by id. The two inflate methods create the tree from the layout
 * and pass it to bind. bind fetches twenty-seven children one by one and wraps the header view in
 * its own LayoutHeaderBinding. It stops at the first id it cannot find and throws a
 * NullPointerException naming it. On success every reference is final and non-null, and the root
 * is a LinearLayout.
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

public final class ActivityDeviceInfoBinding implements ViewBinding {
  /**
   * Root returned by getRoot. It is the view given to bind, cast to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView deviceTitleTv;

  @NonNull
  public final TextView envVerTv;

  @NonNull
  public final TextView fwVerTv;

  /**
   * Not a view but the binding built in bind from the view with id header, so that view's own
   * children are reached through this object.
   */
  @NonNull
  public final LayoutHeaderBinding header;

  @NonNull
  public final TextView osVerTv;

  /**
   * Each of the five numbered status entries has a LinearLayout, a TextView and a title TextView
   * of the same number. All fifteen are required, so a layout that drops one fails in bind rather
   * than leaving a null field.
   */
  @NonNull
  public final LinearLayout status1Layout;

  @NonNull
  public final TextView status1Tv;

  @NonNull
  public final LinearLayout status2Layout;

  @NonNull
  public final TextView status2Tv;

  @NonNull
  public final LinearLayout status3Layout;

  @NonNull
  public final TextView status3Tv;

  @NonNull
  public final LinearLayout status4Layout;

  @NonNull
  public final TextView status4Tv;

  @NonNull
  public final LinearLayout status5Layout;

  @NonNull
  public final TextView status5Tv;

  /**
   * Looked up on its own under the root, like every other view. bind does not check that the
   * numbered status layouts sit inside it.
   */
  @NonNull
  public final LinearLayout statusLayout;

  /**
   * Typed only as View, so bind accepts any view class under these ids. There are four of them,
   * against five numbered status entries.
   */
  @NonNull
  public final View statusLine1;

  @NonNull
  public final View statusLine2;

  @NonNull
  public final View statusLine3;

  @NonNull
  public final View statusLine4;

  @NonNull
  public final TextView statusTitle1Tv;

  @NonNull
  public final TextView statusTitle2Tv;

  @NonNull
  public final TextView statusTitle3Tv;

  @NonNull
  public final TextView statusTitle4Tv;

  @NonNull
  public final TextView statusTitle5Tv;

  @NonNull
  public final TextView statusTitleTv;

  @NonNull
  public final TextView typeNameTv;

  /**
   * Private, so instances come only from bind, which passes each argument only after checking it
   * is non-null.
   */
  private ActivityDeviceInfoBinding(@NonNull LinearLayout rootView,
      @NonNull TextView deviceTitleTv, @NonNull TextView envVerTv, @NonNull TextView fwVerTv,
      @NonNull LayoutHeaderBinding header, @NonNull TextView osVerTv,
      @NonNull LinearLayout status1Layout, @NonNull TextView status1Tv,
      @NonNull LinearLayout status2Layout, @NonNull TextView status2Tv,
      @NonNull LinearLayout status3Layout, @NonNull TextView status3Tv,
      @NonNull LinearLayout status4Layout, @NonNull TextView status4Tv,
      @NonNull LinearLayout status5Layout, @NonNull TextView status5Tv,
      @NonNull LinearLayout statusLayout, @NonNull View statusLine1, @NonNull View statusLine2,
      @NonNull View statusLine3, @NonNull View statusLine4, @NonNull TextView statusTitle1Tv,
      @NonNull TextView statusTitle2Tv, @NonNull TextView statusTitle3Tv,
      @NonNull TextView statusTitle4Tv, @NonNull TextView statusTitle5Tv,
      @NonNull TextView statusTitleTv, @NonNull TextView typeNameTv) {
    this.rootView = rootView;
    this.deviceTitleTv = deviceTitleTv;
    this.envVerTv = envVerTv;
    this.fwVerTv = fwVerTv;
    this.header = header;
    this.osVerTv = osVerTv;
    this.status1Layout = status1Layout;
    this.status1Tv = status1Tv;
    this.status2Layout = status2Layout;
    this.status2Tv = status2Tv;
    this.status3Layout = status3Layout;
    this.status3Tv = status3Tv;
    this.status4Layout = status4Layout;
    this.status4Tv = status4Tv;
    this.status5Layout = status5Layout;
    this.status5Tv = status5Tv;
    this.statusLayout = statusLayout;
    this.statusLine1 = statusLine1;
    this.statusLine2 = statusLine2;
    this.statusLine3 = statusLine3;
    this.statusLine4 = statusLine4;
    this.statusTitle1Tv = statusTitle1Tv;
    this.statusTitle2Tv = statusTitle2Tv;
    this.statusTitle3Tv = statusTitle3Tv;
    this.statusTitle4Tv = statusTitle4Tv;
    this.statusTitle5Tv = statusTitle5Tv;
    this.statusTitleTv = statusTitleTv;
    this.typeNameTv = typeNameTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceInfoBinding inflate(@NonNull LayoutInflater inflater) {
    // Convenience form with no parent and no attaching. The caller must add getRoot() to a
    // container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceInfoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is not passed to the inflater. The parent only supplies layout params, and
    // attaching happens through addView. That way the binding still receives the layout's own root
    // rather than the parent that a true flag would return.
    View root = inflater.inflate(R.layout.activity_device_info, parent, false);
    if (attachToParent) {
      // Reached with a null parent, this throws NullPointerException, so attachToParent=true
      // requires a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceInfoBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores the id before looking it up, so when a lookup returns null the break leaves
    // id set to that view, and the code after the block can name it. Lookups run in this fixed
    // order. If, say, envVerTv and osVerTv were both absent, only envVerTv would be reported.
    missingId: {
      id = R.id.deviceTitleTv;
      TextView deviceTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (deviceTitleTv == null) {
        break missingId;
      }

      id = R.id.envVerTv;
      TextView envVerTv = ViewBindings.findChildViewById(rootView, id);
      if (envVerTv == null) {
        break missingId;
      }

      id = R.id.fwVerTv;
      TextView fwVerTv = ViewBindings.findChildViewById(rootView, id);
      if (fwVerTv == null) {
        break missingId;
      }

      id = R.id.header;
      // Fetched as a plain View because its typed wrapper is made by LayoutHeaderBinding.bind on
      // the next line.
      View header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }
      // The nested binding is created before the remaining lookups. It is built even when a later
      // view turns out to be missing, and is then dropped when the call throws.
      LayoutHeaderBinding binding_header = LayoutHeaderBinding.bind(header);

      id = R.id.osVerTv;
      TextView osVerTv = ViewBindings.findChildViewById(rootView, id);
      if (osVerTv == null) {
        break missingId;
      }

      id = R.id.status1Layout;
      LinearLayout status1Layout = ViewBindings.findChildViewById(rootView, id);
      if (status1Layout == null) {
        break missingId;
      }

      id = R.id.status1Tv;
      TextView status1Tv = ViewBindings.findChildViewById(rootView, id);
      if (status1Tv == null) {
        break missingId;
      }

      id = R.id.status2Layout;
      LinearLayout status2Layout = ViewBindings.findChildViewById(rootView, id);
      if (status2Layout == null) {
        break missingId;
      }

      id = R.id.status2Tv;
      TextView status2Tv = ViewBindings.findChildViewById(rootView, id);
      if (status2Tv == null) {
        break missingId;
      }

      id = R.id.status3Layout;
      LinearLayout status3Layout = ViewBindings.findChildViewById(rootView, id);
      if (status3Layout == null) {
        break missingId;
      }

      id = R.id.status3Tv;
      TextView status3Tv = ViewBindings.findChildViewById(rootView, id);
      if (status3Tv == null) {
        break missingId;
      }

      id = R.id.status4Layout;
      LinearLayout status4Layout = ViewBindings.findChildViewById(rootView, id);
      if (status4Layout == null) {
        break missingId;
      }

      id = R.id.status4Tv;
      TextView status4Tv = ViewBindings.findChildViewById(rootView, id);
      if (status4Tv == null) {
        break missingId;
      }

      id = R.id.status5Layout;
      LinearLayout status5Layout = ViewBindings.findChildViewById(rootView, id);
      if (status5Layout == null) {
        break missingId;
      }

      id = R.id.status5Tv;
      TextView status5Tv = ViewBindings.findChildViewById(rootView, id);
      if (status5Tv == null) {
        break missingId;
      }

      id = R.id.statusLayout;
      LinearLayout statusLayout = ViewBindings.findChildViewById(rootView, id);
      if (statusLayout == null) {
        break missingId;
      }

      id = R.id.statusLine1;
      View statusLine1 = ViewBindings.findChildViewById(rootView, id);
      if (statusLine1 == null) {
        break missingId;
      }

      id = R.id.statusLine2;
      View statusLine2 = ViewBindings.findChildViewById(rootView, id);
      if (statusLine2 == null) {
        break missingId;
      }

      id = R.id.statusLine3;
      View statusLine3 = ViewBindings.findChildViewById(rootView, id);
      if (statusLine3 == null) {
        break missingId;
      }

      id = R.id.statusLine4;
      View statusLine4 = ViewBindings.findChildViewById(rootView, id);
      if (statusLine4 == null) {
        break missingId;
      }

      id = R.id.statusTitle1Tv;
      TextView statusTitle1Tv = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle1Tv == null) {
        break missingId;
      }

      id = R.id.statusTitle2Tv;
      TextView statusTitle2Tv = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle2Tv == null) {
        break missingId;
      }

      id = R.id.statusTitle3Tv;
      TextView statusTitle3Tv = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle3Tv == null) {
        break missingId;
      }

      id = R.id.statusTitle4Tv;
      TextView statusTitle4Tv = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle4Tv == null) {
        break missingId;
      }

      id = R.id.statusTitle5Tv;
      TextView statusTitle5Tv = ViewBindings.findChildViewById(rootView, id);
      if (statusTitle5Tv == null) {
        break missingId;
      }

      id = R.id.statusTitleTv;
      TextView statusTitleTv = ViewBindings.findChildViewById(rootView, id);
      if (statusTitleTv == null) {
        break missingId;
      }

      id = R.id.typeNameTv;
      TextView typeNameTv = ViewBindings.findChildViewById(rootView, id);
      if (typeNameTv == null) {
        break missingId;
      }

      // Reached only when all twenty-seven lookups succeeded. The cast requires the layout root to
      // be a LinearLayout.
      return new ActivityDeviceInfoBinding((LinearLayout) rootView, deviceTitleTv, envVerTv,
          fwVerTv, binding_header, osVerTv, status1Layout, status1Tv, status2Layout, status2Tv,
          status3Layout, status3Tv, status4Layout, status4Tv, status5Layout, status5Tv,
          statusLayout, statusLine1, statusLine2, statusLine3, statusLine4, statusTitle1Tv,
          statusTitle2Tv, statusTitle3Tv, statusTitle4Tv, statusTitle5Tv, statusTitleTv,
          typeNameTv);
    }
    // getResourceName turns the numeric value left in id into its package:type/name form for the
    // message. It runs only after a break.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
