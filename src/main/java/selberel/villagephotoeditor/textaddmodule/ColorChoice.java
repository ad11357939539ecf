package selberel.villagephotoeditor.textaddmodule;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import selberel.villagephotoeditor.R;

/**
 * The one colour choice of the text module: a dialog listing a few colours as named swatches. The
 * text screen uses it for the new text's colour, and each sticker's colour button for that
 * sticker. Each list item is the colour itself, shown as a swatch with its name.
 */
public final class ColorChoice {

    /** Told which colour the user tapped. */
    public interface OnColorChosen {
        void onColorChosen(int color);
    }

    /** In the order of the R.array.color_names names. */
    private static final Integer[] COLORS = {Color.BLACK, Color.WHITE, 0xFFE53935, 0xFFFB8C00,
            0xFFFFEB3B, 0xFF43A047, 0xFF1E88E5, 0xFF8E24AA};

    private ColorChoice() {
    }

    /** Shows the dialog; a tap on a swatch closes it and hands that colour to listener. */
    public static void show(Context context, final OnColorChosen listener) {
        final String[] names = context.getResources().getStringArray(R.array.color_names);
        final ArrayAdapter<Integer> swatches = new ArrayAdapter<Integer>(context,
                android.R.layout.simple_list_item_1, COLORS) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                int color = getItem(position);
                item.setText(names[position]);
                item.setBackgroundColor(color);
                item.setTextColor(isLight(color) ? Color.BLACK : Color.WHITE);
                return item;
            }
        };
        new AlertDialog.Builder(context)
                .setTitle(R.string.color_title)
                .setAdapter(swatches, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onColorChosen(swatches.getItem(which));
                    }
                })
                .show();
    }

    /** Whether black text reads better than white on color (perceived brightness over 150 of 255). */
    private static boolean isLight(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000 > 150;
    }
}
