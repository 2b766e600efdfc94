/*
 * Robolectric tests of ZoomableImageView, ZoomableRoundImageView and SerialBitmap. Each view test
 * builds a 1000 x 500 px view showing a 400 x 100 px red bitmap, feeds it hand-made touch events
 * and reads back the image matrix, or draws the view into a bitmap and checks pixels. Native
 * graphics mode makes drawing and bitmap pixels real. The event helper is public and static
 * because the collage tests import it.
 */
package android.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Jobs L1 and L2: the zoomable image views and SerialBitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZoomableImageViewTest {
    private final Application app = RuntimeEnvironment.getApplication();

    public static Bitmap bitmap(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A view of 1000 x 500 px showing a 400 x 100 px bitmap. */
    private ZoomableImageView view(ZoomableImageView view, int scaleType) {
        view.setScaleType(scaleType);
        view.setImageBitmap(bitmap(400, 100, Color.RED));
        // Measure and layout are run by hand because the view is never attached to a window; the
        // expected matrices below rest on this exact 1000 x 500 size.
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 500);
        return view;
    }

    private static float[] values(ZoomableImageView view) {
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    /** The matrix's scale, whatever its turn. */
    private static float scale(ZoomableImageView view) {
        float[] v = values(view);
        // In a turned matrix, scaleX is s times cos and skewY is s times sin, so their hypotenuse
        // is s; a quarter turn at scale 5 gives (0, 5) and so 5.
        return (float) Math.hypot(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y]);
    }

    /** A touch event with a pointer at each (x, y) given, ids from 0. */
    public static MotionEvent event(int action, float... xy) {
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // Down time and event time are 0, pressure and size are 1, and the rest are 0; a pointer
        // index must already be packed into the action by the caller.
        return MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Pointer-down for pointer index 1, whose index sits above ACTION_POINTER_INDEX_SHIFT in the
     * action.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers on a horizontal line about x = 500, their span going through the given values. */
    private static void pinch(View view, float... spans) {
        // Both ends stay symmetric about (500, 250) on one horizontal line, so between events only
        // the span changes, never the focus or the angle.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 500 - spans[0] / 2, 250));
        view.dispatchTouchEvent(event(SECOND_DOWN, 500 - spans[0] / 2, 250, 500 + spans[0] / 2, 250));
        for (int i = 1; i < spans.length; i++) {
            view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500 - spans[i] / 2, 250, 500 + spans[i] / 2, 250));
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void fitShowsTheWholeBitmapAndFillCoversTheView() {
        // Fit takes min(1000 / 400, 500 / 100) = 2.5, so the bitmap becomes 1000 x 250 and is
        // centred with (500 - 250) / 2 = 125.
        float[] fit = values(view(new ZoomableImageView(app), ZoomableImageView.FIT));
        assertEquals(2.5f, fit[Matrix.MSCALE_X], 0.001);
        assertEquals(125f, fit[Matrix.MTRANS_Y], 0.001);
        // Fill takes max(2.5, 5) = 5, covering the full height.
        assertEquals(5f, values(view(new ZoomableImageView(app), ZoomableImageView.FILL))[Matrix.MSCALE_X], 0.001);

        // Density aware at density 2: 2000 x 500 px, still centred.
        ZoomableImageView dense = new ZoomableImageView(app);
        dense.setDensityAware(true);
        // At scale 5 the bitmap is 2000 x 500, so centring gives x = (1000 - 2000) / 2 = -500 and
        // y = 0.
        float[] v = values(view(dense, ZoomableImageView.FIT));
        assertEquals(5f, v[Matrix.MSCALE_X], 0.001);
        assertEquals(-500f, v[Matrix.MTRANS_X], 0.001);
        assertEquals(0f, v[Matrix.MTRANS_Y], 0.001);
    }

    @Test
    public void dragMovesAndATapClicks() {
        ZoomableImageView view = view(new ZoomableImageView(app), ZoomableImageView.FIT);
        final int[] clicks = {0};
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks[0]++;
            }
        });
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 30));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 40, 30));
        // The drag of (30, 20) is added to the fit translation (0, 125).
        assertEquals(30f, values(view)[Matrix.MTRANS_X], 0.001);
        assertEquals(145f, values(view)[Matrix.MTRANS_Y], 0.001);
        // A gesture that moved is not a click.
        assertEquals(0, clicks[0]);

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // An up only 1 and 2 px from the down counts as a tap and clicks.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 11, 12));
        assertEquals(1, clicks[0]);
    }

    @Test
    public void pinchZoomStaysWithinTheLimits() {
        ZoomableImageView view = view(new ZoomableImageView(app), ZoomableImageView.FIT);
        view.setMaxZoom(2);
        // Spans 300, 400 and 1600 ask for 1600 / 300, about 5.3 times, beyond the max zoom of 2,
        // so the scale stops at twice the fit scale.
        pinch(view, 300, 400, 1600);
        assertEquals(2.5f * 2, scale(view), 0.01);

        view = view(new ZoomableImageView(app), ZoomableImageView.FIT);
        pinch(view, 9000, 8000, 500);
        // Spans 9000, 8000 and 500 ask for about 0.056 times; the expected scale stops at 0.12
        // times the fit scale.
        assertEquals(2.5f * 0.12f, scale(view), 0.01);
    }

    @Test
    public void twoFingersTurnTheImage() {
        ZoomableImageView view = view(new ZoomableImageView(app), ZoomableImageView.FIT);
        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 400, 250));
        view.dispatchTouchEvent(event(SECOND_DOWN, 400, 250, 600, 250));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 500, 150, 500, 350));
        float[] v = values(view);
        // The angle of the matrix's first column is its turn.
        assertEquals(90, Math.toDegrees(Math.atan2(v[Matrix.MSKEW_Y], v[Matrix.MSCALE_X])), 0.5);
    }

    @Test
    public void bordersRoundedCornersAndTheSelectedBorderArePainted() {
        ZoomableRoundImageView view = (ZoomableRoundImageView) view(new ZoomableRoundImageView(app), ZoomableImageView.FILL);
        // A radius of 40 leaves the corner pixel transparent, the 4 px green border covers row 1
        // at the top centre, and the bitmap fills the middle.
        view.setBorderRadius(40);
        view.setBorderColor(Color.GREEN);
        view.setBorderWidth(4);
        Bitmap out = bitmap(1000, 500, Color.TRANSPARENT);
        view.draw(new Canvas(out));
        assertEquals(Color.TRANSPARENT, out.getPixel(0, 0));
        assertEquals(Color.GREEN, out.getPixel(500, 1));
        assertEquals(Color.RED, out.getPixel(500, 250));

        view.setSelect(true);
        out.eraseColor(Color.TRANSPARENT);
        view.draw(new Canvas(out));
        // Selection paints the border blue instead of the colour that was set.
        assertEquals(Color.BLUE, out.getPixel(500, 1));
    }

    @Test
    public void serialBitmapSurvivesJavaSerialization() throws Exception {
        Bitmap original = bitmap(3, 2, Color.YELLOW);
        original.setPixel(2, 1, Color.BLUE);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            // Written and read through real Java object streams; the copy must match pixel for
            // pixel, the one blue pixel included.
            out.writeObject(new SerialBitmap(original));
        }
        SerialBitmap copy;
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            copy = (SerialBitmap) in.readObject();
        }
        assertTrue(original.sameAs(copy.bitmap));
    }
}
