/*
 * Start screen whose one button opens SelectImageActivity without the addItem extra, which starts
 * a new selection. counter is static and starts at 0 in each process; this class only declares it
 * and never changes it.
 */
package com.evvedor.slideshowmaker.videostatusmaker.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.evvedor.slideshowmaker.videostatusmaker.R;

public class MainActivity extends AppCompatActivity {

    // how many interstitial ads have been shown
    public static int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SelectImageActivity.class));
            }
        });
    }
}
