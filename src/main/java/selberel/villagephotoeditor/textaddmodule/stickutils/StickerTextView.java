package selberel.villagephotoeditor.textaddmodule.stickutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import selberel.villagephotoeditor.View.StickerAssets;

/**
 * A text sticker: a centred TextView in a StickerView frame, drawn in a plain colour or filled
 * with a repeated pattern tile.
 */
public class StickerTextView extends StickerView {
    /** Text size in pixels, like the editor's 250 by 250 pixel frame. */
    private static final float TEXT_SIZE = 48;

    private final TextView textView;

    public StickerTextView(Context context, LinearLayout editLayout, SeekBar opacityBar,
                           LinearLayout setColorButton) {
        super(context, editLayout, opacityBar, setColorButton);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXT_SIZE);
        attachMainView();
    }

    @Override
    protected View getMainView() {
        return textView;
    }

    public void settext(String text) {
        textView.setText(text);
    }

    public void settextcolor(int color) {
        textView.setTextColor(color);
    }

    public void settypeface(Typeface typeface) {
        textView.setTypeface(typeface);
    }

    /**
     * With enabled, fills the text with the tile StickerAssets.patternIds[patternPos] repeated
     * both ways; without, the text goes back to its plain colour and patternPos is not read.
     */
    public void setshader(int patternPos, boolean enabled) {
        Shader shader = null;
        if (enabled) {
            Bitmap tile = BitmapFactory.decodeResource(getResources(), StickerAssets.patternIds[patternPos]);
            shader = new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        textView.getPaint().setShader(shader);
        textView.invalidate();
    }

    /** A chosen colour replaces any pattern, since the pattern would hide it. */
    @Override
    protected void applyColor(int color) {
        setshader(0, false);
        settextcolor(color);
    }
}
