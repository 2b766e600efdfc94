/*
 * Lets a user drag an image view inside a FrameLayout and pinch it to scale and rotate it, while a
 * rotate button and a cancel button sit at two opposite corners. onTouch passes every event to the
 * scale detector first and then handles it itself. Touch-down caches the three views' FrameLayout
 * params and snapshots their margins and sizes. A move shifts all three by the finger's offset
 * from the touch-down point unless a pinch is running, and a lift toggles the buttons on a tap.
 * During a pinch the detector calls ScaleGestureListener, which re-snapshots the image and hands
 * each step to move. Moves and lifts read the point and params that touch-down stores, so a
 * touch-down has to come first.
 */
package android.widget.collage;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

class ViewOnTouchListener implements View.OnTouchListener {

    /**
     * Marks that no finger is tracked. findPointerIndex returns -1 for this id, so moves are
     * ignored until the next touch-down.
     */
    private static final int INVALID_POINTER_ID = -1;  
    /**
     * Scale limits are multiples of the drawable's intrinsic width, not of the size the image had
     * when the pinch began.
     */
    public float maximumScale = 10.0f;  
    public float minimumScale = 0.5f;  
    private ScaleGestureDetector mScaleGestureDetector;  
    private int mActivePointerId = INVALID_POINTER_ID;  
    /**
     * Raw screen position of the touch-down. Offsets are measured from it, so the view moving
     * under the finger does not feed back into them.
     */
    Point pushPoint;  
    double lastComAngle;  
	/**
	 * The last* fields are snapshots taken on touch-down, and the image ones again when a pinch
	 * begins. Drags and pinches add their change to these snapshots instead of to the live values.
	 */
	int lastRotateLeft;
	int lastRotateTop;
	int lastCancelLeft;
	int lastCancelTop;
    int lastImgLeft;  
    int lastImgTop;
    int lastImgHeight; 
    int lastImgWidth; 
    int lastImgAngle; 
    /**
     * Lets a tap on lift tell whether to show or hide the buttons. Any move makes them visible, so
     * their live state on lift no longer shows how they were.
     */
    boolean buttonsShownOnDown;
    /**
     * Used only to convert degrees to radians in getAnglePoint.
     */
    private static final double PI = 3.14159265359;
    private View bCancel; 
    private View bRotate;
    /**
     * Cached on the first touch-down and mutated in place afterwards. Each change is applied by
     * passing the same object back to setLayoutParams.
     */
    FrameLayout.LayoutParams imageLP;  
    FrameLayout.LayoutParams bCancelLP;  
    FrameLayout.LayoutParams bRotateLP;  
    int bCancelHeight; 
    int bCancelWidth;
    int bRotateHeight;
    int bRotateWidth;
	private Point imageCenter;
      
    /**
     * The detector is built around the inner listener, so pinch callbacks reach move and the
     * snapshots of this instance.
     */
    ViewOnTouchListener(View bCancel, View bRotate) {  
        this.bCancel = bCancel;  
        this.bRotate = bRotate;  
          
        mScaleGestureDetector = new ScaleGestureDetector(new ScaleGestureListener());  
    }  
      

