/*
 * Sets up a group list on a RecyclerView with a vertical linear layout. Tapping a group opens
 * IMGroupDetailActivity and passes the tapped model under the "groupListModel" extra.
 */
package com.zalnetia.iot.search;

import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.imonitor.IMGroupDetailActivity;
import com.zalnetia.iot.main.IMGroupListAdapter;

import java.util.List;

public class IMGroupListViewHolder {
    private final Context context;

    public IMGroupListViewHolder(Context context) {
        this.context = context;
    }

    public IMGroupListAdapter init(RecyclerView rv) {
        IMGroupListAdapter adapter = new IMGroupListAdapter(context);
        adapter.setOnItemClickListener(model -> {
            List<String> data = model.getDataItemIdList();
            // A group with a null or empty data-item id list shows a warning instead, so the
            // detail screen is only opened with at least one id.
            if (data == null || data.isEmpty()) {
                SMethods.showAlert(context, context.getString(R.string.CS_GD_DataItem_Hint_NoItem), SweetAlertDialog.WARNING_TYPE, null);
                return;
            }

            Intent intent = new Intent(context, IMGroupDetailActivity.class);
            intent.putExtra("groupListModel", model);
            context.startActivity(intent);
        });

        rv.setLayoutManager(new LinearLayoutManager(context));
        rv.setAdapter(adapter);

        return adapter;
    }
}
