/*
 * Converts a JSON array of tag objects into a Tag array sorted by descending count and stores it
 * in a Bundle under "tags". Tags whose uri contains "feature-" or "viral" are dropped. Unlike the
 * other handlers, a parse failure is printed and swallowed, which leaves an empty Bundle. The
 * nested SpannableString shows a tag name as clickable text without an underline.
 */
package com.cydara.mmedia.client.data;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.async.ProcessTaskDataHandler;

import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;
import org.unbescape.html.HtmlEscape;

public class ProcessTagsJsonDataHandler implements ProcessTaskDataHandler<JSONArray> {

    public static Tag[] getTagsArray(Parcelable parcelable) {
       // Returns null when the Bundle holds no "tags", as happens after a parse failure.
       return (Tag[])((Bundle) parcelable).getParcelableArray("tags");
    }

    @Override
    public Bundle processReceivedData(Context context, JSONArray tags, AtomicBoolean operationCanceled) {
        Bundle bundle = new Bundle();

        try {
            int len = tags.length();
            // The array is sized for every input tag, and j counts the tags kept. copyOf below
            // trims the array to that count, so 5 inputs with 2 filtered out give a length of 3.
            Tag[] arrTags = new Tag[len];
            int j=0;
            for (int i=0;i<len;i++) {
                JSONObject tag = tags.getJSONObject(i);

                Tag t = new Tag();
                t.count = tag.getInt("count");
                t.uri = tag.getString("uri");
                // Names are HTML-unescaped and upper-cased, so "Fish &amp; Chips" becomes "FISH &
                // CHIPS".
                t.name = HtmlEscape.unescapeHtml(tag.getString("name")).toUpperCase();
                if(t.uri.indexOf("feature-") < 0 && t.uri.indexOf("viral") < 0) {
                    arrTags[j++] = t;
                }


            }
            arrTags = Arrays.copyOf(arrTags, j);
            //sort by count using anonymous comparator
            Arrays.sort(arrTags, new Comparator<Tag>() {
                @Override
                public int compare(Tag lhs, Tag rhs) {
                    // A higher count sorts first.
                    return rhs.count - lhs.count;
                }
            });

            bundle.putParcelableArray("tags", arrTags);


        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return bundle;
    }


    /**
     * Its text is the tag name, with one span over the whole name, so a click anywhere on it
     * passes that tag to the observer.
     */
    public static class TagClickableSpannable extends SpannableString {

        public interface TagClicked {
            public void onTagClicked(final Tag tag);
        }

        public TagClickableSpannable(final Tag tag, final TagClicked observer) {
            super(tag.name);
            ClickableSpan clickSpan = new ClickableSpan() {

                @Override
                public void updateDrawState(TextPaint ds) {
                    // Overriding without calling super skips ClickableSpan's default styling, so
                    // the text is not underlined and the link colour is not applied.
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    observer.onTagClicked(tag);
                }
            };
            setSpan(clickSpan, 0, tag.name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
