package com.ixranix.utils.camerafolders;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.snilius.aboutit.AboutIt;

public class AboutActivity extends com.ixranix.utils.AboutActivity {
    @Override
    protected void onCreate(@Nullable Bundle icicle) {
        super.onCreate(icicle);
        // With the shown release config, the build info passed here is debug false, version code
        // 1804042117 and version name 1.0.
        new AboutIt(this)
                .app(R.string.app_name)
                .copyright("IxraNix")
                .year(2016)
                .buildInfo(BuildConfig.DEBUG, BuildConfig.VERSION_CODE, BuildConfig.VERSION_NAME)
                .toTextView(R.id.about_text);

    }
}
