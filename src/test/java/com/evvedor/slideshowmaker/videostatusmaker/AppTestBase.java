/*
 * Gives Robolectric tests a running app and the device around it. Before each test it registers a
 * stub media provider. Its helpers launch activities from their intents, follow the activities and
 * services each one starts, idle the main looper so posted work runs, and run IntentServices on
 * threads of their own while the main looper keeps idling. Other helpers write solid-colour JPEGs
 * into the provider, drive the flow from MainActivity to the editing screen, and compare colours
 * with a tolerance, since JPEG and video coding shift them.
 */
package com.evvedor.slideshowmaker.videostatusmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;



import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.IntFunction;
import java.util.stream.IntStream;

import stubs.media.MediaProvider;

/** Starts the app as Android would and plays the host's part: media provider, services, files. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Context context;

    @Before
    public void setUpHost() {
        context = RuntimeEnvironment.getApplication();
        // Content resolver calls for MediaStore's authority go to this stub, and the helpers below
        // insert images into it.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    /** MainActivity, found through the manifest's launcher intent. */
    protected Activity launch() throws ClassNotFoundException {
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull(launch);
        return start(launch);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // The intent must name its component explicitly, because the class is loaded from that
        // name.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume and makes it visible.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        idle();
        return controller.get();
    }

    /** The activity that the given one started last. */
    protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // getNextStartedActivity removes the intent from the shadow's queue, so each started
        // activity can be followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return start(intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main thread until the condition holds (Glide and the services work off it). */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 600 rounds of 50 ms, about 30 seconds. The looper is idled each round because
        // the awaited work often finishes by posting to it.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        org.junit.Assert.assertTrue("timed out", condition.getAsBoolean());
    }

    /** Runs a service that the app started, as Android does: onHandleIntent on a thread of its own. */
    protected Thread startService(Intent intent) throws Exception {
        assertNotNull("no service started", intent);
        Class<? extends IntentService> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        // create() runs onCreate only; the intent is handed to onHandleIntent directly below, not
        // through onStartCommand.
        IntentService service = Robolectric.buildIntentService(cls, intent).create().get();
        Thread thread = new Thread(() -> {
            // Gives the worker thread a looper, so code that builds a Handler or shows a toast
            // there can run.
            Looper.prepare();
            try {
                // getMethod finds only public methods, so the service must declare onHandleIntent
                // public.
                cls.getMethod("onHandleIntent", Intent.class).invoke(service, intent);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        thread.start();
        return thread;
    }

    protected void runService(Intent intent) throws Exception {
        Thread thread = startService(intent);
        // Joins in 50 ms steps and idles between them, so anything the service posts to the main
        // thread runs while it works rather than after it ends.
        while (thread.isAlive()) {
            thread.join(50);
            idle();
        }
        idle();
    }

    protected Intent nextService() {
        return shadowOf((android.app.Application) context).getNextStartedService();
    }

    /** A photo of one colour, known to the media provider as a device's image. */
    protected File addImage(String name, int color) throws IOException {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name + ".jpg");
        file.getParentFile().mkdirs();
        // A 320 × 240 image filled with one colour and saved at JPEG quality 95, so every pixel
        // stays near that colour.
        Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
        values.put(MediaStore.Images.Media.DATE_ADDED, file.lastModified());
        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return file;
    }

    /**
     * Four colours far apart. assertShowsPhotos requires each checked cell to show a different
     * one, so chooseImages works for counts up to four.
     */
    protected static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    /** From MainActivity to VideoEditActivity with the given number of new images ticked. */
    protected <T extends Activity> T chooseImages(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            addImage("photo" + i, COLORS[i % COLORS.length]);
        }
        Activity main = launch();
        click(main, R.id.btn_start);
        Activity select = next(main);
        RecyclerView recycler = select.findViewById(R.id.recycler);
        // Waits for the thumbnails, which load off the main thread, before any cell is clicked.
        assertShowsPhotos(recycler, R.id.ivThumb, count);
        for (int i = 0; i < count; i++) {
            recycler.getChildAt(i).performClick();
            idle();
        }
        click(select, R.id.btn_next);
        // The result is cast unchecked to T, so the caller's expected type must match the activity
        // that the next button starts.
        return next(select);
    }

    /** Each of the grid's first count cells shows a photo of its own, of those that chooseImages made. */
    protected static void assertShowsPhotos(RecyclerView recycler, int imageId, int count) throws InterruptedException {
        IntFunction<Drawable> drawable = i -> ((ImageView) recycler.getChildAt(i).findViewById(imageId)).getDrawable();
        // A cell that does not yet hold a BitmapDrawable counts as not loaded.
        waitFor(() -> IntStream.range(0, count).allMatch(i -> drawable.apply(i) instanceof BitmapDrawable));
        Set<Integer> shown = new HashSet<>();
        for (int i = 0; i < count; i++) {
            Bitmap bitmap = ((BitmapDrawable) drawable.apply(i)).getBitmap();
            int color = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
            // Picks the COLORS entry with the smallest summed channel distance. A pixel of (240,
            // 20, 10) is 45 from red and at least 260 from the others.
            int nearest = Arrays.stream(COLORS).boxed().min(Comparator.comparingInt(c -> Math.abs(Color.red(c) - Color.red(color))
                    + Math.abs(Color.green(c) - Color.green(color)) + Math.abs(Color.blue(c) - Color.blue(color)))).get();
            assertColor(nearest, color);
            shown.add(nearest);
        }
        // The set of nearest colours must have count entries, so no two cells show the same photo.
        assertEquals(count, shown.size());
    }

    /** Runs a command (ffmpeg, ffprobe) and gives its output. */
    protected static String run(String... command) throws IOException, InterruptedException {
        // Standard error is merged into the output, so failures carry the tool's messages and only
        // one pipe has to be read.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line).append('\n');
            }
        }
        // A non-zero exit code becomes an IOException that holds the command and everything it
        // printed.
        if (process.waitFor() != 0) {
            throw new IOException(Arrays.toString(command) + " failed:\n" + out);
        }
        return out.toString();
    }

    /** over, at the given alpha, drawn on under. */
    protected static int blend(int over, int alpha, int under) {
        // Each channel is (over × alpha + under × (255 − alpha)) / 255 in integer division, so red
        // 255 at alpha 160 over black gives 160. The alpha of over itself is ignored.
        return Color.rgb((Color.red(over) * alpha + Color.red(under) * (255 - alpha)) / 255,
                (Color.green(over) * alpha + Color.green(under) * (255 - alpha)) / 255,
                (Color.blue(over) * alpha + Color.blue(under) * (255 - alpha)) / 255);
    }

    /** The same colour, but for what JPEG and video coding change. */
    protected static void assertColor(int expected, int actual) {
        String message = Integer.toHexString(expected) + " != " + Integer.toHexString(actual);
        // Each RGB channel may differ by up to 30; alpha is not compared.
        assertEquals(message, Color.red(expected), Color.red(actual), 30);
        assertEquals(message, Color.green(expected), Color.green(actual), 30);
        assertEquals(message, Color.blue(expected), Color.blue(actual), 30);
    }

    protected static View view(Activity activity, int id) {
        return activity.findViewById(id);
    }
}
