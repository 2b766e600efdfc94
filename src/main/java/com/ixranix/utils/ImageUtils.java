/*
 * Static helpers that load, transform and apply bitmaps. Loading is a two-pass decode:
 * decodeSampled* first reads only the bounds, calculateInSampleSize picks a shrink factor, and
 * then the real decode runs at RGB_565. The apply* methods put that result into an ImageView and
 * can recycle the view's previous bitmap first. alertWallpaper asks the user to confirm, and
 * WallpaperListener then calls setWallpaper, which fits a bitmap onto a canvas of the size the
 * system requests. The makeTransparent variants and makeContiguousTransparent set matching pixels
 * to 0 in an ARGB_8888 copy; the contiguous one flood fills from a seed point through
 * checkSurroundingPixels and isMatchColor.
 */
package com.ixranix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.io.File;
import java.util.ArrayList;

public class ImageUtils {
    private static final String TAG = "ImageUtils";

    /**
     * Recycles the bitmap behind a BitmapDrawable. Any other drawable, a null drawable or a null
     * view makes the cast or call throw, and that is swallowed, so nothing happens. The caller
     * must give the view a new image straight away, because a recycled bitmap can no longer be
     * drawn.
     */
    public static void freeImageView(ImageView imageView) {
        try {
            BitmapDrawable bmpDrawable = (BitmapDrawable) imageView.getDrawable();
            bmpDrawable.getBitmap().recycle();
        } catch (Exception e) {}
    }

    /**
     * Takes the rounded size ratio on each axis and keeps the smaller one, so the tighter axis is
     * shrunk least. Example: a 2000x1500 image for 500x500 gives widthRatio 4 and heightRatio 3,
     * so 3. An image no larger than the request on either axis gets 1. A far-too-short side can
     * round to 0: 1100x100 for 500x500 gives min(2, 0) = 0, which BitmapFactory treats like 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight){

        final int height        = options.outHeight;
        final int width         = options.outWidth;
        final int inSampleSize;

        if ( height > reqHeight || width > reqWidth ) {
            final int heightRatio   = Math.round( (float) height / (float) reqHeight );
            final int widthRatio    = Math.round( (float) width / (float) reqWidth );

            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        } else {
            inSampleSize = 1;
        }
        Crashlytics.log(Log.DEBUG, TAG, "calculateInSampleSize: "+inSampleSize);
        return inSampleSize;
    }

    /**
     * The first pass, with inJustDecodeBounds set, fills only outWidth and outHeight and allocates
     * no pixels. The same options object is reused for the real decode, so inJustDecodeBounds must
     * be reset to false or that decode also returns no bitmap. RGB_565 uses half the memory of
     * ARGB_8888 but has no alpha channel.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                         int reqWidth, int reqHeight) {
        Crashlytics.log(Log.DEBUG, TAG, "decodeSampledBitmapFromResource");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds          = true;

        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize    = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds= false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Same two-pass decode as the resource variant, reading the file path twice. file must be
     * non-null; the apply methods in this class check that before calling.
     */
    public static Bitmap decodeSampledBitmapFromFile(File file, int reqWidth, int reqHeight) {
        Crashlytics.log(Log.DEBUG, TAG, "decodeSampledBitmapFromFile");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds          = true;

        BitmapFactory.decodeFile(file.getPath(), options);

        options.inSampleSize    = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds= false;
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        return BitmapFactory.decodeFile(file.getPath(), options);
    }

