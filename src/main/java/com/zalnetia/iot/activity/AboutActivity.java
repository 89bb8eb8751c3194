/*
 * Shows a static about screen: a toolbar titled from a string resource, whose back arrow finishes
 * the activity and is tinted through AppUtil with a null argument, and a hard-coded version label.
 */
package com.zalnetia.iot.activity;

import android.os.Bundle;

import com.zalnetia.iot.R;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.databinding.ActivityAboutBinding;
import com.zalnetia.iot.util.AppUtil;

public class AboutActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    var binding = ActivityAboutBinding.inflate(getLayoutInflater());
    setContentView(binding.getRoot());

    // toolbar
    binding.header.titleTv.setText(R.string.ACC_Title_About);
    binding.header.backIv.setOnClickListener(v -> finish());
    binding.header.backIv.setImageTintList(AppUtil.getColorStateList(context, null));

    // version name
    binding.versionTv.setText("version 4.0.0");
  }
}
