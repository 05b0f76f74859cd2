/*
 * Stand-in for Android Image Cropper's crop screen: answers the image it was given, uncropped.
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(CropImage.EXTRA_URI);
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_URI, uri));
        // Closes at once with no crop screen, whereas the library's activity waits for the user.
        finish();
    }
}
