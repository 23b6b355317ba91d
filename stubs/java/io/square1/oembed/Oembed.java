/* Stand-in for the oEmbed model (io.square1.oembed), which no registry serves: written from the app's calls. */
package io.square1.oembed;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/** An oEmbed answer for one URL. */
public class Oembed implements Parcelable {
    private final String mUrl;
    private final String mType;
    private final String mTitle;
    private final String mThumbnailUrl;

    /** Throws when the JSON is not an oEmbed answer (it has no "type"). */
    public Oembed(String url, JSONObject json) throws JSONException {
        this(url, json.getString("type"), json.optString("title"), json.optString("thumbnail_url"));
    }

    private Oembed(String url, String type, String title, String thumbnailUrl) {
        mUrl = url;
        mType = type;
        mTitle = title;
        mThumbnailUrl = thumbnailUrl;
    }

    public String getUrl() {
        return mUrl;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mUrl);
        out.writeString(mType);
        out.writeString(mTitle);
        out.writeString(mThumbnailUrl);
    }

    public static final Creator<Oembed> CREATOR = new Creator<Oembed>() {
        @Override
        public Oembed createFromParcel(Parcel in) {
            return new Oembed(in.readString(), in.readString(), in.readString(), in.readString());
        }

        @Override
        public Oembed[] newArray(int size) {
            return new Oembed[size];
        }
    };
}
