package com.jalbeza.lw.brokenglass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;

import com.jalbeza.lw.brokenglass.services.NotificationService;
import com.jalbeza.lw.brokenglass.view.CrackView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrankOverlayTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private List<View> overlays() {
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    @Test
    public void tapOnOverlayAddsCrackOfTheStoredTypeWithASound() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("prefCrackType", "2").commit();
        Robolectric.buildService(CrackedScreenService.class).create().startCommand(0, 1);
        CrackView overlay = (CrackView) overlays().get(0);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) overlay.getLayoutParams()).type);

        WidgetTest.tap(overlay, 100, 150);
        Bitmap bitmap = Bitmap.createBitmap(overlay.getScreenWidth(), overlay.getScreenHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        assertEquals(Color.TRANSPARENT, bitmap.getPixel(250, 400));
        assertTrue(WidgetTest.isCrackOfType2(bitmap.getPixel(100, 150)));

        Object background = overlay.getBaseBackground();
        SoundPool pool = ReflectionHelpers.getField(background, "soundPool");
        int sound = ReflectionHelpers.getField(background, "lastSoundId");
        shadowOf(pool).notifyResourceLoaded(sound, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(sound));
    }

    @Test
    public void notificationTapRemovesOverlayAndStopsBothServices() {
        Robolectric.buildService(NotificationService.class).create().startCommand(0, 1);
        ServiceController<CrackedScreenService> prank = Robolectric.buildService(CrackedScreenService.class).create().startCommand(0, 1);
        assertEquals(1, overlays().size());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(1234);
        Intent action = shadowOf(notification.contentIntent).getSavedIntent();
        prank.withIntent(action).startCommand(0, 2);

        assertTrue(shadowOf(prank.get()).isStoppedBySelf());
        assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        prank.destroy();
        assertEquals(0, overlays().size());
    }
}
