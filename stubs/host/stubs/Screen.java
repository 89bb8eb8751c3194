package stubs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

/**
 * Part of the host (Robolectric stands in for the device): reads what a screen shows, the
 * activity's name and the visible texts of its window and of every dialog showing over it.
 */
public final class Screen {

    private Screen() {
    }

    public static String describe(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getName() + "]");
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) {
                out.append("\n  [dialog]");
                texts(dialog.getWindow().getDecorView(), out);
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            CharSequence text = textView.getText();
            if (view instanceof EditText && text.length() == 0) text = "[" + textView.getHint() + "]";
            if (text != null && text.toString().trim().length() > 0) out.append("\n  ").append(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }
}
