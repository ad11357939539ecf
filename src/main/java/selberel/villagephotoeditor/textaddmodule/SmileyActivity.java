/*
 * Backs the grid with an adapter built directly over StickerAssets.stickerIds. The count is the
 * array's length, each item is a drawable id and each item id is its position. The tapped position
 * is what goes back, so the caller indexes stickerIds with the same number to get the drawable.
 */
package selberel.villagephotoeditor.textaddmodule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.StickerAssets;

/**
 * Shows the stickers of StickerAssets.stickerIds in a grid. A tap returns that sticker's position
 * under StickerAssets.positionKey and finishes; back returns nothing.
 */
public class SmileyActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smiley);
        GridView grid = (GridView) findViewById(R.id.sticker_grid);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return StickerAssets.stickerIds.length;
            }

            @Override
            public Object getItem(int position) {
                return StickerAssets.stickerIds[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A null convertView needs a new cell; otherwise it is a cell this adapter made
                // before, so the cast holds.
                ImageView sticker = convertView == null
                        ? new ImageView(SmileyActivity.this) : (ImageView) convertView;
                sticker.setAdjustViewBounds(true);
                sticker.setPadding(8, 8, 8, 8);
                sticker.setImageResource(StickerAssets.stickerIds[position]);
                // Descriptions count from 1, so position 0 is read out as sticker 1.
                sticker.setContentDescription(getString(R.string.sticker_item, position + 1));
                return sticker;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap sets RESULT_OK with the position; leaving by back keeps the default
                // cancelled result with no extra.
                setResult(RESULT_OK, new Intent().putExtra(StickerAssets.positionKey, position));
                finish();
            }
        });
    }
}
