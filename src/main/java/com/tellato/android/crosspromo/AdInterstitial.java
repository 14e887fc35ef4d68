/*
 * Shows a full-screen interstitial for one drawable given by the "id_image" int extra. Tapping the
 * image opens "dest_url" with an ACTION_VIEW intent and closes the screen, while the close button
 * only finishes it. Without an "id_image" extra the activity finishes at once. The image is
 * decoded at a reduced size: the display size, capped at 800x1280, goes to
 * decodeSampledBitmapFromResource, which reads only the bounds first and then picks a power-of-two
 * sample size through calculateInSampleSize. The decoded bitmap is kept in a field and recycled in
 * onDestroy.
 */
package com.tellato.android.crosspromo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.tellato.android.cm_libs.R;

public class AdInterstitial extends Activity {

    /**
     * Returns the largest power of two that still keeps both decoded sides above the requested
     * size; for example, a 2000x3000 image with a 800x1280 request gives halves of 1000x1500, so 2
     * passes the check, 4 fails it (750 < 1280), and the result is 2, producing 1000x1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Turning off density scaling lets the sample size alone decide the output size.
        options.inScaled = false;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }


    protected void launchLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        final Intent intent = getIntent();
        // -1 marks a missing extra.
        final int id_image = intent.getIntExtra("id_image", -1);
        final String url = intent.getStringExtra("dest_url");
        if (id_image == -1) {
            finish();
            return;
        }
        setContentView(R.layout.adinterstitial);
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
        // The caps limit decode size on large screens; smaller screens use their own pixel size.
        int height = Math.min(dm.heightPixels, 1280);
        int width = Math.min(dm.widthPixels, 800);

        ImageView adinterstitialImage = findViewById(R.id.imageAdInterstital);
        if (bitmap != null)
            bitmap.recycle();
        bitmap = decodeSampledBitmapFromResource(getResources(), id_image, width, height);
        adinterstitialImage.setImageBitmap(bitmap);
        adinterstitialImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchLink(url);
                finish();
            }
        });

        Button imageAdClose = findViewById(R.id.imageAdClose);
        imageAdClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap is recycled only at destroy, since a restart without onCreate draws the
        // ImageView's bitmap again.
        if (bitmap != null)
            bitmap.recycle();
    }
}
