/*
 * Builds a vertical strip of 26 letter views, sizes their text so all of them fit the strip's
 * height, and turns touches on it into listener calls. A touch down reports enter. Each move to a
 * new Y reports the letter under the finger. Holding at the same Y past a short wait reports a
 * select, and lifting reports exit. Hit-testing compares Y with each letter's top and bottom
 * edges, which are cached on the first lookup.
 */
package nz.co.landavan.vadaxchange.oldVersion._ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import nz.co.landavan.vadaxchange.buddy1.R;

/**
 * Vertical A-Z index strip that reports the touched letter to a listener.
 */
public class IndexerView extends LinearLayout implements View.OnTouchListener
{
    private static char[] alpha = {
        'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
        'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T',
        'U', 'V', 'W', 'X', 'Y', 'Z'
    };
    /**
     * Milliseconds the Y must stay unchanged before onSelect fires; on later moves at the same Y
     * it fires again each time another WAIT has passed.
     */
    private static long WAIT = 200L;

    private IndexerViewListener listener;
    /**
     * Cached top and bottom edges of each letter child, filled on first use by loadPositions.
     */
    private Position[]          positions = new Position[alpha.length];
    /**
     * Last reported Y; reset to 0 when the finger lifts.
     */
    private float                current;
    private long                 lastTime;
    /**
     * Id of the finger being followed.
     */
    private int                  pointer;

    public IndexerView(Context context)
    {
        super(context);
    }

    public IndexerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (char c : alpha)
        {
            // Inflating with this view as root attaches the new view and returns the root, so the
            // new letter is fetched as the last child.
            inflater.inflate(R.layout.alphaindex, this);
            TextView letter = (TextView) getChildAt(getChildCount() - 1);
            letter.setText(String.valueOf(c));
            // The tag carries the letter and is read back in onTouch for listener calls.
            letter.setTag(Character.valueOf(c));
        }
        setOnTouchListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Scale the letters to fit the height.
        TextView letter = (TextView) getChildAt(0);
        // Measures the first letter against the full strip size to find its height at the current
        // text size.
        measureChild(letter, MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        int height = getMeasuredHeight() / alpha.length;
        // Text size is scaled by slot height over measured height. Example: a 520 px strip gives
        // 20 px slots, and a 40 px text measuring 50 px high becomes 16 px.
        float size = (letter.getTextSize() / letter.getMeasuredHeight()) * height;
        // Resizes only when the size differs, so a redraw at the matching size changes nothing.
        if (size != letter.getTextSize())
            for (int i = getChildCount() - 1; i >= 0; i--)
            {
                letter = (TextView) getChildAt(i);
                letter.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
    }

    @Override
    public boolean onTouch(final View container, final MotionEvent motionEvent)
    {
        switch (motionEvent.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // Tracks the first finger, so later moves read that pointer's Y even if other
                // fingers touch, until it lifts.
                pointer = motionEvent.getPointerId(0);
                if (listener != null) listener.onEnter();
                break;
            case MotionEvent.ACTION_UP:
                current = 0;
                lastTime = 0;
                if (listener != null) listener.onExit();
                break;
            case MotionEvent.ACTION_MOVE:
                // Index of the followed finger within this event, or -1 if that finger is no
                // longer present.
                int index = motionEvent.findPointerIndex(pointer);
                // The tracked finger has lifted: follow a finger that stays.
                if (index < 0) pointer = motionEvent.getPointerId(index = 0);
                float selected = motionEvent.getY(index);
                long time = motionEvent.getEventTime();
                // Any change in Y, even within the same letter, reports onChange and restarts the
                // wait; a Y outside every letter reports a space.
                if (current != selected)
                {
                    current = selected;
                    lastTime = time;
                    if (listener != null)
                    {
                        TextView letter = getChildAtPosition(current);
                        if (letter != null)
                        {
                            listener.onChange((Character) letter.getTag());
                        }
                        else
                        {
                            listener.onChange(' ');
                        }
                    }
                }
                else if (listener != null && (time - lastTime) > WAIT)
                {
                    lastTime = time;
                    TextView letter = getChildAtPosition(current);
                    if (letter != null)
                    {
                        listener.onSelect((Character) letter.getTag());
                    }
                }
                break;
            default:
                break;
        }
        // Consumes every event, so the strip receives the rest of the gesture after the down.
        return true;
    }

    /**
     * Sets the single listener; with null, no callbacks are made.
     */
    public void onIndexerViewListener(IndexerViewListener listener)
    {
        this.listener = listener;
    }

    /**
     * Edges are relative to this view, matching the Y that getY gives in onTouch.
     */
    private void loadPositions()
    {
        for (int i = getChildCount() - 1; i >= 0; i--)
        {
            TextView letter = (TextView) getChildAt(i);
            positions[i] = new Position().load(letter.getTop(), letter.getBottom());
        }
    }

    /**
     * Returns the letter whose range from top to bottom contains the Y, or null if none does.
     * Scanning from the last letter means a Y on a shared edge picks the lower letter: if A ends
     * at 20 and B starts at 20, Y 20 gives B.
     */
    public TextView getChildAtPosition(float rawY)
    {
        if (positions[0] == null)
        {
            loadPositions();
        }
        for (int i = positions.length - 1; i >= 0; i--)
        {
            if (rawY <= positions[i].bottom && rawY >= positions[i].top)
            {
                return (TextView) getChildAt(i);
            }
        }
        return null;
    }

    public interface IndexerViewListener
    {
        /**
         * Entering the click area.
         */
        void onEnter();

        /**
         * The letter under the pointer changed.
         */
        void onChange(char alpha);

        /**
         * The pointer rested on a letter.
         */
        public void onSelect(char alpha);

        /**
         * Leaving the click area.
         */
        void onExit();
    }

    /**
     * Top and bottom pixel edges of one letter child.
     */
    private class Position
    {
        public int top;
        public int bottom;

        public Position load(int top, int bottom)
        {
            this.top = top;
            this.bottom = bottom;
            return this;
        }
    }
}
