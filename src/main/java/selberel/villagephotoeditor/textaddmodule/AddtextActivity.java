package selberel.villagephotoeditor.textaddmodule;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.StickerAssets;

/**
 * Asks for a new text sticker: the text, its colour (through ColorChoice), a font from
 * StickerAssets.fontNames and a pattern from StickerAssets.patternIds that fills the text when
 * its check box is on. Done returns them to the editor under the extras TEXT, TEXT_COLOR,
 * TEXT_TYPEFACE_POS, TEXT_PATTERN_POS and TEXT_PATTERN_ENABLED; blank text is refused. Back
 * returns nothing.
 */
public class AddtextActivity extends AppCompatActivity {

    private EditText textInput;
    private View colorSwatch;
    private RadioGroup fontGroup;
    private RadioGroup patternGroup;
    private CheckBox patternSwitch;
    /** The text colour chosen so far; black until the user picks another. */
    private int textColor = Color.BLACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addtext);
        textInput = (EditText) findViewById(R.id.text_input);
        colorSwatch = findViewById(R.id.color_swatch);
        fontGroup = (RadioGroup) findViewById(R.id.font_group);
        patternGroup = (RadioGroup) findViewById(R.id.pattern_group);
        patternSwitch = (CheckBox) findViewById(R.id.pattern_switch);

        // Each font is named in its own typeface. The first font and the first pattern start
        // checked; they are checked after being added, so that their group records them.
        for (int i = 0; i < StickerAssets.fontNames.length; i++) {
            RadioButton font = new RadioButton(this);
            font.setText(StickerAssets.fontNames[i]);
            font.setTypeface(Typeface.createFromAsset(getAssets(), "style/" + StickerAssets.fontNames[i]));
            fontGroup.addView(font);
            font.setChecked(i == 0);
        }
        // Each pattern shows its tile above its name.
        for (int i = 0; i < StickerAssets.patternIds.length; i++) {
            RadioButton pattern = new RadioButton(this);
            pattern.setText(getString(R.string.text_pattern_item, i + 1));
            pattern.setCompoundDrawablesWithIntrinsicBounds(0, StickerAssets.patternIds[i], 0, 0);
            patternGroup.addView(pattern);
            pattern.setChecked(i == 0);
        }
        showColor();

        findViewById(R.id.btn_text_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorChoice.show(AddtextActivity.this, new ColorChoice.OnColorChosen() {
                    @Override
                    public void onColorChosen(int color) {
                        textColor = color;
                        showColor();
                    }
                });
            }
        });
        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /** Paints the swatch in the chosen colour, with a grey edge so white and black both show. */
    private void showColor() {
        GradientDrawable swatch = new GradientDrawable();
        swatch.setColor(textColor);
        swatch.setStroke(2, Color.GRAY);
        colorSwatch.setBackground(swatch);
    }

    /** Returns the choices and finishes, or, if the text is blank, says so and stays. */
    private void done() {
        String text = textInput.getText().toString();
        if (text.trim().isEmpty()) {
            Toast.makeText(this, R.string.text_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent result = new Intent();
        result.putExtra("TEXT", text);
        result.putExtra("TEXT_COLOR", textColor);
        result.putExtra("TEXT_TYPEFACE_POS", checkedPosition(fontGroup));
        result.putExtra("TEXT_PATTERN_POS", checkedPosition(patternGroup));
        result.putExtra("TEXT_PATTERN_ENABLED", patternSwitch.isChecked());
        setResult(RESULT_OK, result);
        finish();
    }

    /** The position among group's buttons of the checked one. */
    private static int checkedPosition(RadioGroup group) {
        return group.indexOfChild(group.findViewById(group.getCheckedRadioButtonId()));
    }
}
