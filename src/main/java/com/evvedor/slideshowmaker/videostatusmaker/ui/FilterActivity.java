/*
 * Shows an image taken from ImageEditingActivity's static bitmap and lets the user pick a GPU
 * filter, a flare or an overlay from a strip of thumbnails, then saves what editView displays as a
 * PNG to Utils.tempFile. The intent extra "overlay" picks the mode and, for overlays, the asset
 * folder. The three loaders share selection (the highlighted index), previousView (the highlighted
 * cell) and overlayBitmap (the chosen overlay, unscaled). The opacity seek bar's listener reads
 * overlayBitmap. The save button reports RESULT_OK only when the PNG was written.
 */
package com.evvedor.slideshowmaker.videostatusmaker.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Constant;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class FilterActivity extends AppCompatActivity {

    /**
     * The container whose rendered view is captured on save, so the preview image and overlay
     * layer are saved together.
     */
    RelativeLayout editView;
    /**
     * One GPUImage is reused for every filter; applyEffect swaps its filter, so each
     * getBitmapWithFilterApplied call renders with whatever filter was set last.
     */
    GPUImage gpuImage;
    LayoutInflater inflater;
    LinearLayout photosContainer;
    TextView title;
    Bitmap imgBitmap;
    ImageView editImage,saveView;
    Toolbar toolbar;
    /**
     * Index of the highlighted thumbnail; it starts at 0, so the first entry of whichever list
     * loads is preselected.
     */
    int selection = 0;
    /**
     * Intent extra that chooses the mode in onCreate and, lowercased, names the asset subfolder in
     * loadOverlay.
     */
    String overlay;
    ImageView overlayImage;
    SeekBar opicitySeek;
    /**
     * The cell currently highlighted, kept so the next click can reset its background and padding.
     */
    RelativeLayout previousView;
    /**
     * Last chosen overlay at its original size; the seek bar listeners rescale it on each change.
     * It stays null until some overlay or flare is selected.
     */
    Bitmap overlayBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filter);
        toolbar = findViewById(R.id.toolbar);
        title = findViewById(R.id.title);
        opicitySeek = findViewById(R.id.opicity_seek);
        photosContainer = findViewById(R.id.photos_container);
        editImage = findViewById(R.id.edit_image);
        saveView= findViewById(R.id.save_view);
        editView= findViewById(R.id.edit_view);
        overlayImage= findViewById(R.id.overlay_image);
        inflater = LayoutInflater.from(this);
        gpuImage = new GPUImage(this);
        // The static bitmap must already be set before this activity starts, since its width and
        // height are read just below.
        imgBitmap = ImageEditingActivity.imgBitmap;
        Glide.with(this).asBitmap().load(imgBitmap).into(editImage);
        overlay=getIntent().getStringExtra("overlay");

        // The overlay layer is sized to the source bitmap's pixel dimensions and centred, so an
        // overlay scaled to that same size lines up with the image.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(imgBitmap.getWidth(),imgBitmap.getHeight());
        params.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        overlayImage.setLayoutParams(params);

        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setTitle(overlay);
        title.setText(overlay);


        // Flare is tested first, so a name containing both "Flare" and "Filter" loads flares;
        // anything else falls through to overlays. The extra must be present, since contains is
        // called on it directly.
        if (overlay.contains("Flare")){
            loadFlare();
        }else if (overlay.contains("Filter")){
            loadFilter();
        }else {
            loadOverlay();
        }


        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FileOutputStream out = null;
                boolean saved = false;
                // Captures editView as currently displayed, so the chosen filter and the overlay
                // at its current alpha end up in the file.
                Bitmap bitmap = Constant.loadBitmapFromView(editView);
                try {
                    out = new FileOutputStream(Utils.tempFile);
                    // The quality argument does not affect PNG, which is lossless; saved is the
                    // boolean compress returns.
                    saved = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (out != null) {
                            out.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                // If opening the file throws, saved stays false and the caller gets
                // RESULT_CANCELED; the activity finishes either way.
                setResult(saved ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });

    }


    public void loadFilter(){
        // Filters have no strength control, so the opacity bar is hidden in this mode.
        opicitySeek.setVisibility(View.GONE);
        photosContainer.removeAllViews();


            // Builds one thumbnail per filter name, each rendered on the GPU from the full-size
            // source bitmap at load time.
            for (int i = 0; i < Utils.filterName.length; i++) {

                int finalI = i;

                View view = this.inflater.inflate(R.layout.recycle_effect_img, this.photosContainer, false);
                ImageView image = view.findViewById(R.id.recycleImage);
                TextView effectText = view.findViewById(R.id.txt_effect);
                final RelativeLayout rel = view.findViewById(R.id.filterView);
                effectText.setText(Utils.filterName[i]);
                // applyEffect must run before rendering because gpuImage holds a single filter; a
                // name with no case in applyEffect leaves the earlier filter in place, so its
                // thumbnail repeats that one.
                applyEffect(Utils.filterName[i]);
                image.setImageBitmap(gpuImage.getBitmapWithFilterApplied(imgBitmap));
                if (i == this.selection) {
                    rel.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.theme_color));
                    // A 3 dp highlight border converted to pixels, for example density 2.0 gives 6
                    // px of padding on every side.
                    int px = (int) (3 * getResources().getDisplayMetrics().density);
                    rel.setPadding(px, px, px, px);
                    previousView=rel;
                }
                rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clears the old highlight so only one cell is marked at a time.
                        if (previousView!=null){
                            previousView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
                            previousView.setPadding(0,0,0,0);
                        }

                        previousView=rel;
                        rel.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.theme_color));
                        int px = (int) (3 * getResources().getDisplayMetrics().density);
                        rel.setPadding(px, px, px, px);


                        // Index 0 always restores the untouched source bitmap instead of applying
                        // a filter, whatever its thumbnail shows.
                        if (finalI == 0) {

                            if (imgBitmap != null) {
                                editImage.setImageBitmap(imgBitmap);
                            }
                        } else {

                            if (imgBitmap != null) {
                                applyEffect(Utils.filterName[finalI]);
                                editImage.setImageBitmap(gpuImage.getBitmapWithFilterApplied(imgBitmap));
                            }
                        }

                        photosContainer.refreshDrawableState();
                        // Stored so that reloading the list highlights the same entry.
                        selection = finalI;

                    }
                });
                this.photosContainer.addView(view);
            }
        }


    /**
     * Sets gpuImage's filter by exact, case-sensitive name; names with no case leave the current
     * filter unchanged.
     */
    public void applyEffect(String name) {
        switch (name) {
            case "Emboss":
                gpuImage.setFilter(new GPUImageEmbossFilter());
                break;
            case "Vignette":
                // Vignette centred at the middle in normalised coordinates, shading toward a dark
                // red between 0.1 and 0.7 of the distance from the centre.
                PointF center = new PointF(0.5f, 0.5f);
                float[] color = new float[]{0.3f, 0.0f, 0.0f};
                gpuImage.setFilter(new GPUImageVignetteFilter(center, color, 0.1f, 0.7f));
                break;
            case "Sepia":
                gpuImage.setFilter(new GPUImageSepiaToneFilter());
                break;
            case "Green": {
                // RGB filter values scale each channel; green at 1.2 raises it by 20% while red
                // and blue keep 1.0.
                GPUImageRGBFilter gpuImageRGBFilter = new GPUImageRGBFilter();
                gpuImageRGBFilter.setBlue(1.0f);
                gpuImageRGBFilter.setGreen(1.2f);
                gpuImageRGBFilter.setRed(1.0f);
                gpuImage.setFilter(gpuImageRGBFilter);
            }
            break;
            case "Gamma": {
                GPUImageGammaFilter gammaFilter = new GPUImageGammaFilter();
                gammaFilter.setGamma(2.0f);
                gpuImage.setFilter(gammaFilter);
            }
            break;
            case "Mono":
                gpuImage.setFilter(new GPUImageMonochromeFilter());
                break;
            case "Haze":
                gpuImage.setFilter(new GPUImageHazeFilter());
                break;
            case "Blur":
                gpuImage.setFilter(new GPUImageGaussianBlurFilter());
                break;
            case "Blue": {
                // Same channel scaling as Green, with the 1.2 gain moved to blue.
                GPUImageRGBFilter gpuImageRGBFilter = new GPUImageRGBFilter();
                gpuImageRGBFilter.setGreen(1.0f);
                gpuImageRGBFilter.setBlue(1.2f);
                gpuImageRGBFilter.setRed(1.0f);
                gpuImage.setFilter(gpuImageRGBFilter);
            }
            break;
            case "Red": {
                // Same channel scaling, with the 1.2 gain on red.
                GPUImageRGBFilter gpuImageRGBFilter = new GPUImageRGBFilter();
                gpuImageRGBFilter.setRed(1.2f);
                gpuImageRGBFilter.setBlue(1.0f);
                gpuImageRGBFilter.setGreen(1.0f);
                gpuImage.setFilter(gpuImageRGBFilter);
            }
            break;
            case "Hue": {
                GPUImageHueFilter hueFilter = new GPUImageHueFilter();
                hueFilter.setHue(20.0f);
                gpuImage.setFilter(hueFilter);
            }
            break;
            case "Sharpen":
                gpuImage.setFilter(new GPUImageSharpenFilter(2.0f));
                break;
            case "Sketch":
                gpuImage.setFilter(new GPUImageSketchFilter());
                break;
            case "Exposure": {
                GPUImageExposureFilter exposureFilter = new GPUImageExposureFilter();
                exposureFilter.setExposure(0.5f);
                gpuImage.setFilter(exposureFilter);
            }
            break;
            case "Lookup": {
                GPUImageLookupFilter lookupFilter = new GPUImageLookupFilter();
                // The lookup table bitmap is decoded from resources anew on every call for this
                // name.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.lookup_amatorka));
                gpuImage.setFilter(lookupFilter);
            }
            break;
            case "Invert":
                gpuImage.setFilter(new GPUImageColorInvertFilter());
                break;
        }
    }


    public  void loadFlare(){

        // Thumbnails are built from every file in the "flare" asset folder; an empty folder leaves
        // the strip empty and overlayBitmap null.
        photosContainer.removeAllViews();

        try {
            String[] strings=getAssets().list("flare");
            // Decoded drawables are kept in an array captured by the click listeners, so a click
            // reuses the decoded image rather than reading the asset again.
            Drawable[] drawable=new Drawable[strings.length];

            for (int i = 0; i < strings.length; i++) {

                int finalI = i;


                InputStream asset = getAssets().open("flare/"+strings[i]);
                drawable[i] = Drawable.createFromStream(asset, null);
                asset.close();

                View view = this.inflater.inflate(R.layout.recycle_effect_img, this.photosContainer, false);
                ImageView image = view.findViewById(R.id.recycleImage);
                TextView effectText = view.findViewById(R.id.txt_effect);
                final RelativeLayout rel = view.findViewById(R.id.filterView);
                effectText.setVisibility(View.GONE);
                image.setImageDrawable(drawable[i]);
                // With selection at its initial 0, the first flare is shown as soon as the list
                // loads.
                if (i == this.selection) {
                    rel.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.theme_color));
                    int px = (int) (3 * getResources().getDisplayMetrics().density);
                    rel.setPadding(px, px, px, px);
                    previousView=rel;
                    if (imgBitmap != null) {
                        // The cast requires each asset to decode to a BitmapDrawable.
                        overlayBitmap=((BitmapDrawable)drawable[i]).getBitmap();
                        // Stretched to exactly the source bitmap's size without filtering, so
                        // aspect ratio is not kept; for example a 500×500 flare over a 1080×720
                        // image becomes 1080×720.
                        Bitmap bitmap=Bitmap.createScaledBitmap(overlayBitmap,imgBitmap.getWidth(),imgBitmap.getHeight(),false);
                        Glide.with(getApplicationContext()).asBitmap().load(bitmap).into(overlayImage);
                        editImage.setImageBitmap(imgBitmap);
                    }
                    photosContainer.refreshDrawableState();
                    // Here i already equals selection, so this assignment keeps the value
                    // unchanged.
                    selection = i;
                }
                rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (previousView!=null){
                            previousView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
                            previousView.setPadding(0,0,0,0);
                        }

                        previousView=rel;
                        rel.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.theme_color));
                        int px = (int) (3 * getResources().getDisplayMetrics().density);
                        rel.setPadding(px, px, px, px);


                        if (imgBitmap != null) {
                            overlayBitmap=((BitmapDrawable)drawable[finalI]).getBitmap();
                            Bitmap bitmap=Bitmap.createScaledBitmap(overlayBitmap,imgBitmap.getWidth(),imgBitmap.getHeight(),false);
                            Glide.with(getApplicationContext()).asBitmap().load(bitmap).into(overlayImage);
                            editImage.setImageBitmap(imgBitmap);
                        }
                        photosContainer.refreshDrawableState();
                        selection = finalI;
                    }
                });
                this.photosContainer.addView(view);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Opacity runs 0 to 255 and starts fully opaque; alpha is progress/max, so 128 gives about
        // 0.50.
        opicitySeek.setMax(255);
        opicitySeek.setProgress(255);
        opicitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                float opicity=(float)opicitySeek.getProgress()/seekBar.getMax();
                // Each progress change rescales overlayBitmap and reloads it through Glide; the
                // fade itself comes from the ImageView alpha, not from the bitmap.
                Bitmap bitmap=Bitmap.createScaledBitmap(overlayBitmap,imgBitmap.getWidth(),imgBitmap.getHeight(),false);
                overlayImage.setAlpha(opicity);
                Glide.with(getApplicationContext()).asBitmap().load(bitmap).into(overlayImage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


    }

    public void loadOverlay(){

        photosContainer.removeAllViews();

        try {
            // Assets come from a subfolder named by the lowercased extra, for instance "overlay/"
            // followed by that name.
            String[] strings=getAssets().list("overlay/"+overlay.toLowerCase());
            Drawable[] drawable=new Drawable[strings.length];

            for (int i = 0; i < strings.length; i++) {

                int finalI = i;

                InputStream asset = getAssets().open("overlay/"+overlay.toLowerCase()+"/"+strings[i]);
                drawable[i] = Drawable.createFromStream(asset, null);
                asset.close();
                // The thumbnail is a drawable resource whose name is the asset file name without
                // its extension, while the applied overlay is the asset itself; every asset name
                // must contain a dot, or substring throws. getIdentifier returns 0 when no
                // resource matches.
                int id=getResources().getIdentifier(strings[i].substring(0,strings[i].lastIndexOf(".")), "drawable", getPackageName());

                View view = this.inflater.inflate(R.layout.recycle_effect_img, this.photosContainer, false);
                ImageView image = view.findViewById(R.id.recycleImage);
                TextView effectText = view.findViewById(R.id.txt_effect);
                final RelativeLayout rel = view.findViewById(R.id.filterView);
                effectText.setVisibility(View.GONE);
                image.setImageResource(id);
                if (i == this.selection) {
                    rel.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.theme_color));
                    int px = (int) (3 * getResources().getDisplayMetrics().density);
                    rel.setPadding(px, px, px, px);
                    previousView=rel;
                    // As with flares, the entry at index selection is applied right away,
                    // stretched to the source size.
                    if (imgBitmap != null) {
                        overlayBitmap=((BitmapDrawable)drawable[i]).getBitmap();
                        Bitmap bitmap=Bitmap.createScaledBitmap(overlayBitmap,imgBitmap.getWidth(),imgBitmap.getHeight(),false);
                        Glide.with(getApplicationContext()).asBitmap().load(bitmap).into(overlayImage);
                        editImage.setImageBitmap(imgBitmap);
                    }
                    photosContainer.refreshDrawableState();
                    selection = i;
                }
                rel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (previousView!=null){
                            previousView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.white));
                            previousView.setPadding(0,0,0,0);
                        }

                        previousView=rel;
                        rel.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),R.color.theme_color));
                        int px = (int) (3 * getResources().getDisplayMetrics().density);
                        rel.setPadding(px, px, px, px);


                        // The asset drawable, not the thumbnail resource, is what gets stretched
                        // onto the overlay layer.
                        if (imgBitmap != null) {
                            overlayBitmap=((BitmapDrawable)drawable[finalI]).getBitmap();
                            Bitmap bitmap=Bitmap.createScaledBitmap(overlayBitmap,imgBitmap.getWidth(),imgBitmap.getHeight(),false);
                            Glide.with(getApplicationContext()).asBitmap().load(bitmap).into(overlayImage);
                            editImage.setImageBitmap(imgBitmap);
                        }
                        photosContainer.refreshDrawableState();
                        selection = finalI;
                    }
                });
                this.photosContainer.addView(view);
            }
        } catch (IOException e) {
            // A failure listing or opening assets stops building the strip; entries already added
            // remain.
            e.printStackTrace();
        }

        // Overlays use a 0 to 50 range starting at full opacity, so each step changes alpha by
        // 0.02; progress 25 gives 0.5.
        opicitySeek.setMax(50);
        opicitySeek.setProgress(50);
        opicitySeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

                float opicity=(float)opicitySeek.getProgress()/seekBar.getMax();
                // Repeats the flare listener: rescale the stored overlay, set the alpha, reload
                // through Glide.
                Bitmap bitmap=Bitmap.createScaledBitmap(overlayBitmap,imgBitmap.getWidth(),imgBitmap.getHeight(),false);
                overlayImage.setAlpha(opicity);
                Glide.with(getApplicationContext()).asBitmap().load(bitmap).into(overlayImage);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow acts like the back button; true is returned for every item, so no
        // menu event is passed on.
        switch (item.getItemId()) {
            case android.R.id.home :
                onBackPressed();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving this way never calls setResult, so the caller receives the default
        // RESULT_CANCELED and Utils.tempFile is not written here.
        super.onBackPressed();
    }
}
