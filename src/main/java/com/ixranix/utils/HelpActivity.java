/*
 * Displays one image whose resource id comes from the launching intent's "imageResource" extra,
 * and closes with a toast if loading it throws.
 */
package com.ixranix.utils;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ixranix.base.BaseActivity;

public class HelpActivity extends BaseActivity {
    private static final String TAG = "HelpActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Crashlytics.log(Log.DEBUG, TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // The intent must carry extras or getExtras() returns null; if the key is missing, getInt
        // gives id 0.
        int iRID = getIntent().getExtras().getInt("imageResource");
        ImageView iv = (ImageView) this.findViewById(R.id.image);

        // Catching Throwable also catches an OutOfMemoryError from an oversized image, not just
        // exceptions.
        try {
            iv.setImageResource(iRID);
        } catch (Throwable e) {
            Crashlytics.log(Log.DEBUG, TAG, "onCreate: exception: "+e.getMessage());
            Crashlytics.logException(e);

            Toast.makeText(HelpActivity.this, getResources().getString(R.string.eMemoria), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void exit(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        Crashlytics.log(Log.DEBUG, TAG, "onDestroy");
        // Swapping in an empty View before super lets go of the inflated layout and the image it
        // holds.
        setContentView( new View(this) );
        super.onDestroy();
    }
}
