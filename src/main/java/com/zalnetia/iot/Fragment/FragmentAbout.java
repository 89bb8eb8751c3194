/*
 * Builds the app's About screen inside a CBMain activity. onCreateView inflates the fragment
 * layout, sets up the activity's shared header with a title and back button, and finds the icon
 * and version views. onActivityCreated then fills those views, so FindViews must have run before
 * ShowInfo.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;

public class FragmentAbout extends Fragment
{
    private CBMain Act;
    private SMethods SM;

    private ImageView IMV_ABT_Icon;
    private TextView TV_ABT_Version;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.fragment_about, container, false);

        // The cast assumes the host activity is a CBMain, and it must happen before SetHeader,
        // which reads header views through Act.
        Act = (CBMain) getActivity();

        SM = new SMethods(Act);

        // The title and back icon live in the activity's layout, not in mView, so they are looked
        // up on Act.
        SetHeader();
        FindViews(mView);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Uses the fields that FindViews assigned during onCreateView.
        ShowInfo();
    }

    /*************
     *   基本設定  *
     *************/
    // 顯示標題列
    private void SetHeader()
    {
        ((TextView)Act.findViewById(R.id.TV_AH_Topic)).setText(SM.IDStr(R.string.ACC_Title_About));

        ImageView mIMV_Back = Act.findViewById(R.id.IMV_AH_Left);
        mIMV_Back.setImageResource(R.drawable.icon_back_green);
        // Tapping the left header icon returns to the previous page through the activity.
        mIMV_Back.setOnClickListener(v ->
        {
            Act.BackPrePage();
        });
    }

    // 初始化按鍵
    private void FindViews(View v)
    {
        IMV_ABT_Icon = v.findViewById(R.id.IMV_ABT_Icon);
        TV_ABT_Version = v.findViewById(R.id.TV_ABT_Version);
    }

    // 顯示資訊
    private void ShowInfo()
    {
        IMV_ABT_Icon.setImageResource(R.drawable.ic_app);

        // The shown version is a fixed literal string.
        TV_ABT_Version.setText("version 2.4.4");
    }
}
