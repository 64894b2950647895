// Stand-in for the zxing scanner (com.yzq.zxinglibrary) 2.x: the camera is a device, so the scan result is the
// "codedContent" extra this activity was started with (RESULT_OK), or nothing (RESULT_CANCELED).
package com.yzq.zxinglibrary.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("codedContent");
        if (code != null) {
            setResult(RESULT_OK, new Intent().putExtra("codedContent", code));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
