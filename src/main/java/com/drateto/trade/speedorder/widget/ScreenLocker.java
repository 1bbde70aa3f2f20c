/*
 * Covers the screen with a full-screen, transparent, non-cancelable dialog until the user taps the
 * lock view inside it. The constructor builds the dialog right away. showScreenLocker and dismiss
 * change its visibility, and they call Callback only when the dialog really goes from hidden to
 * shown, or from shown to hidden.
 */
package com.drateto.trade.speedorder.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.trade.R;

public class ScreenLocker {

    private Dialog lockerDialog;
    private Context context;
    private Callback callback;

    public ScreenLocker(Context context){
        this.context = context;
        lockerDialog = createDialog();
    }

    /**
     * The content view must contain R.id.speedorder_lock, because tapping that view is the only
     * way the dialog gets dismissed.
     */
    private void initial(View contentView){
        contentView.findViewById(R.id.speedorder_lock).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    protected View createContentView(Context ctx){
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so createDialog supplies MATCH_PARENT layout parameters when it
        // sets the view.
        View contentView = inflater.inflate(R.layout.speedorder_screenlocker_view, null);
        initial(contentView);
        return contentView;
    }

    public  Dialog createDialog() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With cancelable off, the back key and outside touches leave the lock showing.
        dialog.setCancelable(false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(createContentView(context), params);
        return dialog;
    }

    /**
     * Does nothing when the dialog is already hidden, so onDismiss fires once for each time the
     * dialog is shown.
     */
    public void dismiss(){
        if(lockerDialog != null && lockerDialog.isShowing()){
            lockerDialog.dismiss();
            if(callback != null){
                callback.onDismiss();
            }
        }
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Repeated calls while the dialog is showing do not fire onShow again. Returns this, so calls
     * can be chained.
     */
    public ScreenLocker showScreenLocker(){
        if(lockerDialog == null){
            lockerDialog = createDialog();
        }

        if(!lockerDialog.isShowing()){
            lockerDialog.show();
            if(callback != null){
                callback.onShow();
            }
        }
        return this;
    }

    public interface Callback{
        void onShow();
        void onDismiss();
    }



}
