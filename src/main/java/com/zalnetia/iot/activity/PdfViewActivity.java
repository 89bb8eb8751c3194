/*
 * Shows a remote PDF whose title and address come from the launching intent's title and url
 * extras. The viewer downloads the file, and only on success is a page adapter built over the
 * downloaded copy and the pager added to the layout. The adapter is closed when the activity is
 * destroyed.
 */
package com.zalnetia.iot.activity;

import android.content.res.ColorStateList;
import android.os.Bundle;
import android.widget.Toast;

import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityPdfBinding;
import com.zalnetia.iot.util.AppUtil;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class PdfViewActivity extends BaseActivity {

    private RemotePDFViewPager viewPager;
    private PDFPagerAdapter adapter;
    private ActivityPdfBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = ActivityPdfBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setHeader();
        setPdf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter stays null when the download never succeeded.
        if (adapter != null) {
            adapter.close();
        }
    }

    private void setHeader() {

        String title = getIntent().getStringExtra("title");

        binding.header.titleTv.setText(title);

        binding.header.backIv.setOnClickListener(view -> finish());

        ColorStateList colorStateList = AppUtil.getColorStateList(context, null);
        binding.header.backIv.setImageTintList(colorStateList);
    }

    private void setPdf() {

        String url = getIntent().getStringExtra("url");
        viewPager = new RemotePDFViewPager(context, url, new DownloadFile.Listener() {

            @Override
            public void onSuccess(String url, String destinationPath) {
                // The download can finish after the screen has closed; returning early then means
                // no adapter is created after onDestroy has already run.
                if (PdfViewActivity.this.isDestroyed()) {
                    return;
                }
                adapter = new PDFPagerAdapter(context, destinationPath);
                viewPager.setAdapter(adapter);

                // The pager is added only after its adapter is set, so an empty pager is never
                // shown.
                binding.layout.addView(viewPager);
            }

            @Override
            public void onFailure(Exception e) {
                // A failed download is reported in a toast and the page area stays blank.
                Toast.makeText(context, e.getMessage(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onProgressUpdate(int progress, int total) {

            }
        });
    }

}
