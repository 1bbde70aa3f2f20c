package com.drateto.appwidget.sqlite.object;

/**
 * A custom stock group ("custom_group" table): row id, name, position, and the stock count that
 * GroupManager.getAllGroupWithCount fills in (not stored).
 */
public class Group {
	private long mId = -1L;
	private String mName;
	private int mIndex;
	private int mCount;

	public long getId() {
		return mId;
	}

	public String getName() {
		return mName;
	}

	public int getIndex() {
		return mIndex;
	}

	public void setId(long id) {
		this.mId = id;
	}

	public void setName(String name) {
		this.mName = name;
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public void setCount(int count) {
		this.mCount = count;
	}
}
