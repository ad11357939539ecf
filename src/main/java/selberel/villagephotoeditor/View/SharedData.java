package selberel.villagephotoeditor.View;

import android.graphics.Bitmap;

/**
 * Hands bitmaps and the saved file's path from one screen to the next: the start screen leaves the
 * picked photo in selectedBitmap for the editor, and the editor leaves the finished picture in
 * resultBitmap and its JPEG's path in savedImagePath for ShareActivity.
 */
public class SharedData {
    public static Bitmap selectedBitmap;
    public static Bitmap resultBitmap;
    public static String savedImagePath;
}
