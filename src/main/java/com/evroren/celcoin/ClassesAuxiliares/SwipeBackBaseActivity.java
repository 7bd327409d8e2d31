package com.evroren.celcoin.ClassesAuxiliares;

import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * A screen that a swipe from one edge closes, as the back button does.
 */
public class SwipeBackBaseActivity extends AppCompatActivity {

    private DrawerConfig.Side dragEdge;
    private float downX = -1;

    /**
     * The edge a swipe must start from to close the screen; until it is set, no swipe closes it.
     */
    public void setDragEdge(DrawerConfig.Side side) {
        dragEdge = side;
    }

    /**
     * A swipe closes the screen when it starts within 24dp of the edge and crosses a third of the
     * width.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (dragEdge != null) {
            float width = getWindow().getDecorView().getWidth();
            float edge = 24 * getResources().getDisplayMetrics().density;
            float x = dragEdge == DrawerConfig.Side.LEFT ? event.getX() : width - event.getX();
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                downX = x <= edge ? x : -1;
            } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downX >= 0) {
                boolean swiped = x - downX > width / 3;
                downX = -1;
                if (swiped) {
                    onBackPressed();
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
