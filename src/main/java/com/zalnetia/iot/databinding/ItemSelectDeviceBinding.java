/*
 * Binds the item_select_device layout, a LinearLayout root wrapping one IndeterminateCheckBox.
 * Inflation ends in bind, which looks up the checkBox id. It either returns a holder with the root
 * and the check box or throws a NullPointerException naming that id.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.buildware.widget.indeterm.IndeterminateCheckBox;
import com.zalnetia.iot.R;

public final class ItemSelectDeviceBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * IndeterminateCheckBox comes from the com.buildware.widget.indeterm package. The view under
   * checkBox must be that class, or the typed assignment in bind throws ClassCastException.
   */
  @NonNull
  public final IndeterminateCheckBox checkBox;

  private ItemSelectDeviceBinding(@NonNull LinearLayout rootView,
      @NonNull IndeterminateCheckBox checkBox) {
    this.rootView = rootView;
    this.checkBox = checkBox;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing the parent lets the inflater build matching layout params. Attachment happens next
    // only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.item_select_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectDeviceBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    // With a single lookup the label still serves as the failure path, so a missing checkBox
    // reaches the error code below.
    missingId: {
      id = R.id.checkBox;
      IndeterminateCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      // Casts the root to LinearLayout only after the check box was found; a root of another type
      // fails here.
      return new ItemSelectDeviceBinding((LinearLayout) rootView, checkBox);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
