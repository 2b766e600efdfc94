/*
 * Lets the user save a photo into a chosen folder under the public Pictures directory. An image
 * arrives in one of three ways: shared in through an ACTION_SEND intent, picked from the gallery,
 * or taken by the camera into a fixed temp file in app-specific storage. uploadImage then shows a
 * resized preview and the save panel. save works out the target folder from the checked radio
 * button, the spinner of remembered folders or a typed name, creates it, and then either renames
 * the camera temp file or copies the shared or picked stream into it. bNewImage and imageUri carry
 * the intake result through to save, and the chosen button, spinner position and folder list
 * persist in the default SharedPreferences.
 */
package com.ixranix.utils.camerafolders;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.ixranix.base.BaseActivity;
import com.ixranix.utils.ImageUtils;
import com.ixranix.utils.ThemeUtils;
import com.ixranix.utils.ViewUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;

public class MainActivity extends BaseActivity {
    private static final String TAG = "MainActivity";
    /**
     * Every camera capture lands in this one file under the app's external Pictures dir until save
     * moves it into the chosen folder.
     */
    public final static String FILE_NAME = "temp.jpg";
    /**
     * Limit passed to ImageUtils.getResizedBitmap for the on-screen preview only; the saved file
     * is never resized, because save renames or copies the original source.
     */
    private final static int MAX_DIMENSION = 600;
    /**
     * Permission request codes and activity result codes are kept distinct, so
     * onRequestPermissionsResult and onActivityResult can each tell which flow to resume.
     */
    private static final int GALLERY_PERMISSIONS_REQUEST = 0;
    private static final int GALLERY_IMAGE_REQUEST = 1;
    public static final int CAMERA_PERMISSIONS_REQUEST = 2;
    public static final int CAMERA_IMAGE_REQUEST = 3;
    public static final int INTENT_PERMISSIONS_REQUEST = 4;

    /**
     * True when the image came from a content URI (shared or picked from the gallery) and save
     * must copy it; false when it is the camera temp file, which save renames. It also sets the
     * "Type" attribute of the Save event.
     */
    private boolean bNewImage = false;
    /**
     * Source URI of a shared or gallery image; save queries and opens it again, so it must still
     * be set when the copy path runs.
     */
    private Uri imageUri;
    /**
     * Folder names typed in earlier, kept sorted case-insensitively and persisted as JSON under
     * the "array" key; arrayAdapter wraps this same list object.
     */
    private ArrayList<String> spinnerArray;
    ArrayAdapter<String> arrayAdapter;
    /**
     * Incoming intent parked while storage permission is requested; checkIntent runs on it once
     * INTENT_PERMISSIONS_REQUEST is granted.
     */
    private Intent extIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.log(Log.DEBUG, TAG, "onCreate");

        setContentView(R.layout.activity_main_2);

        setMainActivity();

        start();

        getNavDrawerExt().setAboutActivity(com.ixranix.utils.camerafolders.AboutActivity.class);

        getMenuOpciones().setAboutActivity(com.ixranix.utils.camerafolders.AboutActivity.class);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // Restores the last folder choice: callOnClick goes through
        // ToggleButtonGroupTableLayout.onClick, so the group's active button is set and not only
        // the checked state. If no view has the saved id, nothing is selected.
        RadioButton rb = (RadioButton) findViewById(sharedPref.getInt("rButton", 0));
        if (rb != null) rb.callOnClick();

