/*
 * Hosts the main editing screen: it takes the bitmap left in SharedData.selectedBitmap, shows it
 * in mainImage, and lets the user layer a chosen object, background, overlay, border, text
 * stickers and clip-art stickers over it inside canvasLayout. Every toolbar click goes through one
 * onClick switch, which opens one bottom panel at a time, fills its horizontal list and wires the
 * item click that sets the matching ImageView. The text, sticker and eraser screens are started
 * for a result, and their replies are handled in onActivityResult by request codes 2, 3 and 1.
 * Picking an object may first show an interstitial ad, and the object is then applied when that ad
 * closes. Done renders canvasLayout to a bitmap, trims its transparent edges, saves it as a JPEG
 * and opens ShareActivity.
 */
package selberel.villagephotoeditor.Activity;

import android.app.Activity;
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

import selberel.villagephotoeditor.R;
import selberel.villagephotoeditor.View.AdLoadingDialog;
import selberel.villagephotoeditor.View.FrameAdapter;
import selberel.villagephotoeditor.View.FrameItem2;
import selberel.villagephotoeditor.View.HorizontalListView;
import selberel.villagephotoeditor.View.ImageTouchListener2;
import selberel.villagephotoeditor.View.SharedData;
import selberel.villagephotoeditor.View.StickerAssets;
import selberel.villagephotoeditor.View.ThumbnailAdapter2;
import selberel.villagephotoeditor.View.ThumbnailItem2;
import selberel.villagephotoeditor.textaddmodule.AddtextActivity;
import selberel.villagephotoeditor.textaddmodule.SmileyActivity;
import selberel.villagephotoeditor.textaddmodule.stickutils.ClipArt;
import selberel.villagephotoeditor.textaddmodule.stickutils.StickerTextView;
import selberel.villagephotoeditor.textaddmodule.stickutils.StickerView;

/**
 * Implements View.OnClickListener itself, so every toolbar button, close icon and the canvas
 * registered in initViews land in the same onClick switch, keyed by view id.
 */
