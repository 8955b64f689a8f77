/*
 * Drives the per-photo editor that is reached from the video editing screen. One test applies
 * adjust, a filter, a flare and an overlay in turn, checking the edited bitmap or the saved temp
 * image after each step. It then saves, checks that the photo's own file is rewritten and that
 * ImageCreatorService is started again, and checks that a photo that can't be decoded opens no
 * editor. The other test deletes and adds photos and counts the frames that the service makes.
 */
package com.evvedor.slideshowmaker.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.evvedor.slideshowmaker.videostatusmaker.ui.ImageEditingActivity;
import com.evvedor.slideshowmaker.videostatusmaker.ui.VideoEditActivity;
import com.evvedor.slideshowmaker.videostatusmaker.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

public class ImageEditingTest extends AppTestBase {

    private VideoEditActivity videoWithFrames(int images) throws Exception {
        VideoEditActivity edit = chooseImages(images);
        runService(nextService());
        return edit;
    }

    private static void clickInRow(Activity activity, int row, int id) {
        RecyclerView recycler = activity.findViewById(R.id.recycler);
        recycler.getChildAt(row).findViewById(id).performClick();
        idle();
    }

    /** Runs the editor that ImageEditingActivity starts for result, then hands the result back. */
    private void finishEditor(Activity imageEditing, Activity editor) {
        // The editor must have finished itself when its save button was clicked.
        assertTrue(editor.isFinishing());
        // peek leaves the started intent in the queue; receiveResult then delivers the editor's
        // result code for it, with no data.
        Intent started = shadowOf(imageEditing).peekNextStartedActivityForResult().intent;
        shadowOf(imageEditing).receiveResult(started, shadowOf(editor).getResultCode(), null);
        idle();
    }

    /** Flare or overlay: picks the row-th picture, saves, and gives the saved image's middle pixel. */
    private int overlayMiddle(Activity imageEditing, int button, int row) throws Exception {
        click(imageEditing, button);
        Activity filter = next(imageEditing);
        ImageView overlay = filter.findViewById(R.id.overlay_image);
        // Both pictures load off the main thread, so the helper waits for them before it remembers
        // the first overlay.
        waitFor(() -> overlay.getDrawable() != null && ((ImageView) filter.findViewById(R.id.edit_image)).getDrawable() != null);
        Object first = overlay.getDrawable();
        ((ViewGroup) filter.findViewById(R.id.photos_container)).getChildAt(row).performClick();
        // The chosen row counts as applied only once a different drawable appears.
        waitFor(() -> overlay.getDrawable() != null && overlay.getDrawable() != first);
        click(filter, R.id.save_view);
        finishEditor(imageEditing, filter);
        Bitmap saved = BitmapFactory.decodeFile(Utils.tempFile);
        return saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2);
    }

    @Test
    public void adjustFlareAndOverlayEditTheChosenImage() throws Exception {
        VideoEditActivity edit = videoWithFrames(3);
        assertShowsPhotos(edit.findViewById(R.id.recycler), R.id.selected_img, 3);
        clickInRow(edit, 0, R.id.edit_img);
        // The edit button stores the chosen photo's path in Utils, and the photo's colour is read
        // at (10, 10) before any edit.
        String chosen = Utils.selectEditImagePath;
        int photo = BitmapFactory.decodeFile(chosen).getPixel(10, 10);
        Activity imageEditing = next(edit);
        Bitmap before = ImageEditingActivity.imgBitmap;

        click(imageEditing, R.id.btn_adjust);
        Activity adjust = next(imageEditing);
        SeekBar seekBar = adjust.findViewById(R.id.opicity_seek);
        seekBar.setProgress(80);
        click(adjust, R.id.save_view);
        finishEditor(imageEditing, adjust);
        assertEquals(new File(context.getFilesDir(), "temp.jpg").getAbsolutePath(), Utils.tempFile);
        // Adjusting replaces the bitmap with a new object, whatever the seek bar did to its
        // pixels.
        assertNotSame(before, ImageEditingActivity.imgBitmap);

        // every filter builds; the GPU stand-in leaves the pixels as they are
        click(imageEditing, R.id.btn_filter);
        Activity filter = next(imageEditing);
        ViewGroup filters = filter.findViewById(R.id.photos_container);
        // There is one cell per entry of Utils.filterName, and cell 13 is applied.
        assertEquals(Utils.filterName.length, filters.getChildCount());
        filters.getChildAt(13).performClick();
        click(filter, R.id.save_view);
        finishEditor(imageEditing, filter);
        Bitmap filtered = ImageEditingActivity.imgBitmap;
        assertColor(photo, filtered.getPixel(filtered.getWidth() / 2, filtered.getHeight() / 2));

        // flare2 is orange at alpha 160, drawn over the photo by the views
        int flared = overlayMiddle(imageEditing, R.id.btn_flare, 1);
        // If the photo were red (255, 0, 0), orange at 160 would give (255, 19200 / 255 = 75, 0).
        assertColor(blend(Color.rgb(255, 120, 0), 160, photo), flared);
        // the Light overlay's light1 is cyan at alpha 140, over the flared photo
        int lit = overlayMiddle(imageEditing, R.id.btn_overlay, 0);
        assertColor(blend(Color.rgb(0, 200, 255), 140, flared), lit);

        click(imageEditing, R.id.save_view);
        assertTrue(imageEditing.isFinishing());
        Bitmap saved = BitmapFactory.decodeFile(chosen);
        // Saving the editor writes its last result over the chosen photo's own file.
        assertColor(lit, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // the frames are made again from the edited image
        Intent remake = nextService();
        assertEquals(edit.getPackageName() + ".service.ImageCreatorService", remake.getComponent().getClassName());

        // a chosen photo that can't be decoded opens no editor
        Files.write(Paths.get(MyApplication.getActivity().getSelectedImage().get(1).imagePath), new byte[]{1, 2, 3});
        clickInRow(edit, 1, R.id.edit_img);
        assertNull(shadowOf(edit).getNextStartedActivity());
    }

    @Test
    public void deleteAndAddMoreRemakeTheFrames() throws Exception {
        VideoEditActivity edit = videoWithFrames(4);
        File folder = new File(context.getFilesDir(), "SelectedImages");
        clickInRow(edit, 2, R.id.delete_edit_img);
        assertEquals(3, folder.list().length);
        runService(nextService());
        // Three photos give 2 × 50 frames, 50 for each of the (photos − 1) steps between them;
        // four photos give 3 × 50 after the add.
        assertEquals(2 * 50, MyApplication.themeImageList.size());

        // At three photos the delete is refused with a toast, and the folder keeps its three
        // files.
        clickInRow(edit, 2, R.id.delete_edit_img);
        assertEquals(context.getString(R.string.next_click_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(3, folder.list().length);

        click(edit, R.id.add_more);
        Activity select = next(edit);
        ((RecyclerView) select.findViewById(R.id.recycler)).getChildAt(0).performClick();
        // With one more photo ticked, next closes the picker instead of opening a new screen.
        click(select, R.id.btn_next);
        assertTrue(select.isFinishing());
        // The added photo is copied into SelectedImages at once, before the frame service runs.
        assertEquals(4, folder.list().length);
        runService(nextService());
        assertEquals(3 * 50, MyApplication.themeImageList.size());
    }
}
