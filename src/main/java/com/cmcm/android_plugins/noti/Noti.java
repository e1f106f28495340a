/*
 * A notification payload (id, type id, time, title, text, deep link) that can be passed between
 * processes as a Parcelable, as INotiManager does. writeToParcel and the Parcel constructor must
 * match field for field and in the same order. Each Long is preceded by a presence byte, and the
 * three strings follow. The plain constructors and accessors serve code that builds a Noti in
 * place, such as LocalNotiController.
 */
package com.cmcm.android_plugins.noti;

import android.os.Parcel;
import android.os.Parcelable;

import com.cmcm.android_plugins.utils.FormatTimeUtils;

public class Noti implements Parcelable {

    /**
     * The Longs are boxed so that null can be carried, which the 0/1 presence bytes encode.
     */
    private Long id;
    private Long notiTypeId;
    private Long when;
    private String title;
    private String content;
    private String deeplink;

    protected Noti(Parcel in) {
        // Reads mirror writeToParcel exactly: a null id was written as a single 0 byte with no
        // long after it, so reading a long here would shift every later field.
        if (in.readByte() == 0) {
            id = null;
        } else {
            id = in.readLong();
        }
        if (in.readByte() == 0) {
            notiTypeId = null;
        } else {
            notiTypeId = in.readLong();
        }
        if (in.readByte() == 0) {
            when = null;
        } else {
            when = in.readLong();
        }
        // writeString and readString carry null strings, so a null title comes back as null.
        title = in.readString();
        content = in.readString();
        deeplink = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (id == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(id);
        }
        if (notiTypeId == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(notiTypeId);
        }
        if (when == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeLong(when);
        }
        dest.writeString(title);
        dest.writeString(content);
        dest.writeString(deeplink);
    }

    @Override
    public int describeContents() {
        // 0 because the object holds no file descriptors.
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR field; INotiManager.Stub calls it to rebuild a Noti
     * from incoming data.
     */
    public static final Creator<Noti> CREATOR = new Creator<Noti>() {
        @Override
        public Noti createFromParcel(Parcel in) {
            return new Noti(in);
        }

        @Override
        public Noti[] newArray(int size) {
            return new Noti[size];
        }
    };

    @Override
    public String toString() {
        return "Noti{" +
                "id=" + id +
                ", notiTypeId=" + notiTypeId +
                ", when=" + when + "(" + FormatTimeUtils.safeFormatDateTime(when) +"" +
                "), title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", deeplink='" + deeplink + '\'' +
                '}';
    }

    /**
     * Every field stays null until it is set; LocalNotiController fills the fields through the
     * setters.
     */
    public Noti() {
    }

    public Noti(Long id, Long notiTypeId, Long when, String title, String content, String deeplink) {
        this.id = id;
        this.notiTypeId = notiTypeId;
        this.when = when;
        this.title = title;
        this.content = content;
        this.deeplink = deeplink;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getNotiTypeId() {
        return notiTypeId;
    }

    public void setNotiTypeId(Long notiTypeId) {
        this.notiTypeId = notiTypeId;
    }

    public Long getWhen() {
        return when;
    }

    public void setWhen(Long when) {
        this.when = when;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDeeplink() {
        return deeplink;
    }

    public void setDeeplink(String deeplink) {
        this.deeplink = deeplink;
    }
}
