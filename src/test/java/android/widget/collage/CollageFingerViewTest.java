/*
 * Robolectric tests of CollageFingerView and its cards on an 800 x 800 px collage. The helpers
 * build a collage from bitmaps, lay it out, choose a layout type and lay it out again; the tests
 * then check margins, child counts, visibility and pixels after hand-made touch events. The single
 * card used by most tests has a 200 x 100 px image, so pinch and rotate results can be worked out
 * by hand. Pointer index bits go into the action itself.
 */
package android.widget.collage;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixranix.utils.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static android.widget.ZoomableImageViewTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Job L3: the collage's layouts and the touch gestures on its cards.
 */
@RunWith(RobolectricTestRunner.class)
public class CollageFingerViewTest {
    private static final int SIZE = 800;
    private final Application app = RuntimeEnvironment.getApplication();

    private static void layout(View view) {
        // Runs measure and layout twice at 800 x 800; the collage is never attached to a window,
        // so nothing else lays it out.
        for (int pass = 0; pass < 2; pass++) {
            view.measure(View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(SIZE, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, SIZE, SIZE);
        }
    }

    private CollageFingerView collage(int type, Bitmap... bitmaps) {
        CollageFingerView collage = new CollageFingerView(app);
        // Laid out before the cards are made as well as after, so the collage already has its size
        // when refreshViews places them.
        layout(collage);
        collage.createCollageBitmaps(Arrays.asList(bitmaps));
        collage.refreshViews(type);
        layout(collage);
        return collage;
    }

    private static Bitmap bitmap(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    /** A card laid out alone, filling the collage, with its image of 200 x 100 px. */
    private CollageCardFingerView card() {
        return collage(CollageFingerView.REFRESH_TYPE_NONE, bitmap(200, 100)).getListCards().get(0);
    }

    private static FrameLayout.LayoutParams params(View view) {
        return (FrameLayout.LayoutParams) view.getLayoutParams();
    }

    @Test
    public void fitKeepsEveryCardInsideTheCollage() {
        CollageFingerView collage = collage(CollageFingerView.REFRESH_TYPE_FIT,
                bitmap(600, 300), bitmap(300, 600), bitmap(400, 400), bitmap(1000, 200));
        // Four bitmaps give four child cards; each must lie inside 0 to 800 on both axes and lean
        // at most 15 degrees either way.
        assertEquals(4, collage.getChildCount());
        for (CollageCardFingerView card : collage.getListCards()) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) card.getLayoutParams();
            assertTrue(p.leftMargin >= 0 && p.leftMargin + p.width <= SIZE);
            assertTrue(p.topMargin >= 0 && p.topMargin + p.height <= SIZE);
            assertTrue(Math.abs(card.getRotation()) <= 15);
        }
    }

