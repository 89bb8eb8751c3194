/*
 * Hosts a three-tab pager for one group, with tabs for data items, device status and group alerts.
 * It also holds static helpers that format a data item value for display and check a user-entered
 * value before it is sent. onCreate builds one deduplicated list of data item ids and hands the
 * same list to all three fragments. The header search icon forwards to whichever fragment is on
 * screen, and switching tabs calls that fragment's onVisible. setEditValue and sendEditValue
 * branch on the same type strings, and for both, decimal sets how many fractional digits are shown
 * or accepted.
 */
package com.zalnetia.iot.imonitor;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cazaea.sweetalert.SweetAlertDialog;
import com.zalnetia.iot.R;
import com.zalnetia.iot.SFunc.SMethods;
import com.zalnetia.iot.TabPagerAdapter;
import com.zalnetia.iot.base.BaseActivity;
import com.zalnetia.iot.base.VisibleEventFragment;
import com.zalnetia.iot.databinding.ActivityImGroupDetailBinding;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.notification.NotificationActivity;
import com.zalnetia.iot.util.AppUtil;
import com.zalnetia.iot.util.StringParserUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

public class IMGroupDetailActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityImGroupDetailBinding binding = ActivityImGroupDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        GroupListModel groupListModel = (GroupListModel) getIntent().getSerializableExtra("groupListModel");

        // Empty ids are skipped and repeats are kept once, preserving first-seen order; for
        // example, ["a","","b","a"] becomes ["a","b"].
        ArrayList<String> dataItemIdList = new ArrayList<>();
        for (String id : groupListModel.getDataItemIdList()) {
            if (id.isEmpty() || dataItemIdList.contains(id)) continue;
            dataItemIdList.add(id);
        }

        // titles and fragments are parallel arrays: pager index i is titled titles[i] and shows
        // fragments[i].
        final String[] titles = {
                getString(R.string.CS_GD_Header_DataItemList),
                getString(R.string.CS_GD_Header_DeviceStatus),
                getString(R.string.CS_GD_Header_GroupAlert)
        };
        final VisibleEventFragment[] fragments = {
                IMDataItemFragment.getInstance(groupListModel, dataItemIdList),
                IMDeviceStatusFragment.getInstance(groupListModel, dataItemIdList),
                IMAlarmMessageFragment.getInstance(groupListModel, dataItemIdList)
        };

        binding.header.titleTv.setText(R.string.CS_GD_Header_Name);
        binding.header.backIv.setOnClickListener(v -> finish());
        binding.header.actionIv.setImageResource(R.drawable.notification);
        binding.header.actionIv.setOnClickListener(v -> startActivity(new Intent(context, NotificationActivity.class)));
        binding.header.searchIv.setVisibility(View.VISIBLE);
        // Uses the pager's current index, so search acts on the tab that is on screen.
        binding.header.searchIv.setOnClickListener(v -> fragments[binding.viewPager.getCurrentItem()].clickSearch());

        ColorStateList colorStateList = AppUtil.getColorStateList(context, true);
        binding.header.backIv.setImageTintList(colorStateList);
        binding.header.actionIv.setImageTintList(colorStateList);
        binding.header.searchIv.setImageTintList(colorStateList);

        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), titles, fragments);
        // With only three pages, a limit of 3 keeps all of them alive instead of recreating them
        // on swipes.
        binding.viewPager.setOffscreenPageLimit(3);
        binding.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each tab change tells the newly selected fragment it is visible;
                // IMDeviceStatusFragment reloads its data on this call.
                fragments[position].onVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        binding.viewPager.setAdapter(adapter);
        binding.tabLayout.setupWithViewPager(binding.viewPager);
    }

    /**
     * Numeric register types get a signed decimal keyboard, and every other type gets plain text
     * input.
     */
    public static void setEditValue(TextView textView, String type, String value, Integer decimal) {
        final int inputType = type.equalsIgnoreCase("32Bit-FLOAT") || type.equalsIgnoreCase("16Bit-BCD") || type.equalsIgnoreCase("32Bit-BCD") ||
                type.equalsIgnoreCase("16Bit-UINT") || type.equalsIgnoreCase("32Bit-UINT") || type.equalsIgnoreCase("16Bit-INT") || type.equalsIgnoreCase("32Bit-INT") ?
                InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED :
                InputType.TYPE_CLASS_TEXT;
        textView.setInputType(inputType);
        if (type.equalsIgnoreCase("Boolean") || type.equalsIgnoreCase("Bit")) {
            // Only "true" or "1" count as on; any other value shows OFF.
            boolean state = value.equals("true") || value.equals("1");
            textView.setText(state ? "ON" : "OFF");
        } else if (type.equalsIgnoreCase("16Bit-HEX") || type.equalsIgnoreCase("32Bit-HEX")) {
            // An editable field shows the raw hex digits so the user edits them without a prefix;
            // read-only views add 0x.
            if (textView instanceof EditText) {
                textView.setText(value);
            } else {
                textView.setText(String.format("0x%s", value));
            }
        } else if (type.equalsIgnoreCase("32Bit-FLOAT")) {
            try {
                BigDecimal bigDecimal = new BigDecimal(value);
                double result = bigDecimal.doubleValue();
                // decimal picks the shown precision, so value "3.14159" with decimal 2 shows 3.14.
                // Without decimal the value is rounded to a whole number, and an unparseable value
                // is shown as received.
                String format = decimal != null ? "%." + decimal + "f" : "%.0f";
                textView.setText(String.format(format, result));
            } catch (Exception e) {
                e.printStackTrace();
                textView.setText(value);
            }
        } else if (type.equalsIgnoreCase("16Bit-BCD") || type.equalsIgnoreCase("32Bit-BCD") ||
                type.equalsIgnoreCase("16Bit-UINT") || type.equalsIgnoreCase("32Bit-UINT") ||
                type.equalsIgnoreCase("16Bit-INT") || type.equalsIgnoreCase("32Bit-INT") || type.equalsIgnoreCase("Integer")) {
            try {
                BigDecimal bigDecimal = new BigDecimal(value);
                // Integer types hold a scaled whole number. With decimal 2, raw 1234 is divided by
                // 100 and shown as 12.34, rounded half up to decimal places. A decimal that is
                // null, 0 or negative shows the raw number unchanged.
                if (decimal == null || decimal <= 0) {
                    textView.setText(bigDecimal.toPlainString());
                } else {
                    int factor = (int) Math.pow(10, decimal);
                    textView.setText(new BigDecimal(value).divide(BigDecimal.valueOf(factor), decimal, RoundingMode.HALF_UP).toPlainString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                textView.setText(value);
            }
        } else {
            textView.setText(value);
        }
    }

    /**
     * @param value   原始值
     * @param decimal 小數點
     * @param min     以整數計算後的最小值
     * @param max     以整數計算後的最大值
     */
    public static boolean sendEditValue(Context context, String type, String value, Integer decimal, String min, String max) {
        // The format checks come first and apply to every type. A dot is refused when no decimals
        // are defined, and more fractional digits than decimal allows are refused: decimal 2
        // rejects "1.234" but accepts "1.23".
        if (decimal == null && value.contains(".")) {
            SMethods.showAlert(context, context.getString(R.string.wrongFormat), SweetAlertDialog.WARNING_TYPE, null);
            return false;
        }

        if (decimal != null && value.contains(".") && value.split("\\.").length == 2 && value.split("\\.")[1].length() > decimal) {
            SMethods.showAlert(context, context.getString(R.string.wrongFormat), SweetAlertDialog.WARNING_TYPE, null);
            return false;
        }

        if (type.equalsIgnoreCase("16Bit-HEX") || type.equalsIgnoreCase("32Bit-HEX")) {
            long defaultMin = 0L;
            // 16Bit-HEX allows 0 to 65535 and 32Bit-HEX allows 0 to 4294967295. min and max are
            // parsed with these bounds passed alongside, and the value must satisfy both the
            // configured bounds and the type bounds.
            long typeMax = Long.parseLong(type.equalsIgnoreCase("16Bit-HEX") ? "FFFF" : "FFFFFFFF", 16);
            defaultMin = StringParserUtil.parseLong(min, defaultMin);
            long defaultMax = StringParserUtil.parseLong(max, typeMax);

            long lastValue;
            try {
                // The entry is read as base-16 digits without a 0x prefix, which matches what
                // setEditValue puts into an EditText.
                lastValue = Long.parseLong(value, 16);
            } catch (Exception e) {
                e.printStackTrace();
                SMethods.showAlert(context, context.getString(R.string.wrongFormat), SweetAlertDialog.WARNING_TYPE, null);
                return false;
            }

            if (defaultMin > lastValue ||
                    0L > lastValue ||
                    defaultMax < lastValue ||
                    typeMax < lastValue) {
                SMethods.showAlert(context, context.getString(R.string.editLimit), SweetAlertDialog.WARNING_TYPE, null);
                return false;
            }
        }

        if (type.equalsIgnoreCase("32Bit-FLOAT")) {
            float defaultMin = -Float.MAX_VALUE;
            float defaultMax = Float.MAX_VALUE;
            defaultMin = StringParserUtil.parseFloat(min, defaultMin);
            defaultMax = StringParserUtil.parseFloat(max, defaultMax);

            float lastValue;
            try {
                // A magnitude beyond float range becomes infinity in floatValue and then fails the
                // Float.MAX_VALUE bound.
                lastValue = new BigDecimal(value).floatValue();
            } catch (Exception e) {
                e.printStackTrace();
                SMethods.showAlert(context, context.getString(R.string.wrongFormat), SweetAlertDialog.WARNING_TYPE, null);
                return false;
            }

            if (defaultMin > lastValue ||
                    -Float.MAX_VALUE > lastValue ||
                    defaultMax < lastValue ||
                    Float.MAX_VALUE < lastValue) {
                SMethods.showAlert(context, context.getString(R.string.editLimit), SweetAlertDialog.WARNING_TYPE, null);
                return false;
            }
        }

        if (type.equalsIgnoreCase("16Bit-BCD") || type.equalsIgnoreCase("32Bit-BCD") ||
                type.equalsIgnoreCase("16Bit-UINT") || type.equalsIgnoreCase("32Bit-UINT") ||
                type.equalsIgnoreCase("16Bit-INT") || type.equalsIgnoreCase("32Bit-INT")) {
            // Unsigned and BCD types start at 0, while the signed types take the Java short or int
            // limits.
            long typeMin = 0;
            if (type.equalsIgnoreCase("16Bit-INT")) {
                typeMin = Short.MIN_VALUE;
            } else if (type.equalsIgnoreCase("32Bit-INT")) {
                typeMin = Integer.MIN_VALUE;
            }
            long typeMax = Long.MAX_VALUE;
            if (type.equalsIgnoreCase("16Bit-BCD")) {
                typeMax = 9999L;
            } else if (type.equalsIgnoreCase("16Bit-INT")) {
                typeMax = Short.MAX_VALUE;
            } else if (type.equalsIgnoreCase("16Bit-UINT")) {
                typeMax = 65535L;
            } else if (type.equalsIgnoreCase("32Bit-BCD")) {
                typeMax = 99999999L;
            } else if (type.equalsIgnoreCase("32Bit-INT")) {
                typeMax = Integer.MAX_VALUE;
            } else if (type.equalsIgnoreCase("32Bit-UINT")) {
                typeMax = 4294967295L;
            }
            long defaultMin = StringParserUtil.parseLong(min, typeMin);
            long defaultMax = StringParserUtil.parseLong(max, typeMax);

            long lastValue;
            try {
                // The entry is scaled to the stored whole number before the range check, so min
                // and max are in scaled units: "12.34" with decimal 2 becomes 1234. The format
                // checks above leave no fractional part for longValue to drop.
                int factor = decimal != null && decimal > 0 ? (int) Math.pow(10, decimal) : 1;
                BigDecimal realValue = new BigDecimal(value);
                BigDecimal bigDecimal = realValue.multiply(BigDecimal.valueOf(factor));
                lastValue = bigDecimal.longValue();
            } catch (Exception e) {
                e.printStackTrace();
                SMethods.showAlert(context, context.getString(R.string.wrongFormat), SweetAlertDialog.WARNING_TYPE, null);
                return false;
            }

            if (defaultMin > lastValue ||
                    typeMin > lastValue ||
                    defaultMax < lastValue ||
                    typeMax < lastValue) {
                SMethods.showAlert(context, context.getString(R.string.editLimit), SweetAlertDialog.WARNING_TYPE, null);
                return false;
            }
        }
        // Reaching here means every check for the given type passed; types not listed above get
        // only the format checks.
        return true;
    }
}
