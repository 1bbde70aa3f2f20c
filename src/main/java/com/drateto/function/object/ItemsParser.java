/*
 * Small observer hub: IItemsObserver instances register and unregister, and setListChange pushes a
 * string array to each of them in registration order through the one-argument updateList.
 */
package com.drateto.function.object;

import java.util.ArrayList;

public class ItemsParser {
	ArrayList<Object> observers;

	public ItemsParser(){
		observers = new ArrayList<Object>();
	}
	public void notifyClients(String[] value){
		for(int i = 0;i<observers.size();i++){
			((IItemsObserver)observers.get(i)).updateList(value);
		}

	}

	public void registerUser(IItemsObserver ob){
		observers.add(ob);
	}

	public void setListChange(String[] value){
		this.notifyClients(value);
	}

	public void unregister(IItemsObserver ob){
		observers.remove(ob);
	}
}
