/*
 * Observer contract receiving a change type plus data and extra Bundles, matching
 * IObservable.notifyObserver.
 */
package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

public interface IObserver {
	public void updateChange(EnumSet.ObserverType type,Bundle data, Bundle extra);
}
