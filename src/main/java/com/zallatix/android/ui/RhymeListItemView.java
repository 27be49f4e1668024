/*
 * Draws one rhyme result as a custom view: the word in bold at the left and, packed against the
 * right edge, a colored box per phoneme. Syllables and phonemes are walked from last to first, so
 * boxes are laid out leftward from the right padding, and drawing stops with an ellipsis once a
 * box would run into the word. setWord stores the word and drops the cached box rectangles; the
 * next onDraw measures and caches them, and later draws reuse them by index. Paints and sizes are
 * set up once in the constructor.
 */
package com.zallatix.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.zallatix.android.RhymeWord;

import java.util.ArrayList;

/*
 * RhymeListItemView.java   
 * 
 * This View deals with drawing a RhymeWord in a list. When displaying, this 
 * view will draw the word first, then each phoneme (with it's respective background)
 * of each syllable.
 * 
 * Phonemes may be prefixed with 0, 1 or 2 to denote the stress. This View, 
 * depending on the stress value, will use different background colors.
 * 
 * Since we cannot know how many phonemes do we have when building the XML, and because
 * phonemes do contain more than one letter (beyond the fact that the 26 letters of the
 * alphabet do not carry over as we know them), then we have to set the size to MatchParent, 
 * and for the text itself, we have to get the dimensions by ourselves.
 * 
 */

public class RhymeListItemView extends View {
	
	private static final String TAG                 = "RhymeListItemView";

	/**
	 * Both paints are static, so each new instance recreates them for all instances of this view.
	 */
	private static Paint mPhonPaint;
	private static Paint mWordPaint;
	
	// This is the word that we are currently trying to render.
	private RhymeWord          mRhymeWord;
	
	// this is the height WE can to use. This value is calculated at *first run*
	private int mHeight = -1; 
	
	// this is the height the space we use to draw the phon rectangle
	private int mPhonHeight; 
	
	// This is the ascent of the word paint (a negative number). It is used to position
	// the word and to calculate other required positions, such as the height of our text
	private int mWordAscent;
	
	// This is how much padding between each phon we need to do
	private int mPhonPadding;
	
	// This is how much padding between syll we need to do
	private int mSyllSpacing;
	
	// ellipsis "..." 
	private int mEllipsisSize; 
	
	// These frames are cached and recycled on draw
	private ArrayList<Rect> mPhonFrames;
	
