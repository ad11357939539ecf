/*
 * Robolectric tests of the eraser round trip and of Done followed by Share, built on EditorTest's
 * helpers. The eraser is started from the editor, built from the captured intent and stroked with
 * synthetic touches; its result is then handed back to the editor by the test through
 * receiveResult. Done must write a JPEG under a folder named after the app, record the path and
 * bitmap in SharedData and start the share screen, which must send that same file. A failed save
 * and the transparent-border trim are checked on their own.
 */
package selberel.villagephotoeditor.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static selberel.villagephotoeditor.Activity.EditorTest.draw;
import static selberel.villagephotoeditor.Activity.EditorTest.openEditor;
import static selberel.villagephotoeditor.Activity.EditorTest.openPanel;
import static selberel.villagephotoeditor.Activity.EditorTest.touch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.SharedData;
import selberel.villagephotoeditor.View.StickerAssets;

/** The eraser, and Done: save and share. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class EraseAndDoneTest {

    /** Opens the eraser from the editor and drags along the photo's row 75 from x 20 to x 180. */
    private static EraseActivity eraseRow(MainEditActivity editor, Intent[] started) {
        // The started intent goes into started[0] so the caller can hand the eraser's result back
        // against it.
        editor.findViewById(R.id.eraser).performClick();
        started[0] = shadowOf(editor).getNextStartedActivity();
        EraseActivity eraser = Robolectric.buildActivity(EraseActivity.class, started[0]).setup().get();
        ImageView image = eraser.findViewById(R.id.erase_image);
        float[] stroke = {20, 75, 180, 75};
        // mapPoints turns photo pixel coordinates into view coordinates through the image's
        // current matrix, so the stroke lands on row 75 of the photo whatever scale and offset the
        // fitting gives; it needs the layout that setup() performed.
        image.getImageMatrix().mapPoints(stroke);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, stroke[0], stroke[1]));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, stroke[2], stroke[3]));
        // DOWN, one MOVE and UP form a single stroke from photo x 20 to x 180.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, stroke[2], stroke[3]));
        return eraser;
    }

    @Test
    public void erasedPartsShowTheBackgroundInTheEditor() {
        MainEditActivity editor = openEditor(Color.RED);
        // Background position 2, shown as bg3, is set first so erased pixels have something other
        // than red to reveal.
        openPanel(editor, R.id.frame, R.id.listframe, R.id.framelist).performItemClick(null, 2, 2);
        Intent[] started = new Intent[1];
        EraseActivity eraser = eraseRow(editor, started);
        eraser.findViewById(R.id.erase_done).performClick();
        assertTrue(eraser.isFinishing());
        // The eraser's result code goes back with null data, so the editor must get the erased
        // photo without any intent extra.
        shadowOf(editor).receiveResult(started[0], shadowOf(eraser).getResultCode(), null);

        ImageView photo = editor.findViewById(R.id.main_image);
        Bitmap shown = ((BitmapDrawable) photo.getDrawable()).getBitmap();
        // (100,75) lies on the stroke and must be fully transparent; (100,20) is 55 rows above it
        // and (10,75) lies 10 columns left of the stroke's start, so both stay red.
        assertEquals(0, Color.alpha(shown.getPixel(100, 75)));
        assertEquals(Color.RED, shown.getPixel(100, 20));
        assertEquals(Color.RED, shown.getPixel(10, 75));

        // Idling lets posted layout and redraw work finish before the whole frame is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap canvas = draw(editor.findViewById(R.id.main_frame));
        float[] erased = {100, 75, 100, 20};
        // The same photo points are mapped into the photo view's coordinates and then sampled in
        // the frame's drawing, so the photo view is taken to sit at the frame's origin.
        photo.getImageMatrix().mapPoints(erased);
        // The background's top-left pixel stands for its colour, so the revealed point must match
        // it.
        int background = BitmapFactory.decodeResource(editor.getResources(), R.drawable.bg3).getPixel(0, 0);
        assertEquals(background, canvas.getPixel((int) erased[0], (int) erased[1]));
        assertEquals(Color.RED, canvas.getPixel((int) erased[2], (int) erased[3]));
    }

    @Test
    public void backFromTheEraserKeepsThePhoto() {
        MainEditActivity editor = openEditor(Color.RED);
        Bitmap before = MainEditActivity.sourceBitmap;
        Intent[] started = new Intent[1];
        EraseActivity eraser = eraseRow(editor, started);
        eraser.onBackPressed();
        shadowOf(editor).receiveResult(started[0], Activity.RESULT_CANCELED, null);
        // The same bitmap object must remain after a cancelled erase and its stroked pixel must
        // still be red, so the eraser must not have drawn into the editor's bitmap.
        assertSame(before, MainEditActivity.sourceBitmap);
        assertEquals(Color.RED, before.getPixel(100, 75));
    }

    @Test
    public void doneSavesTheCanvasAndShareSendsTheFile() throws Exception {
        MainEditActivity editor = openEditor(Color.RED);
        // The scene gets background 4 and then object 1, which only appears after the two-second
        // ad dialog, so the saved image has several layers.
        openPanel(editor, R.id.frame, R.id.listframe, R.id.framelist).performItemClick(null, 4, 4);
        openPanel(editor, R.id.bike, R.id.listbike, R.id.bikelist).performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        editor.findViewById(R.id.sticker).performClick();
        Intent stickerScreen = shadowOf(editor).getNextStartedActivity();
        // A faked sticker-screen result with position 1 adds a clip art.
        shadowOf(editor).receiveResult(stickerScreen, Activity.RESULT_OK, new Intent().putExtra(StickerAssets.positionKey, 1));
        shadowOf(Looper.getMainLooper()).idle();

        editor.findViewById(R.id.done).performClick();
        // The path is read right after the click, so Done must finish writing before it returns.
        File saved = new File(SharedData.savedImagePath);
        assertEquals(new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name)), saved.getParentFile());
        // The name must be eight digits, an underscore, six digits and the .jpeg extension.
        assertTrue(saved.getName().matches("\\d{8}_\\d{6}\\.jpeg"));
        Bitmap jpeg = BitmapFactory.decodeFile(saved.getPath());
        // Only the decoded size is compared, since JPEG compression changes pixel values.
        assertEquals(SharedData.resultBitmap.getWidth(), jpeg.getWidth());
        assertEquals(SharedData.resultBitmap.getHeight(), jpeg.getHeight());

        Intent shareScreen = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), shareScreen.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareScreen).setup().get();
        ImageView shown = share.findViewById(R.id.share_image);
        // The share screen must show the very bitmap object stored in SharedData.
        assertSame(SharedData.resultBitmap, ((BitmapDrawable) shown.getDrawable()).getBitmap());
        share.findViewById(R.id.share_button).performClick();
        // Share must start a chooser that wraps an ACTION_SEND intent of type image/jpeg.
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The stream URI is read back through the content resolver and must match the saved file
        // byte for byte.
        try (InputStream sent = share.getContentResolver().openInputStream((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(Files.readAllBytes(saved.toPath()), sent.readAllBytes());
        }
    }

    @Test
    public void aFailedSaveStaysInTheEditorAndSaysSo() throws Exception {
        MainEditActivity editor = openEditor(Color.RED);
        // A plain file at the folder's path stops the folder being made, so the save fails;
        // createNewFile succeeding shows nothing was there before.
        File blocker = new File(Environment.getExternalStorageDirectory(), editor.getString(R.string.app_name));
        blocker.getParentFile().mkdirs();
        assertTrue(blocker.createNewFile());
        editor.findViewById(R.id.done).performClick();
        // On failure no screen starts and the generic error toast shows.
        assertNull(shadowOf(editor).getNextStartedActivity());
        assertEquals(editor.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void trimKeepsTheVisibleBoxAndGivesNullWhenNothingShows() {
        MainEditActivity editor = openEditor(Color.RED);
        Bitmap bitmap = Bitmap.createBitmap(5, 4, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is fully transparent, so trimming gives null.
        assertNull(editor.trimTransparentBorder(bitmap));
        bitmap.setPixel(1, 2, Color.GREEN);
        // This pixel is only half opaque yet still counts as visible.
        bitmap.setPixel(3, 1, 0x80FF0000);
        Bitmap trimmed = editor.trimTransparentBorder(bitmap);
        // The visible box spans x 1 to 3 and y 1 to 2, so it is 3 by 2, and the pixel at (1,2)
        // lands at (0,1).
        assertEquals(3, trimmed.getWidth());
        assertEquals(2, trimmed.getHeight());
        assertEquals(Color.GREEN, trimmed.getPixel(0, 1));
    }
}
