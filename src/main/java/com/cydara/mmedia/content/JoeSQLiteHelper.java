/*
 * Creates and versions the SQLite file behind JoeProvider. The four CREATE TABLE strings are
 * assembled from the contract constants in JoeProvider, and onCreate runs them on a fresh
 * database. onUpgrade discards all four tables and recreates them, so any version change wipes the
 * stored content.
 */
package com.cydara.mmedia.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class JoeSQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising VERSION makes the framework call onUpgrade on existing installs, which drops every
     * table and its rows.
     */
    private static final int VERSION = 3;
    private static final String NAME = "joe.sqlite";

    public static final String CREATE_AUTHOR_TABLE =
            "CREATE TABLE " + JoeProvider.Author.TABLE_NAME + " ( " +
                    JoeProvider.Author._ID + " LONG PRIMARY KEY, " +
                    JoeProvider.Author.EMAIL + " TEXT, " +
                    JoeProvider.Author.NAME + " TEXT, " +
                    JoeProvider.Author.NICKNAME + " TEXT, " +
                    JoeProvider.Author.TWITTER + " TEXT, " +
                    JoeProvider.Author.URL + " TEXT " +
                    ");";

    public static final String CREATE_CATEGORY_TABLE =
            "CREATE TABLE " + JoeProvider.Category.TABLE_NAME + " ( " +
                    JoeProvider.Category._ID + " LONG PRIMARY KEY, " +
                    JoeProvider.Category.COUNT + " INTEGER DEFAULT 0, " +
                    JoeProvider.Category.DESC + " TEXT, " +
                    JoeProvider.Category.NAME + " TEXT, " +
                    JoeProvider.Category.URI + " TEXT, " +
                    JoeProvider.Category.PARENT_ID + " LONG DEFAULT 0 " +
                    ");";

    public static final String CREATE_IMAGE_TABLE =
            "CREATE TABLE " + JoeProvider.Image.TABLE_NAME + " ( " +
                    JoeProvider.Image._ID + " LONG PRIMARY KEY, " +
                    JoeProvider.Image.CAPTION + " TEXT, " +
                    JoeProvider.Image.IMAGE + " TEXT, " +
                    JoeProvider.Image.INDEX + " INTEGER DEFAULT 0, " +
                    JoeProvider.Image.POST_ID + " LONG DEFAULT 0 " +
                    ");";

    /**
     * Post rows reference authors and categories only by id value, with no REFERENCES clause.
     * Nothing stops a post pointing at an absent author, a case the provider's left join
     * tolerates.
     */
    private static final String CREATE_POST_TABLE =
            "CREATE TABLE " + JoeProvider.Post.TABLE_NAME + " ( " +
                    JoeProvider.Post._ID + " LONG PRIMARY KEY, " +
                    JoeProvider.Post.COMMENTS + " BOOLEAN DEFAULT FALSE, " +
                    JoeProvider.Post.CONTENT + " TEXT , " +
                    JoeProvider.Post.CREATED + " LONG DEFAULT 0 , " +
                    JoeProvider.Post.EXCERPT + " TEXT , " +
                    JoeProvider.Post.FACEBOOK_COUNT + " INTEGER DEFAULT 0, " +
                    JoeProvider.Post.FORMAT + " TEXT , " +
                    JoeProvider.Post.IMAGE + " TEXT , " +
                    JoeProvider.Post.LAST_UPDATE + " LONG DEFAULT 0 , " +
                    JoeProvider.Post.STATUS + " TEXT , " +
                    JoeProvider.Post.TITLE + " TEXT , " +
                    JoeProvider.Post.URI + " TEXT , " +
                    JoeProvider.Post.TAGS + " TEXT , " +
                    JoeProvider.Post.EMBED + " TEXT , " +
                    JoeProvider.Post.AUTHOR_ID + " LONG DEFAULT 0," +
                    JoeProvider.Post.CATEGORY_ID + " LONG DEFAULT 0 " +
                    ");";

    public JoeSQLiteHelper(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creation order is free because no table declares a foreign key on another.
        db.execSQL(CREATE_POST_TABLE);
        db.execSQL(CREATE_CATEGORY_TABLE);
        db.execSQL(CREATE_IMAGE_TABLE);
        db.execSQL(CREATE_AUTHOR_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // These literals must match the TABLE_NAME constants. A table the drops miss still exists
        // when onCreate issues CREATE TABLE for the same name, which then throws.
        db.execSQL("DROP TABLE IF EXISTS tpost");
        db.execSQL("DROP TABLE IF EXISTS tcategory");
        db.execSQL("DROP TABLE IF EXISTS timage");
        db.execSQL("DROP TABLE IF EXISTS tauthor");
        onCreate(db);
    }
}
