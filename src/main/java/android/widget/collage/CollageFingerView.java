/*
 * Holds a list of collage cards and lays them out as children when refreshViews is called, in one
 * of three modes: scattered at random, spread over cells with only slight overlap, or a single
 * card filling the view. addCard and the createCollage methods only append to the list and do not
 * add children, so a refresh must follow them. The size recorded in onMeasure drives every
 * placement, and the border and fixed flags are passed to each card as it is placed.
 */
package android.widget.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class CollageFingerView extends RelativeLayout{

	private List<CollageCardFingerView> listCards = new ArrayList<CollageCardFingerView>();
	private Context mContext;

	private int collageWidth;
	private int collageHeight;
	
	
	private boolean isCollageFixed = false;
	
	private boolean isBorderEnabled = false;
	
	public static final int REFRESH_TYPE_RANDOM = 1;
	public static final int REFRESH_TYPE_FIT = 2;
	public static final int REFRESH_TYPE_NONE = 3;
	
	private static final int MAX_ROTATION = 30;
	private final Random random = new Random();
	
	public CollageFingerView(Context context) {
        this(context, null, 0);
    }

    public CollageFingerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
	public CollageFingerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		this.mContext = context;
		// Lets separate fingers act on different cards at the same time.
		this.setMotionEventSplittingEnabled(true);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stored before the parent measure so that refreshViews can place cards against the full
		// size the parent offers.
		collageWidth = MeasureSpec.getSize(widthMeasureSpec);
		collageHeight = MeasureSpec.getSize(heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	/**
	 * Returns the live list, not a copy, so a card's cancel button can remove itself from it.
	 */
	public List<CollageCardFingerView> getListCards() {
		return listCards;
	}

	private void addViewToList(CollageCardFingerView view) {
		listCards.add(view);
	}
	
	/**
	 * Applies only to cards already in the list; a card added later keeps its own default width.
	 */
	public void setBorderWidth(int width) {
		if(!listCards.isEmpty()) {
			for (CollageCardFingerView item : listCards) {
				item.setBorderWidth(width);
				item.invalidate();
			}
		}
	}
	
	public void setBorderColor(int color) {
		if(!listCards.isEmpty()) {
			for (CollageCardFingerView item : listCards) {
				item.setBorderColor(color);
				item.invalidate();
			}
		}
	}
	
	/**
	 * Only stored here; each card takes the value at the next refresh.
	 */
	public void enableBorder(boolean enable) {
		isBorderEnabled = enable;
	}

	public boolean isBorderEnabled() {
		return isBorderEnabled;
	}
	
	public void refreshViews(int type) {
		
		if(!listCards.isEmpty()) {

			// The cards of an earlier refresh are taken off first, so each can be added again.
			this.removeAllViews();

			if(type == REFRESH_TYPE_RANDOM) {
				
				for (CollageCardFingerView item : listCards) {
					
					// Each card keeps its intrinsic size. With a collage width of 800 the offset
					// is 200 and x falls from -200 to 599, so a card may start past the left edge;
					// y works the same way with a quarter of the height. nextInt needs a nonzero
					// measured size.
					RelativeLayout.LayoutParams paramsAux = new RelativeLayout.LayoutParams(item.getIntrinsicWidth(), item.getIntrinsicHeight());
					int marginDesface = collageWidth / 4;
					int x = random.nextInt(collageWidth) - marginDesface;
					
					marginDesface = collageHeight / 4;
					int y = random.nextInt(collageHeight) - marginDesface;
					
					paramsAux.leftMargin = x;
					paramsAux.topMargin = y;
					
					paramsAux.rightMargin = - x;
					paramsAux.bottomMargin = - y;
					
					if(isCollageFixed) {
						item.setFixedItem();
					}
					
					item.enableBorder(isBorderEnabled);
					
					this.addView(item, paramsAux);
				}
			
			}else if(type == REFRESH_TYPE_FIT) {
				
				// Each card gets a cell as if the collage were split into a square grid; for
				// example, 4 cards on 800 by 600 give cells of 400 by 300.
				int numberPiezas = listCards.size();
				int widthAux = (int) (collageWidth / Math.sqrt(numberPiezas));
				int heightAux = (int) (collageHeight / Math.sqrt(numberPiezas));
				
				List<Space> mSpaces;
				
				do {
					
					mSpaces = new ArrayList<CollageFingerView.Space>();
					
					CollageFingerView.this.removeAllViews();
					
					// attempts used for the card that could not be placed; 0 when all were placed
					int numIntentos = 0;
					
					for(CollageCardFingerView item : listCards) {
						
						item.reset();
						
						int width = item.getIntrinsicWidth();
						int height = item.getIntrinsicHeight();
						
						// The card is scaled by the larger ratio, so it fits the cell and keeps
						// its aspect; a 600 by 300 card gives ratios of 1.5 and 1.0 and becomes
						// 400 by 200.
						float multiplicadorWidth = (float) width / widthAux;
						float multiplicadorHeight = (float) height / heightAux;
							
						float multiplicador = Math.max(multiplicadorWidth, multiplicadorHeight);
						
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (width / multiplicador), (int) (height / multiplicador));
						
						Space mSpace = new Space();
						
						numIntentos = 0;
						
						boolean sinOver = false;
						
						do {
							
							// nextInt needs a positive bound, so a card as wide as the collage or
							// wider is pinned to 0 on that axis.
							if(collageWidth - params.width > 0) {
								mSpace.x1 = random.nextInt(collageWidth - params.width);
							}else {
								mSpace.x1 = 0;
							}

							mSpace.x2 = mSpace.x1 + params.width;
							
							if(collageHeight - params.height > 0) {
								mSpace.y1 = random.nextInt(collageHeight - params.height);
							}else {
								mSpace.y1 = 0;
							}
							
							mSpace.y2 = mSpace.y1 + params.height;
							
							sinOver = true;
							
							// Two places clash unless they are apart vertically or horizontally,
							// with just under a quarter of a cell allowed as overlap; with cells
							// of 400 by 300, that is 100 px of width or 75 px of height.
							for(Space iterator : mSpaces) {
								if(! ((mSpace.y2 < iterator.y1 + heightAux / 4 || mSpace.y1 > iterator.y2 - heightAux / 4)
										|| (mSpace.x2 < iterator.x1 + widthAux / 4 || mSpace.x1 > iterator.x2 - widthAux / 4))) {
									sinOver = false;
									break;
								}
							}
							
							numIntentos++;
							
						}while(numIntentos < MAX_INTENTOS && !sinOver);
						
						// A card that still clashes after MAX_INTENTOS tries ends this pass; the
						// next pass starts by removing the cards placed so far.
						if(!sinOver) {
							break;
						}else {
							mSpaces.add(mSpace);
						}
						
						params.setMargins(mSpace.x1, mSpace.y1, 0, 0);
						
						item.setLayoutParams(params);
						
						if(isCollageFixed) {
							item.setFixedItem();
						}
						
						item.enableBorder(isBorderEnabled);
						
						CollageFingerView.this.addView(item, params);
					}
					
					// A failed pass leaves numIntentos at MAX_INTENTOS, so the cells shrink by
					// RESIZE_VALUE before the next pass, and the int values truncate, so 400
					// becomes 360. Passes repeat until every card has a place.
					if(numIntentos == MAX_INTENTOS) {
						widthAux *= RESIZE_VALUE;
						heightAux *= RESIZE_VALUE;
					}
					
				}while(mSpaces.size() < listCards.size());
			
				for (CollageCardFingerView item : listCards) {
					// nextInt(30) minus 15 gives a tilt from -15 to 14 degrees.
					item.setRotation(random.nextInt(MAX_ROTATION)-MAX_ROTATION / 2);
				}
				
			}else if(type == REFRESH_TYPE_NONE) {
				
				// Only the most recently added card is shown, and it fills the view.
				CollageCardFingerView item = listCards.get(listCards.size() - 1);
				RelativeLayout.LayoutParams paramsAux = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				
				if(isCollageFixed) {
					item.setFixedItem();
				}
				
				item.enableBorder(isBorderEnabled);
				
				this.addView(item, paramsAux);
			}
		}
	}
	
	private class Space {
		
		int x1;
		int x2;
		int y1;
		int y2;
	}

	private static final int MAX_INTENTOS = 100;
	private static final float RESIZE_VALUE = 0.9f;

	public void setFixedCollage(boolean isFixed) {
		this.isCollageFixed = isFixed;
	}
	
	public void resetCollage() {
		listCards.clear();
		removeAllViews();
	}
	
	public void addCard(Bitmap bitmap) {
		CollageCardFingerView item = new CollageCardFingerView(mContext);
		item.setImageBitmap(bitmap);
		addViewToList(item);
	}
	
	public void addCard(Drawable drawable) {
		CollageCardFingerView item = new CollageCardFingerView(mContext);
		item.setImageDrawable(drawable);
		addViewToList(item);
	}
	
	public void addCard(int resource) {
		CollageCardFingerView item = new CollageCardFingerView(mContext);
		item.setImageResource(resource);
		addViewToList(item);
	}
	
	public void createCollageBitmaps(List<Bitmap> list) {
		for (Bitmap item : list) {
			addCard(item);
		}
	}
	
	public void createCollageDrawables(List<Drawable> list) {
		for (Drawable item : list) {
			addCard(item);
		}
	}
	
	/**
	 * Each Integer is unboxed and goes to addCard(int) as a resource id.
	 */
	public void createCollageResources(List<Integer> list) {
		for (Integer item : list) {
			addCard(item);
		}
	}
}
