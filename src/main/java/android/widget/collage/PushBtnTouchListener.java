package android.widget.collage;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Set on a card's rotate button: dragging it turns and scales the image about the image's centre,
 * by the angle and the distance ratio between where the drag began and where the finger is. The
 * rotate button stays under the finger and the cancel button takes the opposite corner.
 */
class PushBtnTouchListener implements View.OnTouchListener {
    private final View image;
    private final View bCancel;
    private FrameLayout.LayoutParams imageLP;
    private FrameLayout.LayoutParams bCancelLP;
    private FrameLayout.LayoutParams bRotateLP;
    private int lastImgWidth;
    private int lastImgHeight;
    private float lastImgAngle;
    private float centerX;
    private float centerY;
    private final Vector2D startVector = new Vector2D();
    private final Vector2D currentVector = new Vector2D();

    PushBtnTouchListener(View image, View bCancel) {
        this.image = image;
        this.bCancel = bCancel;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // The finger in the card's frame, where the layout params place the views.
        float x = view.getLeft() + event.getX();
        float y = view.getTop() + event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                imageLP = (FrameLayout.LayoutParams) image.getLayoutParams();
                bCancelLP = (FrameLayout.LayoutParams) bCancel.getLayoutParams();
                bRotateLP = (FrameLayout.LayoutParams) view.getLayoutParams();
                lastImgWidth = imageLP.width;
                lastImgHeight = imageLP.height;
                lastImgAngle = image.getRotation();
                centerX = imageLP.leftMargin + imageLP.width / 2f;
                centerY = imageLP.topMargin + imageLP.height / 2f;
                startVector.set(x - centerX, y - centerY);
                break;
            case MotionEvent.ACTION_MOVE:
                currentVector.set(x - centerX, y - centerY);
                float scale = currentVector.length() / startVector.length();
                imageLP.width = (int) (lastImgWidth * scale);
                imageLP.height = (int) (lastImgHeight * scale);
                imageLP.leftMargin = (int) (centerX - imageLP.width / 2f);
                imageLP.topMargin = (int) (centerY - imageLP.height / 2f);
                image.setLayoutParams(imageLP);
                image.setRotation((lastImgAngle + Vector2D.getAngle(startVector, currentVector)) % 360.0f);

                bRotateLP.leftMargin = (int) (x - bRotateLP.width / 2f);
                bRotateLP.topMargin = (int) (y - bRotateLP.height / 2f);
                view.setLayoutParams(bRotateLP);
                bCancelLP.leftMargin = (int) (2 * centerX - x - bCancelLP.width / 2f);
                bCancelLP.topMargin = (int) (2 * centerY - y - bCancelLP.height / 2f);
                bCancel.setLayoutParams(bCancelLP);
                break;
        }
        return true;
    }
}
