/*
 * Builds one collage card from an inflated layout: an image plus a cancel button and a rotate
 * button, which are visible only while the image holds focus. Dragging and rotation are handed to
 * touch listeners built around the image and the two buttons. On the first measure pass that has
 * layout params, the image takes its drawable's size and is centered, and the buttons are pinned
 * to its corners. Cancel removes the card from its parent collage. An optional rectangular border
 * is drawn inset from the card's edges.
 */
package android.widget.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixranix.utils.R;

public class CollageCardFingerView extends LinearLayout{

	private ImageView bCancel;
	private ImageView bRotate;
	private ImageView image;
	
	private boolean hasSetParamsForView = false;
	
	private Context context;
	
	private Paint mBorderPaint;
	private static final float STROKE_WIDTH = 8.0f;
	
	private static final int PADDING = 8;
	
	private boolean isBorderEnabled;
	
	public CollageCardFingerView(Context context) {
        this(context, null, 0);
    }

    public CollageCardFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
	public CollageCardFingerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		View view = View.inflate(context, R.layout.collage_card_view, null);
		
		this.addView(view, LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		
		bCancel = (ImageView) view.findViewById(R.id.bCancel);
		bRotate = (ImageView) view.findViewById(R.id.bRotate);
		image = (ImageView) view.findViewById(R.id.image);
		
		// The parent must be a CollageFingerView. The card is also dropped from that view's live
		// card list, so a later refresh does not add it again.
		bCancel.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					((CollageFingerView)CollageCardFingerView.this.getParent()).getListCards().remove(CollageCardFingerView.this);
					((CollageFingerView)CollageCardFingerView.this.getParent()).removeView(CollageCardFingerView.this);
				}
			});
		
		bRotate.setOnTouchListener(new PushBtnTouchListener(image, bCancel));
		
		image.setOnTouchListener(new ViewOnTouchListener(bCancel, bRotate));
		
		image.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				
				// A focused card shows its controls, gets a faint white tint and is raised above
				// the other cards. Losing focus hides the controls and clears the tint.
				if(hasFocus) {
					bRotate.setVisibility(View.VISIBLE);
					bRotate.bringToFront();
					
					bCancel.setVisibility(View.VISIBLE);
					bCancel.bringToFront();
					
					image.setBackgroundColor(Color.parseColor("#22FFFFFF"));
					
					CollageCardFingerView.this.bringToFront();
				}else {
					bRotate.setVisibility(View.INVISIBLE);
					bCancel.setVisibility(View.INVISIBLE);
					
					image.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				}
				
			}
		});
		initBorderPaint();
		// A layout draws nothing of its own by default; onDraw paints the border.
		setWillNotDraw(false);
	}
	
	/**
	 * The image takes its drawable's intrinsic size and is centered in w by h, and each button is
	 * centered on an image corner. For example, w 400 and h 300 with a 200 by 100 image and 40 by
	 * 40 buttons put the image at 100, 100, the rotate button at 280, 180 and the cancel button at
	 * 80, 80. The image must already have a drawable.
	 */
	private void setViewToAttr(int w, int h) {
		
		float imageHeight = image.getDrawable().getIntrinsicHeight();
		float imageWidth = image.getDrawable().getIntrinsicWidth();
		
		float buttonHeight = bRotate.getMeasuredHeight();
		float buttonWidth = bRotate.getMeasuredWidth();
		
		FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) image.getLayoutParams();
		
		imageParams.width = (int)imageWidth;
		imageParams.height = (int)imageHeight;
		
		int leftMargin = w / 2 - imageParams.width / 2;
		int topMargin = h / 2 - imageParams.height / 2;
		
		imageParams.leftMargin = leftMargin;
		imageParams.topMargin = topMargin;
		
		image.setLayoutParams(imageParams);
		
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bRotate.getLayoutParams();
		
		params.width = (int)buttonWidth;
		params.height = (int)buttonHeight;
		
		params.leftMargin = (int)(imageParams.leftMargin + imageWidth - buttonWidth / 2);
		params.topMargin = (int)(imageParams.topMargin + imageHeight - buttonHeight / 2);
		bRotate.setLayoutParams(params);
		
		
		FrameLayout.LayoutParams cancelParams = (FrameLayout.LayoutParams) bCancel.getLayoutParams();
		
		cancelParams.width = (int)buttonWidth;
		cancelParams.height = (int)buttonHeight;
		
		cancelParams.leftMargin = (int)(imageParams.leftMargin - buttonWidth / 2);
		cancelParams.topMargin = (int)(imageParams.topMargin - buttonHeight / 2);
		bCancel.setLayoutParams(cancelParams);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// super.onMeasure has to run first, because the button size used for placement is the
		// children's measured size.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setParamsForView(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void setParamsForView(int widthMeasureSpec, int heightMeasureSpec) {
		// Runs at most once per card, so later measure passes keep the positions set here. A
		// FILL_PARENT side uses the size from the measure spec; any other value in the layout
		// params is used as it stands.
		if(getLayoutParams() != null && !hasSetParamsForView) {
			hasSetParamsForView = true;
			int w = getLayoutParams().width == LayoutParams.FILL_PARENT ? MeasureSpec.getSize(widthMeasureSpec) : getLayoutParams().width;
			int h = getLayoutParams().height == LayoutParams.FILL_PARENT ? MeasureSpec.getSize(heightMeasureSpec) : getLayoutParams().height;
			setViewToAttr(w, h);
		}
	}
	
	public void reset() {
	}
	
	protected void setFixedItem() {
	}
	
	private void initBorderPaint() {
		mBorderPaint = new Paint();
		mBorderPaint.setAntiAlias(true);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(Color.WHITE);
		
		// Converted from dp, so the default stroke is 8 dp on every display, for example 16 px at
		// density 2.0.
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, CollageCardFingerView.STROKE_WIDTH, this.context.getResources().getDisplayMetrics());
		mBorderPaint.setStrokeWidth(stroke);
	}
	
	public void enableBorder(boolean enable) {
		isBorderEnabled = enable;
	}

	public boolean isBorderEnabled() {
		return isBorderEnabled;
	}
	
	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
	}

	public void setBorderWidth(int width) {
		float stroke = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, this.context.getResources().getDisplayMetrics());
		mBorderPaint.setStrokeWidth(stroke);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The inset is PADDING raw pixels on each side, while the stroke width is in dp. A stroke
		// is centered on the rectangle's edge.
		if(isBorderEnabled) {
			canvas.drawRect(PADDING, PADDING, getWidth() - PADDING, getHeight() - PADDING, mBorderPaint);
		}
	}
	/**
	 * Sums the widths of all three drawables rather than taking the widest; for example, two 40 px
	 * buttons and a 200 px image give 280. The collage uses this sum as the card's size, so every
	 * drawable must be set.
	 */
	public int getIntrinsicWidth() {
		return bCancel.getDrawable().getIntrinsicWidth() + bRotate.getDrawable().getIntrinsicWidth() + image.getDrawable().getIntrinsicWidth();
	}
	
	public int getIntrinsicHeight() {
		return bCancel.getDrawable().getIntrinsicHeight() + bRotate.getDrawable().getIntrinsicHeight() + image.getDrawable().getIntrinsicHeight();
	}
	
	public void cancelView(View v) {
		
	}
	
	public void setImageBitmap(Bitmap image) {
		this.image.setImageBitmap(image);
	}
	
	public void setImageDrawable(Drawable drawable) {
		this.image.setImageDrawable(drawable);
	}
	
	public void setImageResource(int id) {
		this.image.setImageResource(id);
	}
	
}
