/*
 * Shows the index funds-flow screen full screen in landscape: it sets screenMode, hides the action
 * bar and forces landscape with a fresh query on every resume. When the fragment detaches, it
 * restores portrait and the action bar.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * 指數資金流向 , 橫屏.
 */
public class IndexFundsFlowLandscape extends IndexFundsFlow {
    
    @Override
    public void onActivityCreated( Bundle savedInstanceState ){
        
        super.onActivityCreated( savedInstanceState );
        
        // 隱藏 actionbar
        getActionBar().hide();
    }
    
    /**
     * screenMode is set right after attach, before onActivityCreated and onResume run, so parent
     * code reading it later sees landscape mode.
     */
    @Override
    public void onAttach( Activity activity ){
        
        super.onAttach( activity );
        
        // landscape mode.
        screenMode = true;
    }
    
    @Override
    public void onDetach( ){
        
        super.onDetach( );
        
        // set portrait.
        this.activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
        
        // 顯示 actionbar
        getActionBar().show();
    }
    
    /**
     * Orientation is forced and data re-queried on every resume. The action bar is hidden again
     * here because it may have been shown since onActivityCreated.
     */
    @Override
    public void onResume( ){
        
        super.onResume( );
        
        // set landscape
        activity.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
        
        // query data.
        queryData( );
        
        // 隱藏 actionbar
        getActionBar().hide();
    }
}
