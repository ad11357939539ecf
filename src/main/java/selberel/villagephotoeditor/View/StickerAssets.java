package selberel.villagephotoeditor.View;

import selberel.villagephotoeditor.R;

/**
 * What the sticker and text screens offer: the sticker drawables (SmileyActivity shows them and
 * returns a position into stickerIds under positionKey), the fonts under assets/style/ and the
 * patterns that fill text.
 */
public class StickerAssets {
    public static final int[] stickerIds = {R.drawable.sticker1, R.drawable.sticker2, R.drawable.sticker3,
            R.drawable.sticker4, R.drawable.sticker5, R.drawable.sticker6, R.drawable.sticker7, R.drawable.sticker8};

    public static final String[] fontNames = {"DejaVuSans.ttf", "DejaVuSerif.ttf", "DejaVuSansMono.ttf"};

    public static final int[] patternIds = {R.drawable.pattern1, R.drawable.pattern2, R.drawable.pattern3,
            R.drawable.pattern4, R.drawable.pattern5, R.drawable.pattern6};

    public static final String positionKey = "STICKER_POSITION";
}
