/*
 * Holds the values a row captured when it was bound. On an editor action, it passes them to
 * FragmentP2PDeviceDetail.RVAdapter's handler along with the view, action ID and key event, and
 * returns that handler's result.
 */
package com.zalnetia.iot.Fragment;

import android.view.KeyEvent;
import android.widget.TextView;

import org.json.JSONObject;

// Forwards editor actions of a bound row to the adapter's handler together with the captured row data.
public final class P2PDeviceDetailEditorActionListener implements TextView.OnEditorActionListener {
   /**
    * Every field is final and set only in the constructor, so a listener keeps the values from the
    * bind that created it.
    */
   public final FragmentP2PDeviceDetail.RVAdapter adapter;
   public final JSONObject object;
   public final String key;
   public final int position;
   public final String name;
   public final String value;
   public final FragmentP2PDeviceDetail.RVAdapter.SViewHolder holder;
   public final String label;
   public final int index;
   public final String tag;

   public P2PDeviceDetailEditorActionListener(FragmentP2PDeviceDetail.RVAdapter adapter, JSONObject object, String key, int position, String name, String value, FragmentP2PDeviceDetail.RVAdapter.SViewHolder holder, String label, int index, String tag) {
      this.adapter = adapter;
      this.object = object;
      this.key = key;
      this.position = position;
      this.name = name;
      this.value = value;
      this.holder = holder;
      this.label = label;
      this.index = index;
      this.tag = tag;
   }

   @Override
   public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
      // The captured values are passed in constructor order, followed by view, actionId and event.
      // The boolean returned tells the TextView whether the action was handled.
      return this.adapter._lambda$onBindViewHolder$1$com_zalnetia_iot_Fragment_FragmentP2PDeviceDetail$RVAdapter(this.object, this.key, this.position, this.name, this.value, this.holder, this.label, this.index, this.tag, view, actionId, event);
   }
}
