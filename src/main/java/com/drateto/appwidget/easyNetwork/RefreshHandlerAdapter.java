/*
 * Bridges RefreshListener to an Android Handler: only successes are forwarded, while onRefresh and
 * onRefreshFail do nothing unless overridden.
 */
package com.drateto.appwidget.easyNetwork;

import android.os.Handler;
import android.os.Message;

public class RefreshHandlerAdapter implements RefreshListener
{
    protected Handler handler;

    public RefreshHandlerAdapter( Handler handler )
    {
        this.handler = handler;
    }

    @Override
    public void onRefresh()
    {

    }

    @Override
    public void onRefreshSuccess( int msg, Object obj )
    {
        // The message's what is msg and obj is the payload, delivered on the handler's thread.
        Message mobj = handler.obtainMessage( msg, obj );
        handler.sendMessage( mobj );
    }

    @Override
    public void onRefreshFail( int errCode, Object obj )
    {

    }

}
