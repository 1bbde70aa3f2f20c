/*
 * Keeps one shared set of push settings for the process: a list of items, one per message type,
 * plus an offline-push flag. Only the flag is saved to and restored from a Bundle, under the key
 * "OpenOfflinePush"; the item list is not.
 */
package com.drateto.variable.object;

import android.os.Bundle;

import java.util.ArrayList;

public class PushConfigure {

	private static PushConfigure instance;
	
	private ArrayList<PushItem> pushSetting;
	
	private boolean openOfflinePush;
	
	private PushConfigure() {

	}
	
	/**
	 * synchronized so that racing first calls build only one instance. The list is created here
	 * because the private constructor leaves it null.
	 */
	public static synchronized PushConfigure getInstance() {

		if (instance == null) {
			instance = new PushConfigure();
			instance.pushSetting = new ArrayList<PushItem>();
		}

		return instance;
	}
	
	/**
	 * Uses the open value of the first item whose type matches, and a type with no item counts as
	 * open. With one item of type "A" and open=false, "A" gives false and "B" gives true.
	 */
	public boolean checkPushType(String type) {
		
		boolean open = true;
		
		for(PushItem pushItem : getAllPushItem()) {
			
			if(pushItem.type.equals(type)) {
				open = pushItem.open;
				break;
			}
		}
		
		return open;
	}
	
	public void clearAllPushItem() {
		
		pushSetting.clear();
	}
	
	public Bundle createBundle() {
		
		Bundle bundle = new Bundle();
		
		bundle.putBoolean("OpenOfflinePush", openOfflinePush);
		
		return bundle;
	}
	
	/**
	 * PushItem is an inner class, so it can only be created with this enclosing instance.
	 */
	public PushItem createPushItem() {
		
		return new PushItem();
	}
	
	public ArrayList<PushItem> getAllPushItem() {
		return pushSetting;
	}
	
	public PushItem getPushItem(int i) {
		return pushSetting.get(i);
	}
	
	public int getPushItemSize() {
		
		return pushSetting == null ? 0 : pushSetting.size();
	}
	
	public boolean openOfflinePush() {
		return openOfflinePush;
	}
	
	/**
	 * If the bundle has no such key, getBoolean returns false.
	 */
	public void restoreData(Bundle bundle) {
		
		openOfflinePush = bundle.getBoolean("OpenOfflinePush");
	}
	
	public void setOfflinePushStatus(boolean open) {
		this.openOfflinePush = open;
	}
	
	public void setPushItem(PushItem pushItem) {
		pushSetting.add(pushItem);
	}
	
	public class PushItem {

		public String type;
		public String name;
		public boolean canSetting;
		public boolean open;
	}
}
