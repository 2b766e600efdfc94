/*
 * Starts MainActivity as the app does and drives it through its views. The tests cover the theme
 * and the restored folder choice, taking a photo after permission prompts, saving into a preset,
 * spinner or new folder, cancelling, and images that are shared in or picked from a gallery.
 * Inputs are small JPEGs written into the sandbox's real folders, and saved results are read back
 * from the public Pictures folder. State is shared through the default preferences, through the
 * camera file that getCameraFile names, and through FileProvider's root cache, which is cleared
 * before each test.
 */
package com.ixranix.utils.camerafolders;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.ixranix.utils.UtilsTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.Supplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's own jobs (A1 to A6), from MainActivity as the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void freshFileProviderRoots() throws ReflectiveOperationException {
        // Builds content URIs against this test's folders, for the same reason as in UtilsTest.
        UtilsTest.clearFileProviderRoots();
    }

    private void grantStorage() {
        // Tests that skip this helper do so to see the permission prompt that comes when storage
        // is not granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private MainActivity start() {
        // The grant must come before setup, because the activity asks for permissions while it is
        // being created.
        grantStorage();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static File jpeg(File file, int width, int height) throws IOException {
        // The parent folders may not exist yet, for example the camera file's folder in a fresh
        // sandbox.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG is lossy, so later checks compare the bytes of copied files rather than pixel
            // colours.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private static File pictures(String folder) {
        // An empty folder name gives the Pictures folder itself.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder);
    }

    private static boolean previewShown(Activity a) {
        // The preview counts as shown only when the photo layout is visible and the take-photo
        // button is hidden.
        return a.findViewById(R.id.mainLayout).getVisibility() == View.VISIBLE
                && a.findViewById(R.id.fab).getVisibility() != View.VISIBLE;
    }

    private static File onlyFile(File dir) {
        File[] files = dir.listFiles();
        assertNotNull(dir + " missing", files);
        // Fails unless the folder exists and holds exactly one entry, which is returned.
        assertEquals(1, files.length);
        return files[0];
    }

    private static void save(MainActivity a, int radioButton) {
        // 0 means keep the current folder choice and only press save.
        if (radioButton != 0) a.findViewById(radioButton).performClick();
        a.findViewById(R.id.save).performClick();
    }

    @Test
    public void a1_startShowsTheScreenInTheChosenThemeAndRestoresTheFolderChoice() {
        // Button 9 is the one tied to the spinner. The saved folder list is a JSON array, so
        // spinner position 1 is "Zoo".
        prefs.edit().putString("pref_theme", "green").putInt("rButton", R.id.radioButton9).putInt("spinnerPos", 1)
                .putString("array", "[\"Beach\",\"Zoo\"]").commit();
        MainActivity a = start();

        Toolbar toolbar = (Toolbar) a.findViewById(R.id.toolbar);
        assertNotNull(a.getSupportActionBar());
        // The green theme paints the toolbar with a plain ColorDrawable in its primary colour.
        assertEquals(app.getColor(R.color.green_primary_medium), ((ColorDrawable) toolbar.getBackground()).getColor());
        assertNotNull(a.getNavDrawerExt().getDrawer().getDrawerLayout());
        assertNotNull(toolbar.getMenu().findItem(R.id.menu_salir));
        // Buttons 1 to 8 are the preset folders and must all have labels; buttons 9 and 10 are the
        // spinner and the free text field.
        for (int i = 1; i <= 8; i++) {
            int id = a.getResources().getIdentifier("radioButton" + i, "id", a.getPackageName());
            assertFalse(((RadioButton) a.findViewById(id)).getText().toString().isEmpty());
        }
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        // Before any photo the preview layout, or one of its parents, is hidden.
        assertFalse(a.findViewById(R.id.mainLayout).isShown());

        ToggleButtonGroupTableLayout group = (ToggleButtonGroupTableLayout) a.findViewById(R.id.tableLayout);
        assertEquals(R.id.radioButton9, group.getCheckedRadioButtonId());
        assertEquals("Zoo", ((Spinner) a.findViewById(R.id.spinner1)).getSelectedItem());
    }

    @Test
    public void a2_takePhotoAsksPermissionsThenCapturesThroughTheProviderAndShowsThePhoto() throws IOException {
        // Built without the storage grant, so the button press stops at the permission request.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(a);
        a.findViewById(R.id.fab).performClick();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(MainActivity.CAMERA_PERMISSIONS_REQUEST, request.requestCode);
        assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(Manifest.permission.CAMERA));
        // No capture intent is started before the permissions are answered.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadow.getNextStartedActivity().getAction());

        shadowOf(app).grantPermissions(request.requestedPermissions);
        // Answers every requested permission with 0, the granted value; the capture intent is then
        // started for a result.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0, 0});
        Intent capture = shadow.getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals(a.getPackageName() + ".provider", output.getAuthority());
        // The camera writes into temp.jpg in the app's external Pictures folder, which it reaches
        // through the provider's content URI.
        assertEquals(new File(a.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "temp.jpg"), a.getCameraFile());

        jpeg(a.getCameraFile(), 1200, 800);
        // The host decodes content through its own MediaStore stand-in, which takes the size it is told.
        ShadowBitmapFactory.provideWidthAndHeightHints(output, 1200, 800);
        shadow.receiveResult(capture, Activity.RESULT_OK, null);
        Bitmap shown = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.main_image)).getDrawable()).getBitmap();
        // The preview holds 600 x 400, half of each side of the 1200 x 800 that the decoder is
        // told.
        assertEquals(600, shown.getWidth());
        assertEquals(400, shown.getHeight());
        assertTrue(previewShown(a));
    }

    @Test
    public void a3_saveMovesThePhotoIntoThePresetFolderAndScansIt() throws IOException {
        MainActivity a = start();
        jpeg(a.getCameraFile(), 40, 30);
        // Previews the camera file directly from a file URI, without going through the camera.
        a.uploadImage(Uri.fromFile(a.getCameraFile()));
        // Button 3 is the "Work" preset.
        save(a, R.id.radioButton3);

        File saved = onlyFile(pictures("Work"));
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        // The camera file is moved, so it is gone after the save.
        assertFalse(a.getCameraFile().exists());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));
        assertEquals("Image saved: " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertFalse(previewShown(a));
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
        // The checked button is saved in "rButton" for the next start.
        assertEquals(R.id.radioButton3, prefs.getInt("rButton", 0));
    }

    @Test
    public void a3_saveIntoTheSpinnersFolderKeepsItsPosition() throws IOException {
        prefs.edit().putString("array", "[\"Beach\",\"Zoo\"]").commit();
        MainActivity a = start();
        jpeg(a.getCameraFile(), 40, 30);
        a.findViewById(R.id.radioButton9).performClick();
        ((Spinner) a.findViewById(R.id.spinner1)).setSelection(1);
        // Passing 0 keeps button 9 and spinner position 1, which is "Zoo".
        save(a, 0);

        onlyFile(pictures("Zoo"));
        assertEquals(1, prefs.getInt("spinnerPos", 0));
        // Both the spinner position and the checked button are remembered.
        assertEquals(R.id.radioButton9, prefs.getInt("rButton", 0));
    }

    @Test
    public void a3_saveIntoANewFolderAddsItToTheSortedSavedList() throws IOException {
        // The stored list is sorted; here the new folder lands between "Beach" and "zoo".
        prefs.edit().putString("array", "[\"Beach\",\"zoo\"]").commit();
        // The controller is kept so this activity can be torn down before the second start.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        grantStorage();
        MainActivity a = controller.setup().get();
        jpeg(a.getCameraFile(), 40, 30);
        // Button 10 takes its folder name from the free text field.
        a.findViewById(R.id.radioButton10).performClick();
        ((EditText) a.findViewById(R.id.textView)).setText("holidays");
        save(a, 0);

        onlyFile(pictures("holidays"));
        assertEquals("[\"Beach\",\"holidays\",\"zoo\"]", prefs.getString("array", null));
        assertEquals(3, ((Spinner) a.findViewById(R.id.spinner1)).getCount());
        // The text field is emptied after the save.
        assertEquals("", ((EditText) a.findViewById(R.id.textView)).getText().toString());
        // The next start offers the saved list with the spinner's button checked.
        controller.pause().stop().destroy();
        MainActivity again = start();
        // A folder typed in the text field is remembered as a spinner choice, so the next start
        // checks button 9.
        assertEquals(R.id.radioButton9, ((ToggleButtonGroupTableLayout) again.findViewById(R.id.tableLayout)).getCheckedRadioButtonId());
        assertEquals("holidays", ((Spinner) again.findViewById(R.id.spinner1)).getItemAtPosition(1));
    }

    @Test
    public void a3_withoutAFolderNothingIsSaved() throws IOException {
        MainActivity a = start();
        jpeg(a.getCameraFile(), 40, 30);
        String selectFolder = a.getString(R.string.eSelectFolder);

        // Pressing save with no button checked, with button 10 and empty text, and with button 9
        // and no saved list all show the same toast.
        save(a, 0);
        assertEquals(selectFolder, ShadowToast.getTextOfLatestToast());
        save(a, R.id.radioButton10);
        assertEquals(selectFolder, ShadowToast.getTextOfLatestToast());
        // Clearing the toasts proves that the last toast comes from the button 9 attempt.
        ShadowToast.reset();
        save(a, R.id.radioButton9);
        assertEquals(selectFolder, ShadowToast.getTextOfLatestToast());
        assertTrue(a.getCameraFile().exists());
        // Nothing was saved, so the public Pictures folder is still empty and the camera file is
        // still there.
        assertEquals(0, pictures("").list().length);
    }

    @Test
    public void a3_aFolderThatCannotBeMadeIsReported() throws IOException {
        MainActivity a = start();
        jpeg(a.getCameraFile(), 40, 30);
        // A regular file named "blocked" sits where a folder is needed, so "blocked/inner" cannot
        // be created.
        jpeg(new File(pictures(""), "blocked"), 4, 4);
        a.findViewById(R.id.radioButton10).performClick();
        ((EditText) a.findViewById(R.id.textView)).setText("blocked/inner");
        save(a, 0);

        assertEquals(a.getString(R.string.eCreateFolder), ShadowToast.getTextOfLatestToast());
        assertTrue(a.getCameraFile().exists());
    }

    @Test
    public void a4_cancelHidesThePreview() throws IOException {
        MainActivity a = start();
        a.uploadImage(Uri.fromFile(jpeg(a.getCameraFile(), 40, 30)));
        assertTrue(previewShown(a));
        a.findViewById(R.id.cancel).performClick();
        assertFalse(a.findViewById(R.id.mainLayout).isShown());
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab).getVisibility());
    }

    private static Intent send(File image) {
        // Shares an existing file as image/jpeg through its file URI, as another app's share
        // action would.
        return new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
    }

    @Test
    public void a5_aSharedImageIsCopiedUnderItsOwnNameAndTheScreenCloses() throws IOException {
        File shared = jpeg(new File(app.getCacheDir(), "beach.jpg"), 80, 60);
        // Started without storage granted, so the image waits for the grant before it is
        // previewed.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, send(shared)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertFalse(previewShown(a));
        grantStorage();
        // Two granted results, one for each storage permission.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        assertTrue(previewShown(a));

        save(a, R.id.radioButton1);
        File saved = new File(pictures("Family"), "beach.jpg");
        // A shared file is copied byte for byte under its own name into "Family", button 1, and
        // the screen then closes.
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(saved.toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved.toString()));
        assertEquals("Image saved: " + saved.getPath(), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());
    }

    @Test
    public void a5_aSharedImageWithoutAPathIsSavedUnderATimestamp() throws IOException {
        final File shared = jpeg(new File(app.getCacheDir(), "42"), 80, 60);
        // A content URI whose path cannot be found, so the copy must read the bytes from a stream.
        Uri uri = Uri.parse("content://com.example.gallery/images/42");
        // The gallery's row for the image gives no file path.
        shadowOf(app.getContentResolver()).setCursor(uri, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return null; }
            @Override public void close() { }
        });
        // Each call opens a new stream on the file; Supplier cannot throw checked exceptions, so
        // FileNotFoundException is wrapped.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    return new FileInputStream(shared);
                } catch (FileNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        grantStorage();
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, uri);
        MainActivity a = Robolectric.buildActivity(MainActivity.class, send).setup().get();
        save(a, R.id.radioButton4);
        File saved = onlyFile(pictures("Travel"));
        // With no path to take a name from, the copy is named by timestamp in "Travel", button 4.
        assertTrue(saved.getName().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        assertArrayEquals(Files.readAllBytes(shared.toPath()), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void a5_aSharedImageThatCannotBeReadIsReportedAndKeptOnScreen() throws IOException {
        File shared = jpeg(new File(app.getCacheDir(), "gone.jpg"), 80, 60);
        grantStorage();
        MainActivity a = Robolectric.buildActivity(MainActivity.class, send(shared)).setup().get();
        // The image is deleted after it is previewed, so the copy fails at save time.
        assertTrue(shared.delete());
        save(a, R.id.radioButton1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(a.getString(R.string.eImageSaveFailed)));
        // The failure keeps the activity open with the preview still shown.
        assertFalse(a.isFinishing());
        assertTrue(previewShown(a));
    }

    @Test
    public void a5_anImageSharedWhileOpenIsPreviewed() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class);
        grantStorage();
        controller.setup();
        // newIntent delivers the share to the running activity, which previews it at once.
        controller.newIntent(send(jpeg(new File(app.getCacheDir(), "dog.jpg"), 80, 60)));
        assertTrue(previewShown(controller.get()));
    }

    @Test
    public void a6_aPickedImageIsPreviewedAndSavedLikeASharedOne() throws IOException {
        MainActivity a = start();
        File camera = jpeg(a.getCameraFile(), 40, 30);
        a.startGalleryChooser();
        // The gallery request goes through a chooser that wraps a GET_CONTENT intent for images.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picked = jpeg(new File(app.getCacheDir(), "cat.jpg"), 90, 30);
        // The result carries the picked image's file URI, which is previewed like a shared image.
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertTrue(previewShown(a));
        save(a, R.id.radioButton2);
        // The picked image keeps its own name in "Friends", button 2.
        assertArrayEquals(Files.readAllBytes(picked.toPath()), Files.readAllBytes(new File(pictures("Friends"), "cat.jpg").toPath()));
        // Saving a picked image leaves the camera file in place.
        assertTrue(camera.exists());
    }
}