    /**
     * The detector sees each event before the switch, so isInProgress is already current when a
     * move is handled. Returning true consumes every event, which keeps the rest of the gesture
     * coming to this listener.
     */
    @Override  
    public boolean onTouch(View view, MotionEvent event) {  
        mScaleGestureDetector.onTouchEvent(view, event);  
          
        // Masking drops the pointer-index bits, so a second finger lifting matches
        // ACTION_POINTER_UP whichever finger it is.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;  
        switch (action) {
        case MotionEvent.ACTION_DOWN: {  
        	if(imageLP == null) {  
        		imageLP = (FrameLayout.LayoutParams) view.getLayoutParams();  
            }
            if(bRotateLP == null) {  
                bRotateLP = (FrameLayout.LayoutParams) bRotate.getLayoutParams();  
            }
            if(bCancelLP == null) {  
                bCancelLP = (FrameLayout.LayoutParams) bCancel.getLayoutParams();  
            }
            pushPoint = getRawPoint(event);  
            lastImgWidth = imageLP.width;  
            lastImgHeight = imageLP.height;  
            lastImgLeft = imageLP.leftMargin;  
            lastImgTop = imageLP.topMargin;  
            // Rotation is truncated to whole degrees here, so a fractional angle left by a pinch
            // loses its fraction at the next snapshot.
            lastImgAngle = (int)view.getRotation();  
            
            lastCancelLeft = bCancelLP.leftMargin;  
            lastCancelTop = bCancelLP.topMargin;  
            lastRotateLeft = bRotateLP.leftMargin;  
            lastRotateTop = bRotateLP.topMargin; 
            
            bCancelWidth = bCancelLP.width;  
            bCancelHeight = bCancelLP.height;  
            bRotateWidth = bRotateLP.width;  
            bRotateHeight = bRotateLP.height; 
            buttonsShownOnDown = bRotate.getVisibility() == View.VISIBLE;
            // During a pinch the buttons orbit this center, which is refreshed on touch-down and
            // when a pinch begins.
            refreshImageCenter(view);
            
            // ARGB colour: a semi-transparent white highlight while the finger is down.
            view.setBackgroundColor(Color.parseColor("#55FFFFFF"));
            // Only the first finger is tracked for dragging.
            mActivePointerId = event.getPointerId(0);  
            break;  
        }  
        case MotionEvent.ACTION_MOVE: {  
        	final int pointerIndex = event.findPointerIndex(mActivePointerId);  
            // After a pointer-up or cancel the id is invalid, so dragging stops until a new
            // touch-down.
            if (pointerIndex == -1) {  
                break;  
            }
              
            view.requestFocus();  
            bRotate.setVisibility(View.VISIBLE);
            bCancel.setVisibility(View.VISIBLE);
            
            Point curPoint = getRawPoint(event);  
            float dx = curPoint.x - pushPoint.x;  
            float dy = curPoint.y - pushPoint.y;  
              
            // During a pinch move places the image and buttons, so translation is skipped to avoid
            // overwriting them.
            if (!mScaleGestureDetector.isInProgress()) {  
                imageLP.leftMargin = (int) (lastImgLeft + dx);  
                imageLP.topMargin = (int) (lastImgTop + dy);  
                view.setLayoutParams(imageLP);  
                
                bRotateLP.leftMargin = (int) (lastRotateLeft + dx);
                bRotateLP.topMargin = (int) (lastRotateTop + dy);
                bRotate.setLayoutParams(bRotateLP);
                bRotate.bringToFront();
                
                bCancelLP.leftMargin = (int) (lastCancelLeft + dx);
                bCancelLP.topMargin = (int) (lastCancelTop + dy);
                bCancel.setLayoutParams(bCancelLP);
                bCancel.bringToFront();
            }  
            break;  
        }  
        case MotionEvent.ACTION_UP: {
        	Point curPoint = getRawPoint(event);
            if(pushPoint.x != -1) {
	            // Movement under 5 px on both axes counts as a tap, which toggles the buttons and
	            // the highlight from how they were on touch-down, as a small move shows them.
	            if(Math.abs(curPoint.x - pushPoint.x) < 5f 
	            	&& Math.abs(curPoint.y - pushPoint.y) < 5f) {
	            // no moving
	            	if(!buttonsShownOnDown) {
	            		bRotate.setVisibility(View.VISIBLE);	            		
	            		bRotate.bringToFront();
	            		bCancel.setVisibility(View.VISIBLE);
	            		bCancel.bringToFront();
	            		view.setBackgroundColor(Color.parseColor("#22FFFFFF"));
	            	}
	            	else {
	            		bRotate.setVisibility(View.INVISIBLE);
	            		bCancel.setVisibility(View.INVISIBLE);
	            		view.setBackgroundColor(Color.parseColor("#00FFFFFF"));
	            	}
	            }
	            else
	            	view.setBackgroundColor(Color.parseColor("#22FFFFFF"));
            }
            mActivePointerId = INVALID_POINTER_ID;  
            break;
        }  
        case MotionEvent.ACTION_POINTER_UP:  
            // Lifting any second finger ends the drag, even if the tracked finger is still down.
            mActivePointerId = INVALID_POINTER_ID;  
            break;  
        case MotionEvent.ACTION_CANCEL:  
            mActivePointerId = INVALID_POINTER_ID;  
            break;  
        }
          
        return true;  
    }  
    /**
     * Coordinates are cast to int, so sub-pixel movement is dropped.
     */
    private Point getRawPoint(MotionEvent event){
    	return new Point((int)event.getRawX(), (int)event.getRawY());
    }
    /**
     * Sizes come from the pinch-start snapshot times deltaScale, clamped by ownWidth/lastImgWidth.
     * Example: intrinsic width 200, lastImgWidth 400 and limits 0.5 and 10 give a factor range of
     * 0.25 to 5. A factor of 1.5 then makes the width 600 and moves leftMargin back by (600-400)/2
     * = 100, which keeps the centre fixed.
     */
    private void move(View view, TransformInfo info) {  
        // The image is kept between minimumScale and maximumScale times its own width.
        float ownWidth = ((ImageView) view).getDrawable().getIntrinsicWidth();
        float deltaScale = Math.max(info.minimumScale * ownWidth / lastImgWidth, Math.min(info.maximumScale * ownWidth / lastImgWidth, info.deltaScale));
        int currentWidth = (int) (lastImgWidth * deltaScale);  
        int currentHeight = (int) (lastImgHeight * deltaScale);
        float currentAngle = lastImgAngle + info.deltaAngle;
        int currentLeft = lastImgLeft - ((currentWidth - lastImgWidth) / 2);  
        int currentTop = lastImgTop - ((currentHeight - lastImgHeight) / 2);  
          
        imageLP.leftMargin = currentLeft;  
        imageLP.topMargin = currentTop;    
        imageLP.width = currentWidth;  
        imageLP.height = currentHeight;
        view.setLayoutParams(imageLP); 
        // rotate 
        currentAngle = currentAngle % 360.0f;
        view.setRotation(currentAngle);
        // The button positions come from the bottom-right corner of the unrotated layout box,
        // turned about imageCenter. The rotate button goes at that point, and the cancel button at
        // its mirror through the centre, the top-left corner. Subtracting half a button's size
        // centres it on the point.
        Point lastTouchCornerPoint = new Point(view.getLeft() + view.getWidth(), view.getTop() + view.getHeight());
        Point anglePoint = getAnglePoint(imageCenter, lastTouchCornerPoint, currentAngle, 1);
        bRotateLP.leftMargin = anglePoint.x - bRotateWidth / 2;
        bRotateLP.topMargin = anglePoint.y - bRotateHeight / 2;
        bRotate.setLayoutParams(bRotateLP);
        anglePoint = getAnglePoint(imageCenter, lastTouchCornerPoint, currentAngle, -1);
        bCancelLP.leftMargin = anglePoint.x - bCancelWidth / 2;
        bCancelLP.topMargin = anglePoint.y - bCancelHeight / 2;
        bCancel.setLayoutParams(bCancelLP);
    }
    
