/*
 * Describes a store category tag with an id, name, image URL and an int icon value, and makes it
 * Parcelable. writeToParcel writes the four fields in a fixed order and the CREATOR rebuilds a
 * bean by reading them back in that same order through readBean.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import android.os.Parcel;
import android.os.Parcelable;

public class ClassicBean implements Parcelable {
    private int tagBaseId;
    private String tagName;
    private String sImgUrl;
    private int sImgIcon;

    public int getTagBaseId() {
        return tagBaseId;
    }

    public void setTagBaseId(int tagBaseId) {
        this.tagBaseId = tagBaseId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getSImgUrl() {
        return sImgUrl;
    }

    public void setSImgUrl(String sImgUrl) {
        this.sImgUrl = sImgUrl;
    }

    public int getSImgIcon() {
        return sImgIcon;
    }

    public void setSImgIcon(int SImgIcon) {
        this.sImgIcon = SImgIcon;
    }

    /**
     * Returning 0 declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Order is int, string, string, int; readBean must read the same order, or, for example,
        // tagName would be read from the slot holding sImgUrl.
        dest.writeInt(tagBaseId);
        dest.writeString(tagName);
        dest.writeString(sImgUrl);
        dest.writeInt(sImgIcon);
    }

    /**
     * Declared with the raw Creator type, so createFromParcel and newArray return Object and the
     * typed work is delegated to readBean and createArray.
     */
    public static final Creator<ClassicBean> CREATOR = new Creator() {
        @Override
        public Object createFromParcel(Parcel source) {
            return readBean(source);
        }

        @Override
        public Object[] newArray(int size) {
            return createArray(size);
        }

        public ClassicBean readBean(Parcel parcel) {
            // Fields are filled through the setters in write order.
            ClassicBean bean = new ClassicBean();
            bean.setTagBaseId(parcel.readInt());
            bean.setTagName(parcel.readString());
            bean.setSImgUrl(parcel.readString());
            bean.setSImgIcon(parcel.readInt());
            return bean;
        }

        public ClassicBean[] createArray(int size) {
            return new ClassicBean[size];
        }
    };

    @Override
    public String toString() {
        // Omits sImgIcon, so two beans differing only in that value log identically.
        return "ClassicBean{" +
                "tagBaseId=" + tagBaseId +
                ", tagName='" + tagName + '\'' +
                ", sImgUrl='" + sImgUrl + '\'' +
                '}';
    }
}
