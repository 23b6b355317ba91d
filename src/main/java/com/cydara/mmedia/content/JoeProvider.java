/*
 * Serves the post, category, author and image tables held by JoeSQLiteHelper through content URIs.
 * Each table has a collection URI and a numeric item URI. The static UriMatcher turns a URI into
 * one of eight codes, and every CRUD method switches on that code to pick the table, throwing
 * IllegalArgumentException for anything else. Queries on posts left-join authors and categories,
 * and item URIs narrow reads, updates and deletes to one _ID. Writes notify the content resolver
 * on API 11 and above. The nested contract classes hold the table and column names that
 * JoeSQLiteHelper and ContentHelper also use.
 */
package com.cydara.mmedia.content;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

public class JoeProvider extends ContentProvider {
    private static final String TAG = "JoeProvider";

    /**
     * Authority of every URI this provider builds or matches; the matcher entries below register
     * their paths under it.
     */
    private static final String AUTHORITY = "ie.her.app.provider";

    /**
     * Public URIs are BASE_PATH plus a table name, so POST_URI ends in "/tpost". These same table
     * names are the paths registered with the matcher below.
     */
    private static final String BASE_PATH = "content://" + AUTHORITY + "/";

    public static final Uri POST_URI = Uri.parse(BASE_PATH + Post.TABLE_NAME);
    public static final Uri CATEGORY_URI = Uri.parse(BASE_PATH + Category.TABLE_NAME);
    public static final Uri AUTHOR_URI = Uri.parse(BASE_PATH + Author.TABLE_NAME);
    public static final Uri IMAGE_URI = Uri.parse(BASE_PATH + Image.TABLE_NAME);

    /**
     * Odd codes match a whole table; even codes match a single row addressed by a numeric id after
     * the table name.
     */
    public static final int URI_MATCHER_POSTS = 1;
    public static final int URI_MATCHER_POSTS_ITEM = 2;
    public static final int URI_MATCHER_CATEGORIES = 3;
    public static final int URI_MATCHER_CATEGORIES_ITEM = 4;
    public static final int URI_MATCHER_AUTHORS = 5;
    public static final int URI_MATCHER_AUTHORS_ITEM = 6;
    public static final int URI_MATCHER_IMAGES = 7;
    public static final int URI_MATCHER_IMAGES_ITEM = 8;

    /**
     * Built once in the static block and only read afterwards, so every provider instance shares
     * it.
     */
    private static final UriMatcher mUriMatcher;

    static {
        // Paths that match nothing return NO_MATCH and fall through to each method's default
        // branch. "#" accepts only digits, so "tpost/abc" is rejected.
        mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        mUriMatcher.addURI(AUTHORITY, Post.TABLE_NAME, URI_MATCHER_POSTS);
        mUriMatcher.addURI(AUTHORITY, Post.TABLE_NAME + "/#", URI_MATCHER_POSTS_ITEM);
        mUriMatcher.addURI(AUTHORITY, Category.TABLE_NAME, URI_MATCHER_CATEGORIES);
        mUriMatcher.addURI(AUTHORITY, Category.TABLE_NAME + "/#", URI_MATCHER_CATEGORIES_ITEM);
        mUriMatcher.addURI(AUTHORITY, Author.TABLE_NAME, URI_MATCHER_AUTHORS);
        mUriMatcher.addURI(AUTHORITY, Author.TABLE_NAME + "/#", URI_MATCHER_AUTHORS_ITEM);
        mUriMatcher.addURI(AUTHORITY, Image.TABLE_NAME, URI_MATCHER_IMAGES);
        mUriMatcher.addURI(AUTHORITY, Image.TABLE_NAME + "/#", URI_MATCHER_IMAGES_ITEM);
    }

    // Database helper
    private JoeSQLiteHelper mDbHelper;

    /**
     * Only builds the helper. The database file is opened or created on the first
     * getWritableDatabase call in a CRUD method.
     */
    public boolean onCreate() {
        mDbHelper = new JoeSQLiteHelper(getContext());
        return true;
    }


    /**
     * Item and collection URIs insert into the same table, and the id in an item URI is ignored.
     * The _ID comes from values because the key columns are not rowid aliases, and a repeated _ID
     * makes insertOrThrow throw SQLException.
     */
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();

