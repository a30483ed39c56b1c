// Stand-in for the vendor's MRZ capture screen (sdk): without an accepted licence it closes at once with RESULT_CANCELED.
package com.ralnevio.sdk;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
