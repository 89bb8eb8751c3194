// Stand-in for ExpandableLayout (net.cachapa.expandablelayout): a FrameLayout that is collapsed at
// first (zero height, children hidden) and shows its children at full height once toggled open.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    private boolean expanded;

    public ExpandableLayout(Context context) {
        super(context);
    }

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void toggle() {
        expanded = !expanded;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Collapsed: no height, so the children are clipped away and get no touches.
        if (!expanded) setMeasuredDimension(getMeasuredWidth(), 0);
    }
}
