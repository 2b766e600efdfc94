/*
 * Shows a bitmap through an image matrix that the user pans with one finger, rotates with two and
 * pinch-zooms, with a border drawn on top. onMeasure builds the starting matrix once
 * setImageBitmap has supplied the bitmap size, fitting or filling the view and centring the image.
 * The touch listener passes each event to the scale detector first, then updates the shared matrix
 * according to mode, and finally applies it with setImageMatrix. That last step is also how
 * ScaleListener's changes reach the screen, so freeze stops every gesture, scaling included.
 */
package android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

public class ZoomableImageView extends ImageView
{
	public static final int FIT = 0;
	public static final int FILL = 1;
	/**
	 * Holds FIT or FILL; onMeasure treats any value other than FIT as FILL.
	 */
	private int scaleType = FIT;
	private boolean bDensity = false;
	private final Matrix matrix = new Matrix();
	private int mode = NONE;
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	private static final int CLICK = 3;
	private static final int ROTATE = 4;
	private final PointF last = new PointF();
	private final PointF start = new PointF();
	private final float minScale = 0.12f;
	private float maxScale = 8.0f;
	private float initialScale = 1.0f;
	/**
	 * Cumulative pinch zoom relative to the matrix built by onMeasure, which resets it to 1.
	 * ScaleListener keeps it between minScale and maxScale.
	 */
	private float saveScale = 1.0f;
	private float bmWidth;
	private float bmHeight;
	/**
	 * Set once a real bitmap size has been measured, so later measure passes keep the user's pan,
	 * zoom and rotation. resetMeasure clears it.
	 */
	private boolean bMeasured = false;
	private boolean bSelected = false;
	private static final float STROKE_WIDTH = 10;
	private Context context;
	private float prevX1;
	private float prevY1;
	private float prevX2;
	private float prevY2;
	private int pointerId1;
	private int pointerId2;
	private static final int INVALID_POINTER_ID = -1;
	private float focalX;
	private float focalY;
	private float mAngle;
	private Paint mBorderPaint;

	private Paint mBorderPaintSelected;
	private final ScaleGestureDetector mScaleDetector;

	public ZoomableImageView (Context context)
	{
		this(context, null);
	}

