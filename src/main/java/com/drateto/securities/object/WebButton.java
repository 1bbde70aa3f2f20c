/*
 * Builds a page button from one comma-separated definition and carries it between components as
 * both Parcelable and Serializable. The string constructor splits with limit -1 so empty trailing
 * fields survive. The Parcel constructor reads fields in exactly the order writeToParcel writes
 * them, so the two must change together.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * 帳務網頁下方的按鈕，由 "BTN=" 參數的一段建立：「按鈕文字,功能代碼[,連結功能]」
 * （欄位順序與 BaseTPParser 的 FUNCTION_TAG、LINK_TAG 相同）。沒有功能代碼的按鈕不可按。
 */
public class WebButton implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;

	public String text = "";
	public String command = "";
	public String linkFunction = "";
	public boolean enable;

	public WebButton(String define) {
		// Example: "Buy,,X" gives text "Buy", command "" and linkFunction "X", so enable is false.
		// A null define leaves all three fields empty.
		String[] item = define == null ? new String[0] : define.split(",", -1);
		if (item.length > 0) {
			text = item[0].trim();
		}
		if (item.length > 1) {
			command = item[1].trim();
		}
		if (item.length > 2) {
			linkFunction = item[2].trim();
		}
		enable = command.length() > 0;
	}

	protected WebButton(Parcel in) {
		text = in.readString();
		command = in.readString();
		linkFunction = in.readString();
		enable = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
		dest.writeString(command);
		dest.writeString(linkFunction);
		dest.writeByte((byte) (enable ? 1 : 0));
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Creator<WebButton> CREATOR = new Creator<WebButton>() {
		@Override
		public WebButton createFromParcel(Parcel in) {
			return new WebButton(in);
		}

		@Override
		public WebButton[] newArray(int size) {
			return new WebButton[size];
		}
	};
}
