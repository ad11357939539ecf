package selberel.villagephotoeditor.textaddmodule.stickutils;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import selberel.villagephotoeditor.textaddmodule.ColorChoice;

/**
 * A movable frame round a content view that a subclass supplies. The editor's edit bar, opacity
 * bar and colour button are shared by all stickers; touching the content selects this sticker,
 * shows its border and points that bar at it, and dragging the content moves the frame.
 */
public abstract class StickerView extends FrameLayout {

    private final StickerControls controls;

    public StickerView(Context context, LinearLayout editLayout, SeekBar opacityBar,
                       LinearLayout setColorButton) {
        super(context);
        controls = new StickerControls(this, editLayout, opacityBar, setColorButton,
                new ColorChoice.OnColorChosen() {
                    @Override
                    public void onColorChosen(int color) {
                        applyColor(color);
                    }
                });
    }

    /** The view this sticker shows inside its frame. */
    protected abstract View getMainView();

    /** Gives the content the colour picked with the edit bar's colour button. */
    protected abstract void applyColor(int color);

    /**
     * Puts getMainView() in the frame, filling it inside a margin, and selects the new sticker.
     * Subclasses call it once, at the end of their constructor.
     */
    protected void attachMainView() {
        controls.setContent(getMainView(), LayoutParams.MATCH_PARENT);
    }

    /** Hides the border that marks this sticker as selected. */
    public void setControlItemsHidden() {
        controls.hide();
    }
}
