/*
 * Custom view that maps integer progress values to pixel x positions and back. Progress 0 sits
 * thumbRadius in from the left edge and maxValue thumbRadius in from the right, so the thumbs are
 * never clipped. Any change to a thumb, from a setter or from a drag, redraws the view and passes
 * both values to the listener. A drag keeps the thumbs within 0..maxValue and at least
 * progressMinDiff apart, while the setters store values as given.
 */
package talvotia.videotompthree.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A bar from 0 to the max value with a slice between a left and a right thumb. Dragging a thumb
 * moves it; a status thumb shows the playing position while the slice is blocked.
 */
public class VideoSliceSeekBar extends View {

    public static final int SELECT_THUMB_NONE = 0;
    public static final int SELECT_THUMB_LEFT = 1;
    public static final int SELECT_THUMB_RIGHT = 2;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * 12 dp in pixels; the track is inset by this amount on both sides.
     */
    private final float thumbRadius;

    private SeekBarChangeListener listener;
    private int maxValue = 100;
    /**
     * Smallest gap a drag may leave between the thumbs; 0 lets them meet.
     */
    private int progressMinDiff;
    private int leftProgress;
    private int rightProgress;
    /**
     * Set on ACTION_DOWN and cleared on ACTION_UP or CANCEL; decides which thumb a move changes
     * and which thumb is drawn highlighted.
     */
    private int selectedThumb = SELECT_THUMB_NONE;
    /**
     * While true, touches are swallowed and the slice is drawn gray.
     */
    private boolean sliceBlocked;
    private boolean videoStatusDisplay;
    private int videoProgress;

    public interface SeekBarChangeListener {
        void SeekBarValueChanged(int leftThumb, int rightThumb);
    }

    public VideoSliceSeekBar(Context context) {
        this(context, null);
    }

    public VideoSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // For example, density 2.0 gives a 24 px radius.
        thumbRadius = 12 * context.getResources().getDisplayMetrics().density;
    }

    public void setSeekBarChangeListener(SeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setProgressMinDiff(int progressMinDiff) {
        this.progressMinDiff = progressMinDiff;
    }

    public void setLeftProgress(int leftProgress) {
        this.leftProgress = leftProgress;
        notifyChanged();
    }

    public void setRightProgress(int rightProgress) {
        this.rightProgress = rightProgress;
        notifyChanged();
    }

    public int getLeftProgress() {
        return leftProgress;
    }

    public int getRightProgress() {
        return rightProgress;
    }

    /**
     * SELECT_THUMB_LEFT (1) or SELECT_THUMB_RIGHT (2) while that thumb is dragged, else
     * SELECT_THUMB_NONE.
     */
    public int getSelectedThumb() {
        return selectedThumb;
    }

    public void setSliceBlocked(boolean sliceBlocked) {
        this.sliceBlocked = sliceBlocked;
        invalidate();
    }

    /**
     * Shows the status thumb at the playing position and blocks the slice.
     */
    public void videoPlayingProgress(int progress) {
        videoStatusDisplay = true;
        videoProgress = progress;
        // Removing the status thumb later leaves the slice blocked; only setSliceBlocked(false)
        // unblocks it.
        sliceBlocked = true;
        invalidate();
    }

    public void removeVideoStatusThumb() {
        videoStatusDisplay = false;
        invalidate();
    }

    private void notifyChanged() {
        invalidate();
        // With no listener, only the redraw happens.
        if (listener != null) {
            listener.SeekBarValueChanged(leftProgress, rightProgress);
        }
    }

    private float barWidth() {
        // Clamped at 0 before layout, when getWidth is still 0.
        return Math.max(0, getWidth() - 2 * thumbRadius);
    }

    private float toX(int progress) {
        // With width 324 and radius 12, barWidth is 300, so for maxValue 3000, progress 1000 gives
        // 12 + 300 * 1000 / 3000 = 112. With maxValue 0 every value sits at the left end and no
        // division by zero happens.
        return maxValue <= 0 ? thumbRadius : thumbRadius + barWidth() * progress / maxValue;
    }

    private int toProgress(float x) {
        float width = barWidth();
        if (width <= 0) {
            return 0;
        }
        // Inverse of toX, rounded and clamped: x 112 gives round(100 * 3000 / 300) = 1000, and an
        // x left of the track or past its end gives 0 or maxValue.
        int progress = Math.round((x - thumbRadius) * maxValue / width);
        return Math.max(0, Math.min(maxValue, progress));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sliceBlocked) {
            // Returning true consumes the gesture, so nothing under the bar reacts and no thumb
            // moves.
            return true;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When both thumbs sit at one spot, always picking the left one would pin it under
                // rightProgress - progressMinDiff, and the pair could never be pulled apart to the
                // right.
                float toLeft = Math.abs(x - toX(leftProgress));
                float toRight = Math.abs(x - toX(rightProgress));
                // Thumbs that meet are told apart by the side the press is on.
                if (toLeft < toRight || (toLeft == toRight && x <= toX(leftProgress))) {
                    selectedThumb = SELECT_THUMB_LEFT;
                } else {
                    selectedThumb = SELECT_THUMB_RIGHT;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                int progress = toProgress(x);
                // A move with no selected thumb, such as one from a press that began while the
                // slice was blocked, changes nothing.
                if (selectedThumb == SELECT_THUMB_LEFT) {
                    // For example, with rightProgress 2000 and progressMinDiff 0, a move mapping
                    // to 2500 leaves the left thumb at 2000.
                    leftProgress = Math.max(0, Math.min(progress, rightProgress - progressMinDiff));
                    notifyChanged();
                } else if (selectedThumb == SELECT_THUMB_RIGHT) {
                    // Mirror of the left case: with leftProgress 1000, a move mapping to 500 stops
                    // the right thumb at 1000 + progressMinDiff.
                    rightProgress = Math.min(maxValue, Math.max(progress, leftProgress + progressMinDiff));
                    notifyChanged();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                selectedThumb = SELECT_THUMB_NONE;
                invalidate();
                break;
        }
        // Returning true on ACTION_DOWN is what makes the view receive the MOVE and UP events that
        // follow.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        float leftX = toX(leftProgress);
        float rightX = toX(rightProgress);

        paint.setStrokeWidth(thumbRadius / 2);
        paint.setColor(Color.LTGRAY);
        // The full track uses the same inset as toX, so progress 0 and maxValue land on its ends.
        canvas.drawLine(thumbRadius, y, getWidth() - thumbRadius, y, paint);
        paint.setColor(sliceBlocked ? Color.GRAY : Color.rgb(0x19, 0x76, 0xd2));
        // The slice is drawn over the track.
        canvas.drawLine(leftX, y, rightX, y, paint);

        // Thumbs are drawn after the lines, so they cover the line ends.
        drawThumb(canvas, leftX, y, selectedThumb == SELECT_THUMB_LEFT);
        drawThumb(canvas, rightX, y, selectedThumb == SELECT_THUMB_RIGHT);

        if (videoStatusDisplay) {
            paint.setColor(Color.rgb(0xff, 0xc1, 0x07));
            // The status dot is drawn last at half the thumb size, so it shows on top of the
            // thumbs.
            canvas.drawCircle(toX(videoProgress), y, thumbRadius / 2, paint);
        }
    }

    private void drawThumb(Canvas canvas, float x, float y, boolean selected) {
        // One Paint is reused for every shape, so its color is set before each draw.
        paint.setColor(selected ? Color.rgb(0xe6, 0x4a, 0x19) : Color.rgb(0x0d, 0x47, 0xa1));
        canvas.drawCircle(x, y, thumbRadius, paint);
    }
}