	public ZoomableImageView (Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		initBorderPaint();
		this.pointerId1 = INVALID_POINTER_ID;
		this.pointerId2 = INVALID_POINTER_ID;
		super.setClickable(true);
		this.mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		this.matrix.setTranslate(1.0F, 1.0F);
		setImageMatrix(this.matrix);
		setScaleType(ImageView.ScaleType.MATRIX);

		setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The detector sees every event first, so a pinch scales the matrix while the
				// switch below also handles the same event.
				mScaleDetector.onTouchEvent(event);
				PointF curr = new PointF(event.getX(),event.getY());
				switch (event.getActionMasked())
				{
					case MotionEvent.ACTION_CANCEL:
					default:
						break;
					case MotionEvent.ACTION_UP:
					{
						mode = NONE;
						pointerId1 = INVALID_POINTER_ID;
						int xDiff = (int)Math.abs(curr.x - start.x);
						int yDiff = (int)Math.abs(curr.y - start.y);
						// A release within 3 pixels of the down point on both axes counts as a tap
						// and fires performClick.
						if ((xDiff < 3) && (yDiff < 3)) {
							performClick();
						}
					}
					break;
					case MotionEvent.ACTION_DOWN:
					{
						last.set(event.getX(), event.getY());
						start.set(last);
						pointerId1 = event.getPointerId(event.getActionIndex());
						mode = DRAG;
					}
					break;
					case MotionEvent.ACTION_MOVE:
					{
						if (mode == DRAG)
						{
							float deltaX = curr.x - last.x;
							float deltaY = curr.y - last.y;
							matrix.postTranslate(deltaX, deltaY);
							last.set(curr.x, curr.y);
						} else if (mode == ROTATE) {
							try
							{
								float x1 = event.getX(event.findPointerIndex(pointerId1));
								float y1 = event.getY(event.findPointerIndex(pointerId1));
								float x2 = event.getX(event.findPointerIndex(pointerId2));
								float y2 = event.getY(event.findPointerIndex(pointerId2));
								// Comparing the previous and current line between the two pointers
								// gives only the rotation since the last move. Storing the current
								// points below keeps the next step incremental, and the pivot
								// stays the midpoint taken at pointer down.
								mAngle = angleBetweenLines(prevX2, prevY2, prevX1, prevY1, x2, y2, x1, y1);
								matrix.postRotate(mAngle, focalX, focalY);
								prevX1 = x1;
								prevY1 = y1;
								prevX2 = x2;
								prevY2 = y2;

							}
							catch (Exception e) {}
						}
					}
                    break;
					case MotionEvent.ACTION_POINTER_UP:
					{
						mode = NONE;
						pointerId2 = INVALID_POINTER_ID;
					}
                    break;
					case MotionEvent.ACTION_POINTER_DOWN:
					{
						// The second finger's start positions and their midpoint seed the
						// rotation. If a pointer lookup throws, the catch leaves mode unchanged.
						pointerId2 = event.getPointerId(event.getActionIndex());
						if ((pointerId1 != INVALID_POINTER_ID) && (pointerId2 != INVALID_POINTER_ID))
							try
							{
								prevX1 = event.getX(event.findPointerIndex(pointerId1));
								prevY1 = event.getY(event.findPointerIndex(pointerId1));
								prevX2 = event.getX(event.findPointerIndex(pointerId2));
								prevY2 = event.getY(event.findPointerIndex(pointerId2));
								focalX = getMidpoint(prevX2, prevX1);
								focalY = getMidpoint(prevY2, prevY1);
								mode = ROTATE;
							}
							catch (Exception e) {}
					}
                    break;
				}
				// The matrix is applied after every event, since both the switch and ScaleListener
				// only change the matrix object.
				setImageMatrix(matrix);
				invalidate();
				return true;
			}
		});
	}

	public void setImageBitmap(Bitmap bitmap)
	{
		super.setImageBitmap(bitmap);
		// The size is kept for onMeasure; a null bitmap leaves the previous size in place.
		if (bitmap != null)
		{
			this.bmWidth = bitmap.getWidth();
			this.bmHeight = bitmap.getHeight();
		}
	}

	public void setMaxZoom(float x) {
		this.maxScale = x;
	}
	public void setInitialZoom(float zoom) { this.initialScale = zoom; }

	public void setScaleType(int scaleType) {
		this.scaleType = scaleType;
	}
	public void setDensityAware(boolean value) { this.bDensity = value; }

	public void resetMeasure() {
		this.bMeasured = false;
	}
	public void freeze() { setOnTouchListener(null); }

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (this.bMeasured) {
			return;
		}
		float vWidth = MeasureSpec.getSize(widthMeasureSpec);
		float vHeight = MeasureSpec.getSize(heightMeasureSpec);
		// A missing bitmap size becomes 1, which avoids dividing by zero. bMeasured then stays
		// false, so a later pass with the real size redoes the setup.
		if (this.bmWidth == 0.0F) {
			this.bmWidth = 1.0F;
		}
		if (this.bmHeight == 0.0F) {
			this.bmHeight = 1.0F;
		}
		// With a 1080x1920 view and a 540x480 bitmap, scaleX is 2 and scaleY is 4, so FIT picks 2
		// and FILL picks 4.
		float scaleX = vWidth / this.bmWidth;
		float scaleY = vHeight / this.bmHeight;
		float scale;
		if (this.scaleType == FIT) {
			scale = Math.min(scaleX, scaleY);
		} else
			scale = Math.max(scaleX, scaleY);
		if (this.bDensity)
		{
			float density = getResources().getDisplayMetrics().density;
			this.matrix.setScale(scale * density, scale * density);
			// The centring below uses the scale that the matrix got.
			scale *= density;
		} else {
			this.matrix.setScale(scale, scale);
		}
		this.saveScale = 1.0F;

		// Continuing the FIT example, the image becomes 1080x960 and leaves 960 pixels of height,
		// so it is moved down 480 to centre it. initialScale then zooms around the view centre.
		float redundantYSpace = vHeight - scale * this.bmHeight;
		float redundantXSpace = vWidth - scale * this.bmWidth;
		this.matrix.postTranslate(redundantXSpace / 2.0F, redundantYSpace / 2.0F);
		this.matrix.postScale(this.initialScale, this.initialScale, vWidth / 2.0F, vHeight / 2.0F);
		setImageMatrix(this.matrix);
		if ((this.bmWidth != 1.0F) && (this.bmHeight != 1.0F)) {
			this.bMeasured = true;
		}
	}

	/**
	 * Returns the signed angle in degrees from the old line to the new one, each line running from
	 * its second point to its first, wrapped into the range -180 to 180. For example, an old angle
	 * of 170 and a new angle of -170 give -340, which becomes 20.
	 */
	private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY)
	{
float angle1 = (float)Math.atan2(fY - sY, fX - sX);
float angle2 = (float)Math.atan2(nfY - nsY, nfX - nsX);
float angle = (float)Math.toDegrees(angle2 - angle1) % 360.0F;
if (angle < -180.0F) angle += 360.0F;
if (angle > 180.0F) angle -= 360.0F;
return angle;
}