        // A missing key or unparsable JSON gives an empty list. Because the adapter wraps this
        // same list, save can add to spinnerArray and then call notifyDataSetChanged.
        spinnerArray = getStringArrayPref(this, "array");
        arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerArray);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner s = (Spinner) findViewById(R.id.spinner1);
        s.setAdapter(arrayAdapter);
        // Restores the position stored when a spinner folder was last saved.
        s.setSelection(sharedPref.getInt("spinnerPos", 0));

        // Touching the spinner selects its radio button (radioButton9), so the spinner becomes the
        // active folder source; returning false lets the spinner still open normally.
        s.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RadioButton rb9 = (RadioButton) findViewById(R.id.radioButton9);
                rb9.callOnClick();
                return false;
            }
        });

        final EditText editTextRoot = (EditText) findViewById(R.id.textView);
        // Likewise, touching the text field selects radioButton10, the typed-folder option.
        editTextRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                RadioButton rb10 = (RadioButton) findViewById(R.id.radioButton10);
                rb10.callOnClick();
                return false;
            }
        });
        // Hides the soft keyboard once the field loses focus.
        editTextRoot.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) ViewUtils.hideKeyboard(MainActivity.this, view);
            }
        });

        Intent intent = getIntent();
        // A shared image is read from storage, so checkIntent runs now only if both storage
        // permissions are already held. Otherwise the intent waits in extIntent until
        // onRequestPermissionsResult sees the grant.
        if (PermissionUtils.requestPermission(this, INTENT_PERMISSIONS_REQUEST, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            checkIntent(intent);
        } else {
            extIntent = intent;
        }

    }

    private void checkIntent(@Nullable Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            String type = intent.getType();

            if (Intent.ACTION_SEND.equals(action) && type != null) {
                if (type.startsWith("image/")) {
                    imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (imageUri != null) {
                        bNewImage = true;
                        uploadImage(imageUri);
                    }
                }


            }
        }
    }

    /**
     * Select image from Gallery.
     */
    public void startGalleryChooser() {
        Crashlytics.log(Log.DEBUG, TAG, "startGalleryChooser");
        // If READ_EXTERNAL_STORAGE is missing, the system asks for it, and on grant
        // onRequestPermissionsResult calls this method again.
        if (PermissionUtils.requestPermission(this, GALLERY_PERMISSIONS_REQUEST, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            // The picked image comes back in onActivityResult under GALLERY_IMAGE_REQUEST.
            startActivityForResult(Intent.createChooser(intent, getString(R.string.selectPhoto)), GALLERY_IMAGE_REQUEST);
        }
    }

    /**
     * Select image from Camera.
     */
    public void startCamera(@Nullable View view) {
        Crashlytics.log(Log.DEBUG, TAG, "startCamera");
        // Needs both storage permissions and the camera permission. When any are missing, only
        // those are requested, and the grant callback calls startCamera(null) again.
        if (PermissionUtils.requestPermission(this, CAMERA_PERMISSIONS_REQUEST, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            // The camera app writes to the temp file through a FileProvider URI whose authority is
            // the package name plus ".provider"; getUriForFile throws IllegalArgumentException if
            // no such provider covers the file.
            Uri outputFileUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", getCameraFile());
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            startActivityForResult(intent, CAMERA_IMAGE_REQUEST);
        }

    }

    /**
     * Always resolves to the same path, so startCamera, the camera branch of onActivityResult and
     * save all refer to the same file.
     */
    public File getCameraFile() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(dir, FILE_NAME);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Crashlytics.log(Log.DEBUG, TAG, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery result: the picked content URI is kept in imageUri for save's copy path. A
        // cancelled or empty result is ignored.
        if (requestCode == GALLERY_IMAGE_REQUEST && resultCode == RESULT_OK && data != null) {
            imageUri = data.getData();
            bNewImage = true;
            uploadImage(imageUri);
        } else if (requestCode == CAMERA_IMAGE_REQUEST && resultCode == RESULT_OK) {

            // The camera result may carry no data, so the URI is rebuilt from the known temp file.
            // Setting bNewImage to false makes save rename that file instead of copying it.
            Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider", getCameraFile());

            bNewImage = false;
            uploadImage(photoUri);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Crashlytics.log(Log.DEBUG, TAG, "onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each code resumes the flow that asked for permission. An unknown code, or a denial, does
        // nothing.
        switch (requestCode) {
            case GALLERY_PERMISSIONS_REQUEST:
                if (PermissionUtils.permissionGranted(requestCode, GALLERY_PERMISSIONS_REQUEST, grantResults)) {
                    startGalleryChooser();
                }
                break;
            case CAMERA_PERMISSIONS_REQUEST:
                if (PermissionUtils.permissionGranted(requestCode, CAMERA_PERMISSIONS_REQUEST, grantResults)) {
                    startCamera(null);
                }
                break;
            case INTENT_PERMISSIONS_REQUEST:
                if (PermissionUtils.permissionGranted(requestCode, INTENT_PERMISSIONS_REQUEST, grantResults)) {
                    checkIntent(extIntent);
                }
                break;
        }
    }

    /**
     * Decodes the image at uri, scales it with MAX_DIMENSION for the ImageView, shows the save
     * panel (mainLayout) and hides the fab. cancel reverses the two visibility changes.
     */
    public void uploadImage(Uri uri) {
        Crashlytics.log(Log.DEBUG, TAG, "uploadImage");
        if (uri != null) {
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
                bitmap = ImageUtils.getResizedBitmap(bitmap, MAX_DIMENSION);
                ImageView im = (ImageView) findViewById(R.id.main_image);
                im.setImageBitmap(bitmap);

                LinearLayout ly = (LinearLayout) findViewById(R.id.mainLayout);
                ly.setVisibility(View.VISIBLE);

                FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
                fab.setVisibility(View.INVISIBLE);
            } catch (IOException e) {
                Crashlytics.logException(e);
                Toast.makeText(MainActivity.this, R.string.image_picker_error, Toast.LENGTH_LONG).show();
            }
        } else {
            // A null URI, such as a share with no stream, gets the same toast.
            Crashlytics.log(Log.DEBUG, TAG, getString(R.string.image_picker_error));
            Toast.makeText(MainActivity.this, R.string.image_picker_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Undoes uploadImage's view changes. The camera temp file and imageUri are left as they are,
     * so a later capture or pick replaces them.
     */
    public void cancel(@Nullable View view) {
        Crashlytics.log(Log.DEBUG, TAG, "cancel");
        LinearLayout ly = (LinearLayout) findViewById(R.id.mainLayout);
        ly.setVisibility(View.INVISIBLE);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.VISIBLE);

        Answers.getInstance().logCustom(new CustomEvent("Cancel"));
    }

    /**
     * Works in three steps. It resolves the folder from the checked source, stopping with a toast
     * if none is usable. It then creates the folder if needed. Finally it writes the image: the
     * camera path renames the temp file and keeps the activity open, while the copy path copies
     * the stream and finishes the activity.
     */
    public void save(@Nullable View view) {
        Crashlytics.log(Log.DEBUG, TAG, "save");
        RadioButton checkedButton;

        ToggleButtonGroupTableLayout group = (ToggleButtonGroupTableLayout) findViewById(R.id.tableLayout);

        // getCheckedRadioButtonId returns -1 until a button is clicked, and findViewById(-1)
        // returns null, which lands in this branch.
        checkedButton = (RadioButton) findViewById(group.getCheckedRadioButtonId());
        if (checkedButton == null) {
            Toast.makeText(this, R.string.eSelectFolder, Toast.LENGTH_LONG).show();
            return;
        }

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The typed-folder choice is stored as radioButton9 (the spinner option), because after
        // this save the typed name is in the spinner list and the text field is cleared. On the
        // next launch, onCreate restores the spinner choice.
        int id = checkedButton.getId() == R.id.radioButton10 ? R.id.radioButton9 : checkedButton.getId();

        sharedPref.edit().putInt("rButton", id).apply();

        File storageDir;
        // Typed folder: an empty field aborts. Otherwise the name becomes a subfolder of public
        // Pictures and is added to the list only if absent. contains is case-sensitive, so "Trips"
        // and "trips" are both kept, then sorted together case-insensitively.
        if (checkedButton == findViewById(R.id.radioButton10)) {
            EditText editTextRoot = (EditText) findViewById(R.id.textView);
            if (editTextRoot.getText().length() == 0) {
                Toast.makeText(this, R.string.eSelectFolder, Toast.LENGTH_LONG).show();
                return;
            }
            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), editTextRoot.getText().toString());

            if (!spinnerArray.contains(editTextRoot.getText().toString())) {
                spinnerArray.add(editTextRoot.getText().toString());
                Collections.sort(spinnerArray, String.CASE_INSENSITIVE_ORDER);
                arrayAdapter.notifyDataSetChanged();
            }

            setStringArrayPref(this, "array", spinnerArray);

            Answers.getInstance().logCustom(new CustomEvent("Save").putCustomAttribute("Source", "EditText").putCustomAttribute("Folder", editTextRoot.getText().toString()).putCustomAttribute("Type", bNewImage ? "IntentSend" : "NewPhoto"));

            editTextRoot.setText("");

        } else if (checkedButton == findViewById(R.id.radioButton9)) {
            // On an empty list the spinner has no selected item and getSelectedItem would return
            // null, so the save stops here first.
            if (spinnerArray.size() == 0) {
                Toast.makeText(this, R.string.eSelectFolder, Toast.LENGTH_LONG).show();
                return;
            }
            Spinner s = (Spinner) findViewById(R.id.spinner1);

            // The spinner position is stored only on this path; onCreate restores it.
            sharedPref.edit().putInt("spinnerPos", s.getSelectedItemPosition()).apply();

            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), s.getSelectedItem().toString());

            Answers.getInstance().logCustom(new CustomEvent("Save").putCustomAttribute("Source", "Spinner").putCustomAttribute("Folder", s.getSelectedItem().toString()).putCustomAttribute("Type", bNewImage ? "IntentSend" : "NewPhoto"));
        } else {
            // Fixed folder: the radio button's own label text is used as the folder name.
            storageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), checkedButton.getText().toString());

            Answers.getInstance().logCustom(new CustomEvent("Save").putCustomAttribute("Source", "RadioButton").putCustomAttribute("Folder", checkedButton.getText().toString()).putCustomAttribute("Type", bNewImage ? "IntentSend" : "NewPhoto"));
        }
        // If the folder is missing, mkdirs and then mkdir are tried. If both fail, the save stops
        // with a toast and nothing is moved or copied.
        if (!storageDir.exists()) {
            if (!storageDir.mkdirs()) {
                if (!storageDir.mkdir()) {
                    Toast.makeText(this, R.string.eCreateFolder, Toast.LENGTH_LONG).show();
                    Crashlytics.log(Log.DEBUG, TAG, "save: Error creating folder " + storageDir.getPath());
                    Answers.getInstance().logCustom(new CustomEvent("Error creating directory").putCustomAttribute("Dir", storageDir.getPath()));
                    return;
                }
            }
        }

        String fileName;

        // Generated names use the date, an underscore and then hours, minutes and seconds in the
        // default time zone, giving IMG_<stamp>.jpg.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        File file;
        // Camera path: renameTo moves temp.jpg into the folder, so the temp file no longer exists
        // afterwards. renameTo reports failure by returning false, not by throwing.
        if (!bNewImage) {
            File from = getCameraFile();
            file = new File(storageDir, "IMG_" + timestamp + ".jpg");
            if (!from.renameTo(file)) {
                Toast.makeText(this, getString(R.string.eImageSaveFailed) + file.getPath(), Toast.LENGTH_LONG).show();
                return;
            }
            ImageUtils.refreshGallery(this, file);

            // On success the preview panel closes and the fab returns, but the activity stays open
            // for the next capture.
            LinearLayout ly = (LinearLayout) findViewById(R.id.mainLayout);
            ly.setVisibility(View.INVISIBLE);

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setVisibility(View.VISIBLE);
            Toast.makeText(this, "Image saved: " + file.getPath(), Toast.LENGTH_LONG).show();
        } else {
            // Copy path: the source's own file name is recovered when possible so the copy keeps
            // it; otherwise the timestamped IMG_ name is used.
            BufferedInputStream bis = null;
            BufferedOutputStream bos = null;
            try {
                String[] projection = {MediaStore.Images.Media.DATA};
                ContentResolver resolver = getContentResolver();
                // Asks the provider for the MediaStore DATA column, which holds a file path, and
                // takes its last segment as the name.
                Cursor cursor = resolver.query(imageUri, projection, null, null, null);
                // No cursor: falls back to the last segment of the URI path. For example,
                // ".../images/media/42" gives "42", which has no dot and so is replaced by the
                // generated name.
                if (cursor == null) {
                    fileName = imageUri.getPath();
                    fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                    if (fileName == null || !fileName.contains("."))
                        fileName = "IMG_" + timestamp + ".jpg";

                    Crashlytics.log(Log.DEBUG, TAG, "save: fileName" + fileName);
                } else {
                    if (cursor.moveToFirst()) {
                        try {
                            fileName = cursor.getString(cursor.getColumnIndex(projection[0]));
                            // A null DATA value is turned into this exception so that the catch
                            // below takes the same URI-path fallback as the no-cursor case.
                            if (fileName == null) throw new IllegalStateException("No " + projection[0]);
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            Crashlytics.log(Log.DEBUG, TAG, "save: fileName" + fileName);
                        } catch (IllegalStateException ex) {
                            fileName = imageUri.getPath();
                            fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
                            if (fileName == null || !fileName.contains("."))
                                fileName = "IMG_" + timestamp + ".jpg";

                            Crashlytics.log(Log.DEBUG, TAG, "save: fileName" + fileName);
                        }

                    } else {
                        // Empty cursor: fileName stays null and the timestamped name is used
                        // below.
                        fileName = null;
                    }
                    cursor.close();
                }

                // The source stream is opened only after the name is settled. If the provider
                // cannot supply a stream, FileNotFoundException, which is an IOException, goes to
                // the catch below.
                bis = new BufferedInputStream(getContentResolver().openInputStream(imageUri));
                if (fileName != null) {
                    file = new File(storageDir, fileName);
                } else {
                    file = new File(storageDir, "IMG_" + timestamp + ".jpg");
                }
                // append is false, so a same-named file already in the folder is overwritten;
                // sharing one photo twice to the same folder leaves a single file.
                bos = new BufferedOutputStream(new FileOutputStream(file, false));
                // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                byte[] buf = new byte[1024];
                int len;
                while ((len = bis.read(buf)) != -1) {
                    bos.write(buf, 0, len);
                }
                bos.flush();

                if (file != null) {
                    ImageUtils.refreshGallery(this, file);
                }
                Toast.makeText(this, "Image saved: " + file.getPath(), Toast.LENGTH_LONG).show();
                // Unlike the camera path, a successful copy finishes the activity.
                finish();
            } catch (IOException ex) {
                // Open, read and write failures are logged and shown with the exception message,
                // and the activity stays open.
                Crashlytics.log(Log.DEBUG, TAG, getString(R.string.eImageSaveFailed) + ex.getMessage());
                Crashlytics.logException(ex);
                Toast.makeText(this, getString(R.string.eImageSaveFailed) + ex.getMessage(), Toast.LENGTH_LONG).show();
            } finally {
                // Runs on success and failure alike, closing whichever streams were opened.
                try {
                    if (bis != null) bis.close();
                    if (bos != null) bos.close();
                } catch (IOException ex) {
                    Crashlytics.log(Log.DEBUG, TAG, getString(R.string.eImageSaveFailed) + ex.getMessage());
                    Crashlytics.logException(ex);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Crashlytics.log(Log.DEBUG, TAG, "onCreateOptionsMenu");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    /**
     * Stores the list as a JSON array string, for example ["Trips","Work"]. An empty list stores
     * null, which removes the key, so getStringArrayPref then returns an empty list.
     */
    public static void setStringArrayPref(@NonNull Context context, String key, @NonNull ArrayList<String> values) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        JSONArray a = new JSONArray();
        for (int i = 0; i < values.size(); i++) {
            a.put(values.get(i));
        }
        if (!values.isEmpty()) {
            editor.putString(key, a.toString());
        } else {
            editor.putString(key, null);
        }
        editor.apply();
    }

    @NonNull
    public static ArrayList<String> getStringArrayPref(Context context, String key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        String json = pref.getString(key, null);
        ArrayList<String> urls = new ArrayList<>();
        if (json != null) {
            try {
                JSONArray a = new JSONArray(json);
                for (int i = 0; i < a.length(); i++) {
                    String url = a.optString(i);
                    urls.add(url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urls;
    }

    @Override
    protected void onStart() {
        Crashlytics.log(Log.DEBUG, TAG, "onStart");
        ThemeUtils.checkTheme(this);
        super.onStart();
    }

    /**
     * When a running instance receives another share, the new intent goes straight to checkIntent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Crashlytics.log(Log.DEBUG, TAG, "onNewIntent");
        super.onNewIntent(intent);
        checkIntent(intent);
    }

    /**
     * In portrait, adds ALIGN_PARENT_BOTTOM to the scroll view's RelativeLayout params after the
     * superclass step. FILL_PARENT equals -1, the same value as RelativeLayout.TRUE, so this
     * simply enables the rule. Landscape is unchanged.
     */
    @Override
    protected void executeRemoveAds() {
        super.executeRemoveAds();
        if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT) {
            ScrollView sv = (ScrollView) findViewById(R.id.scrollLayout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.FILL_PARENT);
            sv.setLayoutParams(params);
        }
    }

    /**
     * Applies the same portrait layout rule when the bAppComprada preference is true, so the
     * layout matches the executeRemoveAds case.
     */
    @Override
    protected void checkAppComprada() {
        super.checkAppComprada();
        boolean appComprada = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("bAppComprada", false);
        if (appComprada) {
            if (ViewUtils.getOrientation(this) == ViewUtils.ORIENTATION_PORTRAIT) {
                ScrollView sv = (ScrollView) findViewById(R.id.scrollLayout);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) sv.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.LayoutParams.FILL_PARENT);
                sv.setLayoutParams(params);
            }
        }
    }

}
