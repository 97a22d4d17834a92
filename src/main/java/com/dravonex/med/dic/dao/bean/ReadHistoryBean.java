/*
 * Holds one reading-history entry and flattens it to a Parcel. The writer and CREATOR use the same
 * field order, and null values are written as 0 or "".
 */
package com.dravonex.med.dic.dao.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 阅读历史记录对象
 * */
public class ReadHistoryBean implements Parcelable{
	public Integer wordId;//词条ID
	public String	word;//词条
	public String	explanation;//解释
	public String date;
	/**
	 * New entries start with state 2, but a null state goes out as 0.
	 */
	public Integer state = 2;
	/**
	 * selected is not written to the Parcel, so every copy read from one starts unselected.
	 */
	public boolean selected = false;
	
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(wordId ==null? 0:wordId);
		dest.writeString(word==null? "":word.toString());
		dest.writeString(explanation==null?"":explanation.toString());
		dest.writeString(date==null?"":date.toString());
		dest.writeInt(state==null?0:state);
	}
	
	public static final Parcelable.Creator<ReadHistoryBean> CREATOR = new Parcelable.Creator<ReadHistoryBean>() {
		public ReadHistoryBean createFromParcel(Parcel source) {
			// The read order mirrors writeToParcel; a null wordId comes back as 0.
			ReadHistoryBean han = new ReadHistoryBean();
			han.wordId = source.readInt();
			han.word = source.readString();
			han.explanation = source.readString();
			han.date = source.readString();
			han.state = source.readInt();
			return han;
		}
		public ReadHistoryBean[] newArray(int size) {
			return new ReadHistoryBean[size];
		}
	};
}
