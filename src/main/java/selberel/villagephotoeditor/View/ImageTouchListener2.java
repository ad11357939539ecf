package selberel.villagephotoeditor.View;

import android.view.MotionEvent;
import android.view.View;

/**
 * Drags the view it is set on with one finger and zooms it with two (pinch), by moving and scaling
 * the view itself.
 */
public class ImageTouchListener2 implements View.OnTouchListener {
    private float lastRawX;
    private float lastRawY;
    /** Distance between the two fingers, in the parent's pixels, when the pinch began. */
    private float startSpan;
    private float startScale;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpan = span(view, event);
                startScale = view.getScaleX();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    if (startSpan > 0) {
                        float scale = startScale * span(view, event) / startSpan;
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                } else {
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastRawX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastRawY);
                }
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the view goes on dragging from where it is now.
                int left = event.getActionIndex() == 0 ? 1 : 0;
                lastRawX = event.getRawX() + (event.getX(left) - event.getX(0)) * view.getScaleX();
                lastRawY = event.getRawY() + (event.getY(left) - event.getY(0)) * view.getScaleY();
                break;
        }
        return true;
    }

    /** The fingers' distance: event coordinates are the view's own, so it is scaled to the parent's. */
    private static float span(View view, MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.hypot(dx, dy) * view.getScaleX();
    }
}
