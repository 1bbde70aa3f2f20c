/*
 * Keeps one observer list per ObserverType and sends each event to the list for its type.
 * registerObserver adds an observer only if that list does not already hold it, and removeObserver
 * drops it. getObserverSize reports the count, and notifyObserver calls updateChange on each
 * member in registration order, passing the same type, data and target. One observer may register
 * under several types and then sits in several lists. The lists are plain ArrayLists with no
 * synchronization.
 */
package com.drateto.function;

import android.os.Bundle;

import com.drateto.function.object.IObservable;
import com.drateto.function.object.IObserver;
import com.drateto.variable.object.EnumSet;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class ObserverCenter implements IObservable {
    /**
     * One list per type handled in the switches below. Registration order is the order in which
     * notifyObserver calls the observers.
     */
    private ArrayList<IObserver> window = new ArrayList<>();
    private ArrayList<IObserver> stock = new ArrayList<>();
    private ArrayList<IObserver> push = new ArrayList<>();
    private ArrayList<IObserver> notification = new ArrayList<>();
    private ArrayList<IObserver> notificationViewPager = new ArrayList<>();
    private ArrayList<IObserver> touch = new ArrayList<>();
    private ArrayList<IObserver> notificationReceiver = new ArrayList<>();
    private ArrayList<IObserver> alertNotification = new ArrayList<>();
    private ArrayList<IObserver> rtd_change = new ArrayList<>();
    private ArrayList<IObserver> call_change = new ArrayList<>();

    @Override
    public int getObserverSize(EnumSet.ObserverType type) {
        switch (type) {
            case WINDOW_CHANGE:
                return window.size();
            case STOCK_CHANGE:
                return stock.size();
            case STOCK_PUSH:
                return push.size();
            case NOTIFICATION_WINDOW_CHANGE:
                return notification.size();
            case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
                return notificationViewPager.size();
            case WINDOW_TOUCH:
                return touch.size();
            case NOTIFICATION_RECEIVER:
                return notificationReceiver.size();
            case ALERT_NOTIFICATION:
                return alertNotification.size();
            case RTD_CHANGE:
                return rtd_change.size();
            case CALL_CHANGE:
                return call_change.size();
        }

        return 0;
    }

    @Override
    public void notifyObserver(EnumSet.ObserverType type, Bundle data, Bundle target) {
        switch (type) {
            case WINDOW_CHANGE:
                for (IObserver observer : window) {
                    observer.updateChange(type, data, target);
                }
                break;
            case STOCK_CHANGE:
                // With no STOCK_CHANGE observers nothing is called, and data and target are not
                // touched.
                if(!stock.isEmpty()) {
                    for (IObserver observer : stock) {
                        observer.updateChange(type, data, target);
                    }
                }
                break;
            case STOCK_PUSH:
                for (IObserver observer : push) {
                    observer.updateChange(type, data, target);
                }
                break;
            case NOTIFICATION_WINDOW_CHANGE:
                for (IObserver observer : notification) {
                    observer.updateChange(type, data, target);
                }
                break;
            case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
                for (IObserver observer : notificationViewPager) {
                    observer.updateChange(type, data, target);
                }
                break;
            case WINDOW_TOUCH:
                for (IObserver observer : touch) {
                    observer.updateChange(type, data, target);
                }
                break;
            case NOTIFICATION_RECEIVER:
                for (IObserver observer : notificationReceiver) {
                    observer.updateChange(type, data, target);
                }
                break;
            case ALERT_NOTIFICATION:
                for (IObserver observer : alertNotification) {
                    observer.updateChange(type, data, target);
                }
                break;
            case RTD_CHANGE:
                for (IObserver observer : rtd_change) {
                    observer.updateChange(type, data, target);
                }
                break;
            case CALL_CHANGE:
                for (IObserver observer : call_change) {
                    observer.updateChange(type, data, target);
                }
                break;
        }
    }

    @Override
    public void registerObserver(IObserver observer, EnumSet.ObserverType type) {
        switch (type) {
            case WINDOW_CHANGE:
                if (!window.contains(observer)) {
                    window.add(observer);
                }
                break;
            case STOCK_CHANGE:
                if (!stock.contains(observer)) {
                    stock.add(observer);
                }
                break;
            case STOCK_PUSH:
                if (!push.contains(observer)) {
                    push.add(observer);
                }
                break;
            case NOTIFICATION_WINDOW_CHANGE:
                if (!notification.contains(observer)) {
                    notification.add(observer);
                }
                break;
            case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
                if (!notificationViewPager.contains(observer)) {
                    notificationViewPager.add(observer);
                }
                break;
            case WINDOW_TOUCH:
                if (!touch.contains(observer)) {
                    touch.add(observer);
                }
                break;
            case NOTIFICATION_RECEIVER:
                if (!notificationReceiver.contains(observer)) {
                    notificationReceiver.add(observer);
                }
                break;
            case ALERT_NOTIFICATION:
                if (!alertNotification.contains(observer)) {
                    alertNotification.add(observer);
                }
                break;
            case RTD_CHANGE:
                if (!rtd_change.contains(observer)) {
                    rtd_change.add(observer);
                }
                break;
            case CALL_CHANGE:
                if (!call_change.contains(observer)) {
                    call_change.add(observer);
                }
                break;
        }
    }

    @Override
    public void removeObserver(IObserver observer, EnumSet.ObserverType type) {
        switch (type) {
            case WINDOW_CHANGE:
                window.remove(observer);
                break;
            case STOCK_CHANGE:
                stock.remove(observer);
                break;
            case STOCK_PUSH:
                push.remove(observer);
                break;
            case NOTIFICATION_WINDOW_CHANGE:
                notification.remove(observer);
                break;
            case NOTIFICATION_ENABLE_VIEW_PAGER_SCROLL:
                notificationViewPager.remove(observer);
                break;
            case WINDOW_TOUCH:
                touch.remove(observer);
                break;
            case NOTIFICATION_RECEIVER:
                notificationReceiver.remove(observer);
                break;
            case ALERT_NOTIFICATION:
                alertNotification.remove(observer);
                break;
            case RTD_CHANGE:
                rtd_change.remove(observer);
                break;
            case CALL_CHANGE:
                call_change.remove(observer);
                break;
        }
    }
}
