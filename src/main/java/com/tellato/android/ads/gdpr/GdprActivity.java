package com.tellato.android.ads.gdpr;

import android.app.Activity;
import android.os.Bundle;

import com.tellato.android.cm_libs.R;
import com.tellato.android.common.tools.Anayltics;

/**
 * The age question of GdprHelper as a screen: either answer is remembered and the screen returns
 * RESULT_OK; leaving with Back returns RESULT_CANCELED.
 */
public class GdprActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr);
        Anayltics.logEnterGDPRView(this);
        // Both buttons end the screen with RESULT_OK; the answer is only stored, not returned.
        findViewById(R.id.buttonGdprAdult).setOnClickListener(v -> answer(true));
        findViewById(R.id.buttonGdprUnderAge).setOnClickListener(v -> answer(false));
    }

    private void answer(boolean adult) {
        GdprHelper.saveAnswer(this, adult);
        setResult(RESULT_OK);
        finish();
    }
}
