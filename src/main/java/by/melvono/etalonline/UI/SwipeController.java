package by.melvono.etalonline.UI;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import by.melvono.etalonline.R;

/**
 * A swipe to the left opens a row just far enough to show a delete button behind it; a tap on
 * the button deletes the row through the callback, any other touch closes it again.
 */
public class SwipeController extends ItemTouchHelper.Callback {

    /**
     * Turned into pixels with the screen density on the first draw: at density 3 the button is 300
     * px wide.
     */
    private static final float BUTTON_WIDTH_DP = 100;

    private FavoritesSwipeCallback callback;
    private ButtonsState buttonsState = ButtonsState.GONE;
    private RecyclerView.ViewHolder currentItemViewHolder;
    private RecyclerView recyclerView;
    private float buttonWidth;

    public SwipeController(FavoritesSwipeCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Only a swipe to the left; rows cannot be dragged, and onMove always refuses.
        return makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }

    /**
     * Empty because a swipe never completes; see the two limits below.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    // A row is never swiped away, neither by distance nor by a fling: it only opens to show the
    // button, and deleting is the button's job.
    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        return Float.MAX_VALUE;
    }

    @Override
    public float getSwipeEscapeVelocity(float defaultValue) {
        return Float.MAX_VALUE;
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The first draw of a list is where the controller learns its list and the density. Until
        // then no row can be open and buttonWidth is 0.
        if (this.recyclerView != recyclerView) {
            // Taps on an opened row have to be seen before the rows themselves get them.
            this.recyclerView = recyclerView;
            buttonWidth = BUTTON_WIDTH_DP * recyclerView.getResources().getDisplayMetrics().density;
            recyclerView.addOnItemTouchListener(touchListener);
        }
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // While the finger is down the row opens if it is pulled past the button; after that
            // the row springs back only as far as the button.
            if (isCurrentlyActive) {
                currentItemViewHolder = viewHolder;
                // At density 3, a row pulled 320 px left opens, since -320 <= -300. One pulled 250
                // px stays closed.
                buttonsState = (dX <= -buttonWidth) ? ButtonsState.ONE_BUTTON_VISIBLE : ButtonsState.GONE;
            }
            if (buttonsState == ButtonsState.ONE_BUTTON_VISIBLE && viewHolder == currentItemViewHolder) {
                // Math.min keeps a longer pull as it is: at density 3 the row rests at -300 px,
                // but a pull to -400 still draws at -400.
                dX = Math.min(dX, -buttonWidth);
            }
        }
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // The swipe is over: an opened row keeps its offset instead of being reset.
        if (buttonsState == ButtonsState.ONE_BUTTON_VISIBLE && viewHolder == currentItemViewHolder) {
            // Tells the callback a row is open; the touch listener reports false when it closes.
            callback.showSwipeMode(true);
        } else {
            // Only a row that is not open gets the default reset of its translation.
            super.clearView(recyclerView, viewHolder);
        }
    }

    /**
     * Draws the delete button in the space the opened row has left; called from the list's item
     * decoration, so it lies under the rows.
     */
    public void onDraw(Canvas c) {
        if (buttonsState != ButtonsState.ONE_BUTTON_VISIBLE || currentItemViewHolder == null) return;

        View itemView = currentItemViewHolder.itemView;
        RectF button = getButtonRect(itemView);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(ContextCompat.getColor(itemView.getContext(), R.color.colorRed));
        c.drawRect(button, paint);

        String text = itemView.getContext().getString(R.string.ff_swipe_delete);
        paint.setColor(ContextCompat.getColor(itemView.getContext(), R.color.colorWhite));
        // 16 sp in pixels, so the label follows the user's font size.
        paint.setTextSize(16 * itemView.getResources().getDisplayMetrics().scaledDensity);
        // Ascent is negative, so this moves the baseline down to centre the glyphs. With ascent
        // -30 and descent 8, the baseline sits 11 px below centerY.
        c.drawText(text, button.centerX() - paint.measureText(text) / 2, button.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    private RectF getButtonRect(View itemView) {
        // Right edge of the row, full height, buttonWidth wide. getRight is the row's laid-out
        // edge and ignores the swipe translation.
        return new RectF(itemView.getRight() - buttonWidth, itemView.getTop(), itemView.getRight(), itemView.getBottom());
    }

    private final RecyclerView.OnItemTouchListener touchListener = new RecyclerView.SimpleOnItemTouchListener() {
        @Override
        public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
            if (buttonsState != ButtonsState.ONE_BUTTON_VISIBLE) return false;

            // The state is only ONE_BUTTON_VISIBLE while a holder is set, so currentItemViewHolder
            // is there.
            boolean onButton = getButtonRect(currentItemViewHolder.itemView).contains(e.getX(), e.getY());
            // A touch elsewhere closes the row at once, so a new swipe never leaves an old row
            // open; a touch on the button waits for the finger to lift there.
            if ((e.getAction() == MotionEvent.ACTION_DOWN && !onButton) || e.getAction() == MotionEvent.ACTION_UP) {
                // Read before the holder is cleared below. If the row has left the adapter it is
                // NO_POSITION, and nothing is deleted.
                int position = currentItemViewHolder.getAdapterPosition();
                // A touch on a row is swallowed by the fragment, which then leaves swipe mode
                // itself; no row hears a touch outside the rows.
                boolean onRow = rv.findChildViewUnder(e.getX(), e.getY()) != null;
                getDefaultUIUtil().clearView(currentItemViewHolder.itemView);
                buttonsState = ButtonsState.GONE;
                currentItemViewHolder = null;
                rv.invalidate();
                if (!onRow) callback.showSwipeMode(false);
                // Deleting comes last, after the row is closed and the state reset, so the
                // callback never sees an open row.
                if (onButton && e.getAction() == MotionEvent.ACTION_UP && position != RecyclerView.NO_POSITION) callback.onDeleteClicked(position);
            }
            // Never intercepts, so the touch still goes on to the list and its rows.
            return false;
        }
    };
}
