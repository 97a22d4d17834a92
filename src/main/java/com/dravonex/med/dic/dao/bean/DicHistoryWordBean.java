/*
 * Holds one search-history entry and flattens it to a Parcel for passing between components.
 * writeToParcel and CREATOR must list the fields in the same order. Null fields are written as 0
 * or "", so after a round trip they come back as those values, not as null.
 */
package com.dravonex.med.dic.dao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 搜索历史记录临时数据
 * */
public class DicHistoryWordBean implements Parcelable{
	public Integer type;
	public String	word;
	public String	pronunciation;	
	public Integer	position;
	public CharSequence title = null;//用来显示
	public CharSequence summary= null;
	public Integer hitCount = 0;
	public String remark;
	

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The write order here must match the read order in createFromParcel; a new field has to
		// be added to both at the same position.
		dest.writeInt(type==null? 0:type);
		dest.writeString(word==null? "":word.toString());
		dest.writeString(pronunciation==null?"":pronunciation.toString());
		dest.writeInt(position==null?0:position);
		// title and summary are written with toString, so any text styling is lost and they come
		// back as plain Strings.
		dest.writeString(title==null? "":title.toString());
		dest.writeString(summary==null ? "" : summary.toString());
		dest.writeInt(hitCount==null?0:hitCount);
		dest.writeString(remark==null?"":remark);
	}
	
	public static final Parcelable.Creator<DicHistoryWordBean> CREATOR = new Parcelable.Creator<DicHistoryWordBean>() {
		public DicHistoryWordBean createFromParcel(Parcel source) {
			// The Integer fields are refilled from readInt, so a field that was null before
			// writing reads back as 0.
			DicHistoryWordBean han = new DicHistoryWordBean();
			han.type = source.readInt();
			han.word = source.readString();
			han.pronunciation = source.readString();
			han.position = source.readInt();
			han.title = source.readString();
			han.summary = source.readString();
			han.hitCount = source.readInt();
			han.remark = source.readString();
			return han;
		}
		public DicHistoryWordBean[] newArray(int size) {
			return new DicHistoryWordBean[size];
		}
	};
}
