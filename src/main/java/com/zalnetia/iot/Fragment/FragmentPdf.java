/*
 * Displays a PDF named in the activity's intent JSON: "Title" goes to the header and "GoURL" goes
 * to a RemotePDFViewPager, which fetches the file. On success, a PDFPagerAdapter over the
 * downloaded path is attached and the pager is added to the layout container. The adapter is
 * closed when the view is destroyed.
 */
package com.zalnetia.iot.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.zalnetia.iot.CBMain;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import org.json.JSONObject;

public class FragmentPdf extends Fragment
{
    //System
    private CBMain Act;
    private SMethods SM;
    //Value
    private PDFPagerAdapter adapter;
    //UI
    private RemotePDFViewPager viewPager;
    /**
     * Container that receives the pager only after the download succeeds.
     */
    private ViewGroup layout;
    //Code
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view= inflater.inflate(R.layout.fragment_pdf, container, false);

        Act=(CBMain)getActivity();
        SM=new SMethods(Act);
        SetHeader();
        FindViews(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Runs after FindViews, so layout exists when the download finishes.
        ReadUrl();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The adapter is still null if the download never succeeded.
        if(adapter!=null)
        {
            adapter.close();
        }
    }

    private void SetHeader()
    {
        JSONObject ResJOB=Act.GetIntentJOB();
        String Title=SM.JSONStrGetter(ResJOB,"Title");
        Act.TV_AH_Topic.setText(Title);

        ImageView IMV_AH_Left=Act.IMV_AH_Left;
        IMV_AH_Left.setImageResource(R.drawable.icon_back_green);
        IMV_AH_Left.setOnClickListener(V->
        {
            Act.BackPrePage();
        });
    }

    private void FindViews(View view)
    {
        layout=(ViewGroup)view.findViewById(R.id.layout);
    }

    private void ReadUrl()
    {
        JSONObject ResJOB=Act.GetIntentJOB();
        String PdfURL=SM.JSONStrGetter(ResJOB,"GoURL");
        // The pager is built at once, but it joins the layout only in onSuccess.
        viewPager=new RemotePDFViewPager(Act, PdfURL, new DownloadFile.Listener()
        {
            @Override
            public void onSuccess(String url, String destinationPath)
            {
                // The download can end after this fragment's view is gone, in which case the
                // result is ignored.
                if(getView()==null)
                {
                    return;
                }
                adapter = new PDFPagerAdapter(Act, destinationPath);
                viewPager.setAdapter(adapter);
                layout.addView(viewPager);
            }

            @Override
            public void onFailure(Exception e)
            {
                // On failure, only the error message is shown, and the page stays empty.
                SM.SWToast(e.getMessage());
            }

            @Override
            public void onProgressUpdate(int progress, int total)
            {

            }
        });
    }
}
