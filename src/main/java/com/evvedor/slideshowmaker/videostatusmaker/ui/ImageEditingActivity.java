/*
 * Decodes Utils.tempFile into the shared static imgBitmap and shows it. The user can then open the
 * adjust screen or one of three FilterActivity modes. Every editor is started with the same
 * request code, and on RESULT_OK the screen decodes Utils.tempFile again, so what is shown comes
 * from that file. Save writes imgBitmap as JPEG over Utils.selectEditImagePath, starts
 * ImageCreatorService and closes the screen.
 */
package com.evvedor.slideshowmaker.videostatusmaker.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evvedor.slideshowmaker.videostatusmaker.R;
import com.evvedor.slideshowmaker.videostatusmaker.service.ImageCreatorService;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;
import com.evvedor.slideshowmaker.videostatusmaker.view.NonScrollImageView;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Edits the image that EditImageFragment copied to Utils.tempFile with AdjustActivity and
 * FilterActivity; save writes it over the chosen image and makes the theme frames again.
 */
public class ImageEditingActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * All editors share this one code, so a successful return from any of them reloads the image.
     */
    private static final int EDIT_REQUEST = 11;
    // the image being edited
    public static Bitmap imgBitmap;
    private NonScrollImageView editImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_editing);
        editImage = findViewById(R.id.edit_image);
        // Each of these buttons is handled by onClick below.
        for (int id : new int[]{R.id.btn_adjust, R.id.btn_filter, R.id.btn_flare, R.id.btn_overlay, R.id.save_view}) {
            findViewById(id).setOnClickListener(this);
        }
        loadImage();
    }

    private void loadImage() {
        // decodeFile returns null for a missing or unreadable file, and imgBitmap is then null.
        imgBitmap = BitmapFactory.decodeFile(Utils.tempFile);
        editImage.setImageBitmap(imgBitmap);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_adjust:
                startActivityForResult(new Intent(this, AdjustActivity.class), EDIT_REQUEST);
                break;
            case R.id.btn_filter:
                // Filter and Flare are passed as fixed names. FilterActivity receives them in the
                // "overlay" extra.
                startFilter("Filter");
                break;
            case R.id.btn_flare:
                startFilter("Flare");
                break;
            case R.id.btn_overlay:
                // the name of a folder under assets/overlay
                startFilter(getString(R.string.overlay));
                break;
            case R.id.save_view:
                save();
                break;
        }
    }

    private void startFilter(String overlay) {
        startActivityForResult(new Intent(this, FilterActivity.class).putExtra("overlay", overlay), EDIT_REQUEST);
    }

    private void save() {
        // The JPEG at quality 100 replaces the chosen image's file. Try-with-resources closes the
        // stream even when the write fails.
        try (FileOutputStream out = new FileOutputStream(Utils.selectEditImagePath)) {
            imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // After a write error, the frames are still rebuilt and the screen still closes.
            e.printStackTrace();
        }
        // Rebuilds the theme frames from the chosen images, which now include the edited file.
        ImageCreatorService.start(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or other result leaves the shown bitmap as it was.
        if (requestCode == EDIT_REQUEST && resultCode == RESULT_OK) {
            loadImage();
        }
    }
}
