/*
 * Two shared static fields feed this screen. The image is set once in onCreate, but the path is
 * read only when share is tapped, so a path stored after the screen opens is still the one shared.
 * The click turns the path into a content URI, wraps it in an ACTION_SEND intent and leaves the
 * choice of app to the system chooser.
 */
package selberel.villagephotoeditor.Activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.SharedData;

/**
 * Shows the finished picture, SharedData.resultBitmap, and shares the JPEG saved at
 * SharedData.savedImagePath through a chooser.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        ((ImageView) findViewById(R.id.share_image)).setImageBitmap(SharedData.resultBitmap);
        findViewById(R.id.share_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is handed out through the app's FileProvider (see the manifest).
                Uri uri = FileProvider.getUriForFile(ShareActivity.this, getPackageName() + ".fileprovider",
                        new File(SharedData.savedImagePath));
                // The read-grant flag lets whichever app is chosen open the content URI for this
                // intent without any storage permission of its own.
                Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                        .putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, getString(R.string.share_with)));
            }
        });
    }
}