        int uriType = mUriMatcher.match(uri);
        String table;
        switch (uriType) {
            case URI_MATCHER_POSTS:
            case URI_MATCHER_POSTS_ITEM:
                table = Post.TABLE_NAME;
                break;
            case URI_MATCHER_CATEGORIES:
            case URI_MATCHER_CATEGORIES_ITEM:
                table = Category.TABLE_NAME;
                break;
            case URI_MATCHER_AUTHORS:
            case URI_MATCHER_AUTHORS_ITEM:
                table = Author.TABLE_NAME;
                break;
            case URI_MATCHER_IMAGES:
            case URI_MATCHER_IMAGES_ITEM:
                table = Image.TABLE_NAME;
                break;
            default:
                Log.w(TAG, "Uri Invalid URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        long id = sqlDB.insertOrThrow(table, null, values);
        Uri resultUri = null;
        if (id >= 0) {
            // insertOrThrow returns SQLite's internal rowid, which is separate from the _id column
            // here, so the appended number need not equal the inserted _ID. It is appended to the
            // request URI as given: a rowid of 7 through POST_URI yields ".../tpost/7".
            resultUri = ContentUris.withAppendedId(uri, id);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                notifyChange(resultUri);
            }
        }
        // This is null only for a negative id; other insert failures surface as exceptions
        // instead.
        return resultUri;
    }


