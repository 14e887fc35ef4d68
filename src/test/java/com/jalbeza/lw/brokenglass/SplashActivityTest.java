/*
 * Drives the app's start through Robolectric. One test sets up the splash, lets its timed wait
 * pass and accepts the consent dialog. It then follows the splash's next intent into
 * LauncherActivity, which it measures, lays out, walks for visible texts and draws into a PNG. The
 * other test opens two splash screens, leaves one with Back and the other with a home-key
 * broadcast, and checks that after the wait neither showed a dialog nor started anything. Both
 * tests advance the paused main looper by hand so that posted and delayed work runs.
 */
package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The program's start (README): SplashActivity as a user meets it, the wait, the age question and
 * the app-open ad, then LauncherActivity, whose texts are printed and whose picture is saved to
 * target/launcher.png. Back or Home during the wait stop the launch.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplashActivityTest {

    @Test
    public void startLandsOnTheLauncher() throws Exception {
        // the host's part: Robolectric does not start the manifest's providers by itself
        Robolectric.setupContentProvider(PicassoProvider.class, "com.jalbeza.lw.brokenglass.com.squareup.picasso");
        // setup() runs create, start and resume, so the splash's delayed work is already posted
        // before the looper's clock moves.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Moves the main looper's clock three seconds ahead and runs everything due by then; the
        // cast on the next line relies on the consent dialog being up after this.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("Splash asks: " + shadowOf(consent).getMessage());
        // Accepting is expected to lead on to LauncherActivity; the idle that follows lets the
        // steps after the click run before the started intent is read.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        // getNextStartedActivity removes the intent it returns, so a second call would not return
        // the same one.
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(LauncherActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        // Building the launcher with the splash's own intent hands it whatever extras the splash
        // put in.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();
        View root = launcher.getWindow().getDecorView();
        // No real window lays these views out, so the tree is measured and laid out by hand at 720
        // by 1280; without it the views keep zero sizes and the drawing below comes out empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        StringBuilder shown = new StringBuilder();
        describe(root, shown);
        System.out.println("LauncherActivity shows:\n" + shown);
        // Comparing against the string resource keeps the check right for whatever text that
        // resource holds.
        assertTrue(shown.toString().contains(launcher.getString(R.string.button_set_wallpaper)));

        // Under GraphicsMode NATIVE the canvas really rasterises, so the file holds the rendered
        // launcher; the target directory must already exist, or FileOutputStream throws.
        Bitmap picture = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/launcher.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the launcher: " + file.getAbsolutePath());
    }

    @Test
    public void backOrHomeDuringTheWaitStopsTheLaunch() {
        ActivityController<SplashActivity> back = Robolectric.buildActivity(SplashActivity.class).setup();
        // Back is pressed straight after setup, before the looper has run any of the splash's
        // wait.
        back.get().onBackPressed();
        ActivityController<SplashActivity> home = Robolectric.buildActivity(SplashActivity.class).setup();
        // Home is imitated by the system broadcast that carries the reason "homekey"; it only
        // stops the launch if the splash receives that broadcast.
        home.get().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        // Four seconds is longer than the three that were enough for the dialog in the other test,
        // so a launch that was not stopped would show up here.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);

        // getLatestDialog is not tied to one activity, so this single null covers both splash
        // screens.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(back.get()).getNextStartedActivity());
        assertNull(shadowOf(home.get()).getNextStartedActivity());
    }

    /**
     * Walks the tree depth first and adds a line for each visible TextView, buttons included, that
     * has text. For example, a visible Button reading OK adds "  Button: OK". A view that is not
     * VISIBLE is skipped together with all of its children, even children that are visible
     * themselves.
     */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(view.getClass().getSimpleName()).append(": ")
                    .append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) describe(group.getChildAt(i), out);
        }
    }
}
