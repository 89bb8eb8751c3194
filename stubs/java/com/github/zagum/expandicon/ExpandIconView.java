// Stand-in for ExpandIconView (com.github.zagum.expandicon): a small view drawing an arrow that
// points down (more to show) or up (less), switched by switchState().
package com.github.zagum.expandicon;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class ExpandIconView extends View {

    private boolean pointsUp;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public ExpandIconView(Context context) {
        this(context, null);
    }

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.DKGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void switchState() {
        pointsUp = !pointsUp;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(24 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float left = getPaddingLeft() + width * 0.2f;
        float right = getPaddingLeft() + width * 0.8f;
        float middle = getPaddingLeft() + width / 2;
        float top = getPaddingTop() + height * 0.35f;
        float bottom = getPaddingTop() + height * 0.65f;
        path.reset();
        if (pointsUp) {
            path.moveTo(left, bottom);
            path.lineTo(middle, top);
            path.lineTo(right, bottom);
        } else {
            path.moveTo(left, top);
            path.lineTo(middle, bottom);
            path.lineTo(right, top);
        }
        canvas.drawPath(path, paint);
    }
}