public class MainEditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Size of sourceBitmap in pixels, read once in onCreate. createScaledBitmap derives its output
     * size from these two values, so they must be set before it runs, and they are not re-read
     * after the eraser returns.
     */
    private int photoWidth;
    private int photoHeight;

    private InterstitialAd interstitialAd;

    /**
     * Static, so it is shared by every instance and outlives this activity. onCreate copies
     * SharedData.selectedBitmap into it, and refreshMainImage shows it.
     */
    public static Bitmap sourceBitmap;

    ImageView backButton;
    LinearLayout textButton;
    LinearLayout bikeButton;
    LinearLayout frameButton;

    HorizontalListView bikeList;
    HorizontalListView backgroundGallery;
    LinearLayout bikePanel;
    LinearLayout framePanel;
    RadioGroup modeRadioGroup;
    RadioButton photoRadio;
    RadioButton bikeRadio;

    /*object and background*/ ImageView objectImage;
    /**
     * Shows the full-size image of the background picked in the frame panel, while objectImage
     * holds the picked object.
     */
    ImageView backgroundImage;
    ImageView mainImage;
    RelativeLayout canvasLayout;
    ClipArt clipArt;
    /**
     * Source of view ids for stickers added at run time. It starts at 0 and is post-incremented,
     * so each clip art or text sticker gets the next number.
     */
    private int nextId = 0;
    StickerTextView textSticker;
    /**
     * Becomes true only once a text sticker has been added, because clip art never sets it. The
     * click paths therefore call hideStickerControls only after at least one text sticker exists.
     */
    boolean hasSticker = false;

    LinearLayout stickerButton;

    /*Done*/ LinearLayout doneButton;
    /*Erase*/ LinearLayout eraserButton;

    /**
     * Position last clicked in the object list. It is read when the object is applied at once, and
     * again later in the interstitial's onAdClosed, so it must stay a valid index into bikeItems
     * between those two moments.
     */
    int selectedIndex;

    /**
     * Each list is rebuilt from scratch when its panel is opened, and it is indexed by the
     * position that the item click listener receives.
     */
    ArrayList<ThumbnailItem2> overlayItems;
    ArrayList<ThumbnailItem2> backgroundItems;
    ArrayList<ThumbnailItem2> bikeItems;

    LinearLayout editSeekLayout;
    LinearLayout setColorButton;
    SeekBar opacitySeekBar;

    LinearLayout overlayButton;
    LinearLayout borderButton;
    SeekBar overlaySeekBar;
    SeekBar borderSeekBar;
    ImageView overlayImage;
    ImageView borderImage;
    HorizontalListView overlayGallery;
    HorizontalListView borderGallery;
    LinearLayout overlayPanel;
    LinearLayout borderPanel;
    ImageView closeOverlayButton;
    ImageView closeBorderButton;
    ImageView closeBikeButton;
    ImageView closeFrameButton;
    ArrayList<FrameItem2> frameItems;

    /**
     * Built in onCreate from sourceBitmap and rebuilt, together with mirroredBitmap, when the
     * eraser screen returns.
     */
    private Bitmap scaledBitmap;
    private Bitmap mirroredBitmap;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters below. initViews must bind mainImage before refreshMainImage uses it,
        // photoWidth and photoHeight must be read before createScaledBitmap, and
        // createInterstitialAd must assign the field before loadInterstitialAd uses it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_edit);
        // Hides the status bar for the whole editing session.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Only the reference is copied, so a new bitmap later assigned to
        // SharedData.selectedBitmap is not picked up by refreshMainImage.
        sourceBitmap = SharedData.selectedBitmap;

        initViews();

        photoWidth = sourceBitmap.getWidth();
        photoHeight = sourceBitmap.getHeight();
        this.scaledBitmap = createScaledBitmap();
        this.mirroredBitmap = mirrorBitmap(this.scaledBitmap);

        editSeekLayout = (LinearLayout)findViewById(R.id.layout_seekEDIT);
        setColorButton = (LinearLayout)findViewById(R.id.btn_setcolor);
        opacitySeekBar = (SeekBar)findViewById(R.id.seek_opacity);
        // Each banner loader writes into the same adView field, so after these four calls it
        // refers to the view bound to adView4.
        loadTopAd();
        loadSecondAd();
        loadThirdAd();
        loadBottomAd();
        refreshMainImage();

        interstitialAd = createInterstitialAd();
        loadInterstitialAd();

    }

    /**
     * Loads a banner only when the isAdVisible resource flag is true; otherwise the view keeps its
     * layout visibility. Any exception, such as a missing view id, is printed and ignored, so an
     * ad failure never stops the screen from opening.
     */
    private void loadTopAd() {
        if (this.getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                this.adView = ((AdView) this.findViewById(R.id.adView));
                this.adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                this.adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as loadTopAd, but for the adView2 slot.
     */
    private void loadSecondAd() {
        if (this.getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                this.adView = ((AdView) this.findViewById(R.id.adView2));
                this.adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                this.adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as loadTopAd, but for the adView3 slot.
     */
    private void loadThirdAd() {
        if (this.getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                this.adView = ((AdView) this.findViewById(R.id.adView3));
                this.adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                this.adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same as loadTopAd, but for the adView4 slot.
     */
    private void loadBottomAd() {
        if (this.getResources().getBoolean(R.bool.isAdVisible)) {
            try {
                this.adView = ((AdView) this.findViewById(R.id.adView4));
                this.adView.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                this.adView.loadAd(adRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows sourceBitmap rather than re-reading SharedData, so it reflects whatever reference
     * onCreate captured.
     */
    private void refreshMainImage() {
        mainImage.setImageBitmap(sourceBitmap);
    }

    /**
     * Returns a new ARGB_8888 bitmap 80% as wide and 70% as tall as the photo, with the photo
     * stretched into a rectangle 90% by 90% of its size from the top-left corner. The part of that
     * rectangle past the new bitmap's right and bottom edges is clipped. For a 1000 by 800 photo
     * the result is 800 by 560 and the photo is drawn at 900 by 720. The int casts truncate, so a
     * width of 1001 still gives 800.
     */
    private Bitmap createScaledBitmap() {
        Bitmap newBitmap = Bitmap.createBitmap((int) (photoWidth*0.8), (int)(photoHeight*0.7), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newBitmap);
        // A null source rect means the whole photo is drawn.
        canvas.drawBitmap(sourceBitmap, null, new Rect(0,0, (int)(photoWidth*0.9), (int)(photoHeight*0.9)), new Paint());
        return newBitmap;
    }
    /**
     * Flips src left to right. preScale(-1, 1) negates x, and createBitmap with a matrix places
     * the result back at the origin, so the output keeps src's width and height. The density is
     * then reset to DisplayMetrics.DENSITY_DEFAULT, whatever density src had.
     */
    private Bitmap mirrorBitmap(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1.0f, 1.0f);
        Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, false);
        dst.setDensity(DisplayMetrics.DENSITY_DEFAULT);
        return dst;
    }

    /**
     * Decodes the drawable at clipArtIndex in StickerAssets.stickerIds and adds it to canvasLayout
     * as a new ClipArt, sharing the edit layout, opacity bar and colour button. Any exception,
     * such as an index past the end of stickerIds, is caught and shown as an error toast.
     */
    private void addClipArt(int clipArtIndex) {
        try {
            if (hasSticker) {
                // Text sticker handles are hidden first, so only the new clip art looks selected.
                hideStickerControls();
            }
            Bitmap clipArtBitmap = BitmapFactory.decodeResource(this.getResources(), StickerAssets.stickerIds[clipArtIndex]);
            clipArt = new ClipArt(this, clipArtBitmap, editSeekLayout, opacitySeekBar, setColorButton);
            canvasLayout.addView(clipArt);
            // Resets the shared opacity bar to 255, so the new sticker does not inherit the
            // previous sticker's value.
            opacitySeekBar.setProgress(255);
            clipArt.setId(nextId++);
            // Clicking the sticker body clears every clip-art and text-sticker selection and hides
            // the shared edit bar.
            clipArt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editSeekLayout.setVisibility(View.GONE);
                    deselectClipArts();
                    if (hasSticker) {
                        hideStickerControls();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Builds a StickerTextView from the values returned by AddtextActivity: the text, the colour,
     * a font index into StickerAssets.fontNames (loaded from the assets folder style/), and a
     * pattern index with its enabled flag. The sticker is then centred in canvasLayout at 250 by
     * 250 pixels. Unlike addClipArt, this sets hasSticker. A missing font file or a bad index ends
     * in the error toast, and hasSticker then keeps its old value.
     */
    private void addStickerText(String text, int color, int typefacePos, int patternPos, boolean enabled) {
        try {
            textSticker = new StickerTextView(this, editSeekLayout, opacitySeekBar, setColorButton);
            textSticker.settext(text);
            textSticker.settextcolor(color);
            Typeface tf = Typeface.createFromAsset(this.getAssets(), "style/" + StickerAssets.fontNames[typefacePos]);
            textSticker.settypeface(tf);
            textSticker.setshader(patternPos, enabled);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(250, 250);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            canvasLayout.addView(textSticker, params);
            opacitySeekBar.setProgress(255);
            textSticker.setId(nextId++);
            textSticker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    editSeekLayout.setVisibility(View.GONE);
                    deselectClipArts();
                    if (hasSticker) {
                        hideStickerControls();
                    }
                }
            });
            hasSticker = true;
        } catch (Exception e) {
            Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Binds every view from activity_main_edit and registers this activity as the click listener.
     * The panel lists are not filled here but each time their panel opens. The photo starts out as
     * the touch target, because mainImage gets its ImageTouchListener2 here.
     */
    private void initViews() {


        backgroundImage = (ImageView) findViewById(R.id.frame3);

        mainImage = (ImageView) findViewById(R.id.main_image);
        mainImage.setImageBitmap(SharedData.selectedBitmap);
        mainImage.setOnTouchListener(new ImageTouchListener2());

        objectImage = (ImageView) findViewById(R.id.frame2);

        backButton = (ImageView) findViewById(R.id.back);
        backButton.setOnClickListener(this);

        bikePanel = (LinearLayout) findViewById(R.id.listbike);
        bikeList = (HorizontalListView) findViewById(R.id.bikelist);
        framePanel = (LinearLayout) findViewById(R.id.listframe);
        backgroundGallery = (HorizontalListView) findViewById(R.id.framelist);

        eraserButton = (LinearLayout) findViewById(R.id.eraser);
        eraserButton.setOnClickListener(this);

        bikeButton = (LinearLayout) findViewById(R.id.bike);
        bikeButton.setOnClickListener(this);

        textButton = (LinearLayout) findViewById(R.id.text);
        textButton.setOnClickListener(this);


        frameButton = (LinearLayout) findViewById(R.id.frame);
        frameButton.setOnClickListener(this);

        doneButton = (LinearLayout) findViewById(R.id.done);
        doneButton.setOnClickListener(this);

        closeFrameButton = (ImageView) findViewById(R.id.closeframe);
        closeFrameButton.setOnClickListener(this);

        closeBikeButton  = (ImageView) findViewById(R.id.closebike);
        closeBikeButton.setOnClickListener(this);

        stickerButton = (LinearLayout) findViewById(R.id.sticker);
        stickerButton.setOnClickListener(this);

        canvasLayout = (RelativeLayout) findViewById(R.id.main_frame);
        canvasLayout.setOnClickListener(this);

        modeRadioGroup = (RadioGroup) findViewById(R.id.radio);
        photoRadio = (RadioButton) findViewById(R.id.radiophoto);
        bikeRadio = (RadioButton) findViewById( R.id.radiobike);


        /*EVENTS*/

        overlayButton = (LinearLayout) findViewById(R.id.overlay);
        overlayButton.setOnClickListener(this);
        borderButton = (LinearLayout) findViewById(R.id.border);
        borderButton.setOnClickListener(this);

        overlaySeekBar = (SeekBar) findViewById(R.id.overlay_seekbar);
        borderSeekBar = (SeekBar) findViewById(R.id.border_seekbar);

        overlayImage = (ImageView) findViewById(R.id.overlayimage);
        borderImage = (ImageView) findViewById(R.id.borderimage);
        overlayGallery = (HorizontalListView) findViewById(R.id.fmoverlay);
        borderGallery = (HorizontalListView) findViewById(R.id.fmborder);

        overlayPanel = (LinearLayout) findViewById(R.id.overlay_list);
        borderPanel = (LinearLayout) findViewById(R.id.border_list);
        closeOverlayButton = (ImageView) findViewById(R.id.close_overlay);
        closeOverlayButton.setOnClickListener(this);
        closeBorderButton = (ImageView) findViewById(R.id.close_border);
        closeBorderButton.setOnClickListener(this);

        // The two radio buttons move touch handling between the photo and the placed object. The
        // checked one gets a fresh ImageTouchListener2 and the other loses its listener, so only
        // one of them responds to touches at a time.
        photoRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The callback fires for both checking and unchecking, and only the newly checked
                // side acts.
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
     * Dispatches every registered click by view id. Panel buttons hide all panels and then open
     * their own; the text, sticker and eraser buttons start screens for request codes 2, 3 and 1;
     * done saves and shares the composed canvas.
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.back:

                finish();
                break;

            case R.id.bike:

                // Whether this panel was open is read before hideAllPanels sets it to GONE, so a
                // tap on the open panel's button closes it and a tap on a closed one opens it.
                boolean bikeShown = bikePanel.getVisibility() == View.VISIBLE;
                hideAllPanels();
                if (bikeShown) {
                    bikePanel.setVisibility(View.GONE);
                } else {
                    bikePanel.setVisibility(View.VISIBLE);
                }

                // Rebuilds the list and its click listener on every click, so the adapter always
                // starts fresh.
                populateBikeObjects();

                break;

            case R.id.text:

                hideAllPanels();
                closeEditPanel();

                Intent intent = new Intent(getApplicationContext(), AddtextActivity.class);
                // Request code 2 is matched in onActivityResult, which adds the returned text as a
                // sticker.
                startActivityForResult(intent, 2);
                // Slides the new screen up while this one stays in place.
                overridePendingTransition(R.anim.slide_up, R.anim.stay);

                break;

            case R.id.eraser:

                Intent eraseIntent = new Intent(this, EraseActivity.class);
                // Request code 1. onActivityResult rebuilds the derived bitmaps and redraws the
                // main image whatever result code comes back.
                startActivityForResult(eraseIntent, 1);

                break;

            case R.id.frame:

                // As with the object panel, whether this panel was open is read before all panels
                // are hidden.
                boolean frameShown = framePanel.getVisibility() == View.VISIBLE;
                hideAllPanels();
                if (frameShown) {
                    framePanel.setVisibility(View.GONE);
                } else {
                    framePanel.setVisibility(View.VISIBLE);
                }

                openBackgroundPanel();

                break;

            case R.id.sticker:

                hideAllPanels();
                closeEditPanel();

                Intent stickerIntent = new Intent(getApplicationContext(), SmileyActivity.class);
                // Request code 3 returns a sticker position, which addClipArt places on the
                // canvas.
                startActivityForResult(stickerIntent, 3);
                overridePendingTransition(R.anim.slide_up, R.anim.stay);

                break;

            case R.id.main_frame:

                // Tapping empty canvas clears all sticker selections and hides the edit bar.
                closeEditPanel();

                break;

            case R.id.done:

                hideAllPanels();
                closeEditPanel();
                // The stickers live inside canvasLayout and saveAndShare captures it as drawn, so
                // their handles are hidden first to keep them out of the saved image.
                saveAndShare();
                break;

            case R.id.overlay:

                // As above, whether the panel was open is read before all panels are hidden.
                boolean overlayShown = overlayPanel.getVisibility() == View.VISIBLE;
                hideAllPanels();

                if (overlayShown) {
                    overlayPanel.setVisibility(View.GONE);
                } else {
                    overlayPanel.setVisibility(View.VISIBLE);
                }
                populateOverlays();
                // The slider starts at 50 each time the panel opens. setProgress runs before the
                // listener below is attached, so on the first opening it does not change
                // overlayImage's alpha.
                overlaySeekBar.setProgress(50);
                overlaySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        // Alpha is progress divided by 650, so progress 130 gives 0.2 and 650
                        // would give 1.0.
                        overlayImage.setAlpha(progress / 650.0f);

                    }
                });
                overlayGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                          @Override
                                                          public void onItemClick(AdapterView<?> parent, View view,
                                                                                  int position, long id) {

                                                              // The position indexes overlayItems, just rebuilt by
                                                              // populateOverlays; entry 0 shows R.drawable.trans.
                                                              overlayImage.setImageResource(overlayItems.get(position).getImageResId());
                                                          }
                                                      }
                );

                break;

            case R.id.border:

                // As above, whether the panel was open is read before all panels are hidden.
                boolean borderShown = borderPanel.getVisibility() == View.VISIBLE;
                hideAllPanels();

                if (borderShown) {
                    borderPanel.setVisibility(View.GONE);
                } else {
                    borderPanel.setVisibility(View.VISIBLE);
                }
                populateFrames();
                // The border slider starts at 10, which the listener maps to alpha 10 / 10 = 1.0;
                // progress 5 would give 0.5.
                borderSeekBar.setProgress(10);
                borderSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {

                        borderImage.setAlpha(progress / 10.0f);

                    }
                });

                borderGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                         @Override
                                                         public void onItemClick(AdapterView<?> parent, View view,
                                                                                 int position, long id) {

                                                             borderImage.setImageResource(frameItems.get(position).getImageResId());
                                                             // Applies the current slider value to the frame just
                                                             // set, so it matches what the slider shows.
                                                             borderImage.setAlpha(borderSeekBar.getProgress() / 10.0f);

                                                         }
                                                     }
                );
                break;

            case R.id.close_overlay:

                overlayPanel.setVisibility(View.GONE);
                break;

            case R.id.close_border:

                borderPanel.setVisibility(View.GONE);
                break;


            case R.id.closeframe:

                framePanel.setVisibility(View.GONE);
                break;

            case R.id.closebike:

                // Last case, so no break is needed.
                bikePanel.setVisibility(View.GONE);

        }
    }

    /**
     * Hides the four bottom panels. Every panel-opening case calls this first, so at most one
     * panel is open at a time.
     */
    public  void hideAllPanels() {
        bikePanel.setVisibility(View.GONE);
        framePanel.setVisibility(View.GONE);
        overlayPanel.setVisibility(View.GONE);
        borderPanel.setVisibility(View.GONE);
    }

    /**
     * Pairs each thumbnail drawable with the full overlay drawable it opens, in display order. The
     * none and trans pair sits at position 0, so picking it shows the trans drawable.
     */
    private void populateOverlays() {


        overlayItems = new ArrayList<ThumbnailItem2>();

        overlayItems.add(new ThumbnailItem2(R.drawable.none, R.drawable.trans));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_1,
                R.drawable.over1));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_2,
                R.drawable.over2));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_3,
                R.drawable.over3));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_4,
                R.drawable.over4));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_5,
                R.drawable.over5));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_6,
                R.drawable.over6));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_7,
                R.drawable.over7));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_8,
                R.drawable.over8));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_9,
                R.drawable.over9));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_10,
                R.drawable.over10));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_11,
                R.drawable.over11));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_12,
                R.drawable.over12));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_13,
                R.drawable.over13));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_14,
                R.drawable.over14));
        overlayItems.add(new ThumbnailItem2(R.drawable.tm_over_15,
                R.drawable.over15));


        ThumbnailAdapter2 thumbnailAdapter = new ThumbnailAdapter2(this,
                overlayItems);

        overlayGallery.setAdapter(thumbnailAdapter);
    }

    /**
     * Same pairing for the 45 border frames plus the none entry at position 0, 46 entries in all.
     * They are shown through FrameAdapter rather than ThumbnailAdapter2, and borderGallery
     * positions index this list.
     */
    private void populateFrames() {
        frameItems = new ArrayList<FrameItem2>();
        frameItems.add(new FrameItem2(R.drawable.none, R.drawable.trans));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_1, R.drawable.frame_1));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_2, R.drawable.frame_2));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_3, R.drawable.frame_3));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_4, R.drawable.frame_4));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_5, R.drawable.frame_5));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_6, R.drawable.frame_6));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_7, R.drawable.frame_7));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_8, R.drawable.frame_8));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_9, R.drawable.frame_9));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_10, R.drawable.frame_10));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_11, R.drawable.frame_11));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_12, R.drawable.frame_12));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_13, R.drawable.frame_13));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_14, R.drawable.frame_14));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_15, R.drawable.frame_15));

        frameItems.add(new FrameItem2(R.drawable.tm_frame_16, R.drawable.frame_16));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_17, R.drawable.frame_17));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_18, R.drawable.frame_18));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_19, R.drawable.frame_19));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_20, R.drawable.frame_20));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_21, R.drawable.frame_21));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_22, R.drawable.frame_22));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_23, R.drawable.frame_23));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_24, R.drawable.frame_24));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_25, R.drawable.frame_25));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_26, R.drawable.frame_26));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_27, R.drawable.frame_27));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_28, R.drawable.frame_28));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_29, R.drawable.frame_29));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_30, R.drawable.frame_30));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_31, R.drawable.frame_31));

        frameItems.add(new FrameItem2(R.drawable.tm_frame_32, R.drawable.frame_32));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_33, R.drawable.frame_33));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_34, R.drawable.frame_34));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_35, R.drawable.frame_35));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_36, R.drawable.frame_36));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_37, R.drawable.frame_37));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_38, R.drawable.frame_38));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_39, R.drawable.frame_39));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_40, R.drawable.frame_40));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_41, R.drawable.frame_41));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_42, R.drawable.frame_42));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_43, R.drawable.frame_43));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_44, R.drawable.frame_44));
        frameItems.add(new FrameItem2(R.drawable.tm_frame_45, R.drawable.frame_45));


        FrameAdapter thumbnailAdapter = new FrameAdapter(this,
                frameItems);

        borderGallery.setAdapter(thumbnailAdapter);
    }
     /*BIKE ITEMS*/

    private void populateBikeObjects() {

        // Fifteen object thumbnails paired with their full images. Positions 0 to 14 index this
        // list and are stored in selectedIndex.
        bikeItems = new ArrayList<ThumbnailItem2>();
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj1, R.drawable.object1));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj2, R.drawable.object2));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj3, R.drawable.object3));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj4, R.drawable.object4));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj5, R.drawable.object5));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj6, R.drawable.object6));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj7, R.drawable.object7));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj8, R.drawable.object8));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj9, R.drawable.object9));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj10, R.drawable.object10));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj11, R.drawable.object11));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj12, R.drawable.object12));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj13, R.drawable.object13));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj14, R.drawable.object14));
        bikeItems.add(new ThumbnailItem2(R.drawable.thumb_obj15, R.drawable.object15));
        ThumbnailAdapter2 thumbnailAdapter = new ThumbnailAdapter2(this,
                bikeItems);

        bikeList.setAdapter(thumbnailAdapter);

        // A click records the position before calling applyBikeItem, so the ad-close path can read
        // the same index later.
        bikeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                selectedIndex = position;

                applyBikeItem();

            }
        });
    }


    /*BACKGROUND ITEMS*/

    private void openBackgroundPanel() {

        // Rebuilds the fourteen backgrounds and a new adapter each time the panel opens. A click
        // sets backgroundImage to the full image at that position.
        loadBackgroundItems();
        ThumbnailAdapter2 adpt = new ThumbnailAdapter2(MainEditActivity.this, backgroundItems);
        backgroundGallery.setAdapter(adpt);
        backgroundGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {


                backgroundImage.setImageResource(backgroundItems.get(position).getImageResId());
            }
        });
    }

    /**
     * Fourteen thumbnail and full-image pairs with no empty entry. A background once chosen can be
     * replaced from this list but not cleared.
     */
    private void loadBackgroundItems() {

        backgroundItems = new ArrayList<ThumbnailItem2>();

        backgroundItems.add(new ThumbnailItem2(R.drawable.thm1,
                R.drawable.bg1));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm2,
                R.drawable.bg2));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm3,
                R.drawable.bg3));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm4,
                R.drawable.bg4));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm5,
                R.drawable.bg5));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm6,
                R.drawable.bg6));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm7,
                R.drawable.bg7));


        backgroundItems.add(new ThumbnailItem2(R.drawable.thm8,
                R.drawable.bg8));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm9,
                R.drawable.bg9));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm10,
                R.drawable.bg10));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm11,
                R.drawable.bg11));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm12,
                R.drawable.bg12));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm13,
                R.drawable.bg13));
        backgroundItems.add(new ThumbnailItem2(R.drawable.thm14,
                R.drawable.bg14));

    }

    /**
     * Routes results by the request codes used in onClick: 1 for the eraser, 2 for text, 3 for
     * stickers. Codes 2 and 3 act only on RESULT_OK and read extras from data, which must then be
     * non-null; code 1 acts on any result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 1:
                // Rebuilds the derived bitmaps with the photoWidth and photoHeight read in
                // onCreate, then redraws mainImage.
                scaledBitmap = createScaledBitmap();
                mirroredBitmap = mirrorBitmap(scaledBitmap);
                refreshMainImage();

                break;

            case 2:
                if (resultCode == Activity.RESULT_OK) {
                    String myText = data.getStringExtra("TEXT");
                    // Missing extras fall back to colour 0, font and pattern position 0, and the
                    // pattern turned off.
                    int color = data.getIntExtra("TEXT_COLOR", 0);
                    int typefacePos = data.getIntExtra("TEXT_TYPEFACE_POS", 0);
                    int patternPos = data.getIntExtra("TEXT_PATTERN_POS", 0);
                    boolean enabled = data.getBooleanExtra("TEXT_PATTERN_ENABLED", false);
                    // Existing selections are cleared first, so only the new text sticker shows
                    // handles.
                    deselectClipArts();
                    if (hasSticker) {
                        hideStickerControls();
                    }
                    addStickerText(myText, color, typefacePos, patternPos, enabled);

                }
                break;

            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    // Position 0 is used if the extra is missing.
                    int position = data.getIntExtra(StickerAssets.positionKey, 0);
                    addClipArt(position);
                }
                break;

        }

    }

    /**
     * Draws layView into a new ARGB_8888 bitmap of its current size, then trims the fully
     * transparent edges. The view must already be laid out, because Bitmap.createBitmap throws for
     * a width or height of 0. The result is null when nothing visible was drawn.
     */
    private Bitmap captureView(View layView) {
        Bitmap returnedBitmap = Bitmap.createBitmap(layView.getWidth(),
                layView.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnedBitmap);

        layView.draw(canvas);

        return trimTransparentBorder(returnedBitmap);
    }

    /**
     * Scans every pixel for the smallest box that holds all pixels with alpha above 0, and returns
     * that region as a new bitmap. For a 5 by 4 bitmap whose only visible pixels are at (1,2) and
     * (3,1), the box spans x 1 to 3 and y 1 to 2, giving a 3 by 2 bitmap cut at (1,1). Each pixel
     * is read with getPixel, so the time grows with width times height.
     */
    Bitmap trimTransparentBorder(Bitmap bitmap) {
        // The minimums start past the largest index and the maximums at -1, so the first visible
        // pixel sets all four bounds.
        int minX = bitmap.getWidth();
        int minY = bitmap.getHeight();
        int maxX = -1;
        int maxY = -1;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // getPixel returns an ARGB int, and shifting right by 24 then masking with 255
                // leaves the alpha byte, so 0x80FF0000 gives 128.
                int alpha = (bitmap.getPixel(x, y) >> 24) & 255;
                if (alpha > 0)   // pixel is not 100% transparent
                {
                    if (x < minX)
                        minX = x;
                    if (x > maxX)
                        maxX = x;
                    if (y < minY)
                        minY = y;
                    if (y > maxY)
                        maxY = y;
                }
            }
        }
        // Without this check, createBitmap would get a width or height of 0 or less and throw.
        if ((maxX < minX) || (maxY < minY))
            return null; // Bitmap is entirely transparent

        // The +1 is needed because both bounds are inclusive.
        return Bitmap.createBitmap(bitmap, minX, minY, (maxX - minX) + 1, (maxY - minY) + 1);
    } // end trim transparent border

    /**
     * Writes myBitmap as a JPEG at quality 100 into a folder named after the app at the root of
     * external storage. The file is named yyyyMMdd_HHmmss.jpeg from the current time, so two saves
     * in the same second share a name and the later write replaces the earlier file.
     * SharedData.savedImagePath is set before the write, so it holds the path even when the write
     * fails. A failure is printed and shown in a toast, its stream closed and its partial file
     * removed, and the result is false.
     */
    private boolean saveBitmapToStorage(Bitmap myBitmap) {

        Log.v("TAG", "saveImageInCache is called");

        String externalStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();

        String targetPath = externalStoragePath + "/" + getResources().getString(R.string.app_name);
        File targetDirectory = new File(targetPath);
        // The result of mkdirs is ignored. If the folder cannot be created, opening the stream
        // below throws into the catch.
        targetDirectory.mkdirs();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String dateTime = dateFormat.format(new Date());
        String imageName = dateTime + ".jpeg";
        File imageFile = new File(targetDirectory, imageName);


        String imageUri = "file://" + externalStoragePath + "/" + getResources().getString(R.string.app_name) + "/" + imageName;
        SharedData.savedImagePath = externalStoragePath + "/" + getResources().getString(R.string.app_name) + "/" + imageName;
        Log.d("cache uri=", imageUri);

        int quality = 100;
        OutputStream fOut = null;
        try {
            fOut = new FileOutputStream(imageFile);
            myBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            fOut.flush();
            fOut.close();
            // The scan broadcast is sent only after the stream is closed, so the media scanner
            // sees the complete file.
            Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(imageFile));
            sendBroadcast(scanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException ignored) {
                }
                imageFile.delete();
            }
            Toast.makeText(this, R.string.error_went_wrong, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Captures canvasLayout and publishes it as SharedData.resultBitmap for ShareActivity. It then
     * saves the bitmap to storage and, when that succeeded, opens ShareActivity. The save runs on
     * the UI thread and finishes before the new screen starts.
     */
    private void saveAndShare() {

        Bitmap finalPhoto = captureView(canvasLayout);
        SharedData.resultBitmap = finalPhoto;

        if (!saveBitmapToStorage(finalPhoto))
            return;

        Intent intent = new Intent(this, ShareActivity.class);
        startActivity(intent);
    }


    /**
     * Builds the full-screen ad with the unit id from resources. Closing the ad both starts
     * loading the next one and applies the object at selectedIndex; this is how applyBikeItem's ad
     * branch finally sets objectImage, so bikeItems must be filled by then.
     */
    private InterstitialAd createInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClosed() {

                loadInterstitialAd();
                objectImage.setImageResource(bikeItems.get(selectedIndex).getImageResId());
            }
        });
        return interstitialAd;
    }

    /**
     * Requires interstitialAd to be assigned first. onCreate calls it right after
     * createInterstitialAd, and onAdClosed calls it again so an ad is ready for the next pick.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }


    /**
     * Sets objectImage to the object at selectedIndex. If an ad is ready, it instead shows a
     * loading dialog that cannot be cancelled, and after the delay posted on the main thread it
     * dismisses the dialog and shows the ad; the object then appears only from onAdClosed. With no
     * ad loaded, the object is set at once.
     */
    public void applyBikeItem() {

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            final AlertDialog dialog = new AdLoadingDialog(MainEditActivity.this, R.style.Custom);

            dialog.setCancelable(false);
            dialog.show();
            // Show the loading dialog for two seconds before the interstitial
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    interstitialAd.show();
                }
            }, 2000);
            Toast.makeText(this, "show ads", Toast.LENGTH_SHORT).show();

        } else {
            objectImage.setImageResource(bikeItems.get(selectedIndex).getImageResId());
        }
    }

    /**
     * Asks every StickerView child of canvasLayout to hide its control items. Children of other
     * types are skipped, and any exception is printed.
     */
    public void hideStickerControls() {
        try {
            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                if (canvasLayout.getChildAt(i) instanceof StickerView) {
                    ((StickerView)canvasLayout.getChildAt(i)).setControlItemsHidden();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears all sticker selections and hides the shared opacity and colour bar. Callers use it
     * before starting another screen, on canvas taps and before saving.
     */
    public void closeEditPanel() {
        try {
            deselectClipArts();
            if (hasSticker) {
                hideStickerControls();
            }
            editSeekLayout.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls hideControls on each ClipArt child of canvasLayout; text stickers are handled
     * separately by hideStickerControls.
     */
    public void deselectClipArts() {
        try {
            for (int i = 0; i < canvasLayout.getChildCount(); i++) {
                if (canvasLayout.getChildAt(i) instanceof ClipArt) {
                     ((ClipArt)canvasLayout.getChildAt(i)).hideControls();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