private void initBorderPaint()
{
this.mBorderPaint = new Paint();
this.mBorderPaint.setAntiAlias(true);
this.mBorderPaint.setStyle(Paint.Style.STROKE);
this.mBorderPaint.setColor(Color.WHITE);
this.mBorderPaint.setStrokeWidth(0.0F);
// The selected border is STROKE_WIDTH dp converted to pixels.
float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, STROKE_WIDTH, this.context.getResources().getDisplayMetrics());
this.mBorderPaintSelected = new Paint();
this.mBorderPaintSelected.setAntiAlias(true);
this.mBorderPaintSelected.setStyle(Paint.Style.STROKE);
this.mBorderPaintSelected.setColor(Color.BLUE);
this.mBorderPaintSelected.setStrokeWidth(strokeWidth);
}

protected Paint getBorderPaint() {
return this.mBorderPaint;
}

protected Paint getBorderSelect() {
return this.mBorderPaintSelected;
}
public void setBorderColor(int color) {
this.mBorderPaint.setColor(color);
}
/**
 * The width is given in dp and converted to pixels for the current display.
 */
public void setBorderWidth(int width) {
float strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, this.context.getResources().getDisplayMetrics());
this.mBorderPaint.setStrokeWidth(strokeWidth);
}
public void setSelect(boolean state) { this.bSelected = state; }

protected boolean isSelect() {
return this.bSelected;
}

protected void onDraw(Canvas canvas)
{
super.onDraw(canvas);
// The plain border is drawn over the image on every pass, and the selected border is drawn on top
// of it.
canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), this.mBorderPaint);
if (this.bSelected) {
canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), this.mBorderPaintSelected);
}
}

private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
{
public boolean onScale(ScaleGestureDetector detector)
{
// If the new total leaves the allowed range, the factor is cut so that it reaches the bound
// exactly. At saveScale 6, a factor of 2 would give 12, so saveScale becomes 8 and the factor
// becomes 8/6, about 1.33.
float scaleFactor = detector.getScaleFactor();
float origScale = saveScale;
saveScale *= scaleFactor;
if (saveScale > maxScale) {
saveScale = maxScale;
scaleFactor = maxScale / origScale;
}
else if (saveScale < minScale) {
saveScale = minScale;
scaleFactor = minScale / origScale;
}
matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
return true;
}
}

private float getMidpoint(float point1, float point2)
{
return (point1 + point2) / 2.0F;
}
}
