/*
 * Robolectric tests that build the editing activity around a solid-coloured photo and drive it
 * with clicks and synthetic touch events, then check view state. openEditor puts a new bitmap in
 * SharedData.selectedBitmap before the activity is built, so it must run first for every editor.
 * The static helpers openEditor, shows, draw, openPanel, closePanel and touch are also statically
 * imported by the other test classes. Each test opens its own editor, so view state does not carry
 * between tests, though the shared static bitmap field is overwritten each time.
 */
package selberel.villagephotoeditor.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.AdLoadingDialog;
import selberel.villagephotoeditor.View.HorizontalListView;
import selberel.villagephotoeditor.View.SharedData;

/** The editing screen's touch, its four panels and back, as a user works them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h700dp")
public class EditorTest {

    /**
     * The photo is 200 by 150 pixels in one colour, so the pixel positions other tests use, such
     * as row 75 and columns 20 to 180, fall inside it; setup() takes the activity through create,
     * start and resume.
     */
    public static MainEditActivity openEditor(int photoColor) {
        Bitmap photo = Bitmap.createBitmap(200, 150, Bitmap.Config.ARGB_8888);
        photo.eraseColor(photoColor);
        SharedData.selectedBitmap = photo;
        return Robolectric.buildActivity(MainEditActivity.class).setup().get();
    }

    /**
     * Compares pixels, not resource ids: the expected drawable is decoded afresh and matched with
     * sameAs. The result is false for any drawable that is not a BitmapDrawable, null included.
     */
    static boolean shows(ImageView view, int drawableId) {
        Bitmap expected = BitmapFactory.decodeResource(view.getResources(), drawableId);
        return view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().sameAs(expected);
    }

    /** What view shows, drawn into a new bitmap. */
    public static Bitmap draw(View view) {
        // Width and height come from the last layout, so the view must already be laid out; a zero
        // size makes createBitmap throw.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        return shot;
    }

    /** Opens a panel from its button and clicks the list items at the given positions. */
    static HorizontalListView openPanel(MainEditActivity editor, int button, int panel, int list) {
        // Nothing is clicked in the list here; callers click items on the returned list
        // themselves. The visibility check fails the test at once if the button did not open its
        // panel.
        editor.findViewById(button).performClick();
        assertEquals(View.VISIBLE, editor.findViewById(panel).getVisibility());
        return editor.findViewById(list);
    }

    /**
     * Closing is checked against GONE, so a panel that is only INVISIBLE fails.
     */
    static void closePanel(MainEditActivity editor, int close, int panel) {
        editor.findViewById(close).performClick();
        assertEquals(View.GONE, editor.findViewById(panel).getVisibility());
    }

    /**
     * Builds one event from x,y pairs: two pairs give pointers with ids 0 and 1, and an odd
     * trailing value is dropped by the integer division. Ids follow array order, so the first
     * finger keeps id 0 across DOWN, POINTER_DOWN and MOVE events.
     */
    static MotionEvent touch(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time, event time, meta state, device, edge flags, source and flags are all 0 and
        // precision is 1 by 1; only action, pointer count and coordinates vary.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void touchDragsAndZoomsTheLayerThatTheRadioButtonsChoose() {
        MainEditActivity editor = openEditor(Color.BLUE);
        View photo = editor.findViewById(R.id.main_image);
        View object = editor.findViewById(R.id.frame2);

        // A one-finger drag from (50,50) to (80,90) must move the photo by (30,40).
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90));
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(40f, photo.getTranslationY(), 0.01f);
        // A second finger goes down at (180,90), its pointer index 1 shifted into the action; the
        // two fingers start 100 px apart.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 80, 90, 180, 90));
        // Moving the second finger to (280,90) doubles the gap from 100 to 200 px, so the photo's
        // scale must go from 1 to 2 on both axes.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80, 90, 280, 90));
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);

        ((RadioButton) editor.findViewById(R.id.radiobike)).setChecked(true);
        // With the object layer chosen, a drag on the photo must leave it at 30 while the same
        // kind of drag moves the object by its full 15.
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10));
        object.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        object.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 5));
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(15f, object.getTranslationX(), 0.01f);

        ((RadioButton) editor.findViewById(R.id.radiophoto)).setChecked(true);
        // With the photo layer chosen again, the object stays at 15 and a 10 px drag takes the
        // photo from 30 to 40, so each new drag adds to the earlier offset.
        object.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        object.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 15, 5));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 0));
        photo.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 0));
        assertEquals(15f, object.getTranslationX(), 0.01f);
        assertEquals(40f, photo.getTranslationX(), 0.01f);
    }

    @Test
    public void objectPanelSetsThePickedObjectWhenTheAdCloses() {
        MainEditActivity editor = openEditor(Color.BLUE);
        HorizontalListView list = openPanel(editor, R.id.bike, R.id.listbike, R.id.bikelist);
        // Fifteen objects; positions 2 and 14 must show object3 and object15.
        assertEquals(15, list.getAdapter().getCount());
        ImageView object = editor.findViewById(R.id.frame2);
        int[] positions = {2, 14};
        int[] objects = {R.drawable.object3, R.drawable.object15};
        for (int i = 0; i < positions.length; i++) {
            list.performItemClick(null, positions[i], positions[i]);
            // Each pick must first show the loading dialog and leave the object unchanged until it
            // closes.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading instanceof AdLoadingDialog);
            assertTrue(loading.isShowing());
            assertFalse(shows(object, objects[i]));
            // Runs main-looper work due within two seconds; after that the dialog must be gone and
            // the object set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertFalse(loading.isShowing());
            assertTrue(shows(object, objects[i]));
        }
        closePanel(editor, R.id.closebike, R.id.listbike);
    }

    @Test
    public void backgroundPanelSetsThePickedBackground() {
        MainEditActivity editor = openEditor(Color.BLUE);
        HorizontalListView list = openPanel(editor, R.id.frame, R.id.listframe, R.id.framelist);
        // Fourteen backgrounds; position 0 must show bg1 and position 13 bg14.
        assertEquals(14, list.getAdapter().getCount());
        ImageView background = editor.findViewById(R.id.frame3);
        list.performItemClick(null, 0, 0);
        assertTrue(shows(background, R.drawable.bg1));
        list.performItemClick(null, 13, 13);
        assertTrue(shows(background, R.drawable.bg14));
        closePanel(editor, R.id.closeframe, R.id.listframe);
    }

    @Test
    public void overlayPanelSetsTheOverlayAndItsAlpha() {
        MainEditActivity editor = openEditor(Color.BLUE);
        HorizontalListView list = openPanel(editor, R.id.overlay, R.id.overlay_list, R.id.fmoverlay);
        assertEquals(16, list.getAdapter().getCount());
        ImageView overlay = editor.findViewById(R.id.overlayimage);
        // Position 5 shows over5, while position 0 shows the transparent drawable and so acts as
        // the no-overlay choice.
        list.performItemClick(null, 5, 5);
        assertTrue(shows(overlay, R.drawable.over5));
        list.performItemClick(null, 0, 0);
        assertTrue(shows(overlay, R.drawable.trans));
        ((SeekBar) editor.findViewById(R.id.overlay_seekbar)).setProgress(130);
        // Progress 130 must give an overlay alpha of 0.2; only this one point of the mapping is
        // checked.
        assertEquals(0.2f, overlay.getAlpha(), 0.001f);
        closePanel(editor, R.id.close_overlay, R.id.overlay_list);
    }

    @Test
    public void borderPanelSetsTheBorderAndItsAlpha() {
        MainEditActivity editor = openEditor(Color.BLUE);
        HorizontalListView list = openPanel(editor, R.id.border, R.id.border_list, R.id.fmborder);
        assertEquals(46, list.getAdapter().getCount());
        ImageView border = editor.findViewById(R.id.borderimage);
        SeekBar slider = editor.findViewById(R.id.border_seekbar);
        list.performItemClick(null, 45, 45);
        assertTrue(shows(border, R.drawable.frame_45));
        // A newly picked border is fully opaque until the slider moves; progress 5 must then give
        // 0.5.
        assertEquals(1f, border.getAlpha(), 0.001f);
        slider.setProgress(5);
        assertEquals(0.5f, border.getAlpha(), 0.001f);
        list.performItemClick(null, 0, 0);
        // Position 0 gives the transparent drawable, so it removes the border.
        assertTrue(shows(border, R.drawable.trans));
        closePanel(editor, R.id.close_border, R.id.border_list);
    }

    @Test
    public void oneOpenPanelAtATime() {
        MainEditActivity editor = openEditor(Color.BLUE);
        openPanel(editor, R.id.bike, R.id.listbike, R.id.bikelist);
        openPanel(editor, R.id.border, R.id.border_list, R.id.fmborder);
        // Opening the border panel while the object panel is open must hide the object panel.
        assertEquals(View.GONE, editor.findViewById(R.id.listbike).getVisibility());
    }

    @Test
    public void backClosesTheEditor() {
        MainEditActivity editor = openEditor(Color.BLUE);
        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
        // Null here means back started no other screen.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }
}
