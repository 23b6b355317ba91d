/*
 * Checks the content layer: HTML-to-rich-text parsing of embeds and scripts, and storing posts
 * from API JSON through ProcessPostsJsonDataHandler into JoeProvider. It also covers reading posts
 * back through Loaders and PostsPagerAdapter, ContentHelper's content cleanup, tag parsing and
 * ordering, and OembedCache's request handling. Helpers build post JSON, store it through the
 * handler and query the provider, so each test starts from JSON and checks rows or elements. The
 * oembed test runs against a local ApiServer that serves files from stubs/data.
 */
package com.cydara.mmedia.content;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.cydara.mmedia.app.JoeApplication;
import com.cydara.mmedia.app.adapter.PostsPagerAdapter;
import com.cydara.mmedia.client.data.ProcessPostsJsonDataHandler;
import com.cydara.mmedia.client.data.ProcessTagsJsonDataHandler;
import com.cydara.mmedia.content.model.Tag;
import com.cydara.mmedia.core.utils.CursorWrapper;
import com.cydara.mmedia.utils.OembedCache;

import io.square1.oembed.Oembed;
import io.square1.richtextlib.EmbedUtils;
import io.square1.richtextlib.v2.RichTextV2;
import io.square1.richtextlib.v2.content.DocumentElement;
import io.square1.richtextlib.v2.content.OembedDocumentElement;
import io.square1.richtextlib.v2.content.RichTextDocumentElement;
import io.square1.richtextlib.v2.content.WebDocumentElement;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.ApiServer;
import standin.AppRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    /**
     * Parses HTML with the app's style and MaximumMarkupContext and returns the flat list of
     * document elements.
     */
    private static List<DocumentElement> parse(String html) {
        JoeApplication app = (JoeApplication) RuntimeEnvironment.getApplication();
        return RichTextV2.fromHtml(app, html, new MaximumMarkupContext(), JoeApplication.getStyle(app)).getElements();
    }

    /**
     * Each iframe is replaced in place by one element. Text between iframes stays as rich text,
     * and the text inside an iframe tag is dropped.
     */
    @Test
    public void iframesBecomeTheirEmbedOrAWebPageAtTheirPlace() {
        List<DocumentElement> elements = parse("<p>Before</p><iframe src=\"https://www.youtube.com/embed/abc\">x</iframe>"
                + "<p>Middle</p><iframe src=\"//player.example.com/v/1\" width=\"4\" height=\"3\">fallback</iframe><p>After</p>");
        // The five elements are: text, YouTube embed, text, web page, text.
        assertEquals(5, elements.size());
        assertEquals("Before", elements.get(0).toString());
        OembedDocumentElement youtube = (OembedDocumentElement) elements.get(1);
        assertEquals(EmbedUtils.TEmbedType.EYoutube, youtube.getType());
        assertEquals("https://www.youtube.com/embed/abc", youtube.getContent());
        assertTrue(elements.get(2) instanceof RichTextDocumentElement);
        WebDocumentElement page = (WebDocumentElement) elements.get(3);
        assertEquals(WebDocumentElement.ContentType.EUrl, page.getType());
        // A protocol-relative src is given an https scheme.
        assertEquals("https://player.example.com/v/1", page.getContent());
        assertEquals("After", elements.get(4).toString());
    }

    /**
     * Script tags without a JW Player src and elements with class data-embed leave nothing. Each
     * JW Player script becomes an HTML web element that loads the same script.
     */
    @Test
    public void scriptsAndDataEmbedsAreDroppedButJwPlayerScriptsBecomePlayers() {
        List<DocumentElement> elements = parse("<p>Text</p><script src=\"//content.jwplatform.com/players/a.js\"></script>"
                + "<script>var x;</script><div class=\"data-embed x\">hidden</div>"
                + "<script src=\"http://content.jwplatform.com/players/b.js\"></script>");
        assertEquals(3, elements.size());
        WebDocumentElement player = (WebDocumentElement) elements.get(1);
        assertEquals(WebDocumentElement.ContentType.EHtml, player.getType());
        // The protocol-relative src becomes https, while the explicit http src below keeps http.
        assertTrue(player.getContent().contains("src=\"https://content.jwplatform.com/players/a.js\""));
        assertTrue(((WebDocumentElement) elements.get(2)).getContent().contains("src=\"http://content.jwplatform.com/players/b.js\""));
    }

    /**
     * Builds one post as the API sends it. The category id is id×10 and the author is fixed. tags
     * and images are raw JSON fragments spliced into their data arrays, so an empty string gives
     * an empty list.
     */
    private static JSONObject post(int id, String category, String tags, String images) throws Exception {
        return new JSONObject("{\"id\":" + id + ",\"title\":\"Post " + id + "\",\"date\":{\"created\":\"2026-12-0" + (id % 9) + " 10:00:00\"},"
                + "\"categories\":{\"data\":[{\"id\":" + (id * 10) + ",\"uri\":\"" + category + "\",\"name\":\"" + category + "\"}]},"
                + "\"author\":{\"id\":7,\"name\":\"Ann\",\"twitter\":\"ann\"},\"attachments\":{\"data\":[" + images + "]},"
                + "\"tags\":{\"data\":[" + tags + "]},\"content\":{\"formatted\":\"<p>Hi</p>\"},\"meta\":{\"data\":[]}}");
    }

    /**
     * Wraps the posts in a "data" array, runs the handler and returns the ids it reports as
     * stored.
     */
    private static int[] store(ProcessPostsJsonDataHandler handler, JSONObject... posts) throws Exception {
        JSONArray data = new JSONArray();
        for (JSONObject post : posts) data.put(post);
        Bundle result = handler.processReceivedData(RuntimeEnvironment.getApplication(), new JSONObject().put("data", data), null);
        return ProcessPostsJsonDataHandler.getPostIds(result);
    }

    private static Cursor query(Uri uri, String[] projection, String selection) {
        return RuntimeEnvironment.getApplication().getContentResolver().query(uri, projection, selection, null, null);
    }

    /**
     * Checks what a stored post keeps and how a second store of the same post replaces its images.
     */
    @Test
    public void storedPostsKeepTheCategoryTheirImagesAndTheirTagsByCount() throws Exception {
        String tags = "{\"name\":\"Small\",\"uri\":\"small\",\"count\":2},{\"name\":\"Big\",\"uri\":\"big\",\"count\":9},"
                + "{\"name\":\"Home\",\"uri\":\"feature-home\",\"count\":20}";
        String twoImages = "{\"id\":1,\"image\":\"a.png\"},{\"id\":2,\"image\":\"b.png\"}";
        // A handler made with "news" keeps only posts in that category, so post 2 in fashion is
        // not stored.
        int[] ids = store(new ProcessPostsJsonDataHandler("news"), post(1, "news", tags, twoImages), post(2, "fashion", "", ""));
        assertArrayEquals(new int[] { 1 }, ids);
        Cursor row = query(ContentUris.withAppendedId(JoeProvider.POST_URI, 1), Loaders.POST_LIST_PROJECTION, null);
        row.moveToFirst();
        // Tags are stored as name:uri:count; entries sorted by count, highest first. The
        // feature-home tag is left out.
        assertEquals("Big:big:9;Small:small:2;", row.getString(row.getColumnIndex(Loaders.getPostAlias("tags"))));
        assertEquals("Ann", row.getString(row.getColumnIndex(Loaders.getAuthorAlias("name"))));
        assertEquals("news", row.getString(row.getColumnIndex(Loaders.getAlias("tcategory.uri"))));
        // Both attachments of post 1 are stored as image rows.
        assertEquals(2, query(JoeProvider.IMAGE_URI, null, "post = 1").getCount());

        JSONObject noAuthor = post(4, "news", "", "");
        noAuthor.remove("author");
        // A post without an author is still stored.
        assertArrayEquals(new int[] { 1, 4 }, store(new ProcessPostsJsonDataHandler(), post(1, "news", "", "{\"id\":3,\"image\":\"c.png\"}"), noAuthor));
        Cursor images = query(JoeProvider.IMAGE_URI, null, "post = 1");
        // Storing post 1 again with one attachment replaces its two old image rows, so only c.png
        // is left.
        assertEquals(1, images.getCount());
        images.moveToFirst();
        assertEquals("c.png", images.getString(images.getColumnIndex("image")));
    }

    @Test
    public void providerMatchesItsUrisAndLoadersKeepTheGivenOrder() throws Exception {
        store(new ProcessPostsJsonDataHandler(), post(3, "news", "", ""), post(1, "news", "", ""), post(2, "news", "", ""));
        // The loader returns rows in the order of the given id array, not in storage order.
        Cursor ordered = Loaders.getPostLoaderWithAuthor(RuntimeEnvironment.getApplication(), 0, new int[] { 2, 3, 1 }).loadInBackground();
        assertEquals(Arrays.asList(2, 3, 1), Loaders.getIdsFromCursor(new CursorWrapper(ordered, false)));
        assertEquals("vnd.android.cursor.item/vnd.joe.sports.post", new JoeProvider().getType(Uri.parse("content://ie.her.app.provider/tpost/3")));
        try {
            // A non-numeric id segment in a post URI is rejected with IllegalArgumentException.
            query(Uri.parse("content://ie.her.app.provider/tpost/abc"), null, null);
            fail("a post id must be a number");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(query(JoeProvider.POST_URI, new String[] { "_id" }, null)); // ambiguous over the join
        // An empty id list gives an empty cursor.
        assertEquals(0, Loaders.getPostLoaderWithAuthor(RuntimeEnvironment.getApplication(), 0, new int[0]).loadInBackground().getCount());

        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put("title", "Changed");
        // The id in the URI is combined with the selection. Although the selection matches posts 1
        // and 2, only post 1 is updated.
        assertEquals(1, resolver.update(ContentUris.withAppendedId(JoeProvider.POST_URI, 1), values, "title = 'Post 1' OR title = 'Post 2'", null));
        // In the same way, only post 2 is deleted. Post 3 survives even though the selection names
        // it.
        assertEquals(1, resolver.delete(ContentUris.withAppendedId(JoeProvider.POST_URI, 2), "title = 'Post 2' OR title = 'Post 3'", null));
        Cursor left = query(JoeProvider.POST_URI, new String[] { "tpost._id AS id", "tpost.title AS title" }, null);
        assertEquals(2, left.getCount());
        left.moveToFirst();
        // Post 3 comes first among the two rows left.
        assertEquals("Post 3", left.getString(1));
    }

    /** The rows a post reader on these posts swipes through. */
    private static Cursor pagerRows(Integer... ids) {
        // Builds a selection and order clause from the ids, with ids[0] passed as the leading
        // post, and loads the matching posts.
        StringBuilder selection = new StringBuilder(), order = new StringBuilder();
        Loaders.getOrderAndSelection("tpost._id", Arrays.asList(ids), ids[0], selection, order);
        return Loaders.getPostsLoader(RuntimeEnvironment.getApplication(), selection.toString(), order.toString(), 0).loadInBackground();
    }

    @Test
    public void pagerDetailsFollowItsCursorAndAllowAPostWithoutCategory() throws Exception {
        JSONObject bare = post(6, "news", "", "");
        // A post with an empty categories array is still stored.
        bare.put("categories", new JSONObject().put("data", new JSONArray()));
        store(new ProcessPostsJsonDataHandler(), post(5, "news", "", ""), bare);
        PostsPagerAdapter pager = new PostsPagerAdapter(RuntimeEnvironment.getApplication(), null);
        pager.setCursor(pagerRows(5, 6));
        assertEquals(5, pager.getPostDetails(0).postId);
        // After a new cursor is set, details come from it, so index 0 follows the new first id.
        pager.setCursor(pagerRows(6, 5));
        assertEquals(6, pager.getPostDetails(0).postId);
        assertEquals("", pager.getPostDetails(0).category);
    }

    @Test
    public void contentIsCleanedAndSmallShareCountsAreMadeUp() throws Exception {
        JSONObject json = post(23, "news", "", "");
        // The gallery shortcode is removed and the caption shortcode becomes a div with class
        // caption.
        json.put("content", new JSONObject().put("formatted", "[gallery ids=\"1\"]A[caption id=\"c\"]<img src=\"x\"/>B[/caption]"));
        json.put("embeds", new JSONArray().put("//youtu.be/x"));
        ContentValues values = new ContentValues();
        ContentHelper.parsePostObject(json, values, "");
        assertEquals("A<div class=\"caption\"><img src=\"x\"/>B</div>", values.getAsString("content"));
        // With no facebook_count meta, a count of 8 is filled in for this post.
        assertEquals(Integer.valueOf(8), values.getAsInteger("facebookCount"));
        // A protocol-relative embed gets an http scheme.
        assertEquals("http://youtu.be/x", values.getAsString("embed"));
        // A facebook_count meta value replaces the filled-in count.
        json.put("meta", new JSONObject("{\"data\":[{\"key\":\"facebook_count\",\"value\":\"250\"}]}"));
        ContentHelper.parsePostObject(json, values, "");
        assertEquals(Integer.valueOf(250), values.getAsInteger("facebookCount"));
    }

    @Test
    public void trendingTagsSkipFeatureAndViralAndComeMostUsedFirst() throws Exception {
        JSONArray tags = new JSONArray("[{\"name\":\"Fish &amp; Chips\",\"uri\":\"fish\",\"count\":3},"
                + "{\"name\":\"F\",\"uri\":\"feature-f\",\"count\":9},{\"name\":\"V\",\"uri\":\"viral-v\",\"count\":8},"
                + "{\"name\":\"Big\",\"uri\":\"big\",\"count\":7}]");
        // Tags whose URI starts with feature- or viral- are dropped. The rest are sorted by count,
        // highest first.
        Tag[] result = ProcessTagsJsonDataHandler.getTagsArray(new ProcessTagsJsonDataHandler().processReceivedData(null, tags, null));
        assertEquals(2, result.length);
        assertEquals("BIG", result[0].name);
        // Names are uppercased and HTML entities are decoded, so &amp; becomes &.
        assertEquals("FISH & CHIPS", result[1].name);
    }

    @Test
    public void tagsParseFromTheirStoredForm() {
        // The stored form is name:uri:count; and toString gives the same text back.
        Tag tag = new Tag("rock:rock-uri:12;");
        assertEquals("rock-uri", tag.uri);
        assertEquals(12, tag.count);
        assertEquals("rock:rock-uri:12;", tag.toString());
        // A count that is not a number parses as 0.
        assertEquals(0, new Tag("a:b:x").count);
        // A malformed entry such as "bad" is skipped, so two tags remain.
        Tag[] tags = Tag.getTags("a:a:1;bad;b:b:2;");
        assertEquals(2, tags.length);
        assertEquals("b", tags[1].name);
        // getFirstTag looks only at the first entry and gives null when that entry is malformed.
        assertNull(Tag.getFirstTag("bad;a:a:1;"));
    }

    @Test
    public void oembedCacheAsksOncePerUrlAndTellsObservers() throws Exception {
        // The server answers API calls from files under stubs/data and records each request path.
        ApiServer server = new ApiServer(new File("stubs/data")).start();
        try {
            OembedCache cache = OembedCache.getInstance(RuntimeEnvironment.getApplication());
            final List<Oembed> told = new ArrayList<>();
            cache.addObserver(told::add);
            String url = "https://www.youtube.com/embed/vid109";
            // getOembed returns null while a fetch is pending. The second call for the same URL
            // starts no new request.
            assertNull(cache.getOembed(url));
            assertNull(cache.getOembed(url));
            // Waits up to 5000 ms for the observer to be told. After that, the same URL is
            // answered from the cache.
            AppRunner.idleUntil(() -> told.size() == 1, 5000);
            assertEquals("Video for post 109", cache.getOembed(url).getTitle());
            String unknown = "https://www.youtube.com/embed/none";
            // The cache is kept for the whole process, with the ApiClient it was made with.
            Map<?, ?> inFlight = ReflectionHelpers.getField(ReflectionHelpers.getField(cache, "mApi"), "mObserversCollection");
            cache.getOembed(unknown);
            assertTrue(AppRunner.idleUntil(inFlight::isEmpty, 5000));
            cache.getOembed(unknown);
            assertTrue(AppRunner.idleUntil(inFlight::isEmpty, 5000));
            // The failed lookups for the unknown URL do not notify observers.
            assertEquals(1, told.size());
            int asked = 0;
            for (String request : server.requests) if (request.startsWith("/oembed")) asked++;
            // Two oembed requests in total: one per URL. The second call for the unknown URL is
            // not sent to the server again.
            assertEquals(2, asked);
        } finally {
            server.stop();
        }
    }
}
