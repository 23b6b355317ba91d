/*
 * A text view that shows a list of spannable tags, each followed by a three-space separator, and
 * keeps only the leading tags that fit its measured width. The setters store the tags, mark them
 * invalid and request layout. A global layout listener added in init rebuilds the text when the
 * width changes or the tags are invalid. Tags from the first one that overflows onward are
 * dropped, not wrapped.
 */
package com.cydara.mmedia.widgets.holders;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class TagSpanTextView extends AppCompatTextView{

    private static final String SEPARATOR = "   ";
    private String mSeparator = SEPARATOR;
    private List<Spannable> mTags;
    /**
     * Holds the tags currently shown; each rebuild clears and refills it.
     */
    private ArrayList<Spannable> mTagsToDisplay = new ArrayList<>();
    /**
     * Starts at -1, so the first layout pass always rebuilds, since a measured width is never
     * negative.
     */
    private float mLastMeasuredWidth;
    private boolean mTagsInvalidated = false;



    public TagSpanTextView(Context context) {
        super(context);
        init();
    }

    public TagSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    public void setSpannables(ArrayList<Spannable> tags){
        mTags = tags;
        // Forces the next global layout pass to rebuild the text even if the width is unchanged;
        // a redraw alone runs no layout pass.
        mTagsInvalidated = true;
        requestLayout();
    }

    public void setSpannable(Spannable spannable){
        // Clears the old text at once; the new tag appears only after the next layout pass.
        setText("");
        mTags = new ArrayList<>();
        mTags.add(spannable);
        mTagsInvalidated = true;
        requestLayout();
    }

    // shows as many tags as fit in the given width
    private void setVisibleTags(float measuredWidth){
        mTagsToDisplay.clear();

        TextPaint p = getPaint();
        SpannableString separator = new SpannableString(mSeparator);
        float separatorWidth = p.measureText(separator, 0, separator.length());
        float textWidth = 0;
        if(mTags!=null && mTags.size()!=0) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            for (Spannable tag : mTags){
                float size = p.measureText(tag.toString());
                textWidth+=size+separatorWidth;
                // Each tag is charged its width plus one separator, including the trailing one.
                // For example, with width 100, separator 10 and tags of 30 and 50, the totals are
                // 40 and then 100. Since 100 is not less than 100, only the first tag is shown.
                if(textWidth < measuredWidth){
                    builder.append(tag);
                    builder.append(separator);
                    mTagsToDisplay.add(tag);
                }else{
                    break;
                }
            }
            // For a null or empty list this is skipped, so the previous text stays.
            setText(builder);
        }
    }

    private void init(){
        mLastMeasuredWidth = -1;

        CharSequence sequence = getText();
        if(!TextUtils.isEmpty(sequence)) {
            if (sequence instanceof Spannable) {
                mTagsToDisplay.add((Spannable) sequence);
            } else {
                mTagsToDisplay.add(new SpannableString(sequence));
            }
        }
        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float measuredWidth = getMeasuredWidth();

                if(measuredWidth != mLastMeasuredWidth || mTagsInvalidated) {
                    mTagsInvalidated = false;
                    mLastMeasuredWidth = measuredWidth;
                    setVisibleTags(measuredWidth);
                }
            }
        });
    }


}
