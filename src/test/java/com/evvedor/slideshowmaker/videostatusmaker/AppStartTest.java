/*
 * Checks the app's start: the launcher intent opens MainActivity, its whole window is saved as a
 * PNG, and its start button starts the image picker.
 */
package com.evvedor.slideshowmaker.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.evvedor.slideshowmaker.videostatusmaker.ui.MainActivity;
import com.evvedor.slideshowmaker.videostatusmaker.ui.SelectImageActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

public class AppStartTest extends AppTestBase {

    /** Also the README's start command: it saves the first screen as target/first-screen.png. */
    @Test
    public void startsAtMainActivityWhoseButtonOpensTheImagePicker() throws Exception {
        Activity main = launch();
        assertTrue(main instanceof MainActivity);

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, which is known because launch has
        // already taken the activity through setup.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream fails if the target directory does not exist.
        try (FileOutputStream out = new FileOutputStream(new File("target/first-screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        click(main, R.id.btn_start);
        // Only the started intent is checked; the picker activity itself is not run.
        assertEquals(SelectImageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
