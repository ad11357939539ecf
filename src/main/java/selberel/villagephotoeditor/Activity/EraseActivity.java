package selberel.villagephotoeditor.Activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import selberel.villagephotoeditor.R;

/**
 * Erases parts of MainEditActivity.sourceBitmap by touch: a finger dragged over the photo makes a
 * round brush along its path fully transparent in an editable copy. Done puts that copy back into
 * MainEditActivity.sourceBitmap; back leaves the photo as it was.
 */
public class EraseActivity extends AppCompatActivity implements View.OnTouchListener {
    /** Brush width in the view's pixels; it is mapped into the bitmap's own pixels when drawn. */
    private static final float BRUSH_WIDTH = 30f;

    private Bitmap erasedBitmap;
    private Canvas erasedCanvas;
    private ImageView eraseImage;
    private final Paint eraser = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] lastPoint = new float[2];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_erase);
        erasedBitmap = MainEditActivity.sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // A decoded JPEG is marked opaque; erased pixels must count as see-through.
        erasedBitmap.setHasAlpha(true);
        erasedCanvas = new Canvas(erasedBitmap);
        eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        eraser.setStyle(Paint.Style.STROKE);
        eraser.setStrokeCap(Paint.Cap.ROUND);
        eraser.setStrokeJoin(Paint.Join.ROUND);

        eraseImage = (ImageView) findViewById(R.id.erase_image);
        eraseImage.setImageBitmap(erasedBitmap);
        eraseImage.setOnTouchListener(this);
        findViewById(R.id.erase_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainEditActivity.sourceBitmap = erasedBitmap;
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The image matrix places the bitmap in the view; its inverse takes touches back into the
        // bitmap's own pixels, whatever the view's scale.
        Matrix toBitmap = new Matrix();
        eraseImage.getImageMatrix().invert(toBitmap);
        float[] point = {event.getX() - eraseImage.getPaddingLeft(), event.getY() - eraseImage.getPaddingTop()};
        toBitmap.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastPoint[0] = point[0];
                lastPoint[1] = point[1];
                // falls through, so a single tap erases one round dot
            case MotionEvent.ACTION_MOVE:
                eraser.setStrokeWidth(toBitmap.mapRadius(BRUSH_WIDTH));
                erasedCanvas.drawLine(lastPoint[0], lastPoint[1], point[0], point[1], eraser);
                lastPoint[0] = point[0];
                lastPoint[1] = point[1];
                eraseImage.invalidate();
                break;
        }
        return true;
    }
}
