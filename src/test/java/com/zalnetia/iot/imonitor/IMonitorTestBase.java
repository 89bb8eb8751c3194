package com.zalnetia.iot.imonitor;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.zalnetia.iot.AppTestBase;
import com.zalnetia.iot.R;
import com.zalnetia.iot.main.IMGroupListFragment;
import com.zalnetia.iot.main.IMonitorFragment;
import com.zalnetia.iot.main.MainActivity;

import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/**
 * Steps shared by the monitor tests: the monitor tab after log-in, a group's detail screen, list
 * rows, the search dialog and handing a picked result back to the screen that asked for it.
 */
public abstract class IMonitorTestBase extends AppTestBase {

    /** Logs in as the admin (who sees every group) and closes the announcements. */
    protected MainActivity monitor() {
        MainActivity main = loginAs("admin@example.com", "admin123");
        for (Dialog dialog : ShadowDialog.getShownDialogs()) dialog.dismiss();
        idle();
        return main;
    }

    protected static <T extends Fragment> T fragment(FragmentManager manager, Class<T> type) {
        for (Fragment f : manager.getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static <T extends Fragment> T monitorTab(MainActivity main, Class<T> type) {
        return fragment(fragment(main.getSupportFragmentManager(), IMonitorFragment.class).getChildFragmentManager(), type);
    }

    /** The group list after log-in, once the groups arrived. */
    protected static RecyclerView groupList(MainActivity main) {
        RecyclerView rv = monitorTab(main, IMGroupListFragment.class).requireView().findViewById(R.id.recyclerView);
        waitFor("the groups", () -> rv.getAdapter().getItemCount() > 0);
        return rv;
    }

    /** Opens the group at this row of the group list. */
    protected IMGroupDetailActivity openGroup(MainActivity main, int position) {
        row(groupList(main), position).performClick();
        return launch(IMGroupDetailActivity.class, nextStarted(main, IMGroupDetailActivity.class));
    }

    protected static RecyclerView.ViewHolder holder(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        idle();
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder;
    }

    protected static View row(RecyclerView rv, int position) {
        return holder(rv, position).itemView;
    }

    /** The person pulls the list down. */
    protected static void pullToRefresh(SwipeRefreshLayout layout) {
        try {
            Field field = SwipeRefreshLayout.class.getDeclaredField("mListener");
            field.setAccessible(true);
            layout.setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) field.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Types a keyword into the search dialog showing, picks the search type and presses search. */
    protected static void search(String keyword, int type) {
        Dialog dialog = latestDialog();
        assertNotNull("no search dialog", dialog);
        RadioGroup types = dialog.findViewById(R.id.searchTypeRg);
        if (types.getChildCount() > 0) types.check(type);
        EditText keywordEt = dialog.findViewById(R.id.keywordEt);
        keywordEt.setText(keyword);
        keywordEt.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
    }

    /** Picks a row of TimeIntervalActivity by its label and hands its result back to the caller. */
    protected static Intent pickInterval(Activity caller, String label) {
        return giveBack(caller, chooseInterval(caller, label));
    }

    /** Picks a row of the TimeIntervalActivity the caller started, by its label; the result is not handed back yet. */
    protected static TimeIntervalActivity chooseInterval(Activity caller, String label) {
        Intent started = shadowOf(caller).peekNextStartedActivityForResult().intent;
        TimeIntervalActivity interval = launch(TimeIntervalActivity.class, started);
        RecyclerView rv = interval.findViewById(R.id.recyclerView);
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View view = row(rv, i);
            if (texts(view).equals(label)) {
                view.findViewById(R.id.textView).performClick();
                return interval;
            }
        }
        throw new AssertionError("no interval " + label + " in " + texts(rv));
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    protected static Intent giveBack(Activity caller, Activity finished) {
        Intent result = shadowOf(finished).getResultIntent();
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), result);
        idle();
        return result;
    }
}
