package ir.beigirad.zigzagview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ZigzagView library: a frame whose bottom edge is cut in a zigzag, like a
 * torn-off receipt.
 */
public class ZigzagView extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final float toothWidth;

    public ZigzagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        toothWidth = 12 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFFFFFFFF);
        setWillNotDraw(false);
        setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight(), getPaddingBottom() + (int) toothWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bottom = getHeight() - toothWidth;
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth(), bottom);
        for (float x = getWidth(); x > 0; x -= toothWidth) {
            path.lineTo(x - toothWidth / 2, bottom + toothWidth / 2);
            path.lineTo(x - toothWidth, bottom);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
