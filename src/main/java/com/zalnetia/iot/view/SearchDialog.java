/*
 * A full-width dialog pinned to the top of the window that collects a search keyword and,
 * optionally, a search type. On show it focuses the keyword field and opens the keyboard. The
 * keyboard's search action sends the trimmed keyword and the checked radio ID to the listener and
 * closes the dialog. setSearchType fills the radio group from a string array, and both setters
 * return the dialog so calls can be chained.
 */
package com.zalnetia.iot.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.zalnetia.iot.R;
import com.zalnetia.iot.util.AppUtil;

public class SearchDialog extends Dialog {

    private OnSearchListener onSearchListener;

    private RadioGroup searchTypeRg;

    public SearchDialog(@NonNull Context context) {
        super(context, R.style.SearchDialog);
        // init runs in the constructor, so searchTypeRg is bound before setSearchType can be
        // called.
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_search);
        setCancelable(true);

        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.TOP);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.WRAP_CONTENT);
        }

        EditText keywordEt = findViewById(R.id.keywordEt);
        searchTypeRg = findViewById(R.id.searchTypeRg);
        // Focus and the keyboard are requested in the show listener, once the dialog's window is
        // shown, rather than during init.
        setOnShowListener(dialog -> {
            keywordEt.requestFocus();
            AppUtil.showKeyboard(getContext(), keywordEt);
        });
        findViewById(R.id.backIv).setOnClickListener(v -> dismiss());
        findViewById(R.id.clearIv).setOnClickListener(v -> keywordEt.setText(null));
        // A blank keyword skips the callback, but the dialog is still dismissed; returning false
        // leaves the editor action to default handling as well.
        keywordEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String searchText = v.getText().toString().trim();
                if (!searchText.isEmpty() && onSearchListener != null) {
                    // checkedId is the index given by setSearchType, or -1 from RadioGroup when no
                    // button is checked.
                    onSearchListener.onSearch(searchText, searchTypeRg.getCheckedRadioButtonId());
                }
                dismiss();
            }
            return false;
        });

    }

    public SearchDialog setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
        return this;
    }

    /**
     * Buttons get IDs equal to their array index, so the checkedId passed to onSearch maps
     * straight back into typeArr. Calling again rebuilds the group, and check(0) preselects the
     * first type, while an empty array leaves nothing checked.
     */
    public SearchDialog setSearchType(String[] typeArr) {
        searchTypeRg.setVisibility(View.VISIBLE);
        searchTypeRg.removeAllViews();
        for (int i = 0; i < typeArr.length; i++) {
            final RadioButton radioButton = new RadioButton(getContext());
            radioButton.setText(typeArr[i]);
            radioButton.setId(i);
            searchTypeRg.addView(radioButton);
        }
        if (searchTypeRg.getChildCount() > 0) {
            searchTypeRg.check(0);
        }
        return this;
    }

    public interface OnSearchListener {
        void onSearch(String keyword, int checkedId);
    }
}
