/*
 * Callbacks for a refresh: a start, a success with message code and payload, a failure with error
 * code and payload.
 */
package com.drateto.appwidget.easyNetwork;

public interface RefreshListener
{
    public void onRefresh();

    public void onRefreshSuccess( int msg, Object obj );

    public void onRefreshFail( int errCode, Object obj );
}
