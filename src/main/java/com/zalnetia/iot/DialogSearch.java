/*
 * Shows a top-anchored search dialog whose text field reports a keyword, together with the
 * currently selected radio row, to a registered onKeywordListener. The dialog is built on the
 * first ShowSearchDialog call and reused afterwards. CallDSUpdate fills its RecyclerView with a
 * JSONArray of options on the UI thread, creating the adapter once and then only swapping its
 * data. SelectPos is shared by the dialog and the adapter: tapping a row sets it, the search
 * action and the clear button pass it out, and UpdateJA moves it back to 0 when a new list is too
 * short. CallDSUpdate and SetEDTKeyword rely on views that exist only after ShowSearchDialog has
 * built the dialog.
 */
package com.zalnetia.iot;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnetia.iot.SFunc.SMethods;

import org.json.JSONArray;

public class DialogSearch {
    private CBMain Act;
    private SMethods SM;
    private Dialog SDialog;
    private onKeywordListener KL;
    private RecyclerView RV_DS_Search;
    private EditText EDT_DS_Search;
    /**
     * Index of the checked row in the current list; it starts at 0 and survives both dialog
     * dismissal and data updates.
     */
    private int SelectPos = 0;

    public DialogSearch(CBMain iAct) {
        this.Act = iAct;
        this.SM = iAct.SM;
    }

    public void ShowSearchDialog() {
        // The dialog is built only once; later calls just show it again, keeping the typed text,
        // the list and the selection.
        if (SDialog == null) {
            WindowManager wm = (WindowManager) Act.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            // Without a WindowManager no dialog is built and SDialog stays null, so the next call
            // tries the whole build again.
            if (wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
                // The dialog is the full screen width minus 6 dp converted to pixels, leaving a
                // small margin.
                int width = dm.widthPixels - SM.convertDpToPixel(6);
                SDialog = new Dialog(Act, R.style.SearchDialog);
                SDialog.setContentView(R.layout.dialog_search);
                SDialog.setCancelable(true);
                RV_DS_Search = SDialog.findViewById(R.id.RV_DS_Search);
                Button BT_DS_Back = SDialog.findViewById(R.id.BT_DS_Back);
                BT_DS_Back.setOnClickListener((v) -> SDialog.dismiss());
                EDT_DS_Search = SDialog.findViewById(R.id.EDT_DS_Search);
                // On the search action, a trimmed keyword is passed on only when it is non-empty,
                // but the dialog closes either way, so a whitespace-only entry just closes it. Any
                // other editor action returns true and is consumed.
                EDT_DS_Search.setOnEditorActionListener((v, actionId, event) -> {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String Keyword = EDT_DS_Search.getText().toString().trim();
                        if (KL != null && Keyword.length() > 0) {
                            KL.onKeyword(Keyword, SelectPos);
                        }
                        SDialog.dismiss();
                        return false;
                    }
                    return true;
                });
                Button BT_DS_Clear = SDialog.findViewById(R.id.BT_DS_Clear);
                // Clearing acts only when there is text, and then tells the listener with an empty
                // keyword; the search action never sends an empty keyword.
                BT_DS_Clear.setOnClickListener((v) -> {
                    String EDTStr = EDT_DS_Search.getText().toString();
                    if (EDTStr.length() > 0) {
                        EDT_DS_Search.setText("");
                        if (KL != null) KL.onKeyword("", SelectPos);
                    }
                });

                Window window = SDialog.getWindow();
                if (window != null) {
                    // Width and gravity are set on the window after setContentView, so the dialog
                    // sits centered at the top of the screen.
                    window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
                    window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
                }

                SDialog.show();
            } else {
                SM.SWToast(R.string.CS_Error_ShowDialog);
            }
        } else {
            SDialog.show();
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    public void CallDSUpdate(JSONArray ja) {
        // Posting to the UI thread lets callers pass results from a background thread.
        Act.runOnUiThread(() -> {
            try {
                // The first update creates the layout manager and adapter and plays the slide-in
                // animation. Later updates only replace the data and redraw every row, with no
                // animation.
                if (DSAdapter == null) {
                    RVAdapter adapter = new RVAdapter(ja);
                    LinearLayoutManager RDDLLM = new LinearLayoutManager(Act, RecyclerView.VERTICAL, false);
                    RV_DS_Search.setLayoutManager(RDDLLM);
                    RV_DS_Search.setAdapter(adapter);
                    DSAdapter = adapter;
                    Animation animation = AnimationUtils.loadAnimation(Act, R.anim.slide_in_under);
                    RV_DS_Search.startAnimation(animation);
                } else {
                    DSAdapter.UpdateJA(ja);
                    DSAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                SM.UIToast(R.string.CM_Error_UpdateView);
                SM.DebugToast("CallDSUpdate", e.getMessage());
            }
        });
    }

    /**
     * The listener may be replaced or set to null at any time; both callbacks check for null
     * before using it.
     */
    public void setOnKeywordListener(onKeywordListener listener) {
        KL = listener;
    }

    /**
     * EDT_DS_Search is null until ShowSearchDialog has built the dialog.
     */
    public void SetEDTKeyword(String iKeyword) {
        EDT_DS_Search.setText(iKeyword);
    }

    /**
     * Stays null until the first CallDSUpdate; its presence decides between creating and updating
     * the list.
     */
    private RVAdapter DSAdapter;

    private class RVAdapter extends RecyclerView.Adapter<RVAdapter.SViewHolder> {
        private JSONArray DataJA;

        private RVAdapter(JSONArray iJA) {
            this.DataJA = iJA;
        }

        @SuppressLint("NotifyDataSetChanged")
        private void UpdateJA(JSONArray iJA) {
            this.DataJA = iJA;
            // Example: with SelectPos 4 and a new list of 3 items, 4 >= 3, so the selection goes
            // back to the first row. An empty list leaves it at 0.
            if (SelectPos >= iJA.length()) SelectPos = 0;
        }

        @NonNull
        @Override
        public SViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.recyclerview_search, parent, false);
            return new SViewHolder(v);
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        public void onBindViewHolder(@NonNull SViewHolder holder, int position) {
            try {
                holder.RB_DS_Item.setText(SM.JSONStrGetter(DataJA, position));
                // SelectPos is kept across data updates. UpdateJA resets it when it falls outside
                // a shorter new list.
                holder.RB_DS_Item.setChecked(SelectPos == position);
                // The position is captured at bind time. A tap stores it and rebinds all rows, so
                // the previously checked radio button is cleared and only one row stays checked.
                holder.RB_DS_Item.setOnClickListener(v -> {
                    SelectPos = position;
                    notifyDataSetChanged();
                });
            } catch (Exception ignored) {
            }
        }

        @Override
        public int getItemCount() {
            // The count always follows the array most recently given to the constructor or
            // UpdateJA.
            return DataJA.length();
        }

        class SViewHolder extends RecyclerView.ViewHolder {
            private RadioButton RB_DS_Item;

            private SViewHolder(View itemView) {
                super(itemView);
                RB_DS_Item = itemView.findViewById(R.id.RB_DS_Item);
            }
        }
    }

    /////////////////////////////////////////////OnKeyword Listener//////////////////////////////////////////////////

    public interface onKeywordListener {
        /**
         * Keyword is either a trimmed non-empty search term or "" from the clear button; SelectPos
         * is the checked row index at that moment.
         */
        void onKeyword(String Keyword, int SelectPos);
    }

    /////////////////////////////////////////////OnKeyword Listener//////////////////////////////////////////////////
}
