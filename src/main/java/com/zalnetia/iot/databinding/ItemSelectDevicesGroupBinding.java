/*
 * Holds typed references to the FrameLayout root of the item_select_devices_group layout and to
 * its four children: an IndeterminateCheckBox, an ExpandIconView, an ExpandableLayout and a
 * RecyclerView. Both inflate overloads pass the new tree to bind. bind finds each child by id and
 * throws a NullPointerException naming the first id it cannot find. Otherwise bind builds the
 * instance through the private constructor, so inflate and bind are the only ways to get one. The
 * fields are final and set once, so a binding stays tied to the tree it was built from.
 */
package com.zalnetia.iot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.buildware.widget.indeterm.IndeterminateCheckBox;
import com.zalnetia.iot.R;
import com.github.zagum.expandicon.ExpandIconView;

import net.cachapa.expandablelayout.ExpandableLayout;

public final class ItemSelectDevicesGroupBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final IndeterminateCheckBox checkBox;

  @NonNull
  public final ExpandIconView expandIconView;

  @NonNull
  public final ExpandableLayout expandableLayout;

  @NonNull
  public final RecyclerView recyclerView;

  private ItemSelectDevicesGroupBinding(@NonNull FrameLayout rootView,
      @NonNull IndeterminateCheckBox checkBox, @NonNull ExpandIconView expandIconView,
      @NonNull ExpandableLayout expandableLayout, @NonNull RecyclerView recyclerView) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.expandIconView = expandIconView;
    this.expandableLayout = expandableLayout;
    this.recyclerView = recyclerView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemSelectDevicesGroupBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent and false, so the root gets no layout params from a parent and the
    // caller must add it to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemSelectDevicesGroupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is never told to attach, because with attach it would return parent instead of
    // the new root and bind would search the wrong tree. parent only supplies layout params. A
    // true attachToParent with a null parent throws a NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_select_devices_group, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemSelectDevicesGroupBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then names it in the error.
    int id;
    missingId: {
      id = R.id.checkBox;
      IndeterminateCheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.expandIconView;
      ExpandIconView expandIconView = ViewBindings.findChildViewById(rootView, id);
      if (expandIconView == null) {
        break missingId;
      }

      id = R.id.expandableLayout;
      ExpandableLayout expandableLayout = ViewBindings.findChildViewById(rootView, id);
      if (expandableLayout == null) {
        break missingId;
      }

      id = R.id.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // Runs only after all four lookups succeed. A root that is not a FrameLayout throws
      // ClassCastException here.
      return new ItemSelectDevicesGroupBinding((FrameLayout) rootView, checkBox, expandIconView,
          expandableLayout, recyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
