/*
 * Base dialog fragment. On attach it keeps the activity, its support action bar and its IFunction
 * host; on create it loads a SharePreferenceManager for subclasses.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.IFunction;

public class BaseDialogFragment extends DialogFragment{
    private ActionBar actionBar;
    protected Bundle fragmentArgs;
    protected IFunction functionHost;
    protected Activity activity;
    protected SharePreferenceManager prefManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        this.activity = activity;
        try{
            // actionBar becomes null when the activity is not an AppCompatActivity.
            actionBar = ((AppCompatActivity)activity).getSupportActionBar();
        }catch (Exception ex){
            actionBar = null;
        }

        // functionHost stays null when the activity does not implement IFunction.
        try {
            functionHost = (IFunction) activity;
        }catch (ClassCastException ex){
        }

        // Missing arguments become an empty Bundle, so fragmentArgs is non-null after onAttach.
        fragmentArgs = (getArguments() == null)?new Bundle():getArguments();
        fragmentArgs.getBoolean("Nested", false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefManager = new SharePreferenceManager(activity);
        prefManager.loadPreference();
    }
}