    /**
     * Opens the writable database even for reads. The post joins bring in author and category
     * columns that share names such as _id, name and uri. Callers should therefore qualify those
     * names in projection, selection and sortOrder with addPrefix.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        int uriType = mUriMatcher.match(uri);

        // Using SQLiteQueryBuilder instead of query() method
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        switch (uriType) {
            case URI_MATCHER_POSTS:
                // LEFT OUTER JOIN keeps every post even when its author or category row is
                // missing; those columns then read as null.
                queryBuilder.setTables(Post.TABLE_NAME + " LEFT OUTER JOIN " + Author.TABLE_NAME + " ON (" + Post.addPrefix(Post.AUTHOR_ID) + " = " + Author.addPrefix(Author._ID) + ")"
                        + " LEFT OUTER JOIN " + Category.TABLE_NAME + " ON (" + Category.addPrefix(Category._ID) + " = " + Post.addPrefix(Post.CATEGORY_ID) + ")");
                break;
            case URI_MATCHER_POSTS_ITEM:
                queryBuilder.setTables(Post.TABLE_NAME + " LEFT OUTER JOIN " + Author.TABLE_NAME + " ON (" + Post.addPrefix(Post.AUTHOR_ID) + " = " + Author.addPrefix(Author._ID) + ")"
                        + " LEFT OUTER JOIN " + Category.TABLE_NAME + " ON (" + Category.addPrefix(Category._ID) + " = " + Post.addPrefix(Post.CATEGORY_ID) + ")");
                // Adding the ID to the original query
                queryBuilder.appendWhere(Post.addPrefix(Post._ID) + "=" + uri.getPathSegments().get(1));
                break;
            case URI_MATCHER_CATEGORIES:
                queryBuilder.setTables(Category.TABLE_NAME);
                break;
            case URI_MATCHER_CATEGORIES_ITEM:
                queryBuilder.setTables(Category.TABLE_NAME);
                // Adding the ID to the original query
                queryBuilder.appendWhere(Category._ID + "=" + uri.getPathSegments().get(1));
                break;
            case URI_MATCHER_AUTHORS:
                queryBuilder.setTables(Author.TABLE_NAME);
                break;
            case URI_MATCHER_AUTHORS_ITEM:
                queryBuilder.setTables(Author.TABLE_NAME);
                // Adding the ID to the original query
                queryBuilder.appendWhere(Author._ID + "=" + uri.getPathSegments().get(1));
                break;
            case URI_MATCHER_IMAGES:
                queryBuilder.setTables(Image.TABLE_NAME);
                break;
            case URI_MATCHER_IMAGES_ITEM:
                queryBuilder.setTables(Image.TABLE_NAME);
                // Adding the ID to the original query
                queryBuilder.appendWhere(Image._ID + "=" + uri.getPathSegments().get(1));
                break;
            default:
                Log.w(TAG, "Uri Invalid URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Any failure in the query, such as an ambiguous or unknown column, is printed and turns
        // into a null cursor. Callers must therefore handle null as well as an empty cursor.
        Cursor cursor = null;
        try {
            cursor = queryBuilder.query(sqlDB, projection, selection, selectionArgs, null, null, sortOrder);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }


    /**
     * Item URIs restrict the update to that _ID and, when a selection is given, AND it in
     * parentheses after the id test. Collection URIs use the caller's selection unchanged, and a
     * null selection updates every row.
     */
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String table;
        int uriType = mUriMatcher.match(uri);
        switch (uriType) {
            case URI_MATCHER_POSTS:
                table = Post.TABLE_NAME;
                break;
            case URI_MATCHER_POSTS_ITEM:
                table = Post.TABLE_NAME;
                if (TextUtils.isEmpty(selection)) {
                    selection = Post._ID + "=" + uri.getLastPathSegment();
                } else {
                    // For example, "tpost/42" with selection "status=?" becomes "_id=42 AND
                    // (status=?)". The parentheses keep an OR in the caller's selection from
                    // escaping the id test.
                    selection = Post._ID + "=" + uri.getLastPathSegment() + " AND (" + selection + ")";
                }
                break;
            case URI_MATCHER_CATEGORIES:
                table = Category.TABLE_NAME;
                break;
            case URI_MATCHER_CATEGORIES_ITEM:
                table = Category.TABLE_NAME;
                if (TextUtils.isEmpty(selection)) {
                    selection = Category._ID + "=" + uri.getLastPathSegment();
                } else {
                    selection = Category._ID + "=" + uri.getLastPathSegment() + " AND (" + selection + ")";
                }
                break;
            case URI_MATCHER_AUTHORS:
                table = Author.TABLE_NAME;
                break;
            case URI_MATCHER_AUTHORS_ITEM:
                table = Author.TABLE_NAME;
                if (TextUtils.isEmpty(selection)) {
                    selection = Author._ID + "=" + uri.getLastPathSegment();
                } else {
                    selection = Author._ID + "=" + uri.getLastPathSegment() + " AND (" + selection + ")";
                }
                break;
            case URI_MATCHER_IMAGES:
                table = Image.TABLE_NAME;
                break;
            case URI_MATCHER_IMAGES_ITEM:
                table = Image.TABLE_NAME;
                if (TextUtils.isEmpty(selection)) {
                    selection = Image._ID + "=" + uri.getLastPathSegment();
                } else {
                    selection = Image._ID + "=" + uri.getLastPathSegment() + " AND (" + selection + ")";
                }
                break;
            default:
                Log.w(TAG, "Uri Invalid URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        int rowsUpdated = sqlDB.update(table, values, selection, selectionArgs);
        // Notification goes to the request URI and is skipped when no row matched, so observers
        // are not woken for no-op updates.
        if (rowsUpdated > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notifyChange(uri);
        }
        return rowsUpdated;
    }

    /**
     * Builds its selection exactly as update does. A collection URI with a null selection deletes
     * every row of that table.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase sqlDB = mDbHelper.getWritableDatabase();
        String table;
        int uriType = mUriMatcher.match(uri);
        switch (uriType) {
            case URI_MATCHER_POSTS:
                table = Post.TABLE_NAME;
                break;
            case URI_MATCHER_POSTS_ITEM:
                table = Post.TABLE_NAME;
                if (TextUtils.isEmpty(selection)) {
                    selection = Post._ID + "=" + uri.getLastPathSegment();
                } else {
                    selection = Post._ID + "=" + uri.getLastPathSegment() + " AND (" + selection + ")";
                }
                break;
            case URI_MATCHER_CATEGORIES:
                table = Category.TABLE_NAME;
                break;
            case URI_MATCHER_CATEGORIES_ITEM:
                table = Category.TABLE_NAME;
                if (TextUtils.isEmpty(selection)) {
                    selection = Category._ID + "=" + uri.getLastPathSegment();
                } else {
                    selection = Category._ID + "=" + uri.getLastPathSegment() + " AND (" + selection + ")";
                }
                break;
            case URI_MATCHER_AUTHORS:
                table = Author.TABLE_NAME;
                break;
            case URI_MATCHER_AUTHORS_ITEM:
                table = Author.TABLE_NAME;
                if (TextUtils.isEmpty(selection)) {
                    selection = Author._ID + "=" + uri.getLastPathSegment();
                } else {
                    selection = Author._ID + "=" + uri.getLastPathSegment() + " AND (" + selection + ")";
                }
                break;
            case URI_MATCHER_IMAGES:
                table = Image.TABLE_NAME;
                break;
            case URI_MATCHER_IMAGES_ITEM:
                table = Image.TABLE_NAME;
                if (TextUtils.isEmpty(selection)) {
                    selection = Image._ID + "=" + uri.getLastPathSegment();
                } else {
                    selection = Image._ID + "=" + uri.getLastPathSegment() + " AND (" + selection + ")";
                }
                break;
            default:
                Log.w(TAG, "Uri Invalid URI: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        int rowsDeleted = sqlDB.delete(table, selection, selectionArgs);
        // Unlike update, this notifies even when rowsDeleted is 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notifyChange(uri);
        }

        return rowsDeleted;
    }

    /**
     * Collection codes map to "vnd.android.cursor.dir" types and item codes to
     * "vnd.android.cursor.item" types. Unmatched URIs throw rather than returning null.
     */
    public String getType(Uri uri) {
        String result;
        int match = mUriMatcher.match(uri);
        switch (match) {
            case URI_MATCHER_POSTS:
                result = "vnd.android.cursor.dir/vnd.joe.sports.posts";
                break;
            case URI_MATCHER_POSTS_ITEM:
                result = "vnd.android.cursor.item/vnd.joe.sports.post";
                break;
            case URI_MATCHER_CATEGORIES:
                result = "vnd.android.cursor.dir/vnd.joe.sports.categories";
                break;
            case URI_MATCHER_CATEGORIES_ITEM:
                result = "vnd.android.cursor.item/vnd.joe.sports.category";
                break;
            case URI_MATCHER_AUTHORS:
                result = "vnd.android.cursor.dir/vnd.joe.sports.authors";
                break;
            case URI_MATCHER_AUTHORS_ITEM:
                result = "vnd.android.cursor.item/vnd.joe.sports.author";
                break;
            case URI_MATCHER_IMAGES:
                result = "vnd.android.cursor.dir/vnd.joe.sports.images";
                break;
            case URI_MATCHER_IMAGES_ITEM:
                result = "vnd.android.cursor.item/vnd.joe.sports.image";
                break;
            default:
                Log.w(TAG, "Uri didn't match: " + uri);
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }

        return result;
    }

    /**
     * Passing null as the originating observer means no registered observer is excluded from the
     * notification.
     */
    protected void notifyChange(Uri id) {
        getContext().getContentResolver().notifyChange(id, null);
    }


    // Contract Inner Classes
    public static abstract class BaseTable implements BaseColumns {

    }

    /**
     * Post extends BaseTable, while the other contract classes implement BaseColumns directly;
     * both routes supply _ID and _COUNT.
     */
    public static final class Post extends BaseTable {
        public static final String TABLE_NAME = "tpost";
        public static final String COMMENTS = "comments";
        public static final String CONTENT = "content";
        public static final String CREATED = "created";
        public static final String EXCERPT = "excerpt";
        public static final String FACEBOOK_COUNT = "facebookCount";
        public static final String FORMAT = "format";
        public static final String IMAGE = "image";
        public static final String LAST_UPDATE = "lastUpdate";
        public static final String STATUS = "status";
        public static final String TITLE = "title";
        public static final String URI = "uri";
        public static final String TAGS = "tags";
        public static final String EMBED = "embed";
        /**
         * AUTHOR_ID and CATEGORY_ID hold the referenced row's _ID; query joins them to tauthor._id
         * and tcategory._id.
         */
        public static final String AUTHOR_ID = "author";
        public static final String CATEGORY_ID = "category";

        /**
         * Qualifies a column for the joined post query, e.g. addPrefix(_ID) gives "tpost._id".
         */
        public static String addPrefix(String s) {
            return TABLE_NAME + "." + s;
        }

    }

    public static final class Category implements BaseColumns {
        public static final String TABLE_NAME = "tcategory";

        public static final String COUNT = "count";
        public static final String NAME = "name";
        public static final String PARENT_ID = "parent";
        public static final String DESC = "desc";
        public static final String URI = "uri";

        public static String addPrefix(String s) {
            return TABLE_NAME + "." + s;
        }

    }

    public static final class Image implements BaseColumns {
        public static final String TABLE_NAME = "timage";
        public static final String CAPTION = "caption";
        public static final String IMAGE = "image";
        /**
         * Image rows link to a post through POST_ID and carry their position in INDEX, which is
         * stored as column imageOrder.
         */
        public static final String INDEX = "imageOrder";
        public static final String POST_ID = "post";

        public static String addPrefix(String s) {
            return TABLE_NAME + "." + s;
        }

    }

    /**
     * As in the other contract classes, these names must match what JoeSQLiteHelper creates, since
     * its CREATE TABLE strings are built from these constants.
     */
    public static final class Author implements BaseColumns {
        public static final String TABLE_NAME = "tauthor";
        public static final String EMAIL = "email";
        public static final String NAME = "name";
        public static final String NICKNAME = "nickname";
        public static final String TWITTER = "twitter";
        public static final String URL = "url";

        public static String addPrefix(String s) {
            return TABLE_NAME + "." + s;
        }

    }
}
