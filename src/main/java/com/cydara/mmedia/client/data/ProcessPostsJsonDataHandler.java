/*
 * Stores a page of posts from a JSON response in the app's content provider and returns their ids.
 * For each element of "data" it can filter by category uri. It then upserts the first category,
 * the author, the images and finally the post row through ContentProviderUtils.insertOrUpdate. The
 * post row goes last so it can carry the category and author values and the tag string built from
 * the earlier parses. The ids, in response order, go into a Bundle under "ids" and are read back
 * by getPostIds.
 */
package com.cydara.mmedia.client.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import com.cydara.mmedia.content.ContentHelper;
import com.cydara.mmedia.content.JoeProvider;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.async.ProcessTaskDataHandler;
import com.cydara.mmedia.core.utils.ContentProviderUtils;
import com.cydara.mmedia.utils.Utils;

import ie.her.app.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProcessPostsJsonDataHandler implements ProcessTaskDataHandler<JSONObject> {

    /**
     * Category uri to keep; null or empty keeps every post.
     */
    private String mCategoryName;

    /**
     * Creates a handler with no category filter.
     */
    public ProcessPostsJsonDataHandler() {
        this(null);
    }

    public ProcessPostsJsonDataHandler(String category) {
        mCategoryName = category;
    }

    public static int[] getPostIds(Parcelable parcelable) {
        return ((Bundle) parcelable).getIntArray("ids");
    }

    @Override
    public Bundle processReceivedData(Context context, JSONObject data, AtomicBoolean operationCanceled) throws Exception {
        Bundle bundle = new Bundle();
        String baseURL = context.getString(R.string.base_web_url);
        ContentResolver resolver = context.getContentResolver();
        try {
            JSONArray jsonArray = data.getJSONArray("data");
            int len = jsonArray.length();
            ArrayList<PostId> postIds = new ArrayList<PostId>();
            for (int i = 0; i < len; i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                ContentValues currentPostValues = new ContentValues();
                ContentValues currentAuthorValues;
                JSONArray tags;
                // The "categories" object and its "data" array are required, so a post lacking
                // them throws and ends the batch; rows already written for earlier posts stay in
                // place.
                JSONObject cat = obj.getJSONObject("categories");
                JSONArray categories = cat.getJSONArray("data");
                int numCategories = categories.length();
                // With no categories the filter is bypassed, so the post is kept even when a
                // category was requested.
                if (numCategories > 0) {
                    boolean inCategory;
                    if (!TextUtils.isEmpty(mCategoryName)) {
                        inCategory = false;
                        for (int j = 0; j < numCategories; j++) {
                            JSONObject catObj = (JSONObject)categories.get(j);
                            // Matching is exact, case-sensitive equality between the category's
                            // uri and mCategoryName.
                            String catName = catObj.getString("uri");
                            if (TextUtils.equals(catName, mCategoryName)) {
                                inCategory = true;
                                break;
                            }
                        }
                    } else {
                        inCategory = true;
                    }

                    if (!inCategory) {
                        // skip posts outside the requested category
                        continue;
                    }

                    // Only the first category is stored and linked to the post, even when the
                    // match was found on a later one.
                    cat = categories.getJSONObject(0);
                    ContentValues catValues = new ContentValues();
                    // parseCategoryObject fills catValues, and its return value becomes the post's
                    // category column.
                    currentPostValues.put("category", ContentHelper.parseCategoryObject(cat, catValues));
                    ContentProviderUtils.insertOrUpdate(resolver, JoeProvider.CATEGORY_URI, catValues, "_id");
                }

                // Fills currentPostValues with the post fields and returns the post id, which
                // later serves as the image rows' post key.
                int postId = ContentHelper.parsePostObject(obj, currentPostValues, baseURL);
                String time = currentPostValues.getAsString("created");
                Date d = Utils.parseStringToDate(time, Utils.FORMAT_STRING_YYYY_MM_DD_HH_MM_SS);
                PostId currentPostId = new PostId();
                currentPostId.id = postId;
                currentPostId.timeStamp = d.getTime();
                // Ids are collected in the order the posts appear in the response.
                postIds.add(currentPostId);

                currentAuthorValues = new ContentValues();
                // The author object is optional here, so parseAuthorObject may receive null.
                JSONObject author = obj.optJSONObject("author");
                currentPostValues.put("author", ContentHelper.parseAuthorObject(author, currentAuthorValues));
                ContentProviderUtils.insertOrUpdate(resolver, JoeProvider.AUTHOR_URI, currentAuthorValues, "_id");

                JSONObject atts = obj.getJSONObject("attachments");
                JSONArray images = atts.getJSONArray("data");
                int numImages = images.length();

                // The post's existing images are deleted first so that attachments dropped from
                // the response do not remain. imageOrder then records each attachment's position,
                // starting at 0.
                resolver.delete(JoeProvider.IMAGE_URI, "post = " + postId, null);

                for (int j = 0; j < numImages; j++) {
                    ContentValues imageValues = new ContentValues();
                    imageValues.put("imageOrder", j);
                    imageValues.put("post", postId);
                    ContentHelper.parseImageObject(images.getJSONObject(j), imageValues);

                    ContentProviderUtils.insertOrUpdate(resolver, JoeProvider.IMAGE_URI, imageValues, "_id");
                }

                // The "tags" object is required. When its data array is empty, no tags column is
                // put into the post values.
                JSONObject tagsObj = obj.getJSONObject("tags");
                tags = tagsObj.getJSONArray("data");
                int numTags = tags.length();
                if (numTags > 0) {
                    ArrayList<Tag> arrTags = new ArrayList<Tag>();
                    for (int j=0; j < numTags; j++) {
                        Tag tag = ContentHelper.parseTagObject(tags.getJSONObject(j));
                        // Entries for which parseTagObject returns null are dropped.
                        if (tag != null) {
                            arrTags.add(tag);
                        }
                    }
                    //sort by count using anonymous comparator
                    Collections.sort(arrTags, new Comparator<Tag>() {
                        @Override
                        public int compare(Tag lhs, Tag rhs) {
                            // Sorts by descending count: for counts 3 (lhs) and 10 (rhs) the
                            // result is 10 - 3 = 7, which is positive, so the tag with 10 comes
                            // first.
                            return rhs.count - lhs.count;
                        }
                    });

                    StringBuffer sbTags = new StringBuffer();
                    for (Tag tag : arrTags) {
                        // Tags whose uri contains "feature-" are left out. The remaining
                        // Tag.toString() values are joined with no separator added here.
                        if(tag.uri.indexOf("feature-") < 0) {
                            sbTags.append(tag.toString());
                        }
                    }
                    currentPostValues.put("tags", sbTags.toString());

                }
                // The post row is upserted after its category, author and tags values have been
                // set.
                ContentProviderUtils.insertOrUpdate(resolver, JoeProvider.POST_URI, currentPostValues, "_id");

            }

            // Copies the ids into a primitive array in response order, as Bundle.putIntArray
            // requires.
            int[] arr = new int[postIds.size()];
            for (int i=0; i < arr.length; i++) {
                arr[i] = postIds.get(i).id;
            }

            bundle.putIntArray("ids", arr);

        } catch (Exception exc) {
            throw exc;
        }
        return bundle;
    }

    /**
     * Pairs a post id with its creation time in milliseconds.
     */
    private static class PostId {
        int id;
        long timeStamp;

    }
}