    @Test
    public void randomAndNoneLayoutsPlaceCardsFromDrawablesAndResources() {
        CollageFingerView collage = new CollageFingerView(app);
        layout(collage);
        collage.enableBorder(true);
        // Two drawables and one resource add up to three cards, and the border enabled before they
        // were made carries into each one.
        collage.createCollageDrawables(Arrays.asList(new ColorDrawable(), new ColorDrawable()));
        collage.createCollageResources(Arrays.asList(R.drawable.company_icon));
        collage.refreshViews(CollageFingerView.REFRESH_TYPE_RANDOM);
        assertEquals(3, collage.getChildCount());
        for (CollageCardFingerView card : collage.getListCards()) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) card.getLayoutParams();
            // Random layout puts each left margin in [-200, 600) and sets the right margin to its
            // negative.
            assertTrue(p.leftMargin >= -SIZE / 4 && p.leftMargin < SIZE * 3 / 4);
            assertEquals(-p.leftMargin, p.rightMargin);
            assertTrue(card.isBorderEnabled());
        }
        collage.refreshViews(CollageFingerView.REFRESH_TYPE_RANDOM);
        // A second random refresh replaces the children instead of adding more.
        assertEquals(3, collage.getChildCount());

        collage.refreshViews(CollageFingerView.REFRESH_TYPE_NONE);
        // NONE shows only one card, the last in the list, at match-parent width.
        assertEquals(1, collage.getChildCount());
        assertSame(collage.getListCards().get(2), collage.getChildAt(0));
        assertEquals(RelativeLayout.LayoutParams.MATCH_PARENT, collage.getChildAt(0).getLayoutParams().width);
    }

    @Test
    public void draggingACardMovesItsImageAndButtons() {
        CollageCardFingerView card = card();
        View image = card.findViewById(R.id.image);
        View rotate = card.findViewById(R.id.bRotate);
        // Starting margins of the image and the rotate button, to compare after the drag.
        int left = params(image).leftMargin, top = params(image).topMargin, rotateLeft = params(rotate).leftMargin;
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 130, 150));
        // A drag of (30, 50) moves the image and the rotate button by the same amount and shows
        // the buttons.
        assertEquals(left + 30, params(image).leftMargin);
        assertEquals(top + 50, params(image).topMargin);
        assertEquals(rotateLeft + 30, params(rotate).leftMargin);
        assertEquals(View.VISIBLE, rotate.getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anEnabledBorderIsPaintedRoundTheCard() {
        CollageCardFingerView card = card();
        card.enableBorder(true);
        Bitmap out = bitmap(SIZE, SIZE);
        ((View) card.getParent()).draw(new Canvas(out));
        // A pixel 8 px in from the left at mid height falls in the white border painted round the
        // card.
        assertEquals(Color.WHITE, out.getPixel(8, SIZE / 2));
    }

    @Test
    public void aTapWithAShakyFingerShowsTheButtonsAndTheNextTapHidesThem() {
        CollageCardFingerView card = card();
        View image = card.findViewById(R.id.image);
        View rotate = card.findViewById(R.id.bRotate);
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        // A move of (2, 1) still counts as a tap, which shows the buttons; a second, still tap
        // hides them again.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 102, 101));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 102, 101));
        assertEquals(View.VISIBLE, rotate.getVisibility());
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 100, 100));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 100, 100));
        assertEquals(View.INVISIBLE, rotate.getVisibility());
    }

    @Test
    public void aPinchThatDoublesTheSpanDoublesTheCard() {
        CollageCardFingerView card = card();
        View image = card.findViewById(R.id.image);
        // The image starts at the bitmap's own size, 200 x 100, so its centre is its left margin
        // plus 100.
        assertEquals(200, params(image).width);
        int centerX = params(image).leftMargin + 100;
        image.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 50, 50));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 50, 90, 50));
        // The span goes from 40 to 60 and then 80, twice the first, so 200 x 100 becomes 400 x 200
        // about the same centre.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 40, 50, 100, 50));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 50, 110, 50));
        assertEquals(400, params(image).width);
        assertEquals(200, params(image).height);
        assertEquals(centerX, params(image).leftMargin + 200);
        assertEquals(0, image.getRotation(), 0.01);

        // The second finger lifts and pinches again: the card grows on from its new size.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 50, 110, 50));
        image.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 30, 50, 70, 50));
        // A span of 40 growing to 60 is 1.5 times, so 400 becomes 600 about the same centre.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 50, 90, 50));
        assertEquals(600, params(image).width);
        assertEquals(centerX, params(image).leftMargin + 300);
        // Pinched far inward, it stops at half the image's own size.
        image.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 30, 50, 32, 50));
        // Going from 60 to 2 asks for 600 x 2 / 60 = 20 px, below the 100 px floor, so the image
        // stays 100 x 50.
        assertEquals(100, params(image).width);
        assertEquals(50, params(image).height);
    }

    @Test
    public void draggingTheRotateButtonAQuarterTurnTurnsTheImage() {
        CollageCardFingerView card = card();
        View image = card.findViewById(R.id.image);
        View rotate = card.findViewById(R.id.bRotate);
        View cancel = card.findViewById(R.id.bCancel);
        // The image centre comes from its 200 x 100 params; the start point is the rotate button's
        // centre in the card's frame.
        float centerX = params(image).leftMargin + 100, centerY = params(image).topMargin + 50;
        float fromX = rotate.getLeft() + rotate.getWidth() / 2f, fromY = rotate.getTop() + rotate.getHeight() / 2f;
        // A quarter turn clockwise on the screen, where y grows downward, at the same distance.
        float toX = centerX - (fromY - centerY), toY = centerY + (fromX - centerX);

        // Event coordinates are local to the button, so its left and top are taken off here and
        // added back by PushBtnTouchListener.
        rotate.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, fromX - rotate.getLeft(), fromY - rotate.getTop()));
        rotate.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, toX - rotate.getLeft(), toY - rotate.getTop()));

        // Equal distances keep the width at 200 within rounding; the rotate button follows the
        // finger, and the cancel button goes to that point mirrored through the image centre.
        assertEquals(90, image.getRotation(), 1);
        assertEquals(200, params(image).width, 2);
        assertEquals(toX, params(rotate).leftMargin + rotate.getWidth() / 2f, 1);
        assertEquals(2 * centerX - toX, params(cancel).leftMargin + cancel.getWidth() / 2f, 1);
        assertEquals(2 * centerY - toY, params(cancel).topMargin + cancel.getHeight() / 2f, 1);
    }

    @Test
    public void theCancelButtonRemovesTheCard() {
        CollageCardFingerView card = card();
        CollageFingerView collage = (CollageFingerView) card.getParent();
        // Clicking cancel takes the card out of both the view tree and the card list.
        card.findViewById(R.id.bCancel).performClick();
        assertEquals(0, collage.getChildCount());
        assertFalse(collage.getListCards().contains(card));
    }
}
