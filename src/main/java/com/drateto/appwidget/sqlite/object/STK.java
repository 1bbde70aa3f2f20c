package com.drateto.appwidget.sqlite.object;

/**
 * A stock entry of a custom group ("custom_stk" table): row id, stock id, group id, position,
 * note and name.
 */
public class STK {
	private long mId = -1L;
	private String mSid;
	private long mGid;
	private int mIndex;
	private String mNote;
	private String mName;

	public long getId() {
		return mId;
	}

	public String getSid() {
		return mSid;
	}

	public long getGid() {
		return mGid;
	}

	public int getIndex() {
		return mIndex;
	}

	public String getNote() {
		return mNote;
	}

	public String getName() {
		return mName;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public void setSid(String sid) {
		this.mSid = sid;
	}

	public void setGid(long gid) {
		this.mGid = gid;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public void setNote(String note) {
		this.mNote = note;
	}

	public void setName(String name) {
		this.mName = name;
	}
}
