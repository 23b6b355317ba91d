/*
 * Maps JSON objects for posts, authors, categories and images onto caller-supplied ContentValues
 * keyed by JoeProvider column names, and builds Tag objects from tag JSON. Every row parser goes
 * through the two setContentValue overloads, which store a default when the object or member is
 * missing. Each row parser also writes the JSON id to _ID and returns it. Posts get extra shaping:
 * the first embed URL is given a scheme, the formatted body has gallery shortcodes stripped and is
 * run through TextCleaner, and the Facebook count comes from the meta key/value list.
 */
package com.cydara.mmedia.content;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.utils.TextCleaner;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentHelper {

    private static String getYoutubeVideoId(String in) {
        String pattern = "(?<=watch\\?v=|/videos/|/embed/|youtu.be/)[^&#?]*";
        Pattern compiledPattern = Pattern.compile(pattern);
        Matcher matcher = compiledPattern.matcher(in);
        if (matcher.find()) {
            return matcher.group();
        } else {
            return null;
        }

    }

    /**
     * Requires non-null "content" and "meta" objects and a "data" array inside meta. If any of
     * these is absent, the method throws NullPointerException partway through, leaving values
     * partly filled.
     */
    public static int parsePostObject(JSONObject response, ContentValues values, String baseURL) {
        int postId = setContentValueId(response, values);
        setContentValue(response, "title", values, JoeProvider.Post.TITLE, "");
        setContentValue(response, "excerpt", values, JoeProvider.Post.EXCERPT, "");
        setContentValue(response, "status", values, JoeProvider.Post.STATUS, "");
        setContentValue(response, "image", values, JoeProvider.Post.IMAGE, "");

        JSONObject dateJSON = response.optJSONObject("date");
        if (dateJSON != null) {
            setContentValue(dateJSON, "created", values, JoeProvider.Post.CREATED, "");
            setContentValue(dateJSON, "updated", values, JoeProvider.Post.LAST_UPDATE, "");
        }

        JSONArray embedArray = response.optJSONArray("embeds");
        if (embedArray != null && embedArray.length() > 0) {
            String videoURL = embedArray.optString(0);
            if (!TextUtils.isEmpty(videoURL)) {

                // Make sure the embed URL has a scheme
                Uri videoURI = Uri.parse(videoURL);
                if (TextUtils.isEmpty(videoURI.getScheme())) {
                    videoURL = videoURI.buildUpon().scheme("http").build().toString();
                }

                values.put(JoeProvider.Post.EMBED, videoURL);
            }
        }

        setContentValue(response, "format", values, JoeProvider.Post.FORMAT, "post");

        // seo may be absent; setContentValue treats a null object as missing and stores an empty
        // uri.
        JSONObject seoObject = response.optJSONObject("seo");
        setContentValue(seoObject, "uri", values, JoeProvider.Post.URI, "");

        final String AUTO_CMS_CONTENT = "raw";
        final String FORMATTED_CMS_CONTENT = "formatted";

        // The two constants never compare equal, so REMOVE is always "raw": the raw body is
        // dropped and the formatted body is read below.
        String REMOVE;
        if (FORMATTED_CMS_CONTENT.equalsIgnoreCase(AUTO_CMS_CONTENT)) {
            REMOVE = "formatted";
        } else
            REMOVE = "raw";


        JSONObject contentObject = response.optJSONObject("content");
        String content;

        contentObject.remove(REMOVE);
        setContentValue(contentObject, FORMATTED_CMS_CONTENT, values, JoeProvider.Post.CONTENT, "");
        // Reading back from values yields the stored string, which is "" rather than null when the
        // body is missing, so the replaceAll calls below cannot hit null.
        content = values.getAsString(JoeProvider.Post.CONTENT);

        // Remove galleries incase there are any within the rich text
        String replaceGallery = "/\\[gallery([^\\]]*)\\](\\s?)/is";
        content = content.replaceAll(replaceGallery, "");
        // Removes each [gallery ...] shortcode up to its first closing bracket, e.g. "a [gallery
        // ids=1,2] b" becomes "a  b".
        content = content.replaceAll("\\[gallery(.*?)\\]", "");

        content = TextCleaner.clean(content);
        values.put(JoeProvider.Post.CONTENT, content);

        JSONObject metaObject = response.optJSONObject("meta");
        JSONArray dataArray = metaObject.optJSONArray("data");

        int facebookCount = 0;
        // Each data element must be an object. When the key repeats, the last value wins.
        for (int i = 0; i < dataArray.length(); i++) {
            JSONObject item = dataArray.optJSONObject(i);
            String key = item.optString("key");
            if (TextUtils.equals(key, "facebook_count")) {
                facebookCount = item.optInt("value");
            }
        }
        // Any count below 10, including a missing key, is replaced by postId % 5 + 5. For example,
        // postId 23 gives 3 + 5 = 8, and non-negative ids always land in 5 to 9.
        if(facebookCount<10){
            //making up some facebook count
            facebookCount = postId % 5 + 5;
        }
        values.put(JoeProvider.Post.FACEBOOK_COUNT, facebookCount);

        return postId;
    }

    /**
     * Fills the author columns from data and returns its id. A null data stores empty strings and
     * _ID 0.
     */
    public static int parseAuthorObject(JSONObject data, ContentValues values) {

        setContentValue(data, "twitter", values, JoeProvider.Author.TWITTER, "");
        setContentValue(data, "email", values, JoeProvider.Author.EMAIL, "");
        setContentValue(data, "nickname", values, JoeProvider.Author.NICKNAME, "");
        setContentValue(data, "url", values, JoeProvider.Author.URL, "");
        setContentValue(data, "name", values, JoeProvider.Author.NAME, "");

        return setContentValueId(data, values);
    }

    public static int parseCategoryObject(JSONObject data, ContentValues values) {

        // Count uses the int overload, so a missing or non-numeric count stores 0.
        setContentValue(data, "count", values, JoeProvider.Category.COUNT, 0);
        setContentValue(data, "uri", values, JoeProvider.Category.URI, "");
        setContentValue(data, "description", values, JoeProvider.Category.DESC, "");
        setContentValue(data, "name", values, JoeProvider.Category.NAME, "");

        return setContentValueId(data, values);
    }

    /**
     * Unlike the row parsers, this writes nothing to ContentValues. It returns null for null data,
     * and a missing name or uri becomes an empty string.
     */
    public static Tag parseTagObject(JSONObject data) {
        Tag tag = null;
        if (data != null) {
            String name = data.optString("name");
            String uri = data.optString("uri");
            int count = data.optInt("count", 0);
            tag = new Tag(name, uri, count);
        }
        return tag;
    }

    public static int parseImageObject(JSONObject data, ContentValues values) {
        setContentValue(data, "image", values, JoeProvider.Image.IMAGE, "");
        setContentValue(data, "caption", values, JoeProvider.Image.CAPTION, "");
        return setContentValueId(data, values);
    }

    /**
     * optInt yields 0 for a missing or non-numeric "id", so every such row gets _ID 0, as does a
     * null object.
     */
    private static int setContentValueId(JSONObject object, ContentValues values) {
        int id = object == null ? 0 : object.optInt("id");
        values.put(BaseColumns._ID, id);
        return id;
    }

    /**
     * Falls back to undefinedValue both when object is null and when optInt cannot produce an int
     * from the member.
     */
    private static void setContentValue(JSONObject object, String member, ContentValues values, String tableColumn, int undefinedValue) {
        int value = undefinedValue;
        if (object != null) {
            value = object.optInt(member, undefinedValue);
        }
        values.put(tableColumn, value);
    }

    private static void setContentValue(JSONObject object, String member, ContentValues values, String tableColumn, String undefinedValue) {
        String value = null;
        if (object != null) {
            value = object.optString(member);
        }
        // org.json's optString returns "" for a missing member and the text "null" for a JSON
        // null, so both map to undefinedValue. For example, {"title": null} stores "" for the
        // title.
        if (TextUtils.isEmpty(value) || TextUtils.equals("null", value)) {
            value = undefinedValue;
        }
        values.put(tableColumn, value);
    }
}
