// Stand-in for IndeterminateCheckBox (com.buildware.widget.indeterm): a check box whose state is
// true, false or null (indeterminate, drawn as a dash); a click on it goes to checked, then toggles.
package com.buildware.widget.indeterm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import java.util.Objects;

public class IndeterminateCheckBox extends AppCompatCheckBox {

    public interface OnStateChangedListener {
        void onStateChanged(IndeterminateCheckBox checkBox, @Nullable Boolean state);
    }

    private boolean indeterminate;
    private OnStateChangedListener onStateChangedListener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public IndeterminateCheckBox(Context context) {
        super(context);
    }

    public IndeterminateCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private Boolean state() {
        return indeterminate ? null : isChecked();
    }

    public void setState(@Nullable Boolean state) {
        if (state != null) {
            setChecked(state);
            return;
        }
        Boolean old = state();
        indeterminate = true;
        // Indeterminate counts as not checked.
        super.setChecked(false);
        invalidate();
        if (old != null && onStateChangedListener != null) onStateChangedListener.onStateChanged(this, null);
    }

    @Override
    public void setChecked(boolean checked) {
        // Also runs from the super constructor, before this class's fields are set up.
        Boolean old = state();
        indeterminate = false;
        super.setChecked(checked);
        invalidate();
        if (!Objects.equals(old, checked) && onStateChangedListener != null) {
            onStateChangedListener.onStateChanged(this, checked);
        }
    }

    @Override
    public void toggle() {
        if (indeterminate) {
            setChecked(true);
        } else {
            super.toggle();
        }
    }

    public void setOnStateChangedListener(@Nullable OnStateChangedListener listener) {
        this.onStateChangedListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Drawable button = CompoundButtonCompat.getButtonDrawable(this);
        if (!indeterminate || button == null) return;
        // Over the empty box: a filled grey square with a white dash.
        Rect box = button.getBounds();
        float inset = box.width() * 0.2f;
        paint.setColor(Color.GRAY);
        canvas.drawRect(box.left + inset, box.top + inset, box.right - inset, box.bottom - inset, paint);
        paint.setColor(Color.WHITE);
        float dash = box.height() * 0.08f;
        canvas.drawRect(box.left + inset * 1.6f, box.exactCenterY() - dash, box.right - inset * 1.6f,
                box.exactCenterY() + dash, paint);
    }
}
