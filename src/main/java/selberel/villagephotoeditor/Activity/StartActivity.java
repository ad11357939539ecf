package selberel.villagephotoeditor.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import java.io.InputStream;

import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.SharedData;

/**
 * The launcher: one button asks for a photo, which is decoded into SharedData.selectedBitmap
 * before the editor opens on it. A cancelled pick does nothing; a file that does not decode shows
 * error_went_wrong and the screen stays.
 */
public class StartActivity extends AppCompatActivity {
    private static final int PICK_PHOTO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        findViewById(R.id.pick_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PHOTO);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PHOTO || resultCode != RESULT_OK) {
            return;
        }
        Bitmap photo = null;
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            photo = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (photo == null) {
            Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_SHORT).show();
            return;
        }
        SharedData.selectedBitmap = photo;
        startActivity(new Intent(this, MainEditActivity.class));
    }
}
