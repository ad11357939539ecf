package selberel.villagephotoeditor.textaddmodule.stickutils;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import selberel.villagephotoeditor.textaddmodule.ColorChoice;

/**
 * What StickerView and ClipArt share. It puts the content in the sticker's frame with a margin
 * round it, and while the frame is selected its foreground draws a border round the content. A
 * touch on the content selects the sticker: the editor's edit bar shows, its opacity bar is
 * pointed at this content and its colour button at this sticker's colour. Dragging the content
 * moves the whole frame. Touches on the margin reach the frame itself, whose click the editor
 * uses to deselect.
 */
final class StickerControls implements View.OnTouchListener, SeekBar.OnSeekBarChangeListener {
    /** Room in pixels between the frame's edge and the content. */
    private static final int MARGIN = 16;
    private static final int BORDER_WIDTH = 4;
    private static final int BORDER_COLOR = 0xFF29B6F6;

    private final FrameLayout frame;
    private final LinearLayout editLayout;
    private final SeekBar opacityBar;
    private final LinearLayout colorButton;
    private final ColorChoice.OnColorChosen colorSetter;
    private View content;
    /** Where the finger was at the last drag step, in screen pixels. */
    private float lastRawX;
    private float lastRawY;

    StickerControls(FrameLayout frame, LinearLayout editLayout, SeekBar opacityBar,
                    LinearLayout colorButton, ColorChoice.OnColorChosen colorSetter) {
        this.frame = frame;
        this.editLayout = editLayout;
        this.opacityBar = opacityBar;
        this.colorButton = colorButton;
        this.colorSetter = colorSetter;

        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.TRANSPARENT);
        border.setStroke(BORDER_WIDTH, BORDER_COLOR);
        StateListDrawable controls = new StateListDrawable();
        controls.addState(new int[]{android.R.attr.state_selected},
                new InsetDrawable(border, MARGIN - BORDER_WIDTH));
        frame.setForeground(controls);
    }

    /**
     * Adds content to the frame inside the margin, as wide and as high as size (pixels or a
     * LayoutParams constant), and selects the new sticker.
     */
    void setContent(View content, int size) {
        this.content = content;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.setMargins(MARGIN, MARGIN, MARGIN, MARGIN);
        frame.addView(content, params);
        content.setOnTouchListener(this);
        select();
    }

    /**
     * Shows the border and the edit bar, and points the bar's opacity and colour at this
     * sticker.
     */
    void select() {
        frame.setSelected(true);
        editLayout.setVisibility(View.VISIBLE);
        // The old listener is dropped first, so showing this content's opacity changes no other
        // sticker.
        opacityBar.setOnSeekBarChangeListener(null);
        opacityBar.setProgress(Math.round(content.getAlpha() * 255));
        opacityBar.setOnSeekBarChangeListener(this);
        colorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorChoice.show(frame.getContext(), colorSetter);
            }
        });
    }

    /** Hides the border; the edit bar is left to the editor. */
    void hide() {
        frame.setSelected(false);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                select();
                break;
            case MotionEvent.ACTION_MOVE:
                frame.setTranslationX(frame.getTranslationX() + event.getRawX() - lastRawX);
                frame.setTranslationY(frame.getTranslationY() + event.getRawY() - lastRawY);
                break;
        }
        lastRawX = event.getRawX();
        lastRawY = event.getRawY();
        return true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        content.setAlpha(progress / 255f);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