    private void refreshImageCenter(View view)
    {
    	int centerX = view.getLeft() + view.getWidth() / 2;
    	int centerY = view.getTop() + view.getHeight() / 2;
    	imageCenter = new Point(centerX, centerY);
    }
    
    /**
     * Truncates toward zero to two decimals. Example: 70.7106 becomes 70.71.
     */
    private float getDistance(Point p1, Point p2)
    { 
    	return (int)(Math.sqrt((p1.x - p2.x) * (p1.x - p2.x) + (p1.y - p2.y) * (p1.y - p2.y)) * 100) / 100.0f;
    }
    
    // Rotates fixPoint around centerPoint by angle degrees; cancel (1 or -1) mirrors the result through the center
    private Point getAnglePoint(Point centerPoint, Point fixPoint, float angle, int cancel)
    {
    	// acos gives 0 to 180 degrees, which matches a fixPoint at or below the centre in screen
    	// coordinates, as the bottom-right corner is. Example: centre (100,100), fix (150,150) and
    	// angle 0 give angleA 45 degrees and return (150,150). With cancel -1 the result is
    	// (50,50).
    	float distance = getDistance(centerPoint, fixPoint);
    	double radian = angle * PI / 180;
    	double angleA = Math.acos((fixPoint.x - centerPoint.x) / distance);
    	int x = (int) (centerPoint.x + Math.cos(angleA + radian) * distance * cancel);
    	int y = (int) (centerPoint.y + distance * Math.sin(radian + angleA) * cancel);
    	return new Point(x, y);
    }
    
    
    
    /**
     * Receives the detector's pinch callbacks and turns each step into a TransformInfo for move.
     */
    private class ScaleGestureListener extends  
            ScaleGestureDetector.SimpleOnScaleGestureListener {  
        /**
         * Focus point where the pinch began. Later focus positions are measured against it.
         */
        private float mPivotX;  
        private float mPivotY;  
        private Vector2D mPrevSpanVector = new Vector2D();  
          
        @Override
        public boolean onScaleBegin(View view, ScaleGestureDetector detector) {  
            mPivotX = detector.getFocusX();  
            mPivotY = detector.getFocusY();  
	        mPrevSpanVector.set(detector.getCurrentSpanVector());
	        // Each pinch starts from the image as it is now, after any drag or earlier pinch.
	        lastImgWidth = imageLP.width;
	        lastImgHeight = imageLP.height;
	        lastImgLeft = imageLP.leftMargin;
	        lastImgTop = imageLP.topMargin;
	        // Like the touch-down snapshot, this truncates the rotation to whole degrees.
	        lastImgAngle = (int)view.getRotation();
	        refreshImageCenter(view);
	        return true;  
        }  
      
        @Override
        public boolean onScale(View view, ScaleGestureDetector detector) {  
            TransformInfo info = new TransformInfo();  
            // The factor is applied in move to the width snapshotted in onScaleBegin, so it acts
            // as the factor since the pinch began.
            info.deltaScale = detector.getScaleFactor();  
            // mPrevSpanVector is set only in onScaleBegin, so this is the total turn since the
            // pinch began. It is added to the angle snapshotted when the pinch began.
            info.deltaAngle = Vector2D.getAngle(mPrevSpanVector, detector  
                    .getCurrentSpanVector());  
            info.deltaX = detector.getFocusX() - mPivotX;
            info.deltaY = detector.getFocusY() - mPivotY;
            info.pivotX = mPivotX;
            info.pivotY = mPivotY;
            info.minimumScale = ViewOnTouchListener.this.minimumScale;  
            info.maximumScale = ViewOnTouchListener.this.maximumScale;  
            ViewOnTouchListener.this.move(view, info);  
            return false;  
        }  
    }  
      
    /**
     * Carries one pinch step, with the scale limits, from onScale to move.
     */
    private class TransformInfo {  
        public float deltaX;  
        public float deltaY;  
        public float deltaScale;  
        public float deltaAngle;  
        public float pivotX;  
        public float pivotY;  
        public float minimumScale;  
        public float maximumScale;  
    }


}
