/*
 * Lets a sub-menu entry carrying an id, a tag name and an image URL travel between Android
 * components inside a Parcel, and prints its fields in toString. writeToParcel and CREATOR mirror
 * each other field by field, so adding a field means changing both in the same position.
 */
package com.dorvizo.casamiel.main.modle.bean.store;

import android.os.Parcel;
import android.os.Parcelable;

public class SubMenuBean implements Parcelable {

    private int tagBaseId;
    private String tagName;
    private String sImgUrl;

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

    @Override
    public String toString() {
        return "SubMenuBean{" +
                "tagBaseId=" + tagBaseId +
                ", tagName='" + tagName + '\'' +
                ", sImgUrl='" + sImgUrl + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in a fixed order (int, then two strings), and createFromParcel must
        // read them back in exactly this order or the values shift into the wrong fields.
        dest.writeInt(this.tagBaseId);
        dest.writeString(this.tagName);
        dest.writeString(this.sImgUrl);
    }

    public static final Creator<SubMenuBean> CREATOR = new Creator<SubMenuBean>() {
        @Override
        public SubMenuBean createFromParcel(Parcel source) {
            // Rebuilds the bean through its setters, reading the id first and then the tag name
            // and image URL, matching the write order above.
            SubMenuBean bean = new SubMenuBean();
            bean.setTagBaseId(source.readInt());
            bean.setTagName(source.readString());
            bean.setSImgUrl(source.readString());
            return bean;
        }

        @Override
        public SubMenuBean[] newArray(int size) {
            return new SubMenuBean[size];
        }
    };
}
