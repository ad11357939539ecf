/*
 * Builds an Android photo-editing screen around the bitmap held in SharedData.selectedBitmap. The
 * picture sits in a layered RelativeLayout, and the user adds an object image, a background, an
 * overlay and a border from horizontal thumbnail lists, plus text and clip-art stickers that come
 * back from other activities. onClick handles the buttons registered in bindViews. Panel buttons
 * toggle one list panel after hiding the others. The eraser, text and sticker buttons start
 * activities whose results return through onActivityResult under request codes 1, 2 and 3. The
 * done button clears sticker selection, draws mainFrame into a bitmap, trims its transparent
 * edges, saves it as a JPEG and opens ShareActivity, while banner ads load in onCreate and an
 * interstitial may run before a picked object is applied.
 */
package selberel.shivaphotoeditor.Activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import selberel.villagephotoeditor.View.HorizontalListView;
import selberel.villagephotoeditor.textaddmodule.AddtextActivity;
import selberel.villagephotoeditor.textaddmodule.SmileyActivity;
import selberel.villagephotoeditor.textaddmodule.stickutils.ClipArt;
import selberel.villagephotoeditor.textaddmodule.stickutils.StickerTextView;
import selberel.villagephotoeditor.textaddmodule.stickutils.StickerView;
import selberel.villagephotoeditor.Activity.EraseActivity;
import selberel.villagephotoeditor.Activity.ShareActivity;
import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.AdLoadingDialog;
import selberel.villagephotoeditor.View.FrameAdapter;
import selberel.villagephotoeditor.View.ThumbnailAdapter2;
import selberel.villagephotoeditor.View.FrameItem2;
import selberel.villagephotoeditor.View.ThumbnailItem2;
import selberel.villagephotoeditor.View.ImageTouchListener2;
import selberel.villagephotoeditor.View.SharedData;
import selberel.villagephotoeditor.View.StickerAssets;

/**
 * Implements View.OnClickListener itself so bindViews can register this activity as the one click
 * handler for its buttons, close icons and mainFrame. The fields hold views bound once at start
 * and item lists rebuilt whenever a panel opens.
 */
