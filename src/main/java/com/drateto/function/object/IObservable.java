/*
 * Contract for the subject side of the observer scheme, keyed by EnumSet.ObserverType: it covers
 * registration, removal, notification with data and extra Bundles, and a per-type observer count.
 */
package com.drateto.function.object;

import android.os.Bundle;

import com.drateto.variable.object.EnumSet;

public interface IObservable {
	public void notifyObserver(EnumSet.ObserverType type, Bundle data, Bundle extra);

	public void registerObserver(IObserver observer, EnumSet.ObserverType type);

	public void removeObserver(IObserver observer, EnumSet.ObserverType type);

	public int getObserverSize(EnumSet.ObserverType type);
}
