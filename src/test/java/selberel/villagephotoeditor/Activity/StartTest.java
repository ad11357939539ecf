/*
 * Robolectric tests for the start screen: its button must request content of any image type, and
 * the answer decides whether the editor opens. pick clicks the button and returns the captured
 * request, which each test answers through receiveResult with a file URI. A readable photo must
 * end up in SharedData.selectedBitmap and be shown unchanged by the editor, whose screen is then
 * drawn to a PNG; a cancel, or a file that is not an image, must keep the user on the start
 * screen.
 */
package selberel.villagephotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.SharedData;

/**
 * The start, from the launcher through the picker into the editor. Run alone with
 * -Dphoto=/path/to/photo it opens that photo and writes target/editor-screen.png, what the
 * editor's screen shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class StartTest {

    /**
     * Each call clicks again, so every answer in a test goes to a fresh request.
     */
    private static Intent pick(StartActivity start) {
        start.findViewById(R.id.pick_photo).performClick();
        Intent picker = shadowOf(start).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
        return picker;
    }

    @Test
    public void pickedPhotoOpensInTheEditor() throws Exception {
        File photo;
        // The photo system property selects a real file; without it a 300 by 200 solid JPEG is
        // written to a temp file, so the test needs no outside input.
        if (System.getProperty("photo") != null) {
            photo = new File(System.getProperty("photo")).getAbsoluteFile();
        } else {
            photo = File.createTempFile("photo", ".jpg");
            Bitmap made = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            made.eraseColor(Color.rgb(30, 120, 200));
            try (FileOutputStream out = new FileOutputStream(photo)) {
                made.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(start).receiveResult(pick(start), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(MainEditActivity.class.getName(), opened.getComponent().getClassName());
        // Only the width is compared, so the selected bitmap must keep the file's width.
        assertEquals(BitmapFactory.decodeFile(photo.getPath()).getWidth(), SharedData.selectedBitmap.getWidth());
        MainEditActivity editor = Robolectric.buildActivity(MainEditActivity.class, opened).setup().get();
        ImageView mainImage = editor.findViewById(R.id.main_image);
        // The editor must show the same bitmap object the start screen stored, with no copy.
        assertSame(SharedData.selectedBitmap, ((BitmapDrawable) mainImage.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.adView4).getVisibility());

        // The whole window is drawn, so the PNG shows what the editor's screen holds after setup.
        Bitmap shot = EditorTest.draw(editor.getWindow().getDecorView());
        // The path is relative to the working directory; FileOutputStream throws if the target
        // folder is absent.
        File png = new File("target/editor-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Editor screen written to " + png.getAbsolutePath());
    }

    @Test
    public void cancelledOrUnreadablePickStaysOnTheStart() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        shadowOf(start).receiveResult(pick(start), Activity.RESULT_CANCELED, null);
        // A cancel must start nothing and show no toast.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertNull(ShadowToast.getLatestToast());

        File notAPhoto = File.createTempFile("notes", ".txt");
        Files.write(notAPhoto.toPath(), "not a picture".getBytes());
        // A text file is answered as a picked photo; it cannot be decoded, so no screen starts,
        // the error toast shows and the start screen stays open.
        shadowOf(start).receiveResult(pick(start), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAPhoto)));
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(start.getString(R.string.error_went_wrong), ShadowToast.getTextOfLatestToast());
        assertTrue(!start.isFinishing());
    }
}
