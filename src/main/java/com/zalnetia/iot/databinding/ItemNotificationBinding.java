/*
 * Binds the item_notification layout: a LinearLayout root holding three TextViews looked up by the
 * ids TV_NF_Content, TV_NF_Time and TV_NF_Value. Either inflate overload ends in bind. bind
 * resolves the three ids in that order and throws naming the first missing one; otherwise it
 * stores the views in final public fields.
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

public final class ItemNotificationBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Field names drop the underscores of their ids, so TV_NF_Content in the layout maps to
   * TVNFContent here. Renaming an id in the layout changes which R.id constant bind must use.
   */
  @NonNull
  public final TextView TVNFContent;

  @NonNull
  public final TextView TVNFTime;

  @NonNull
  public final TextView TVNFValue;

  private ItemNotificationBinding(@NonNull LinearLayout rootView, @NonNull TextView TVNFContent,
      @NonNull TextView TVNFTime, @NonNull TextView TVNFValue) {
    this.rootView = rootView;
    this.TVNFContent = TVNFContent;
    this.TVNFTime = TVNFTime;
    this.TVNFValue = TVNFValue;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemNotificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attached only afterwards and only on request, so the returned binding always wraps the
    // layout root rather than the parent.
    View root = inflater.inflate(R.layout.item_notification, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemNotificationBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; the first missing id is reported.
    int id;
    missingId: {
      // The lookup order, Content then Time then Value, decides which id the error names when
      // several are missing.
      id = R.id.TV_NF_Content;
      TextView TVNFContent = ViewBindings.findChildViewById(rootView, id);
      if (TVNFContent == null) {
        break missingId;
      }

      id = R.id.TV_NF_Time;
      TextView TVNFTime = ViewBindings.findChildViewById(rootView, id);
      if (TVNFTime == null) {
        break missingId;
      }

      id = R.id.TV_NF_Value;
      TextView TVNFValue = ViewBindings.findChildViewById(rootView, id);
      if (TVNFValue == null) {
        break missingId;
      }

      return new ItemNotificationBinding((LinearLayout) rootView, TVNFContent, TVNFTime, TVNFValue);
    }
    // With the content view absent, for example, the message is the fixed prefix followed by the
    // full resource name of TV_NF_Content.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
