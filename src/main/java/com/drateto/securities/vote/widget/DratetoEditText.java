/*
 * An EditText that styles itself on construction from the shared VoteInfo show mode: cursor
 * drawable, hint colour, black text and a fixed background resource. The cursor is changed by
 * writing TextView's hidden mCursorDrawableRes field through reflection, both in init and in
 * setCursorColorDrawable. If that field cannot be found or set, the exception is swallowed and the
 * current cursor stays.
 */
package com.drateto.securities.vote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.drateto.securities.R;
import com.drateto.securities.vote.util.VoteInfo;

import java.lang.reflect.Field;

public class DratetoEditText extends EditText
{
    public DratetoEditText(Context context){
        super(context);
        init();
    }

    public DratetoEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public DratetoEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    private void init(){
        try{
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes"); //Google Edittext 線條色設定(hide Field)
            field.setAccessible(true);

            if(VoteInfo.getInstance().getShowMode() == 3) {
                field.set(this, R.drawable.bg_edittext_cursor_white);
            }else {
                field.set(this, R.drawable.bg_edittext_cursor_black);
            }
        }catch (Exception e){

        }

        // Show mode 3 gets a grey hint to match the white cursor; every other mode gets a black
        // hint.
        if (VoteInfo.getInstance().getShowMode() == 3){
            this.setHintTextColor(0xFF777E81);
        }else {
            this.setHintTextColor(0xFF000000);
        }

        // Text colour is black in every mode.
        this.setTextColor(0xFF000000);
        super.setBackgroundDrawable(getResources().getDrawable(R.drawable.drateto_edit_text));
    }

    /**
     * Replaces the cursor chosen by init with any drawable resource id; if reflection fails,
     * nothing changes.
     */
    public void setCursorColorDrawable(int res){
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes"); //Google Edittext 線條色設定(hide Field)
            field.setAccessible(true);
            field.set(this, res);
        }catch (Exception e){

        }
    }
}
