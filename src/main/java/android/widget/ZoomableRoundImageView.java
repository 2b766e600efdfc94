/*
 * Draws an image view with rounded corners by rendering the whole view into an offscreen bitmap,
 * erasing its corners with an alpha mask and copying the result to the real canvas. draw() runs
 * that pipeline. onDraw(), reached through super.draw, adds a rounded outline using border paints
 * from the parent class, and a second outline while the view is selected. The radius is set in dp
 * through setBorderRadius and stays 0, which means square corners and no mask, until then.
 */
package android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

public class ZoomableRoundImageView extends ZoomableImageView {

	private Paint maskPaint;
    private Paint paint;
    private float cornerRadius = 0;
    
    private Bitmap maskBitmap;
    
    private Context context;

    public ZoomableRoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initRoundCorner();
    }

    public ZoomableRoundImageView(Context context) {
        this(context, null);
    }
    
    /**
     * Converts the dp value to pixels for the current display; for example a radius of 8 at a
     * density of 2.0 becomes 16 px. The value is read on each draw pass.
     */
    public void setBorderRadius(int radio) {
		cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, radio, this.context.getResources().getDisplayMetrics());
	}
    
    @Override
    protected void onDraw(Canvas canvas) {
         
    	super.onDraw(canvas);
    	
        canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, getBorderPaint());
        
        if(isSelect()) {
        	canvas.drawRoundRect(new RectF(0, 0, canvas.getWidth(), canvas.getHeight()), cornerRadius, cornerRadius, getBorderSelect());        
        }
    }
    
    private void initRoundCorner() { 
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap offscreenBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas offscreenCanvas = new Canvas(offscreenBitmap);
        super.draw(offscreenCanvas);

        // With no radius the offscreen image is copied across unchanged.
        if (cornerRadius > 0) {
	        maskBitmap = createMask(canvas.getWidth(), canvas.getHeight());
	        offscreenCanvas.drawBitmap(maskBitmap, 0f, 0f, maskPaint);
        }

        canvas.drawBitmap(offscreenBitmap, 0, 0, paint);
    }

    /**
     * The mask is opaque outside the rounded rectangle and transparent inside it, so drawing it
     * with the clearing paint erases only the corner areas of the offscreen image.
     */
    private Bitmap createMask(int width, int height) {
        Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(mask);

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawRect(0, 0, width, height, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawRoundRect(new RectF(0, 0, width, height), cornerRadius, cornerRadius, paint);

        return mask;
    }
}
