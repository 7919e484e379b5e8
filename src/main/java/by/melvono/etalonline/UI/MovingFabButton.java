/*
 * Floating action button that can be dragged around the screen while a short tap still counts as a
 * click. onTouchEvent moves the button by the finger's offset on each ACTION_MOVE, sets moved once
 * a step reaches 1.3 pixels, and calls performClick on ACTION_UP. performClick drops the click
 * when moved is set, then clears the flag.
 */
package by.melvono.etalonline.UI;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class MovingFabButton extends FloatingActionButton {

    Context context;
    /**
     * startX and startY are the touch point in the button's own coordinates at ACTION_DOWN; dX and
     * dY are the latest move's offset from it.
     */
    float startX, startY, endX, endY, dX, dY;
    boolean moved;
    private final int BORDER = 15;

    public MovingFabButton(Context context) {
        super(context);
        init();
    }

    public MovingFabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public MovingFabButton(Context context, AttributeSet attrs) {
        super(context, attrs );
        init();
    }

    @Override
    public boolean performClick() {

        // After a drag the click is dropped; moved is cleared in both cases so the next tap works.
        if (!moved) {
            super.performClick();
        }
        moved = false;
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Rect rect = new Rect();
        getWindowVisibleDisplayFrame(rect);
        int WIDTH  = rect.right ;
        int HEIGHT = rect.bottom;

        if(event.getAction() == MotionEvent.ACTION_DOWN ){
            startX = event.getX();
            startY = event.getY();
            // Returning true on ACTION_DOWN makes the view receive the following MOVE and UP
            // events.
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE){
            endX = event.getX();
            endY = event.getY();
            dX = startX - endX;
            dY = startY - endY;

            if (Math.abs(dX) >= 1.3f || Math.abs(dY) >= 1.3f ) {
                moved = true;
            }

            // The button follows the finger, so the event x stays near startX and the difference
            // is one drag step. Example: down at 20 and a move reported at 30 give dX = -10, so
            // newX = getX() + 10.
            float newX = getX() - dX;
            float newY = getY() - dY;

            // An out-of-range coordinate is not clamped; that axis keeps its old position while
            // the other may still move.
            if (newX > BORDER){
                if (newX < (WIDTH - BORDER) - getWidth()) { setX(newX); }
            }
            if (newY > BORDER){
                // Example: frame bottom 1920 and button height 168 give an upper limit of 1920 -
                // 30 - 420 = 1470.
                if (newY < (HEIGHT - 2*BORDER) - (2.5f)*getHeight()) { setY(newY); }
            }

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP){

            performClick();

            return true;
        }

        return super.onTouchEvent(event);
    }

    private void init() {
        startX = 0.0f;
        startY = 0.0f;
        endX = 0.0f;
        endY = 0.0f;
        moved = false;
    }
}
