/*
 * Holds a row's key, JSON object, position and tag from bind time, and when the SwitchView
 * changes, calls the adapter's handler with them plus the view and the new checked state.
 */
package com.zalnetia.iot.Fragment;

import org.json.JSONObject;

import vn.luongvo.widget.iosswitchview.SwitchView;

// Forwards switch changes of a bound row to the adapter's handler together with the captured row data.
public final class P2PDeviceDetailSwitchListener implements SwitchView.OnCheckedChangeListener {
   public final FragmentP2PDeviceDetail.RVAdapter adapter;
   public final String key;
   public final JSONObject object;
   public final int position;
   public final String tag;

   public P2PDeviceDetailSwitchListener(FragmentP2PDeviceDetail.RVAdapter adapter, String key, JSONObject object, int position, String tag) {
      this.adapter = adapter;
      this.key = key;
      this.object = object;
      this.position = position;
      this.tag = tag;
   }

   @Override
   public final void onCheckedChanged(SwitchView view, boolean isChecked) {
       // The handler gets key, object, position and tag in that order, followed by the view and
       // isChecked, and nothing is returned.
       this.adapter._lambda$onBindViewHolder$5$com_zalnetia_iot_Fragment_FragmentP2PDeviceDetail$RVAdapter(this.key, this.object, this.position, this.tag, view, isChecked);
   }
}