	private static final int PHON_PADDING_DP      = 4; // 4dp
	private static final int SYLL_SPACING_DP      = 10; // 10dp
	
	
	public RhymeListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initRhymeView();
	}
	
	public RhymeWord getRhymeWord() {
		return mRhymeWord;
	}
	
	/**
	 * Init this widget.
	 */
	private void initRhymeView() {
		
		// we bring the density
		float densityScale = getContext().getResources().getDisplayMetrics().density;
		
		// These are raw pixels, not dp; measureHeight and the drawing positions all read them back
		// through the getPadding methods.
		setPadding(15, 15, 15, 15);
		
		mWordPaint = new Paint();
		mWordPaint.setAntiAlias(true);
		mWordPaint.setTypeface(Typeface.DEFAULT_BOLD);
		
		int wordSizeSP = 18;
		// Converts the sp-style size to pixels with rounding: at density 2.0 the word text is 18 *
		// 2 + 0.5 = 36.5 px.
		mWordPaint.setTextSize(wordSizeSP * densityScale + 0.5f);
		mWordPaint.setColor(Color.BLACK);
		
		mPhonPaint = new Paint();
		mPhonPaint.setAntiAlias(true);
		
		int phoneSizeSP = 16;
		mPhonPaint.setTextSize(phoneSizeSP * densityScale + 0.5f);
		mPhonPaint.setColor(Color.WHITE);
		
		// calculate the phon size
		mPhonHeight = (int) (mPhonPaint.descent() - mPhonPaint.ascent() + 0.5f);
		mWordAscent = (int) (mWordPaint.ascent());
		// At density 2.0 the phoneme padding is (int) (4 * 2 + 0.5) = 8 px and the syllable
		// spacing is (int) (10 * 2 + 0.5) = 20 px.
		mPhonPadding = (int) (PHON_PADDING_DP * densityScale + 0.5f);
		mSyllSpacing = (int) (SYLL_SPACING_DP * densityScale + 0.5f);
		// The ellipsis width uses the phoneme paint because the dots are drawn with it.
		mEllipsisSize = (int) (mPhonPaint.measureText("...") + 0.5f);
		
	}
	
	public void setWord(RhymeWord rw) {
		mRhymeWord = rw;
		
		// Clear the phon frames, if any
		mPhonFrames = null;
		
		// Trigger a different layout and redraw, since the size of the text did change
		requestLayout();
        invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width always takes whatever size the spec offers; only the height depends on text
		// metrics.
		setMeasuredDimension(measureWidth(widthMeasureSpec),measureHeight(heightMeasureSpec));
	}
	
	/**
	 * Determine the width of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The width of the view, always the size offered by measureSpec
	 */
	private int measureWidth(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	   
	    if (specMode == MeasureSpec.EXACTLY) {
	       
	        // We were told how big to be
	        result = specSize;
	    } else {
	        // We take all the width we are offered
	    	result = specSize;
	    }
	    return result;
	}
	
	/**
	 * Determine the height of this view
	 * @param measureSpec A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
	    int result = 0;
	    int specMode = MeasureSpec.getMode(measureSpec);
	    int specSize = MeasureSpec.getSize(measureSpec);
	   
	    if (specMode == MeasureSpec.EXACTLY) {
	       
	        // We were told how big to be
	        result = specSize;
	    } else {

	    	if (mHeight < 0) { // we need to calculate. We do this only ONCE
		    	// The height fits one line of the bold word plus top and bottom padding; it
		    	// depends only on the paints and padding fixed in the constructor, so one
		    	// computation per instance is enough.
		    	mHeight = (int) ((- mWordAscent + mWordPaint.descent()) + getPaddingTop() + getPaddingBottom());
	    	}
	    	
	        // Measure the text (beware: ascent is a negative number)
	        result = mHeight;
	        // UNSPECIFIED returns the text height as is, while AT_MOST caps it at the offered
	        // size.
	        if (specMode == MeasureSpec.AT_MOST) {
	            // Respect AT_MOST value if that was what is called for by measureSpec
	            result = Math.min(result, specSize);
	        }
	    }
	    return result;
	}
	
	/**
	 * Render the label
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		int wordTextWidth = 0;
		if (mRhymeWord != null) {
			wordTextWidth = (int) (mWordPaint.measureText(mRhymeWord.getWord())+0.5f);
			
			// draw word
			canvas.drawText(mRhymeWord.getWord(), getPaddingLeft(), getPaddingTop() - mWordAscent, mWordPaint);
		}
		
		// nothing else to draw until a word is set
		if (mRhymeWord == null)
			return;
		
		// do we need to calculate the size, or we are just drawing what we did in the last step
		boolean calculateSize = (mPhonFrames == null);
		// Frames are measured only on the first draw after setWord; later draws look them up by
		// phonIndex in the same traversal order, so the order of the loops must not change.
		if (calculateSize)
			mPhonFrames   = new ArrayList<Rect>();
		
		boolean drawEllipsis = false;
		int phonIndex = 0;
		
		int right           = canvas.getWidth()-getPaddingRight(); // where we start to write (phon)
		
		for (int iSyll = mRhymeWord.getSylls().size() -1; iSyll >= 0; iSyll--) {
			ArrayList<String> s = mRhymeWord.getSylls().get(iSyll);
			
			for (int i = s.size()-1; i >= 0 ; i--) {
				String p = s.get(i);
				
				// if the phone to be store is blank, skip
				if (p.length() == 0)
					continue;
				
				char code = p.charAt(0);
				
				int phonBackgroundColor;
				
				// Reset to white on every phoneme because the default branch switches to black,
				// which would otherwise carry into the next stressed phoneme.
				mPhonPaint.setColor(Color.WHITE);
				
				switch (code) {
					case '2': {
						phonBackgroundColor = Color.rgb(68, 136, 34);
						
						// The stress digit only picks the color and is removed before measuring
						// and drawing.
						p = p.substring(1);
						break;
					}	
					case '1': {
						phonBackgroundColor = Color.rgb(136, 68, 34);
						
						p = p.substring(1);
						break;
					}
					case '0': {
						phonBackgroundColor = Color.rgb(136, 136, 34);
						
						p = p.substring(1);
						break;
					}
					default: {
						
						mPhonPaint.setColor(Color.BLACK);
						phonBackgroundColor = Color.LTGRAY;
					}
				}
				
				Rect frame;
				if (calculateSize) {
					
					// measure the text to know the size of the frame
					// we need to add the mPhonPadding, so we spread it.
					int   frameWidth   = (int) (mPhonPaint.measureText(p) + mPhonPadding + 0.5f);
					int   left         = right - frameWidth;
				    frame              = new Rect(left, getPaddingTop(), left + frameWidth, getPaddingTop() + mPhonHeight + mPhonPadding);
				    
				    mPhonFrames.add(frame);
				}
				else { 
					frame = mPhonFrames.get(phonIndex);
				}
				
				// if we don't have enough space, stop!, but allow for the three dots
				if ((frame.left) < (2.5 * mEllipsisSize) + wordTextWidth) {
					
					// we want to compress it a little more, since it bleeds the color into the border
					if (i == (s.size()-1)) {
						// When the first phoneme tried in a syllable fails, right still includes
						// the syllable gap subtracted after the previous syllable; adding it back
						// places the ellipsis against the last drawn box.
						right += mSyllSpacing;
					}
					
					// A frame is dropped when its left edge falls within two and a half ellipsis
					// widths of the word's right edge: with a 100 px word and a 20 px ellipsis,
					// any frame starting before x = 150 ends the row.
					drawEllipsis = true;
					break;
				}
				
				// draw frame, set the Y pos
				Paint framePaint = new Paint();
				framePaint.setColor(phonBackgroundColor);
				canvas.drawRect(frame, framePaint);
				
				// adjust the text margin
				canvas.drawText(p, frame.left+(mPhonPadding/2), getPaddingTop() - mPhonPaint.ascent() + mPhonPadding/2, mPhonPaint);
				
				// The next box is placed flush against this one's left edge; gaps appear only
				// between syllables.
				right       = frame.left;
				phonIndex  += 1;
			} // end iter phons
			
			// if we need to draw the ellipsis, we stop
			if (drawEllipsis)
				break;
			
			// we add aditional padding, in between syll
			right -= mSyllSpacing;
			
		} // end read sylls
		
		if (drawEllipsis) {
			mPhonPaint.setColor(Color.BLACK);
			// The dots end one padding width left of the last drawn box, on the same baseline as
			// the phoneme text.
			canvas.drawText("...", right - mEllipsisSize - mPhonPadding, getPaddingTop() - mPhonPaint.ascent() + mPhonPadding/2, mPhonPaint);
		}
    }
}
