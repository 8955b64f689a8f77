/*
 * Lets the user tune the bitmap from ImageEditingActivity.imgBitmap with seven GPU filters that
 * share one seek bar, then writes the filtered image to a file and returns to the caller. Tapping
 * a tool icon sets adjustItemSelected, highlights that icon and moves the bar to the value stored
 * for that tool. onProgressChanged sends every bar change to the matching adjustFilter method,
 * which converts the progress through Utils and either updates the filter of that type already in
 * the group or appends a new one. Stored per-tool values are written back only when a drag ends.
 * The save button reads the combined output of the whole filter group.
 */
package com.evvedor.slideshowmaker.videostatusmaker.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class AdjustActivity extends AppCompatActivity implements View.OnClickListener,SeekBar.OnSeekBarChangeListener {
    GPUImageView gpuImageView;
    Toolbar toolbar;
    ImageView saveView;
    LinearLayout progressView;
    /**
     * Tool icons 1 to 7; the id of the tapped icon decides, through onClick, which adjustFilter
     * method the shared seek bar drives.
     */
    ImageView ic_adjust_1,ic_adjust_2,ic_adjust_3,ic_adjust_4,ic_adjust_5,ic_adjust_6,ic_adjust_7;
    AppCompatSeekBar opicitySeek;
    GPUImage gpuImage;
    /**
     * The one group shared by all tools; each adjustFilter method adds a filter of its type only
     * if none is present, so the group grows as tools are first used.
     */
    GPUImageFilterGroup gpuImageFilterGroup;
    /**
     * 0 means no icon has been tapped yet; onProgressChanged and onStopTrackingTouch treat it like
     * tool 1 (brightness), which matches the icon highlighted in onCreate.
     */
    int adjustItemSelected = 0;
    /**
     * Last stored bar position per tool, restored by setSeekProgress when its icon is tapped;
     * tools 1 to 4 start at 50, the middle of their 0 to 100 range, and tools 5 to 7 start at 0.
     */
    int seekProgress1 = 50,seekProgress2 = 50,seekProgress3 = 50,seekProgress4= 50,seekProgress5= 0,seekProgress6= 0,seekProgress7= 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adjust);
        this.gpuImageView = this.findViewById(R.id.gpuImageView);
        this.toolbar = this.findViewById(R.id.toolbar);
        this.saveView = this.findViewById(R.id.save_view);
        this.progressView = this.findViewById(R.id.progress_view);
        this.ic_adjust_1 = this.findViewById(R.id.ic_adjust_1);
        this.ic_adjust_2 = this.findViewById(R.id.ic_adjust_2);
        this.ic_adjust_3 = this.findViewById(R.id.ic_adjust_3);
        this.ic_adjust_4 = this.findViewById(R.id.ic_adjust_4);
        this.ic_adjust_5 = this.findViewById(R.id.ic_adjust_5);
        this.ic_adjust_6 = this.findViewById(R.id.ic_adjust_6);
        this.ic_adjust_7 = this.findViewById(R.id.ic_adjust_7);
        this.opicitySeek = this.findViewById(R.id.opicity_seek);

        this.ic_adjust_1.setOnClickListener(this);
        this.ic_adjust_2.setOnClickListener(this);
        this.ic_adjust_3.setOnClickListener(this);
        this.ic_adjust_4.setOnClickListener(this);
        this.ic_adjust_5.setOnClickListener(this);
        this.ic_adjust_6.setOnClickListener(this);
        this.ic_adjust_7.setOnClickListener(this);

        this.gpuImage = new GPUImage(this);
        // 50 of 100 equals seekProgress1, so the bar starts in step with the brightness tool that
        // adjustItemSelected 0 stands for.
        this.opicitySeek.setMax(100);
        this.opicitySeek.setProgress(50);
        // Registered after the first setProgress, so that call does not reach onProgressChanged,
        // which would run adjustFilter1 before the filter group below exists.
        this.opicitySeek.setOnSeekBarChangeListener(this);


        // The source image comes from a static field, so ImageEditingActivity must have set it
        // before this activity starts.
        this.gpuImageView.setImage(ImageEditingActivity.imgBitmap);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The group starts with a brightness filter at 0.0, so adjustFilter1 finds and updates
        // that filter instead of appending a second one.
        List<GPUImageFilter> gpuImageInitFilters = new LinkedList<>();
        gpuImageInitFilters.add(new GPUImageBrightnessFilter(0.0f));

        this.gpuImageFilterGroup = new GPUImageFilterGroup(gpuImageInitFilters);
        this.gpuImageView.setFilter(this.gpuImageFilterGroup);
        this.toolbar.setTitle("Adjust");
        // Highlights icon 1 while adjustItemSelected is still 0.
        adjustIconColor(1);


        this.saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressView.setVisibility(View.VISIBLE);
                // PNG data goes to temp.jpg in the app's private files directory; Utils.tempFile
                // receives the path whether or not writing succeeded, and only the result code
                // tells the caller which happened.
                File file = new File(getFilesDir() + "/temp.jpg");
                // Renders the source through the whole filter group, so every tool used so far is
                // applied, not just the selected one.
                Bitmap resultBitmap = gpuImageView.getGPUImage().getBitmapWithFilterApplied();
                boolean saved = false;
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // compress returns false on failure instead of throwing, and an IOException
                    // also leaves saved false, so both cases end with RESULT_CANCELED;
                    // try-with-resources closes the stream either way.
                    saved = resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                progressView.setVisibility(View.GONE);
                Utils.tempFile = file.getAbsolutePath();
                setResult(saved ? RESULT_OK : RESULT_CANCELED);
                finish();
            }
        });



    }

    @Override
    public void onClick(View view) {
        // Each case sets adjustItemSelected before setSeekProgress, because moving the bar can
        // call onProgressChanged, and that call must already reach the new tool.
        switch (view.getId()){
            case R.id.ic_adjust_1:
                this.adjustItemSelected = 1;
                adjustIconColor( 1);
                setSeekProgress(100,0,this.seekProgress1);
                break;
            case R.id.ic_adjust_2:
                this.adjustItemSelected = 2;
                adjustIconColor( 2);
                setSeekProgress(100,0,this.seekProgress2);
                break;
            case R.id.ic_adjust_3:
                this.adjustItemSelected = 3;
                adjustIconColor( 3);
                setSeekProgress(100,0,this.seekProgress3);
                break;
            case R.id.ic_adjust_4:
                this.adjustItemSelected = 4;
                adjustIconColor( 4);
                setSeekProgress(100,0,this.seekProgress4);
                break;
            case R.id.ic_adjust_5:
                this.adjustItemSelected = 5;
                adjustIconColor( 5);
                // The red-channel tool uses a 0 to 50 range. Example: if the bar stands at 80 from
                // another tool and seekProgress5 is 0, setMax(50) first clamps it to 50, then
                // setProgress(0) moves it to 0, and each change reaches adjustFilter5.
                setSeekProgress(50,25,this.seekProgress5);
                break;
            case R.id.ic_adjust_6:
                this.adjustItemSelected = 6;
                adjustIconColor( 6);
                setSeekProgress(100,0,this.seekProgress6);
                break;
            case R.id.ic_adjust_7:
                this.adjustItemSelected = 7;
                adjustIconColor( 7);
                setSeekProgress(100,0,this.seekProgress7);
                break;

        }
    }

    /**
     * Tints all seven icons with txt_color using MULTIPLY, then tints only the chosen one blue;
     * any value outside 1 to 7 leaves no icon highlighted.
     */
    private void adjustIconColor(int selectedTextView){

        this.ic_adjust_1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        this.ic_adjust_2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        this.ic_adjust_3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        this.ic_adjust_4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        this.ic_adjust_5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        this.ic_adjust_6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_color), android.graphics.PorterDuff.Mode.MULTIPLY);
        this.ic_adjust_7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.txt_color), android.graphics.PorterDuff.Mode.MULTIPLY);

        if (selectedTextView == 1){
            this.ic_adjust_1.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else if (selectedTextView == 2){
            this.ic_adjust_2.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else if (selectedTextView == 3){
            this.ic_adjust_3.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else if (selectedTextView == 4){
            this.ic_adjust_4.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else if (selectedTextView == 5){
            this.ic_adjust_5.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else if (selectedTextView == 6){
            this.ic_adjust_6.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
        }else if (selectedTextView == 7){
            this.ic_adjust_7.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.blue), android.graphics.PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * setMax runs first, so a stored value such as 80 is not clamped by an earlier smaller max
     * like 50; if the restored value equals the current position, no change callback fires and the
     * filter is not applied again.
     */
    private void setSeekProgress(int max ,int min,int progres){
        this.opicitySeek.setMax(max);
        this.opicitySeek.setProgress(progres);

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        // Before any icon is tapped, the bar drives brightness.
        if (this.adjustItemSelected == 0){
            adjustFilter1(i);
            return;
        }

        switch (this.adjustItemSelected){
            case 1:
                adjustFilter1(i);
                break;
            case 2:
                adjustFilter2(i);
                break;
            case 3:
                adjustFilter3(i);
                break;
            case 4:
                adjustFilter4(i);
                break;
            case 5:
                adjustFilter5(i);
                break;
            case 6:
                adjustFilter6(i);
                break;
            case 7:
                adjustFilter7(i);
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }



    /**
     * Stores the position only at the end of a drag, so a value reached through setSeekProgress or
     * max clamping is not saved here; the next tap on that icon restores the stored number.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.adjustItemSelected == 0){
             this.seekProgress1 = seekBar.getProgress();
            return;
        }

        switch (this.adjustItemSelected){
            case 1:
                this.seekProgress1 = seekBar.getProgress();
                break;
            case 2:
                this.seekProgress2 = seekBar.getProgress();
                break;
            case 3:
                this.seekProgress3 = seekBar.getProgress();
                break;
            case 4:
                this.seekProgress4 = seekBar.getProgress();
                break;
            case 5:
                this.seekProgress5 = seekBar.getProgress();
                break;
            case 6:
                this.seekProgress6 = seekBar.getProgress();
                break;
            case 7:
                this.seekProgress7 = seekBar.getProgress();
                break;
        }
    }

    /**
     * All adjustFilter methods follow this pattern: convert the progress through Utils, set the
     * value on every filter of the matching type in the view's group, and, only if none exists,
     * append a new one and give the group to the view again; requestRender then redraws the image.
     */
    private void adjustFilter1(int filterVal) {
        float val = Utils.adjust_filter_1(filterVal);
        Boolean isFilter = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getMergedFilters()) {
            if (filter instanceof GPUImageBrightnessFilter) {
                ((GPUImageBrightnessFilter) filter).setBrightness(val);
                isFilter = true;
            }
        }
        if (!isFilter) {
            gpuImageFilterGroup.addFilter(new GPUImageBrightnessFilter(val));
            gpuImageView.setFilter(gpuImageFilterGroup);
        }
        gpuImageView.requestRender();
    }

    private void adjustFilter2(int filterVal) {
        // Contrast follows the same update-or-append steps as adjustFilter1.
        float val = Utils.adjust_filter_2(filterVal);
        Boolean isFilter = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getMergedFilters()) {
            if (filter instanceof GPUImageContrastFilter) {
                ((GPUImageContrastFilter) filter).setContrast(val);
                isFilter = true;
            }
        }
        if (!isFilter) {
            gpuImageFilterGroup.addFilter(new GPUImageContrastFilter(val));
            gpuImageView.setFilter(gpuImageFilterGroup);
        }
        gpuImageView.requestRender();
    }

    private void adjustFilter3(int filterVal) {
        // Saturation follows the same update-or-append steps.
        float val = Utils.adjust_filter_3(filterVal);
        Boolean isFilter = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getMergedFilters()) {
            if (filter instanceof GPUImageSaturationFilter) {
                ((GPUImageSaturationFilter) filter).setSaturation(val);
                isFilter = true;
            }
        }
        if (!isFilter) {
            gpuImageFilterGroup.addFilter(new GPUImageSaturationFilter(val));
            gpuImageView.setFilter(gpuImageFilterGroup);
        }
        gpuImageView.requestRender();
    }

    private void adjustFilter4(int filterVal) {
        // Exposure follows the same update-or-append steps.
        float val = Utils.adjust_filter_4(filterVal);
        Boolean isFilter = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getMergedFilters()) {
            if (filter instanceof GPUImageExposureFilter) {
                ((GPUImageExposureFilter) filter).setExposure(val);
                isFilter = true;
            }
        }
        if (!isFilter) {
            gpuImageFilterGroup.addFilter(new GPUImageExposureFilter(val));
            gpuImageView.setFilter(gpuImageFilterGroup);
        }
        gpuImageView.requestRender();
    }
    /**
     * Only red follows the bar; a new RGB filter starts with green and blue at 1.0, and later
     * calls leave those values unchanged.
     */
    public void adjustFilter5(int filterVal) {
        float val = Utils.adjust_filter_5(filterVal);
        Boolean isFilter = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getMergedFilters()) {
            if (filter instanceof GPUImageRGBFilter) {
                ((GPUImageRGBFilter) filter).setRed(val);
                isFilter = true;
            }
        }
        if (!isFilter) {
            gpuImageFilterGroup.addFilter(new GPUImageRGBFilter(val, 1.0f, 1.0f));
            gpuImageView.setFilter(gpuImageFilterGroup);
        }

        gpuImageView.requestRender();
    }
    /**
     * Only shadows follow the bar; a new filter gets a highlights value of 1.0.
     */
    private void adjustFilter6(int filterVal) {
        float val = Utils.adjust_filter_6(filterVal);
        Boolean isFilter = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getMergedFilters()) {
            if (filter instanceof GPUImageHighlightShadowFilter) {
                ((GPUImageHighlightShadowFilter) filter).setShadows(val);
                isFilter = true;
            }
        }
        if (!isFilter) {
            gpuImageFilterGroup.addFilter(new GPUImageHighlightShadowFilter(val,1.0f));
            gpuImageView.setFilter(gpuImageFilterGroup);
        }
        gpuImageView.requestRender();
    }
    /**
     * Only the vignette start follows the bar; the other vignette settings keep the filter's
     * defaults.
     */
    public void adjustFilter7(int filterVal) {
        float val = Utils.adjust_filter_7(filterVal);
        Boolean isFilter = false;
        for (GPUImageFilter filter : ((GPUImageFilterGroup) gpuImageView.getFilter()).getMergedFilters()) {
            if (filter instanceof GPUImageVignetteFilter) {
                ((GPUImageVignetteFilter) filter).setVignetteStart(val);
                isFilter = true;
            }
        }
        if (!isFilter) {
            GPUImageVignetteFilter vignetteFilter = new GPUImageVignetteFilter();
            vignetteFilter.setVignetteStart(val);
            gpuImageFilterGroup.addFilter(vignetteFilter);
            gpuImageView.setFilter(gpuImageFilterGroup);
        }
        gpuImageView.requestRender();
    }

    /**
     * The up arrow acts like Back; every item, including any other item, is reported as handled by
     * returning true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return true;
    }
}
