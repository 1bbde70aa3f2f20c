/*
 * Hosts one child fragment in R.id.root_tab. On activity creation, if the container is empty, it
 * asks ownerFunction to run the event named by configArgs "tabFunction" into that container, with
 * Back set to false. Back key presses go first to the child, then pop the child back stack, and
 * finally reach the base class.
 */
package com.drateto.function.mtkeasy;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.drateto.function.BaseFragment;
import com.drateto.function.R;

public class EasyEmptyTab extends BaseFragment {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The check stops a second child being added when the fragment manager has already
        // restored the previous one after recreation.
        if (getChildFragmentManager().findFragmentById(R.id.root_tab) == null) {
            Bundle data = new Bundle();
            data.putBoolean("Back",false);
            Bundle event = new Bundle();
            event.putString(BUNDLE_FUNCTION_TYPE, EVENT_MANAGER);
            event.putString(BUNDLE_FUNCTION_EVENT, configArgs.getString("tabFunction"));
            event.putBundle(BUNDLE_CONFIG, data);
            ownerFunction.doFunctionEvent(event, getChildFragmentManager(), R.id.root_tab);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_empty_tab, container, false);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The cast assumes the child is a BaseFragment; any other Fragment type there would throw
        // ClassCastException.
        BaseFragment fragment = (BaseFragment)getChildFragmentManager().findFragmentById(R.id.root_tab);
        if ((fragment != null) && fragment.onKeyDown(keyCode, event)) {
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && getChildFragmentManager().getBackStackEntryCount() > 0)
        {
            getChildFragmentManager().popBackStack();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }
}
