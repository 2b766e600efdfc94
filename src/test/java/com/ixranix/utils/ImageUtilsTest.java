/*
 * Runs the image helpers on real pixel data, because native graphics mode makes bitmaps decode,
 * scale and keep their exact colours. Each test builds small bitmaps in memory with
 * ZoomableImageViewTest's bitmap helper, or writes one to the cache folder. It then passes them
 * through one helper and reads back sizes, recycling or single pixels. Tests share nothing but the
 * application; each one builds its own view or activity.
 */
package com.ixranix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ZoomableImageViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job L5: ImageUtils, on real pixels.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {
    /**
     * Casts the view's drawable to BitmapDrawable, so it fails with a class cast or null pointer
     * error if no helper has set a bitmap on the view yet.
     */
    private static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void decodesSampledResourcesAndFilesIntoImageViews() throws IOException {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        // company_back is 320 x 160: the smaller rounded ratio to 100 x 100 is 2, then a quarter turn.
        ImageUtils.applySampledResourceToImageView(view.getResources(), R.drawable.company_back, 100, 100, view, 90, false);
        // Worked numbers: 320 x 160 sampled by 2 decodes to 160 x 80, and the 90 degree turn swaps
        // the sides to 80 wide and 160 high.
        assertEquals(80, shown(view).getWidth());
        assertEquals(160, shown(view).getHeight());

        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "wide.png");
        // PNG is lossless, so the red read back from the file below is exact.
        try (FileOutputStream out = new FileOutputStream(file)) {
            ZoomableImageViewTest.bitmap(400, 100, Color.RED).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Keeps the bitmap from the first call so the test can see that the second call recycles
        // the bitmap it replaces.
        Bitmap previous = shown(view);
        // Ratios 1 and 4: the smaller one keeps the height from dropping under the request.
        ImageUtils.applySampledFileToImageView(file, 100, 100, view, true);
        // 400 x 100 against 100 x 100 gives a width ratio of 4 and a height ratio of 1; sampling
        // by 1 leaves the full 400 pixel width.
        assertEquals(400, shown(view).getWidth());
        assertTrue(previous.isRecycled());
        // OR-ing in 0xFF000000 forces full alpha, so only the red, green and blue channels are
        // compared.
        assertEquals(Color.RED, shown(view).getPixel(10, 10) | 0xFF000000);
    }

    @Test
    public void resizingSetsTheLongerSide() {
        // The longer side is scaled to the target and the other side keeps the ratio: 1000 x 500
        // at 0.2 gives 200 x 100. The tall case scales up by 10, from 30 x 60 to 300 x 600.
        Bitmap wide = ImageUtils.getResizedBitmap(ZoomableImageViewTest.bitmap(1000, 500, Color.BLUE), 200);
        assertEquals(200, wide.getWidth());
        assertEquals(100, wide.getHeight());
        Bitmap tall = ImageUtils.getResizedBitmap(ZoomableImageViewTest.bitmap(30, 60, Color.BLUE), 600);
        assertEquals(300, tall.getWidth());
        assertEquals(600, tall.getHeight());
    }

    @Test
    public void makeTransparentMatchesTheColourWithinTheTolerance() {
        // Pixel 0 is the target colour, pixel 1 has its green and blue swapped, and pixel 2 is 5
        // away from the target in every channel.
        Bitmap bitmap = ZoomableImageViewTest.bitmap(3, 1, Color.rgb(200, 50, 100));
        bitmap.setPixel(1, 0, Color.rgb(200, 100, 50));
        bitmap.setPixel(2, 0, Color.rgb(205, 55, 95));

        Bitmap exact = ImageUtils.makeTransparent(bitmap, Color.rgb(200, 50, 100));
        // A cleared pixel reads as 0, with every channel including alpha at zero; the exact match
        // clears only pixel 0 and leaves pixel 2, which is 5 off.
        assertEquals(0, exact.getPixel(0, 0));
        assertEquals(Color.rgb(205, 55, 95), exact.getPixel(2, 0));

        // The arguments come as red, blue, green.
        Bitmap tolerant = ImageUtils.makeTransparent(bitmap, 200, 100, 50, 10);
        // Read as red, blue, green, the arguments give rgb(200, 50, 100), the colour of pixel 0.
        // The tolerance of 10 also takes in pixel 2, which is 5 off per channel. Pixel 1 stays,
        // because its green and blue each differ by 50.
        assertEquals(0, tolerant.getPixel(0, 0));
        assertEquals(Color.rgb(200, 100, 50), tolerant.getPixel(1, 0));
        assertEquals(0, tolerant.getPixel(2, 0));

        // Only pixel (1, 0) clears while pixel (0, 0) keeps its colour, so the colour to clear
        // comes from the given coordinates.
        Bitmap picked = ImageUtils.makeTransparent(bitmap, 1, 0, 0);
        assertEquals(0, picked.getPixel(1, 0));
        assertEquals(Color.rgb(200, 50, 100), picked.getPixel(0, 0));
    }

    @Test
    public void floodFillStopsAtOtherColours() {
        // Two white areas split by a red wall in the middle column.
        Bitmap bitmap = ZoomableImageViewTest.bitmap(5, 4, Color.WHITE);
        for (int y = 0; y < 4; y++) bitmap.setPixel(2, y, Color.RED);
        // The fill starts at column 0, row 3 and spreads only through connected white pixels. The
        // red column stops it, so columns 3 and 4 stay white although they have the same colour.
        Bitmap result = ImageUtils.makeContiguousTransparent(bitmap, 0, 3, 0);
        for (int y = 0; y < 4; y++) {
            assertEquals(0, result.getPixel(0, y));
            assertEquals(0, result.getPixel(1, y));
            assertEquals(Color.RED, result.getPixel(2, y));
            assertEquals(Color.WHITE, result.getPixel(3, y));
            assertEquals(Color.WHITE, result.getPixel(4, y));
        }
    }

    @Test
    public void theWallpaperDialogReportsAPictureThatCannotBeSet() {
        // The host's WallpaperManager can't load on SDK 35 here, so only the failure path is seen.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The path names a file in the cache folder that is never created, so setting the
        // wallpaper must fail.
        ImageUtils.alertWallpaper(activity, new File(activity.getCacheDir(), "missing.png").getPath());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.tWallpaperT), shadowOf(dialog).getTitle());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the click posted to the main looper, so the toast exists before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.eWallpaper), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void drawablesGalleryAndViewsAreHandedOnOrFreed() {
        Activity activity = Robolectric.buildActivity(com.ixranix.utils.camerafolders.MainActivity.class).setup().get();
        // The icon's size and its tint come from this activity's resources and theme. The check
        // expects colorPrimary to resolve to primary_medium, which is why MainActivity is used
        // rather than a plain Activity.
        Bitmap tinted = ImageUtils.getBitmapFromVectorDrawable(activity, R.drawable.ic_star_black_24dp, R.attr.colorPrimary);
        assertEquals(24, tinted.getWidth());
        assertEquals(activity.getColor(R.color.primary_medium), tinted.getPixel(12, 12));

        File photo = new File(activity.getCacheDir(), "photo.jpg");
        ImageUtils.refreshGallery(activity, photo);
        // The photo file is never written, so this checks only that its path is handed to the
        // media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(photo.toString()));

        LinearLayout group = new LinearLayout(activity);
        ImageView image = new ImageView(activity);
        Bitmap bitmap = ZoomableImageViewTest.bitmap(4, 4, Color.BLACK);
        image.setImageBitmap(bitmap);
        group.addView(image);
        // Removing the children leaves the image view and its bitmap alive; freeing the view then
        // recycles that bitmap.
        ImageUtils.unbindDrawables(group);
        assertEquals(0, group.getChildCount());
        ImageUtils.freeImageView(image);
        assertTrue(bitmap.isRecycled());
    }
}