    /**
     * The old bitmap is recycled only when bLiberar is true. Pass false if that bitmap is shared
     * with other views, because recycling it would break them too.
     */
    public static void applySampledResourceToImageView(Resources res, int resId, int
            reqWidth, int reqHeight, ImageView imageView, boolean bLiberar) {
        Crashlytics.log(Log.DEBUG, TAG, "applySampledResourceToImageView");
        if ( bLiberar ) freeImageView(imageView);

        imageView.setImageBitmap( decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight) );
    }

    public static void applySampledResourceToImageView(Resources res, int resId, int
            reqWidth, int reqHeight, ImageView imageView, int rotation, boolean bLiberar) {
        Crashlytics.log(Log.DEBUG, TAG, "applySampledResourceToImageView");
        if ( bLiberar ) freeImageView(imageView);

        Bitmap bitmap = decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);

        // Rotation draws into a new bitmap through a matrix; 90 or 270 degrees swap the width and
        // height, and filtering smooths other angles.
        if (rotation != 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight(),
                                                                            matrix, true);
        }

        imageView.setImageBitmap(bitmap);
    }

    public static void applySampledResourceToImageView(Resources res, int resId, ImageView
            imageView, boolean bLiberar) {
        Crashlytics.log(Log.DEBUG, TAG, "applySampledResourceToImageView");
        // measure(0, 0) passes UNSPECIFIED specs, so the view reports the size it wants even
        // before layout. Measuring runs before freeing, so the current drawable still counts. A
        // side of 128 or less falls back to 512: a measured 300x100 requests 300 wide by 512 high.
        imageView.measure(0, 0);
        int iH  = 512;
        int iW  = 512;

        if ( imageView.getMeasuredHeight() > 128 ) iH = imageView.getMeasuredHeight();
        if ( imageView.getMeasuredWidth() > 128 ) iW = imageView.getMeasuredWidth();

        if ( bLiberar ) freeImageView(imageView);

        imageView.setImageBitmap(decodeSampledBitmapFromResource(res, resId, iW, iH));
    }

    public static void applySampledFileToImageView(File file, int
            reqWidth, int reqHeight, ImageView imageView, boolean bLiberar) {
        Crashlytics.log(Log.DEBUG, TAG, "applySampledFileToImageView");
        // A null file leaves the view and its current bitmap untouched.
        if ( file != null ) {
            if ( bLiberar ) freeImageView( imageView );

            imageView.setImageBitmap( decodeSampledBitmapFromFile(file, reqWidth, reqHeight) );
        }
    }

    /**
     * Derives the requested size from the view's measured size, with the same 128/512 rule as the
     * resource overload, then delegates to the explicit-size overload.
     */
    public static void applySampledFileToImageView(File file, ImageView imageView,
                                                   boolean bLiberar) {
        Crashlytics.log(Log.DEBUG, TAG, "applySampledFileToImageView");
        if ( file != null ) {
            imageView.measure(0, 0);
            int iH  = 512;
            int iW  = 512;

            if ( imageView.getMeasuredHeight() > 128 ) iH = imageView.getMeasuredHeight();
            if ( imageView.getMeasuredWidth() > 128 ) iW = imageView.getMeasuredWidth();

            applySampledFileToImageView(file, iW, iH, imageView, bLiberar);
        }
    }

    /**
     * Always recycles the previous bitmap, so the view's current bitmap must not be shared.
     */
    public static void cargaImagen(Resources res, ImageView imageView, int imageResource) {
        Crashlytics.log(Log.DEBUG, TAG, "cargaImagen");
        applySampledResourceToImageView(res, imageResource, imageView, true);
    }

    /**
     * Walks the view tree depth-first. It clears each background's callback so the drawable no
     * longer points at its view, and it empties each ViewGroup only after its children are done.
     * Only backgrounds are detached; ImageView content is left alone. removeAllViews is guarded
     * because some ViewGroups, such as AdapterView, throw UnsupportedOperationException from it.
     */
    public static void unbindDrawables(View view) {
        if ( view != null ) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }

            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                try {
                    ((ViewGroup) view).removeAllViews();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * One instance serves both dialog buttons, and only BUTTON_POSITIVE acts, so cancel simply
     * closes the dialog. Any Throwable from decoding or setting the wallpaper, OutOfMemoryError
     * included, becomes a toast and a "Failed" Answers event instead of a crash.
     */
    public static class WallpaperListener implements DialogInterface.OnClickListener {
        Activity context;
        String sPicture;

        public WallpaperListener(Activity activity, String sWallpaper) {
            context     = activity;
            sPicture    = sWallpaper;
        }
        @Override
        public void onClick(DialogInterface dialog, int which) {
            Crashlytics.log(Log.DEBUG, TAG, "onClick(DialogInterface)");
            if ( which == DialogInterface.BUTTON_POSITIVE ) {
                try {
                    setWallpaper(context, sPicture);
                    Answers.getInstance().logCustom(new CustomEvent("Wallpaper")
                                                        .putCustomAttribute("Result", "OK"));
                } catch (Throwable e) {
                    Crashlytics.log(Log.DEBUG, TAG, "onClick: exception: "+e.getMessage());
                    Crashlytics.logException(e);

                    Toast.makeText(context, context.getResources().getString(R.string.eWallpaper), Toast.LENGTH_SHORT).show();
                    Answers.getInstance().logCustom(new CustomEvent("Wallpaper")
                            .putCustomAttribute("Result", "Failed"));
                }
            }
        }
    }

    /**
     * sPicture is a file path that is decoded only after the user confirms. The context must be an
     * Activity because setWallpaper reads its window metrics.
     */
    public static void alertWallpaper(Activity context, String sPicture) {
        Crashlytics.log(Log.DEBUG, TAG, "alertWallpaper");
        DialogInterface.OnClickListener onClickListener = new WallpaperListener(context, sPicture);

        AlertDialog dialogo1 = new AlertDialog.Builder( context ).create();
        dialogo1.setTitle( context.getResources().getString(R.string.tWallpaperT) );
        dialogo1.setButton (DialogInterface.BUTTON_POSITIVE,
                            context.getResources().getString(android.R.string.ok), onClickListener);
        dialogo1.setButton (DialogInterface.BUTTON_NEGATIVE,
                            context.getResources().getString(android.R.string.cancel),
                            onClickListener);
        dialogo1.setMessage(context.getResources().getString(R.string.tWallpaperD));
        dialogo1.show();
    }

    /**
     * BitmapFactory.decodeFile returns null for a path it cannot decode; the overload then throws
     * at bmImagen.getWidth(), and WallpaperListener catches that.
     */
    public static void setWallpaper(Activity context, String sPicture)
            throws Exception {
        setWallpaper(context, BitmapFactory.decodeFile(sPicture));
    }

    /**
     * Scales the image uniformly to fit inside the screen and centres it on a canvas of the size
     * WallpaperManager reports. Example: screen 1080x1920, desired 2160x1920, image 2000x2000 give
     * factors 0.54 and 0.96, so scale 0.54; the 1080x1080 result is drawn at (1080-540, 960-540) =
     * (540, 420). Setting the bitmap needs the SET_WALLPAPER permission.
     */
    @SuppressLint("MissingPermission")
    public static void setWallpaper(Activity context, Bitmap bmImagen)
            throws Exception {
        Crashlytics.log(Log.DEBUG, TAG, "setWallpaper");
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
        DisplayMetrics   metrics = new DisplayMetrics();

        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int iAltoPantalla   = metrics.heightPixels;
        int iAnchoPantalla  = metrics.widthPixels;
        int iAnchoRequerido = wallpaperManager.getDesiredMinimumWidth();
        int iAltoRequerido  = wallpaperManager.getDesiredMinimumHeight();

        // No desired size reported (-1, 0 or less): use the screen size
        if ( iAnchoRequerido <= 0 || iAltoRequerido <= 0 ) {
            iAnchoRequerido = iAnchoPantalla;
            iAltoRequerido  = iAltoPantalla;
        }

        Bitmap bmWallpaper = Bitmap.createBitmap(iAnchoRequerido, iAltoRequerido,
                                                            Bitmap.Config.RGB_565);

        int iAnchoInicial   = bmImagen.getWidth();
        int iAltoInicial    = bmImagen.getHeight();
        float fFactorAncho  = (float) iAnchoPantalla / (float) iAnchoInicial;
        float fFactorAlto   = (float) iAltoPantalla / (float) iAltoInicial;
        float fEscala;

        // The smaller factor keeps the whole image on screen, where the larger would crop it.
        // Images smaller than the screen are scaled up.
        fEscala = (fFactorAncho < fFactorAlto) ? fFactorAncho : fFactorAlto;

        Matrix matrix = new Matrix();
        matrix.postScale(fEscala, fEscala);
        bmImagen = Bitmap.createBitmap(bmImagen, 0, 0, bmImagen.getWidth(), bmImagen.getHeight(),
                                                                        matrix, true);

        // When the target is smaller than the scaled image the offsets go negative, and the image
        // is cropped evenly on both sides.
        Canvas canvas = new Canvas( bmWallpaper );
        canvas.drawBitmap(bmImagen,
                            (bmWallpaper.getWidth()/2 - bmImagen.getWidth()/2),
                            (bmWallpaper.getHeight()/2 - bmImagen.getHeight()/2),
                            null);
        canvas.save();

        wallpaperManager.setBitmap(bmWallpaper);
    }

    /**
     * Compares the whole ARGB int, alpha included, so only pixels exactly equal to iPromiscuidad
     * become 0, which is fully transparent. The source bitmap is left unchanged and a new
     * ARGB_8888 copy is returned.
     */
    public static Bitmap makeTransparent(Bitmap bit, int iPromiscuidad) {
        Crashlytics.log(Log.DEBUG, TAG, "makeTransparent");
        Bitmap result = Bitmap.createBitmap(bit.getWidth(),bit.getHeight(), Bitmap.Config.ARGB_8888);
        int[] pix = new int[result.getHeight()*result.getWidth()];
        bit.getPixels(pix, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());

        for(int i=0; i<result.getHeight()*result.getWidth(); i++) {
            if(pix[i] == iPromiscuidad) pix[i] = Color.alpha(0);
        }
        result.setPixels(pix, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
        return result;
    }

    /**
     * Clears every pixel whose red, green and blue each lie within iDifCol of the given values;
     * alpha is ignored. The parameters come in the order r, b, g. Example: r=200, b=50, g=120,
     * iDifCol=10 matches red 190-210, blue 40-60 and green 110-130. An OutOfMemoryError while
     * building the copy returns null, so callers must check the result.
     */
    public static Bitmap makeTransparent(Bitmap bit, int r, int b, int g, int iDifCol) {
        Crashlytics.log(Log.DEBUG, TAG, "makeTransparent");
        int width = bit.getWidth();
        int height = bit.getHeight();

        try {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] pix = new int[result.getHeight() * result.getWidth()];
            bit.getPixels(pix, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());

            for (int i = 0; i < result.getHeight() * result.getWidth(); i++) {
                if (Color.red(pix[i]) <= r + iDifCol && Color.red(pix[i]) >= r - iDifCol &&
                        Color.blue(pix[i]) <= b + iDifCol && Color.blue(pix[i]) >= b - iDifCol &&
                        Color.green(pix[i]) <= g + iDifCol && Color.green(pix[i]) >= g - iDifCol)
                    pix[i] = Color.alpha(0);
            }

            result.setPixels(pix, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
            return result;
        } catch ( OutOfMemoryError e ) {
            Crashlytics.log(Log.DEBUG, TAG, "makeContiguousTransparent: exception: "+e.getMessage());
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * The colour at (x, y) is the reference, so with a non-negative iDifCol that pixel always
     * matches. x and y must lie inside the bitmap, or getPixel throws.
     */
    public static Bitmap makeTransparent(Bitmap bit, int x, int y, int iDifCol) {
        Crashlytics.log(Log.DEBUG, TAG, "makeTransparent");
        int pixel = bit.getPixel(x, y);

        return makeTransparent(bit, Color.red(pixel), Color.blue(pixel), Color.green(pixel),
                                                                                        iDifCol);
    }

    /**
     * A value of 0 marks a pixel the fill has already cleared and never matches, which stops the
     * fill from queueing a pixel twice. Pixels that were already 0 in the source also act as
     * barriers.
     */
    private static boolean isMatchColor(int[] apixColorMap, int iPosicion, int r, int b, int g,
                                                                            int iDifCol) {
        if ( apixColorMap[iPosicion] == Color.alpha(0) ) {
            return false;
        } else if ( Color.red(apixColorMap[iPosicion]) <= r + iDifCol &&
                Color.red(apixColorMap[iPosicion]) >= r - iDifCol &&
                Color.blue(apixColorMap[iPosicion]) <= b + iDifCol &&
                Color.blue(apixColorMap[iPosicion]) >= b - iDifCol &&
                Color.green(apixColorMap[iPosicion]) <= g + iDifCol &&
                Color.green(apixColorMap[iPosicion]) >= g - iDifCol) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the eight neighbours of (x, y) in the row-major array, at index y*iAnchoMapa + x,
     * skipping any that fall outside the map. Each match is set to 0 before it is added to
     * apuLista, so later checks treat it as done and no point is added twice.
     */
    public static void checkSurroundingPixels(ArrayList<Point> apuLista, int[] apixColorMap,
                                              int iAnchoMapa, int iAltoMapa, int x, int y,
                                              int r, int b, int g, int iDifCol) {
        /*
        0 1 2
        3 x 4
        5 6 7
         */
        int iPosicion;

        if (y > 0 && x > 0) {
            iPosicion = (y - 1) * iAnchoMapa + x - 1;
            // 0
            if (isMatchColor(apixColorMap, iPosicion, r, b, g, iDifCol)) {
                apixColorMap[iPosicion] = Color.alpha(0);
                apuLista.add(new Point(x - 1, y - 1));
            }
        }
        if (y > 0) {
            iPosicion = (y - 1) * iAnchoMapa + x;
            // 1
            if (isMatchColor(apixColorMap, iPosicion, r, b, g, iDifCol)) {
                apixColorMap[iPosicion] = Color.alpha(0);
                apuLista.add(new Point(x, y - 1));
            }
        }
        if (y > 0 && x < (iAnchoMapa - 1)) {
            iPosicion = (y - 1) * iAnchoMapa + x + 1;
            // 2
            if (isMatchColor(apixColorMap, iPosicion, r, b, g, iDifCol)) {
                apixColorMap[iPosicion] = Color.alpha(0);
                apuLista.add(new Point(x + 1, y - 1));
            }
        }
        if (x > 0) {
            iPosicion = y * iAnchoMapa + x - 1;
            // 3
            if (isMatchColor(apixColorMap, iPosicion, r, b, g, iDifCol)) {
                apixColorMap[iPosicion] = Color.alpha(0);
                apuLista.add(new Point(x - 1, y));
            }
        }
        if (x < (iAnchoMapa - 1)) {
            iPosicion = y * iAnchoMapa + x + 1;
            // 4
            if (isMatchColor(apixColorMap, iPosicion, r, b, g, iDifCol)) {
                apixColorMap[iPosicion] = Color.alpha(0);
                apuLista.add(new Point(x + 1, y));
            }
        }
        if (y < (iAltoMapa - 1) && x > 0) {
            iPosicion = (y + 1) * iAnchoMapa + x - 1;
            // 5
            if (isMatchColor(apixColorMap, iPosicion, r, b, g, iDifCol)) {
                apixColorMap[iPosicion] = Color.alpha(0);
                apuLista.add(new Point(x - 1, y + 1));
            }
        }
        if (y < (iAltoMapa - 1)) {
            iPosicion = (y + 1) * iAnchoMapa + x;
            // 6
            if (isMatchColor(apixColorMap, iPosicion, r, b, g, iDifCol)) {
                apixColorMap[iPosicion] = Color.alpha(0);
                apuLista.add(new Point(x, y + 1));
            }
        }
        if (y < (iAltoMapa - 1) && x < (iAnchoMapa - 1)) {
            iPosicion = (y + 1) * iAnchoMapa + x + 1;
            // 7
            if (isMatchColor(apixColorMap, iPosicion, r, b, g, iDifCol)) {
                apixColorMap[iPosicion] = Color.alpha(0);
                apuLista.add(new Point(x + 1, y + 1));
            }
        }
    }

    /**
     * Flood fills from (x, y): only pixels joined to the seed by a chain of 8-connected neighbours
     * within iDifCol of the seed colour become transparent, unlike the whole-image
     * makeTransparent. puLista acts as a queue read by index iPos and never shrinks, so it ends up
     * holding one Point per cleared pixel. A large area can exhaust memory, and that
     * OutOfMemoryError returns null.
     */
    public static Bitmap makeContiguousTransparent(Bitmap bit, int x, int y, int iDifCol) {
        Crashlytics.log(Log.DEBUG, TAG, "makeContiguousTransparent");
        int pixel = bit.getPixel(x, y);
        int r = Color.red(pixel);
        int b = Color.blue(pixel);
        int g = Color.green(pixel);

        int width = bit.getWidth();
        int height = bit.getHeight();

        try {
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int[] pix = new int[result.getHeight() * result.getWidth()];
            bit.getPixels(pix, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
            int iPosActual, iElemento;
            ArrayList<Point> puLista = new ArrayList<Point>();

            // +1 hijo
            puLista.add(new Point(x,y));

            iPosActual = y * width + x;
            // The seed is cleared before the loop so its neighbours cannot queue it again.
            pix[iPosActual] = Color.alpha(0);

            int iPos    = 0;

            // Flood fill: each queued point adds its matching neighbours to the list
            do {
                iElemento = puLista.get(iPos).x;

                checkSurroundingPixels(puLista, pix, width, height, iElemento,
                        puLista.get(iPos).y, r, b, g, iDifCol);
                // The loop stops once iPos reaches the list size, which means the points checked
                // last added no new neighbours.
                iPos++;
            } while (iPos < puLista.size());

            result.setPixels(pix, 0, result.getWidth(), 0, 0, result.getWidth(), result.getHeight());
            return result;
        } catch (OutOfMemoryError e) {
            Crashlytics.log(Log.DEBUG, TAG, "makeContiguousTransparent: exception: "+e.getMessage());
            Crashlytics.logException(e);
            return null;
        }
    }

    /**
     * Scales the bitmap so its longer side equals maxSize while keeping the aspect ratio, and
     * enlarges smaller images too. Example: 1200x800 with maxSize 600 gives ratio 1.5, width 600,
     * height 400. A square image takes the else branch and becomes maxSize on both sides.
     */
    public static Bitmap getResizedBitmap(Bitmap image, int maxSize) {
        Crashlytics.log(Log.DEBUG, TAG, "getResizedBitmap");
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / (float) height;

        if (bitmapRatio > 1) {
            width = maxSize;
            height = (int) (width / bitmapRatio);
        } else {
            height = maxSize;
            width = (int) (height * bitmapRatio);
        }

        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Tints a drawable resource, vector drawables included through AppCompatDrawableManager, with
     * the colour that ColorUtils.fetchColor returns for iColorId. It then draws it at its
     * intrinsic size into an ARGB_8888 bitmap. Below API 21 the tint goes through a DrawableCompat
     * wrapper; from 21 on the platform setTint is used. The drawable needs a positive intrinsic
     * width and height, or createBitmap throws.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId, int iColorId) {
        Drawable drawable = AppCompatDrawableManager.get().getDrawable(context, drawableId);

        if (Build.VERSION.SDK_INT < 21) {
            drawable = DrawableCompat.wrap(drawable);

            DrawableCompat.setTintList(drawable, ColorStateList.valueOf(
                    ColorUtils.fetchColor(context, iColorId)));

            drawable = drawable.mutate();
        } else{
            // mutate keeps the tint off other drawables loaded from the same resource.
            drawable = drawable.mutate();
            drawable.setTint(ColorUtils.fetchColor(context, iColorId));
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * A null MIME type array lets the scanner infer the type from the file. The scan runs
     * asynchronously with an empty completion callback, so this returns before indexing finishes.
     */
    public static void refreshGallery(Context context, File file) { // Media scan for immediate gallery update
        MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null,
                new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted (String path, Uri uri) {
                    }
                });
    }
}