public class MainEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static reference taken from SharedData.selectedBitmap in onCreate. createScaledBitmap draws
     * from it and refreshMainImage shows it. onActivityResult case 1 rebuilds the derived bitmaps
     * from it and shows it again, but this class never reassigns it after onCreate.
     */
    public static Bitmap originalBitmap;
    ImageView mainImage;

    ImageView overlayImage;
    ImageView borderImage;
    ImageView closeOverlayButton, closeBorderButton;
    ImageView closeBikeButton, closeFrameButton;
    ImageView objectImage;
    ImageView backgroundImage;
    ImageView backButton;
    HorizontalListView backgroundList;
    HorizontalListView overlayList, borderList;
    HorizontalListView bikeList;
    LinearLayout eraserButton;
    LinearLayout bikeButton;
    LinearLayout textButton;
    LinearLayout stickerButton;
    LinearLayout frameButton;
    LinearLayout doneButton;
    LinearLayout overlayButton;
    LinearLayout borderButton;
    LinearLayout bikeListLayout;
    LinearLayout frameListLayout;
    LinearLayout overlayListLayout, borderListLayout;

    ClipArt clipArt;

    RelativeLayout mainFrame;

    SeekBar overlaySeekBar, borderSeekBar;

    RadioGroup modeRadioGroup;
    RadioButton photoRadio, bikeRadio;

    /**
     * Each of these lists is rebuilt by its setup method on every tap of its panel button. Item
     * click listeners index into them by list position, so the order of the add calls is the order
     * the user picks from.
     */
    ArrayList<ThumbnailItem2> objectItems;
    ArrayList<ThumbnailItem2> backgroundItems;
    ArrayList<ThumbnailItem2> overlayItems;
    ArrayList<FrameItem2> borderItems;

    /**
     * Read once from originalBitmap in onCreate. createScaledBitmap keeps using these values when
     * it runs again after request code 1.
     */
    private int imageWidth, imageHeight;

    private Bitmap mirroredBitmap;

    /**
     * Output of createScaledBitmap. mirroredBitmap is derived from it, so the two are always
     * rebuilt together and in that order.
     */
    private Bitmap scaledBitmap;

    /**
     * Each of the four banner loaders assigns this one field, so it ends up holding the last
     * banner view assigned.
     */
    private AdView adView;

    /**
     * Created near the end of onCreate. showInterstitialOrSet checks it for null before use, and
     * its listener applies the chosen object when the ad is closed.
     */
    private InterstitialAd interstitialAd;

    /**
     * These three views are looked up in onCreate rather than bindViews. They are handed to every
     * ClipArt and StickerTextView, so all stickers share one opacity bar and one color button, and
     * opacitySeekBar is reset to 255 after each sticker is added.
     */
    LinearLayout seekEditLayout;
    LinearLayout setColorButton;
    SeekBar opacitySeekBar;
    StickerTextView stickerTextView;


    /**
     * Position last tapped in the object list. It is read either at once or only when the
     * interstitial closes, to pick the entry from objectItems.
     */
    int selectedIndex;
    //Number of components added to mainFrame
    int nextViewId = 0;
    /**
     * Set to true when the first text sticker is added and never cleared. Until then, the
     * sticker-control loops are skipped. Adding clip art alone does not set it.
     */
    boolean hasStickerAdded = false;

    /**
     * Order matters here. imageWidth and imageHeight must be read before createScaledBitmap, which
     * sizes its canvas from them. The opacity controls must be bound before any sticker can be
     * added. The interstitial is created after the banners and loaded at once, and a new load is
     * requested each time it closes.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // If SharedData.selectedBitmap is null, getWidth below throws and the activity does not
        // start.
        originalBitmap = SharedData.selectedBitmap;

        bindViews();

        imageWidth = originalBitmap.getWidth();
        imageHeight = originalBitmap.getHeight();

        // Rebuilt in the same order in onActivityResult case 1, because the mirrored copy is made
        // from the scaled one.
        scaledBitmap = createScaledBitmap();
        mirroredBitmap = mirrorBitmap(scaledBitmap);

        seekEditLayout = (LinearLayout) findViewById(R.id.layout_seekEDIT);
        setColorButton = (LinearLayout) findViewById(R.id.btn_setcolor);
        opacitySeekBar = (SeekBar) findViewById(R.id.seek_opacity);

        // Each banner loader does nothing when the isAdVisible bool resource is false.
        loadFirstAd();
        loadSecondAd();
        loadThirdAd();
        loadFourthAd();

        refreshMainImage();

        interstitialAd = createInterstitialAd();
        loadInterstitialAd();
    }

    /**
     * Shows and loads the banner with id adView. Any exception is printed and ignored, including
     * the NullPointerException from a layout without that view, so the screen still opens.
     */
    private void loadFirstAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                adView = (AdView) findViewById(R.id.adView);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as loadFirstAd, for the banner with id adView2.
     */
    private void loadSecondAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                adView = (AdView) findViewById(R.id.adView2);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as loadFirstAd, for the banner with id adView3.
     */
    private void loadThirdAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                adView = (AdView) findViewById(R.id.adView3);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same steps as loadFirstAd, for the banner with id adView4.
     */
    private void loadFourthAd() {
        if (getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                adView = (AdView) findViewById(R.id.adView4);
                adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Puts the current originalBitmap back into mainImage. It runs in onCreate and again after the
     * eraser screen returns.
     */
    private void refreshMainImage() {
        mainImage.setImageBitmap(originalBitmap);
    }

    /**
     * Makes a canvas 80% as wide and 70% as tall as the original, but draws the original into a
     * rect 90% by 90%, so the right and bottom edges are cut off. Example: a 1000×800 image gives
     * a 800×560 bitmap and a 900×720 destination, so 100 px on the right and 160 px at the bottom
     * fall outside. A width or height of 1 gives 0 here, and Bitmap.createBitmap throws.
     */
    private Bitmap createScaledBitmap() {
        Bitmap resizedBitmap = Bitmap.createBitmap((int) (imageWidth * .8), (int) (imageHeight * .7), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(resizedBitmap);
        Paint paint = new Paint();
        Rect destRect = new Rect(0, 0, (int) (imageWidth * .9),
                (int) (imageHeight * .9));
        canvas.drawBitmap(originalBitmap, null, destRect, paint);
        return resizedBitmap;
    }

    /**
     * Flips horizontally. preScale(-1, 1) negates x, and Bitmap.createBitmap applies the matrix
     * and moves the result back to positive coordinates, so the output has the input's size.
     * Setting the default density keeps it from being rescaled by density when drawn.
     */
    private Bitmap mirrorBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap mirroredBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
        mirroredBitmap.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return mirroredBitmap;
    }

    /**
     * Decodes the chosen sticker drawable, wraps it in a ClipArt tied to the shared opacity
     * controls and appends it to mainFrame. Text stickers lose their controls first. Failures,
     * including a bad index, end in a toast.
     */
    private void addClipArt(int clipArtIndex) {
        try {
            if (hasStickerAdded)
                hideStickerControls();

            // clipArtIndex indexes StickerAssets.stickerIds. An index out of range throws, and the
            // catch below turns that into a toast instead of a crash.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), StickerAssets.stickerIds[clipArtIndex]);
            clipArt = new ClipArt(MainEditActivity.this, bitmap, seekEditLayout, opacitySeekBar, setColorButton);
            mainFrame.addView(clipArt);
            opacitySeekBar.setProgress(255);
            // nextViewId is shared with text stickers, so ids stay distinct across both kinds.
            clipArt.setId(nextViewId++);
            // A tap on this clip art hides the seek layout and the controls of every clip art.
            // Once a text sticker exists, it also hides the controls of every StickerView.
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekEditLayout.setVisibility(View.GONE);
                    deselectClipArts();
                    if (hasStickerAdded)
                        hideStickerControls();
                }
            });
        } catch (Exception e) {
            Toast.makeText(MainEditActivity.this, R.string.error_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Add text sticker to the mainFrame
     */
    private void addStickerText(final String text, final int textColor, int textTypefacePos, int textPatternPos, boolean textPatternEnabled) {

        // textTypefacePos indexes StickerAssets.fontNames to load a font from the assets folder
        // style/. A bad index or a missing font throws before addView, so mainFrame stays
        // unchanged and only the toast appears.
        try {
            stickerTextView = new StickerTextView(MainEditActivity.this, seekEditLayout, opacitySeekBar, setColorButton);
            stickerTextView.settext(text);
            stickerTextView.settextcolor(textColor);
            stickerTextView.settypeface(Typeface.createFromAsset(getAssets(), "style/" + StickerAssets.fontNames[textTypefacePos]));
            stickerTextView.setshader(textPatternPos, textPatternEnabled);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(250,250);
            // The 250×250 px sticker is centered in mainFrame.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mainFrame.addView(stickerTextView,params);
            opacitySeekBar.setProgress(255);
            stickerTextView.setId(nextViewId++);
            stickerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    seekEditLayout.setVisibility(View.GONE);
                    deselectClipArts();
                    if (hasStickerAdded)
                        hideStickerControls();
                }
            });
            // Set only after the sticker is in mainFrame. From here on, clicks and new stickers
            // also hide the controls of every StickerView.
            hasStickerAdded = true;
        } catch (Exception e) {
            Toast.makeText(MainEditActivity.this, R.string.error_went_wrong, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Looks up every view the screen uses and wires the click and checked listeners. It must run
     * before anything touches these fields.
     */
    private void bindViews() {

        backgroundImage = (ImageView) findViewById(R.id.frame3);
        mainImage = (ImageView) findViewById(R.id.main_image);
        // This is set from SharedData directly, not from originalBitmap, so bindViews does not
        // depend on the order of the lines above it in onCreate.
        mainImage.setImageBitmap(SharedData.selectedBitmap);
        // mainImage starts as the touch-handling layer. The radio listeners below move that role
        // between mainImage and objectImage.
        mainImage.setOnTouchListener(new ImageTouchListener2());

        objectImage = (ImageView) findViewById(R.id.frame2);
        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        bikeListLayout = (LinearLayout) findViewById(R.id.listbike);
        bikeList = (HorizontalListView) findViewById(R.id.bikelist);

        frameListLayout = (LinearLayout) findViewById(R.id.listframe);
        backgroundList = (HorizontalListView) findViewById(R.id.framelist);

        eraserButton = (LinearLayout) findViewById(R.id.eraser);
        eraserButton.setOnClickListener(this);

        bikeButton = (LinearLayout) findViewById(R.id.bike);
        bikeButton.setOnClickListener(this);

        // This id, and the radio group's, come from com.flask.colorpicker.R rather than the app's
        // R. onClick compares against the same library id, so the two must stay in step.
        textButton = (LinearLayout) findViewById(com.flask.colorpicker.R.id.text);
        textButton.setOnClickListener(this);

        frameButton = (LinearLayout) findViewById(R.id.frame);
        frameButton.setOnClickListener(this);

        doneButton = (LinearLayout) findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        closeFrameButton = (ImageView) findViewById(R.id.closeframe);
        closeFrameButton.setOnClickListener(this);

        closeBikeButton = (ImageView) findViewById(R.id.closebike);
        closeBikeButton.setOnClickListener(this);

        stickerButton = (LinearLayout) findViewById(R.id.sticker);
        stickerButton.setOnClickListener(this);

        mainFrame = (RelativeLayout) findViewById(R.id.main_frame);
        // Taps on empty parts of mainFrame reach onClick and clear the sticker selection.
        mainFrame.setOnClickListener(this);

        modeRadioGroup = (RadioGroup) findViewById(com.flask.colorpicker.R.id.radio);
        photoRadio = (RadioButton) findViewById(R.id.radiophoto);
        bikeRadio = (RadioButton) findViewById(R.id.radiobike);

        overlayButton = (LinearLayout) findViewById(R.id.overlay);
        overlayButton.setOnClickListener(this);
        borderButton = (LinearLayout) findViewById(R.id.border);
        borderButton.setOnClickListener(this);
        overlaySeekBar = (SeekBar) findViewById(R.id.overlay_seekbar);
        borderSeekBar = (SeekBar) findViewById(R.id.border_seekbar);
        overlayImage = (ImageView) findViewById(R.id.overlayimage);
        borderImage = (ImageView) findViewById(R.id.borderimage);
        overlayList = (HorizontalListView) findViewById(R.id.fmoverlay);
        borderList = (HorizontalListView) findViewById(R.id.fmborder);
        overlayListLayout = (LinearLayout) findViewById(R.id.overlay_list);
        borderListLayout = (LinearLayout) findViewById(R.id.border_list);

        closeOverlayButton = (ImageView) findViewById(R.id.close_overlay);
        closeOverlayButton.setOnClickListener(this);
        closeBorderButton = (ImageView) findViewById(R.id.close_border);
        closeBorderButton.setOnClickListener(this);


        // Only one of mainImage and objectImage has an ImageTouchListener2 at a time. Checking a
        // radio button gives its view a fresh listener and removes the other's. The callback with
        // isChecked false does nothing.
        photoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    mainImage.setOnTouchListener(new ImageTouchListener2());
                    objectImage.setOnTouchListener(null);
                }
            }
        });

        bikeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    objectImage.setOnTouchListener(new ImageTouchListener2());
                    mainImage.setOnTouchListener(null);
                }
            }
        });
    }

    /**
     * Dispatches on the clicked view's id. Each panel button reads its panel's visibility before
     * hideAllPanels, so a second tap on the same button closes the panel and a tap on another
     * button switches panels. The panel's list is rebuilt on every tap, even when the panel is
     * closing.
     */
    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.back) {
            finish();
        } else if (i == R.id.closebike) {
            bikeListLayout.setVisibility(View.GONE);
        } else if (i == R.id.closeframe) {
            frameListLayout.setVisibility(View.GONE);
        } else if (i == R.id.bike) {
            boolean bikeShown = bikeListLayout.getVisibility() == View.VISIBLE;
            hideAllPanels();
            if (bikeShown) {
                bikeListLayout.setVisibility(View.GONE);
            } else {
                bikeListLayout.setVisibility(View.VISIBLE);
            }
            setupBikeList();
        } else if (i == R.id.frame) {
            boolean frameShown = frameListLayout.getVisibility() == View.VISIBLE;
            hideAllPanels();
            if (frameShown) {
                frameListLayout.setVisibility(View.GONE);
            } else {
                frameListLayout.setVisibility(View.VISIBLE);
            }
            setupFrameList();
        } else if (i == R.id.eraser) {
            Intent intent = new Intent(this, EraseActivity.class);
            // Request code 1. On return, onActivityResult rebuilds the scaled and mirrored bitmaps
            // and shows originalBitmap again, whatever the result code.
            startActivityForResult(intent, 1);
        } else if (i == R.id.done) {
            // Sticker controls are cleared before capture so their handles are not drawn into the
            // saved image.
            hideAllPanels();
            clearSelection();
            shareImage();
        } else if (i == com.flask.colorpicker.R.id.text) {
            hideAllPanels();
            clearSelection();
            Intent intent = new Intent(getApplicationContext(), AddtextActivity.class);
            // Request code 2. The text, color, typeface index, pattern index and pattern flag come
            // back as extras read in onActivityResult.
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);
        }
        else if (i == R.id.sticker) {
            hideAllPanels();
            clearSelection();
            Intent intent = new Intent(getApplicationContext(), SmileyActivity.class);
            // Request code 3 returns a clip art index under StickerAssets.positionKey.
            startActivityForResult(intent, 3);
            overridePendingTransition(R.anim.slide_up, R.anim.stay);

        } else if (i == R.id.main_frame) {
            clearSelection();
        } else if (i == R.id.border) {
            boolean borderShown = borderListLayout.getVisibility() == View.VISIBLE;
            hideAllPanels();
            if (borderShown) {
                borderListLayout.setVisibility(View.GONE);
            } else {
                borderListLayout.setVisibility(View.VISIBLE);
            }
            setupBorderList();
            // setProgress fires only a listener that is already attached, so on the first tap this
            // does not change borderImage's alpha. The item click below applies the bar's value
            // instead.
            borderSeekBar.setProgress(10);
            // Replaces the previous listener on each tap. Alpha is progress / 10f, so 10 gives 1.0
            // and 5 gives 0.5.
            borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    borderImage.setAlpha(progress / 10f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            borderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    borderImage.setImageResource(borderItems.get(position).getImageResId());
                    // A newly picked border takes the bar's current alpha at once, so switching
                    // frames keeps the chosen opacity.
                    borderImage.setAlpha(borderSeekBar.getProgress() / 10f);
                }
            });
        } else if (i == R.id.overlay) {
            boolean overlayShown = overlayListLayout.getVisibility() == View.VISIBLE;
            hideAllPanels();
            if (overlayShown) {
                overlayListLayout.setVisibility(View.GONE);
            } else {
                overlayListLayout.setVisibility(View.VISIBLE);
            }
            setupOverlayList();

            // Alpha is progress / 650f in the listener below, so 50 gives about 0.077 and 325
            // gives 0.5.
            overlaySeekBar.setProgress(50);
            overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    overlayImage.setAlpha(progress / 650f);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            overlayList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Only the image changes here. The overlay keeps its current alpha.
                    overlayImage.setImageResource(overlayItems.get(position).getImageResId());
                }
            });
        } else if (i == R.id.close_overlay) {
            overlayListLayout.setVisibility(View.GONE);
        } else if (i == R.id.close_border) {
            borderListLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Hides all four list panels. The toggle branches in onClick call it after reading the target
     * panel's visibility.
     */
    public void hideAllPanels() {
        bikeListLayout.setVisibility(View.GONE);
        frameListLayout.setVisibility(View.GONE);
        overlayListLayout.setVisibility(View.GONE);
        borderListLayout.setVisibility(View.GONE);
    }

    /**
     * Builds 16 entries, each pairing a thumbnail drawable with the full drawable it applies.
     * Position 0 pairs the none thumbnail with a transparent drawable, which clears the overlay.
     */
    private void setupOverlayList() {
        overlayItems = new ArrayList<ThumbnailItem2>();
        overlayItems.add(new ThumbnailItem2(R.drawable.none, R.drawable.trans));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_1, R.drawable.over1));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_2, R.drawable.over2));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_3, R.drawable.over3));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_4, R.drawable.over4));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_5, R.drawable.over5));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_6, R.drawable.over6));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_7, R.drawable.over7));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_8, R.drawable.over8));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_9, R.drawable.over9));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_10, R.drawable.over10));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_11, R.drawable.over11));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_12, R.drawable.over12));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_13, R.drawable.over13));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_14, R.drawable.over14));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_15, R.drawable.over15));
        overlayList.setAdapter(new ThumbnailAdapter2(this, overlayItems));
    }

    /**
     * Same pattern as the overlay list, with FrameItem2 and FrameAdapter: 46 entries, where
     * position 0 applies the transparent drawable and clears the border.
     */
    private void setupBorderList() {
        borderItems = new ArrayList<FrameItem2>();
        borderItems.add(new FrameItem2(R.drawable.none, R.drawable.trans));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_1, R.drawable.frame_1));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_2, R.drawable.frame_2));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_3, R.drawable.frame_3));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_4, R.drawable.frame_4));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_5, R.drawable.frame_5));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_6, R.drawable.frame_6));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_7, R.drawable.frame_7));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_8, R.drawable.frame_8));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_9, R.drawable.frame_9));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_10, R.drawable.frame_10));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_11, R.drawable.frame_11));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_12, R.drawable.frame_12));

        borderItems.add(new FrameItem2(R.drawable.tm_frame_13, R.drawable.frame_13));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_14, R.drawable.frame_14));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_15, R.drawable.frame_15));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_16, R.drawable.frame_16));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_17, R.drawable.frame_17));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_18, R.drawable.frame_18));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_19, R.drawable.frame_19));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_20, R.drawable.frame_20));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_21, R.drawable.frame_21));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_22, R.drawable.frame_22));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_23, R.drawable.frame_23));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_24, R.drawable.frame_24));

        borderItems.add(new FrameItem2(R.drawable.tm_frame_25, R.drawable.frame_25));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_26, R.drawable.frame_26));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_27, R.drawable.frame_27));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_28, R.drawable.frame_28));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_29, R.drawable.frame_29));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_30, R.drawable.frame_30));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_31, R.drawable.frame_31));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_32, R.drawable.frame_32));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_33, R.drawable.frame_33));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_34, R.drawable.frame_34));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_35, R.drawable.frame_35));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_36, R.drawable.frame_36));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_37, R.drawable.frame_37));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_38, R.drawable.frame_38));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_39, R.drawable.frame_39));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_40, R.drawable.frame_40));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_41, R.drawable.frame_41));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_42, R.drawable.frame_42));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_43, R.drawable.frame_43));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_44, R.drawable.frame_44));
        borderItems.add(new FrameItem2(R.drawable.tm_frame_45, R.drawable.frame_45));

        borderList.setAdapter(new FrameAdapter(this, borderItems));
    }

    /**
     * Builds 12 object entries with no empty first entry. Tapping one stores its position and
     * hands off to showInterstitialOrSet, which applies it now or after an ad.
     */
    private void setupBikeList() {
        objectItems = new ArrayList<ThumbnailItem2>();

        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj1, R.drawable.object1));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj2, R.drawable.object2));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj3, R.drawable.object3));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj4, R.drawable.object4));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj5, R.drawable.object5));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj6, R.drawable.object6));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj7, R.drawable.object7));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj8, R.drawable.object8));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj9, R.drawable.object9));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj10, R.drawable.object10));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj11, R.drawable.object11));
        objectItems.add(new ThumbnailItem2(R.drawable.thumb_obj12, R.drawable.object12));
        bikeList.setAdapter(new ThumbnailAdapter2(this, objectItems));
        bikeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                selectedIndex = position;
                showInterstitialOrSet();
            }
        });
    }

    /**
     * Rebuilds the 14 background entries. A tap puts the chosen full drawable into backgroundImage
     * at once, with no ad step.
     */
    private void setupFrameList() {
        initBackgroundItems();
        backgroundList.setAdapter(new ThumbnailAdapter2(this, backgroundItems));
        backgroundList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                backgroundImage.setImageResource(backgroundItems.get(position).getImageResId());
            }
        });
    }

    /**
     * Positions 0 to 13 map to bg1 to bg14 in order.
     */
    private void initBackgroundItems() {
        backgroundItems = new ArrayList<ThumbnailItem2>();
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm1, R.drawable.bg1));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm2, R.drawable.bg2));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm3, R.drawable.bg3));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm4, R.drawable.bg4));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm5, R.drawable.bg5));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm6, R.drawable.bg6));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm7, R.drawable.bg7));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm8, R.drawable.bg8));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm9, R.drawable.bg9));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm10, R.drawable.bg10));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm11, R.drawable.bg11));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm12, R.drawable.bg12));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm13, R.drawable.bg13));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm14, R.drawable.bg14));
    }

    /**
     * Handles results by request code: 1 from the eraser, 2 from text entry and 3 from the sticker
     * picker. Codes 2 and 3 act only on RESULT_OK, so backing out adds nothing. Code 1 runs for
     * any result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                scaledBitmap = createScaledBitmap();
                mirroredBitmap = mirrorBitmap(scaledBitmap);
                refreshMainImage();
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // If an extra is missing, its default is used. A TEXT_COLOR of 0 is fully
                    // transparent as an ARGB color.
                    String intentText = data.getStringExtra("TEXT");
                    int intentColor = data.getIntExtra("TEXT_COLOR", 0);
                    int intentTypefacePos = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                    int intentPatternPos = data.getIntExtra("TEXT_PATTERN_POS", 0);
                    boolean intentPatternEnabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);

                    // Earlier stickers lose their controls before the new one is added, so none of
                    // them keep their controls shown.
                    deselectClipArts();
                    if (hasStickerAdded)
                        hideStickerControls();

                    addStickerText(intentText, intentColor, intentTypefacePos, intentPatternPos, intentPatternEnabled);
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    // A missing extra gives index 0, the first sticker. addClipArt handles a bad
                    // index itself.
                    int pos = data.getIntExtra(StickerAssets.positionKey, 0);
                    addClipArt(pos);
                }
                break;
        }
    }

    /**
     * Draws v into an ARGB bitmap of its current size, then trims it. A view with width or height
     * 0 makes createBitmap throw.
     */
    private Bitmap captureView(View v) {
        Bitmap screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        v.draw(c);
        return trimTransparentBorder(screenshot);
    }

    // this method is used to trim extra space
    Bitmap trimTransparentBorder(Bitmap screenshot) {
        // Scans every pixel and keeps the smallest and largest column and row whose alpha is above
        // 0, then crops to that box, edges included. Example: a 100×100 capture with visible
        // pixels only in columns 10 to 89 and rows 20 to 79 gives left=10, right=89, top=20,
        // bottom=79, and an 80×60 result. Because the bounds start reversed, right < left when no
        // pixel is visible.
        int width = screenshot.getWidth();
        int height = screenshot.getHeight();
        int left = width;
        int right = -1;
        int top = height;
        int bottom = -1;
        for (int i = 0; i < screenshot.getHeight(); i++) {
            for (int j = 0; j < screenshot.getWidth(); j++) {
                int color = screenshot.getPixel(j, i);
                // Alpha is the top byte of the ARGB int. The & 0xFF drops the sign bits that >>
                // copies in.
                int alpha = (color >> 24) & 0xFF;
                if (alpha > 0) {
                    if (j < left)
                        left = j;
                    if (j > right)
                        right = j;
                    if (i < top)
                        top = i;
                    if (i > bottom)
                        bottom = i;
                }
            }
        }
        if (right < left || bottom < top)
            return null;
        else
            return Bitmap.createBitmap(screenshot, left, top, right - left + 1, bottom - top + 1);
    }

    /**
     * Writes bmp as a JPEG at quality 100 into a folder named after the app under the external
     * storage root. The file name is the local time to the second as yyyyMMdd_HHmmss.jpeg, so two
     * saves in the same second share a name and the second overwrites the first. Returns true
     * after the write and the media-scan broadcast. Any exception shows a toast and returns false.
     */
    private boolean saveImageToStorage(Bitmap bmp) {
        Log.v("TAG", "saveImageInCache is called");
        File storageRoot = Environment.getExternalStorageDirectory();
        File appDirectory = new File(storageRoot.getAbsolutePath() + "/" + getResources().getString(R.string.app_name));
        // The result of mkdirs is not checked. If the folder is missing, opening the stream below
        // throws and the method returns false.
        appDirectory.mkdirs();
        //set file name embed timestamp in name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = timeStamp + ".jpeg";
        File imageFile = new File(appDirectory, fileName);
        String uri = "file://" + storageRoot.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        // Set before the write, so it holds this path even if writing fails below; a failure gives
        // false, and the share screen is not opened then.
        SharedData.savedImagePath = storageRoot.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/" + fileName;
        Log.d("cache uri=", uri);
        OutputStream fOut = null;
        try {
            //write the bytes in file
            fOut = new FileOutputStream(imageFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();
            fOut.close();
            // Tells the media scanner about the new file so gallery apps can list it.
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
            // fOut is non-null only once the file was opened, so the delete runs only then. This
            // includes failures after the write, such as in the broadcast.
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
                imageFile.delete();
            }
            Toast.makeText(MainEditActivity.this, R.string.error_went_wrong, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Captures the edited image, saves it and, when that succeeded, opens the share screen
     */
    private void shareImage() {
        // A fully transparent capture gives null here, which is then passed to the save step and
        // fails there.
        SharedData.resultBitmap = captureView(mainFrame);
        // ShareActivity starts only after a successful save, once both SharedData.resultBitmap and
        // SharedData.savedImagePath are set.
        if (!saveImageToStorage(SharedData.resultBitmap))
            return;
        startActivity(new Intent(MainEditActivity.this, ShareActivity.class));
    }

    /**
     * Builds the interstitial with the unit id from resources. When the ad closes, a new ad is
     * requested at once, and the object picked before the ad is applied from objectItems at
     * selectedIndex. That is the deferred half of showInterstitialOrSet, which is the only place
     * the ad is shown.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInterstitialAd();
                objectImage.setImageResource(objectItems.get(selectedIndex).getImageResId());
            }

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdOpened() {
            }
        });
        return interstitialAd;
    }

    /**
     * Requests the next ad. interstitialAd must already be assigned, so this runs only after
     * createInterstitialAd.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * If an ad is loaded, shows a non-cancelable loading dialog for 2000 ms, then dismisses it and
     * shows the ad, and onAdClosed applies the object later. Otherwise the object is applied at
     * once. Example: with no ad loaded, tapping position 3 sets objectImage to object4.
     */
    public void showInterstitialOrSet() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {

            final AlertDialog loadingDialog = new AdLoadingDialog(MainEditActivity.this, R.style.Custom);
            loadingDialog.setCancelable(false);
            loadingDialog.show();

            // A Handler made with no arguments binds to the current thread's looper, here the main
            // thread, so the dismiss and show run on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    interstitialAd.show();
                }
            }, 2000);
            Toast.makeText(MainEditActivity.this, "show ads", Toast.LENGTH_SHORT).show();
        } else {
            objectImage.setImageResource(objectItems.get(selectedIndex).getImageResId());
        }
    }


    /**
     * Walks mainFrame's direct children and calls setControlItemsHidden on each StickerView. The
     * instanceof check skips the image layers and other children. Exceptions are printed and
     * swallowed so the caller carries on.
     */
    public void hideStickerControls() {
        try {
            for (int i = 0; i < mainFrame.getChildCount(); i++) {
                if (mainFrame.getChildAt(i) instanceof StickerView) {
                    StickerView stickerView = (StickerView) mainFrame.getChildAt(i);
                    stickerView.setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Clear ClipArt selection
     */
    public void clearSelection() {
        // Runs before leaving for the text or sticker screens, before capture, and on taps on
        // empty mainFrame. It also hides seekEditLayout so the shared opacity controls close.
        try {
            deselectClipArts();
            if (hasStickerAdded)
                hideStickerControls();
            seekEditLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deselect all clip arts in the mainFrame
     */
    public void deselectClipArts() {
        // Same child walk as hideStickerControls, but for ClipArt children, calling hideControls
        // on each. It runs whatever hasStickerAdded holds, since clip art never sets that flag.
        try {
            for (int i = 0; i < mainFrame.getChildCount(); i++) {
                if (mainFrame.getChildAt(i) instanceof ClipArt) {
                    ClipArt clipArt = (ClipArt) mainFrame.getChildAt(i);
                    clipArt.hideControls();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
