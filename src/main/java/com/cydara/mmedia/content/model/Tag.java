/*
 * Holds a tag as a name, a uri and a count, and converts it to and from the text form
 * "name:uri:count;" and an Android Parcel. getTags and getFirstTag split a list on ';' and parse
 * each piece with the string constructor, dropping pieces that fail. toString writes the same form
 * back, so its output parses again.
 */
package com.cydara.mmedia.content.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

public class Tag implements Parcelable {
    public String uri;
    public String name;
    public int count;

    public static Tag getFirstTag(final String strTags) {
        if(strTags == null) return null;
        final String strATags[] = strTags.split(";");
        // Only the first piece is tried, so a leading ';' gives null even when later pieces are
        // valid.
        if(strATags.length > 0) {
            final String strTag = strATags[0];
            if(!TextUtils.isEmpty(strTag))
                try {
                    return new Tag(strTag);
                } catch(final Exception ex) {
                }
        }
        return null;
    }

    public static Tag[] getTags(final String strTags) {
        final ArrayList<Tag> list = new ArrayList<Tag>();
        if(TextUtils.isEmpty(strTags))
            return new Tag[0];

        final String strATags[] = strTags.split(";");
        for(final String cur : strATags) {
            if(TextUtils.isEmpty(cur))
                continue;

            // Malformed pieces come back as null and are skipped, so "a:b:1;bad;c:d:2" yields two
            // tags.
            final Tag tag = parseString(cur);
            if(tag != null) {
                list.add(tag);
            }
        }
        return list.toArray(new Tag[list.size()]);
    }

    public static Tag parseString(final String str) {
        try {
            return new Tag(str);
        } catch(final Exception ex) {
            return null;
        }
    }

    public Tag() {
    }

    public Tag(final String name, final String uri, final int count) {
        this.name = name;
        this.uri = uri;
        this.count = count;
    }

    public Tag(final String strFullTag) {
        // Text from the last ';' onward is cut off, so "rock:u1:5;" gives name rock, uri u1, count
        // 5.
        final int nIdx = strFullTag.lastIndexOf(';');
        final String strTag = nIdx >= 0 ? strFullTag.substring(0, nIdx) : strFullTag;
        final String str[] = strTag.split(":");
        // A name or uri containing ':', or an empty trailing count such as "a:b:", makes split
        // return a different length, and the string is rejected.
        if(str.length != 3) {
            throw new IllegalArgumentException("String must contain 3 elements a:b:c");
        }
        name = str[0];
        uri = str[1];
        try {
            count = Integer.parseInt(str[2]);
        } catch(final NumberFormatException nfex) {
            count = 0;
        }
    }

    public String toString() {
        return name + ":" + uri + ":" + String.valueOf(count) + ";";
    }

    // Parcelable implementation

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(final Parcel out, final int flags) {
        // The private Parcel constructor reads fields back in this same order: count, name, uri.
        out.writeInt(count);
        out.writeString(name);
        out.writeString(uri);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {

        public Tag createFromParcel(final Parcel in) {
            return new Tag(in);
        }

        public Tag[] newArray(final int size) {
            return new Tag[size];
        }
    };

    private Tag(final Parcel in) {
        count = in.readInt();
        name = in.readString();
        uri = in.readString();
    }
}
