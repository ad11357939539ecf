package selberel.villagephotoeditor.textaddmodule.stickutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import selberel.villagephotoeditor.textaddmodule.ColorChoice;

/**
 * A clip-art sticker: an ImageView showing its bitmap in a movable frame. It is selected, dragged
 * and given opacity like a StickerView, and a chosen colour tints the whole picture. It is kept
 * apart from StickerView because the editor deselects the two kinds separately.
 */
public class ClipArt extends FrameLayout {

    private final ImageView imageView;
    private final StickerControls controls;

    public ClipArt(Context context, Bitmap bitmap, LinearLayout editLayout, SeekBar opacityBar,
                   LinearLayout setColorButton) {
        super(context);
        imageView = new ImageView(context);
        imageView.setImageBitmap(bitmap);
        controls = new StickerControls(this, editLayout, opacityBar, setColorButton,
                new ColorChoice.OnColorChosen() {
                    @Override
                    public void onColorChosen(int color) {
                        imageView.setColorFilter(color);
                    }
                });
        controls.setContent(imageView, LayoutParams.WRAP_CONTENT);
    }

    /** Hides the border that marks this clip art as selected. */
    public void hideControls() {
        controls.hide();
    }
}
