package com.zalnetia.iot.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;
import com.zalnetia.iot.activity.DeviceInfoActivity;
import com.zalnetia.iot.imonitor.IMGroupDetailActivity;
import com.zalnetia.iot.main.MainActivity;
import com.zalnetia.iot.model.GroupListModel;
import com.zalnetia.iot.view.SearchDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainSearchTest extends AppTestBase {

    @Test
    public void monitorSearchFindsGroupsByDataItemOrNameAndOpensThem() {
        MainActivity main = loginAs("admin@example.com", "admin123");
        waitForGroups(main, 5);

        search(main, R.string.CS_Title_DataItem, "HUMID");
        SearchResultActivity<?> result = launch(SearchResultActivity.class, nextStarted(main, SearchResultActivity.class));
        RecyclerView rv = resultList(result);
        assertEquals(List.of("Plant A", "Plant D", "Plant E"), names(rv));
        rv.getChildAt(0).performClick();
        Intent detail = nextStarted(result, IMGroupDetailActivity.class);
        assertEquals("g1", ((GroupListModel) detail.getSerializableExtra("groupListModel")).getId());

        search(main, R.string.CS_Title_Group, "plant b");
        result = launch(SearchResultActivity.class, nextStarted(main, SearchResultActivity.class));
        assertEquals(List.of("Plant B"), names(resultList(result)));
    }

    @Test
    public void accessSearchFindsGroupsByDeviceOrNameAndOpensTheirDevices() {
        MainActivity main = loginAs("admin@example.com", "admin123");
        main.findViewById(R.id.bottomLayout).findViewById(R.id.accessLayout).performClick();
        waitForGroups(main, 2);

        search(main, R.string.P2P_GL_Title_Device, "sensor");
        SearchResultActivity<?> result = launch(SearchResultActivity.class, nextStarted(main, SearchResultActivity.class));
        RecyclerView rv = resultList(result);
        assertEquals(List.of("Lab"), names(rv));
        rv.getChildAt(0).findViewById(R.id.expandLayout).performClick();
        layOut(rv);
        RecyclerView devices = rv.getChildAt(0).findViewById(R.id.recyclerView);
        layOut(devices);
        assertEquals("Sensor 03", ((TextView) devices.getChildAt(0).findViewById(R.id.itemNameTv)).getText().toString());
        devices.getChildAt(0).findViewById(R.id.infoIv).performClick();
        assertEquals("d3", nextStarted(result, DeviceInfoActivity.class).getStringExtra("dataItemDeviceId"));

        search(main, R.string.P2P_GL_Title_DeviceGroup, "REMOTE");
        result = launch(SearchResultActivity.class, nextStarted(main, SearchResultActivity.class));
        assertEquals(List.of("Remote Sites"), names(resultList(result)));
    }

    @Test
    public void aBlankOrUnmatchedKeywordOpensNoResults() {
        MainActivity main = loginAs("admin@example.com", "admin123");
        waitForGroups(main, 5);

        main.findViewById(R.id.searchIv).performClick();
        idle();
        Dialog dialog = latestDialog();
        EditText keyword = dialog.findViewById(R.id.keywordEt);
        keyword.setText("Plant");
        dialog.findViewById(R.id.clearIv).performClick();
        assertEquals("", keyword.getText().toString());
        keyword.setText("   ");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertFalse(dialog.isShowing());
        assertNull(latestDialog());

        search(main, R.string.CS_Title_Group, "boiler");
        String shown = screen(main);
        assertTrue(shown, shown.contains(app.getString(R.string.CM_Error_NoData)));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }

    @After
    public void letTheAppsThreadsFinish() {
        settle();
    }

    /** Taps the toolbar's search, picks the type by its label and searches the keyword. */
    private void search(MainActivity main, int type, String text) {
        main.findViewById(R.id.searchIv).performClick();
        idle();
        Dialog dialog = latestDialog();
        assertTrue(dialog instanceof SearchDialog);
        findText(dialog.getWindow().getDecorView(), app.getString(type)).performClick();
        EditText keyword = dialog.findViewById(R.id.keywordEt);
        keyword.setText(text);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        assertFalse(dialog.isShowing());
    }

    /** Waits until the current page's group list holds this many groups. */
    private static void waitForGroups(MainActivity main, int count) {
        waitFor("the groups", () -> {
            RecyclerView rv = main.findViewById(R.id.containerLayout).findViewById(R.id.recyclerView);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == count && latestDialog() == null;
        });
    }

    private static RecyclerView resultList(SearchResultActivity<?> result) {
        RecyclerView rv = (RecyclerView) ((ViewGroup) result.findViewById(R.id.containerLayout)).getChildAt(0);
        layOut(rv);
        return rv;
    }

    private static List<String> names(RecyclerView rv) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            names.add(((TextView) rv.getChildAt(i).findViewById(R.id.groupNameTv)).getText().toString());
        }
        return names;
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
