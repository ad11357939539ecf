/*
 * Robolectric tests that add text and clip-art stickers to the editor's main frame, then select,
 * recolour, fade and drag them. The text screen and the sticker screen are run as separate
 * activities built from the editor's captured requests, and handBack gives their results to the
 * editor and idles the looper. Stickers are found as direct children of the main frame in the
 * order they were added. Their looks are checked by drawing them to bitmaps and comparing sampled
 * colours with the palette, pattern tile and drawables.
 */
package selberel.villagephotoeditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selberel.villagephotoeditor.Activity.EditorTest.draw;
import static selberel.villagephotoeditor.Activity.EditorTest.openEditor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import selberel.villagephotoeditor.Activity.MainEditActivity;
import selberel.villagephotoeditor.View.StickerAssets;
import selberel.villagephotoeditor.textaddmodule.AddtextActivity;
import selberel.villagephotoeditor.textaddmodule.SmileyActivity;
import selberel.villagephotoeditor.textaddmodule.stickutils.ClipArt;
import selberel.villagephotoeditor.textaddmodule.stickutils.StickerTextView;

/** The text and clip-art stickers, driven through the editor as a user would. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h800dp")
public class StickersTest {
    private static final int DOT2 = 0xFF52B211; // the dot of pattern tile 2
    private static final int BORDER = 0xFF29B6F6; // a selected sticker's border

    private MainEditActivity editor;
    private RelativeLayout canvas;

    @Before
    public void startEditor() {
        // Every test starts from a new editor on a gray photo, so stickers from earlier tests
        // never appear.
        editor = openEditor(Color.GRAY);
        canvas = editor.findViewById(R.id.main_frame);
    }

    @Test
    public void textScreenAddsCentredTextStickers() {
        // "Hello" takes colour 2, font 2 and pattern 1 with the pattern on; "Bye" takes colour 6,
        // font 1 and pattern 3 with the pattern off.
        int red = addText("Hello", 2, 2, 1, true);
        int blue = addText("Bye", 6, 1, 3, false);
        List<StickerTextView> texts = children(StickerTextView.class);
        assertEquals(2, texts.size());
        for (StickerTextView sticker : texts) {
            // Each text sticker must be 250 px wide and centred: a 1000 px wide frame puts its
            // left at (1000 - 250) / 2 = 375, with integer division.
            assertEquals(250, sticker.getWidth());
            assertEquals((canvas.getWidth() - 250) / 2, sticker.getLeft());
            assertEquals((canvas.getHeight() - 250) / 2, sticker.getTop());
        }
        TextView mono = find(texts.get(0), TextView.class);
        TextView serif = find(texts.get(1), TextView.class);
        assertEquals("Hello", mono.getText().toString());
        assertEquals("Bye", serif.getText().toString());
        assertEquals(red, mono.getCurrentTextColor());
        assertEquals(blue, serif.getCurrentTextColor());
        // Font 2 must be the monospaced font and font 1 the serif; the negative check rules out
        // both fonts measuring alike.
        assertTrue(inFont(mono, "DejaVuSansMono.ttf") && inFont(serif, "DejaVuSerif.ttf"));
        assertFalse(inFont(mono, "DejaVuSerif.ttf"));
        // The first is filled with pattern 2 (white with green dots), the second is plain blue.
        assertTrue(drawn(texts.get(0)).contains(DOT2));
        // With the pattern on, the chosen red must not be drawn at all.
        assertFalse(drawn(texts.get(0)).contains(red));
        assertTrue(drawn(texts.get(1)).contains(blue));
        assertFalse(drawn(texts.get(1)).contains(DOT2));
    }

    @Test
    public void blankTextIsRefused() {
        editor.findViewById(R.id.text).performClick();
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class,
                shadowOf(editor).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) screen.findViewById(R.id.text_input)).setText("  ");
        // Two spaces count as blank, so the screen must stay open and show the empty-text toast.
        screen.findViewById(R.id.btn_done).performClick();
        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.text_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stickerScreenAddsClipArts() {
        addClipArt(0);
        addClipArt(4);
        List<ClipArt> arts = children(ClipArt.class);
        assertEquals(2, arts.size());
        // A clip art's centre pixel must match the centre of its drawable, so each pick must show
        // the drawable at that position.
        assertEquals(centreOf(StickerAssets.stickerIds[0]), centre(arts.get(0)));
        assertEquals(centreOf(StickerAssets.stickerIds[4]), centre(arts.get(1)));
    }

    @Test
    public void selectedStickerTakesOpacityColourAndDrag() {
        addText("Hi", 0, 0, 1, true);
        addClipArt(0);
        addClipArt(4);
        ClipArt first = children(ClipArt.class).get(0);
        ClipArt second = children(ClipArt.class).get(1);
        StickerTextView text = children(StickerTextView.class).get(0);
        SeekBar opacity = editor.findViewById(R.id.seek_opacity);

        // Touching the first clip art selects it and must show the shared edit bar.
        touch(first, MotionEvent.ACTION_DOWN, 0, 0);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.layout_seekEDIT).getVisibility());
        // Colour 6 must reach only the selected first clip art; the second keeps its drawable's
        // centre colour.
        int blue = chooseColour(editor.findViewById(R.id.btn_setcolor), 6);
        assertEquals(blue, centre(first));
        assertEquals(centreOf(StickerAssets.stickerIds[4]), centre(second));

        // Progress 100 is set while the first clip art is selected, fading it to 100/255, about
        // 0.39.
        opacity.setProgress(100);
        touch(second, MotionEvent.ACTION_DOWN, 0, 0);
        // Selecting the unfaded second clip art must move the bar back to 255.
        assertEquals(255, opacity.getProgress());
        // 51/255 = 0.2 must go to the second clip art only; the first keeps 100/255 and the text
        // stays at 1.
        opacity.setProgress(51);
        assertEquals(100 / 255f, find(first, ImageView.class).getAlpha(), 0.001);
        assertEquals(0.2f, find(second, ImageView.class).getAlpha(), 0.001);
        assertEquals(1f, find(text, TextView.class).getAlpha(), 0.001);

        touch(text, MotionEvent.ACTION_DOWN, 0, 0);
        int red = chooseColour(editor.findViewById(R.id.btn_setcolor), 2);
        // A colour chosen for a patterned text must replace the pattern, so the tile's dot
        // disappears.
        assertTrue(drawn(text).contains(red)); // the colour replaces the pattern
        assertFalse(drawn(text).contains(DOT2));

        // A MOVE 30,20 from the centre after the DOWN at the centre must move the text by exactly
        // 30,20.
        touch(text, MotionEvent.ACTION_MOVE, 30, 20);
        assertEquals(30f, text.getTranslationX(), 0.001);
        assertEquals(20f, text.getTranslationY(), 0.001);

        // Selecting one sticker leaves the others selected; only a click on the frame clears all
        // of them and hides the edit bar.
        assertTrue(first.isSelected() && second.isSelected() && drawn(text).contains(BORDER));
        canvas.performClick();
        assertFalse(first.isSelected() || second.isSelected() || drawn(text).contains(BORDER));
        assertEquals(View.GONE, editor.findViewById(R.id.layout_seekEDIT).getVisibility());
    }

    @Test
    public void badPositionsShowTheErrorToast() {
        Intent sticker = new Intent(editor, SmileyActivity.class);
        // Request code 3 stands for the sticker screen here; receiveResult matches the intent to
        // this call.
        editor.startActivityForResult(sticker, 3);
        shadowOf(editor).receiveResult(sticker, Activity.RESULT_OK,
                new Intent().putExtra(StickerAssets.positionKey, StickerAssets.stickerIds.length));
        assertEquals(editor.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        // Clearing the toast keeps the text check from passing on the first toast.
        ShadowToast.reset();
        Intent text = new Intent(editor, AddtextActivity.class);
        editor.startActivityForResult(text, 2);
        shadowOf(editor).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("TEXT", "x")
                .putExtra("TEXT_TYPEFACE_POS", StickerAssets.fontNames.length));
        assertEquals(editor.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        // Neither bad result may leave a sticker on the frame.
        assertEquals(0, children(ClipArt.class).size() + children(StickerTextView.class).size());
    }

    /** Adds a text through the text screen and returns the colour picked at colourPos. */
    private int addText(String words, int colourPos, int fontPos, int patternPos, boolean pattern) {
        editor.findViewById(R.id.text).performClick();
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        AddtextActivity screen = Robolectric.buildActivity(AddtextActivity.class, started).setup().get();
        ((EditText) screen.findViewById(R.id.text_input)).setText(words);
        // The colour is chosen before font and pattern, and it is returned so callers can look for
        // it in the drawn sticker.
        int colour = chooseColour(screen.findViewById(R.id.btn_text_color), colourPos);
        ((RadioGroup) screen.findViewById(R.id.font_group)).getChildAt(fontPos).performClick();
        ((RadioGroup) screen.findViewById(R.id.pattern_group)).getChildAt(patternPos).performClick();
        // The switch is clicked only when a pattern is wanted; otherwise the text keeps the plain
        // colour.
        if (pattern) {
            screen.findViewById(R.id.pattern_switch).performClick();
        }
        screen.findViewById(R.id.btn_done).performClick();
        // A finishing screen shows the text was accepted and a result set.
        assertTrue(screen.isFinishing());
        handBack(started, screen);
        return colour;
    }

    private void addClipArt(int position) {
        editor.findViewById(R.id.sticker).performClick();
        Intent started = shadowOf(editor).getNextStartedActivityForResult().intent;
        SmileyActivity screen = Robolectric.buildActivity(SmileyActivity.class, started).setup().get();
        GridView grid = screen.findViewById(R.id.sticker_grid);
        // Idling lets the grid lay out its children, so getChildAt(position) returns a view.
        ShadowLooper.idleMainLooper();
        grid.performItemClick(grid.getChildAt(position), position, position);
        handBack(started, screen);
    }

    /** Gives the editor what screen, started with started, returned. */
    private void handBack(Intent started, Activity screen) {
        // The screen's own result code and intent are passed on unchanged.
        shadowOf(editor).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        // Idling runs any work the editor posted while adding the sticker, so it is in place when
        // the caller looks.
        ShadowLooper.idleMainLooper();
    }

    /** Clicks button, taps the swatch at position in the colour dialog and returns its colour. */
    private static int chooseColour(View button, int position) {
        button.performClick();
        // The colour dialog's list items are Integer colours, read before the click that applies
        // them.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int colour = (Integer) list.getItemAtPosition(position);
        list.performItemClick(null, position, position);
        return colour;
    }

    /** Sends a touch at (dx, dy) from the centre of the sticker's content. */
    private static void touch(ViewGroup sticker, int action, float dx, float dy) {
        // A single-pointer event at the sticker's centre offset by dx,dy, with meta state 0.
        sticker.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                sticker.getWidth() / 2f + dx, sticker.getHeight() / 2f + dy, 0));
    }

    /** The canvas's children of that type, in order. */
    private <T extends View> List<T> children(Class<T> type) {
        return children(canvas, type);
    }

    /**
     * Only direct children are checked; views nested deeper are not found.
     */
    private static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            }
        }
        return found;
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type) {
        // Takes the first match and throws if the group has none.
        return children(group, type).get(0);
    }

    /** Whether view measures text as the font does (the fonts differ in width). */
    private boolean inFont(TextView view, String font) {
        // Measures "Hello" at the view's text size in the given asset font; the fonts differ in
        // width, so an exact match points to the font used.
        Paint paint = new Paint();
        paint.setTextSize(view.getTextSize());
        paint.setTypeface(Typeface.createFromAsset(editor.getAssets(), "style/" + font));
        return paint.measureText("Hello") == view.getPaint().measureText("Hello");
    }

    /** The fully opaque colours the view draws. */
    private static List<Integer> drawn(View view) {
        Bitmap bitmap = draw(view);
        List<Integer> colours = new ArrayList<>();
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                // Only fully opaque pixels count, so partly transparent edge pixels are left out;
                // each colour is listed once, in the order first met.
                if (Color.alpha(pixel) == 255 && !colours.contains(pixel)) {
                    colours.add(pixel);
                }
            }
        }
        return colours;
    }

    private static int centre(View view) {
        // Draws the view and reads its middle pixel, rounded down with integer division.
        return draw(view).getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    private int centreOf(int drawable) {
        // The drawable's own middle pixel, which centre() must return for a clip art showing it.
        Bitmap bitmap = BitmapFactory.decodeResource(editor.getResources(), drawable);
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}
