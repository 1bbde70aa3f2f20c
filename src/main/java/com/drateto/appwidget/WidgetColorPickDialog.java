/*
 * A dialog that picks a widget color theme, white or black, and an alpha level, and previews the
 * result in a swatch. Callers set the starting color, theme and listener before the dialog is
 * shown, because onCreate reads mColor and mTheme when it builds the controls. The radio group and
 * the seek bar both rewrite mColor and redraw the swatch. OK reports the theme and color to the
 * listener, and Cancel closes without reporting.
 */
package com.drateto.appwidget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

public class WidgetColorPickDialog extends Dialog {
    /**
     * 0 means the white theme and any other value means black, as onCreate and updateColorRect
     * check it.
     */
    private int mTheme;
    private int mColor;
    public static final int STROKE_WIDTH = 2; //单位是pixel

    private OnSettleListener mOnSettleListener;

    private Context mContext;

    public WidgetColorPickDialog(Context context) {
        super(context);
        mContext = context;
    }

    public WidgetColorPickDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
    }

    public WidgetColorPickDialog(Context context, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        mContext = context;
    }

    private void updateColorRect() {
        // toHexString drops leading zeros. For example, 0x80FFFFFF shows "#80FFFFFF", while
        // 0x0AFFFFFF shows "#AFFFFFF".
        String htmlColor = "#" + Integer.toHexString(mColor).toUpperCase();
        TextView colorTextView = (TextView) findViewById(R.id.color_text);
        colorTextView.setText(htmlColor);
        TextView colorRectTextView = (TextView) findViewById(R.id.color_rect);
        // mutate() keeps the color and stroke changes off other views that share this background
        // drawable. The stroke is white for the black theme and black for the white theme, so the
        // swatch's edge stays visible.
        GradientDrawable gd = (GradientDrawable) colorRectTextView.getBackground().mutate();
        gd.setColor(mColor);
        gd.setAlpha(Color.alpha(mColor));
        gd.setStroke(STROKE_WIDTH, (mTheme == 1) ? Color.WHITE : Color.BLACK);
        gd.invalidateSelf();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.appwidget_color_dialog);
        setCancelable(true);
        // Touches outside the dialog are ignored, while the back key still cancels it.
        setCanceledOnTouchOutside(false);

        // 预览颜色框需要根据当前选中颜色和透明值确定颜色
        updateColorRect();

        // 主题单选按钮选中状态设置
        if (mTheme == 0) {
            ((RadioButton) findViewById(R.id.color_theme_white)).setChecked(true);
            ((RadioButton) findViewById(R.id.color_theme_black)).setChecked(false);
        } else {
            ((RadioButton) findViewById(R.id.color_theme_white)).setChecked(false);
            ((RadioButton) findViewById(R.id.color_theme_black)).setChecked(true);
        }

        // 切换主题单选按钮
        RadioGroup colorThemeGroup = (RadioGroup) findViewById(R.id.color_theme);
        // Attached after the radios are checked, so opening the dialog does not fire it and leaves
        // the starting mColor untouched. A theme change keeps the alpha and replaces the RGB with
        // pure white or pure black.
        colorThemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkId) {
                if (checkId == R.id.color_theme_white) {
                    mTheme = 0;
                    mColor = Color.argb(Color.alpha(mColor), 255, 255, 255);
                } else {
                    mTheme = 1;
                    mColor = Color.argb(Color.alpha(mColor), 0, 0, 0);
                }
                updateColorRect();
            }
        });

        // 透明值确定
        ((SeekBar) findViewById(R.id.color_alpha)).setProgress(Color.alpha(mColor));
        ((SeekBar) findViewById(R.id.color_alpha)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar progress becomes the alpha channel directly and the RGB is kept.
                // The starting setProgress runs before this listener is attached, so it does not
                // fire.
                mColor = Color.argb(progress, Color.red(mColor), Color.green(mColor),
                        Color.blue(mColor));
                updateColorRect();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // 确定按钮
        ((Button) findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener, OK just closes the dialog.
                if (mOnSettleListener != null) {
                    mOnSettleListener.onSettle(mTheme, mColor);
                }
                dismiss();
            }
        });

        // 取消按钮
        ((Button) findViewById(R.id.cancelButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Must be called before the dialog is first shown to affect the initial preview and seek bar.
     */
    public void setColor(int color) {
        this.mColor = color;
    }

    public void setOnSettleListener(OnSettleListener onSettleListener) {
        mOnSettleListener = onSettleListener;
    }

    public void setTheme(int theme) {
        mTheme = theme;
    }

    public interface OnSettleListener {
        void onSettle(int theme, int color);
    }
}
