/*
 * Robolectric tests of the full-screen cross-promo interstitial, launched with an intent carrying
 * a drawable id and a destination link. Tapping the image opens the link with ACTION_VIEW and
 * finishes the activity, tapping close finishes it without starting anything, a stop and restart
 * must still leave an image that draws, and a missing image finishes it at creation.
 */
package com.tellato.android.crosspromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;

import com.tellato.android.cm_libs.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AdInterstitialTest {

    /**
     * Builds the launch intent; passing null leaves out "id_image" entirely, which is the case
     * where the activity has nothing to show.
     */
    private static Intent intent(Integer image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdInterstitial.class);
        if (image != null) intent.putExtra("id_image", image.intValue());
        return intent.putExtra("dest_url", "https://play.google.com/store/apps/details?id=com.example.promo.one");
    }

    @Test
    public void showsItsImageWhichOpensTheLinkAndCloses() {
        AdInterstitial activity = Robolectric.buildActivity(AdInterstitial.class, intent(R.drawable.cm_libs_ad_icon_1)).setup().get();
        ImageView image = activity.findViewById(R.id.imageAdInterstital);
        assertNotNull(image.getDrawable());
        assertFalse(activity.isFinishing());
        image.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.promo.one", opened.getDataString());
        assertTrue(activity.isFinishing());

        AdInterstitial closed = Robolectric.buildActivity(AdInterstitial.class, intent(R.drawable.cm_libs_ad_icon_2)).setup().get();
        closed.findViewById(R.id.imageAdClose).performClick();
        assertTrue(closed.isFinishing());
        // Closing starts no other activity.
        assertEquals(null, shadowOf(closed).getNextStartedActivity());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void returningToItDrawsItsImageAgain() {
        // The full stop, restart and resume cycle checks that the image survives the activity
        // leaving and returning to the screen.
        AdInterstitial activity = Robolectric.buildActivity(AdInterstitial.class, intent(R.drawable.cm_libs_ad_icon_1))
                .setup().pause().stop().restart().start().resume().get();
        ImageView image = activity.findViewById(R.id.imageAdInterstital);
        // Native graphics mode makes this a real draw into a 100 by 100 bitmap; the test has no
        // assertion and passes as long as drawing does not throw.
        image.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void withoutAnImageItClosesAtOnce() {
        // Only create() is run, because the finish is expected to happen during creation.
        AdInterstitial activity = Robolectric.buildActivity(AdInterstitial.class, intent(null)).create().get();
        assertTrue(activity.isFinishing());
    }
}
