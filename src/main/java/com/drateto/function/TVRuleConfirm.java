/*
 * Shows a service agreement read from a raw text resource in a ScrollView, with a Button drawn as
 * a scroll thumb that the remote's D-pad moves. onCreateView sizes the views from the screen size
 * and loads the text. On the first layout pass it measures the content, viewport, track and thumb,
 * focuses the thumb and asks the handler to compute the two travel ranges. onKeyDown only posts
 * messages; the handler moves the thumb margin and the scroll offset together in steps of about a
 * tenth of each range, using running cursors shared by the up and down cases. When the thumb sits
 * at the bottom, DOWN moves focus to the confirm button, and BACK shows an exit popup.
 */
package com.drateto.function;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drateto.variable.utility.UICalculator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;

/**
 * Fragment for a TV screen, driven by D-pad keys that reach it through onKeyDown rather than by
 * touch scrolling.
 */
public class TVRuleConfirm extends BaseFragment
{
    /**
     * Log tag; every Log call in this class is also gated by DEBUG.
     */
    private static String TAG = TVRuleConfirm.class.getSimpleName();
    /**
     * Turns the diagnostic logging in the handler and layout listener on or off.
     */
    private boolean DEBUG = false;
    
    /**
     * Root view returned from onCreateView; also the anchor the exit popup is centred on.
     */
    private View layout_2;
    private View exitView;
    private LinearLayout ruleAuthorizeContent;
    private RelativeLayout scrollviewBarLayout;
    private TextView contentTitlte, contentText, readConfirmBtn;
    private Button scrollBarImg,yesExit,noExit;
    private ScrollView contentScroll;
    private ImageView dratetoLogo;
    /**
     * Measured sizes filled in by the global layout listener; the handler derives both travel
     * ranges from them, so they are zero until the first layout pass.
     */
    private int mWidth, mHeight,scrollHeight,scrollViewHeight,scrollBarHeight,scrollImgHeight,allRangeHeight,divideCount;
    /**
     * Largest scroll offset: content height minus viewport height, set by HANDLER_MATH.
     */
    private int allScrollViewRangeHeight;
    private int divideScroll;
    private PopupWindow popupWindow;
    /**
     * Cursors holding the next thumb margin and the next scroll offset to apply, not the current
     * ones; each press moves them one step further after applying.
     */
    private int totalAddHeight = 0,totalScrollHeight = 0;
    /**
     * Remember that the last handled press went down or up, so a change of direction can first
     * undo the cursor's one-step lead.
     */
    private boolean isEvenDown =false ,isEvenUp = false;


    /**
     * Message codes: compute ranges, step down, step up, show the exit popup.
     */
    private final int HANDLER_MATH = 0, HANDLER_KEYDOWN = 1, HANDLER_KEYUP = 2,HANDLER_EXITAPP=3;
    /**
     * Processes every key and setup message in order on the looper of the thread that builds the
     * fragment, so the cursors are only touched from that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Posted once from the layout listener after the sizes are measured.
                case HANDLER_MATH:
                    // Largest top margin the thumb can take while staying inside its track.
                    allRangeHeight = scrollBarHeight-scrollImgHeight;
                    allScrollViewRangeHeight = scrollHeight - scrollViewHeight;
                    if(DEBUG)
                        Log.d(TAG,"     allRangeHeight  =  "+allRangeHeight);
                    return true;
                // Moves the thumb and the content one step toward the bottom, or hands focus on
                // once the thumb is already at the bottom.
                case HANDLER_KEYDOWN:
                    isEvenDown = true;
                    // A non-zero remainder means the range does not split into ten equal steps, so
                    // the code rounds the step up; for a range of 95 the step is 9 + 1 = 10.
                    divideCount = allRangeHeight % 10;
                    divideScroll = allScrollViewRangeHeight % 10;
                    if(DEBUG)
                        Log.d(TAG,"   divideCount = "+divideCount+"   divideScroll = "+divideScroll);
                    // If allRangeHeight is 0, because the thumb fills its track or nothing was
                    // measured, this test fails at once and the first DOWN moves focus to the
                    // button.
                    if(!(((ViewGroup.MarginLayoutParams)scrollBarImg.getLayoutParams()).topMargin == allRangeHeight))
                    {
                        // Even split: the step is exactly allRangeHeight / 10 and the cursor lands
                        // on allRangeHeight without clamping.
                        if(divideCount == 0)
                        {
                            // After an UP the cursor sits one step above the thumb, so adding two
                            // steps gives one step below it; with a range of 100 and the thumb at
                            // 10, the cursor goes from 0 to 20. isEvenUp is not cleared here,
                            // because the scroll block below must read it too.
                            if (isEvenUp)
                            {
                                if (totalAddHeight != 0 || ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin != 0)
                                    totalAddHeight = totalAddHeight + allRangeHeight / 10 * 2;
                            }
                            // At the very top the cursor is 0, so the first press starts at one
                            // step instead of staying at 0.
                            if (totalAddHeight == 0)
                                totalAddHeight = allRangeHeight / 10;
                            ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin = totalAddHeight;
                            scrollBarImg.setLayoutParams(((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()));
                            // At the bottom the cursor is left equal to the range, so a later UP
                            // only steps back once.
                            if (totalAddHeight != allRangeHeight)
                                totalAddHeight = totalAddHeight + allRangeHeight / 10;
                        }else if (divideCount != 0) {
                            if (DEBUG)
                                Log.d(TAG, "  ((allRangeHeight-divideCount)/10)+1 =  " + (allRangeHeight - divideCount) / 10 + "1");
                            // Same direction-change correction as the even case, using the
                            // rounded-up step.
                            if (isEvenUp)
                            {
                                if (totalAddHeight != 0 || ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin != 0)
                                    totalAddHeight = totalAddHeight + ((allRangeHeight - divideCount) / 10 + 1) * 2;
                            }
                            // Starting from the top, the first target is one rounded-up step.
                            if (totalAddHeight == 0)
                                totalAddHeight = (allRangeHeight - divideCount) / 10 + 1;
                            // Clamp on the last step; with range 95 and step 10, a cursor of 100
                            // becomes 95 and stays there.
                            if (totalAddHeight < allRangeHeight) {
                                ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin = totalAddHeight;
                                scrollBarImg.setLayoutParams(((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()));
                                totalAddHeight = totalAddHeight + ((allRangeHeight - divideCount) / 10 + 1);
                            } else {
                                ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin = allRangeHeight;
                                scrollBarImg.setLayoutParams(((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()));
                                totalAddHeight = allRangeHeight;
                            }
                        }
                        // Same stepping for the scroll offset, using allScrollViewRangeHeight and
                        // scrollTo instead of the thumb margin.
                        if(divideScroll == 0)
                        {
                            if(isEvenUp)
                            {
                                if (totalScrollHeight != 0 || contentScroll.getScrollY() != 0)
                                    totalScrollHeight = totalScrollHeight + (allScrollViewRangeHeight / 10) * 2;
                                // The direction flag is cleared only after both the thumb and the
                                // scroll blocks have used it.
                                isEvenUp = false;
                            }
                            if(totalScrollHeight == 0)
                                totalScrollHeight = allScrollViewRangeHeight / 10;
                            contentScroll.scrollTo(0,totalScrollHeight);
                            if(totalScrollHeight != allScrollViewRangeHeight)
                                totalScrollHeight = totalScrollHeight + (allScrollViewRangeHeight / 10);
                        }else if(divideScroll != 0){
                            if(DEBUG)
                                Log.d(TAG,"  ((allScrollViewRangeHeight-divideScroll)/10)+1 =  "+((allScrollViewRangeHeight-divideScroll)/10)+"1");
                            if(isEvenUp)
                            {
                                if (totalScrollHeight != 0 || contentScroll.getScrollY() != 0)
                                    totalScrollHeight = totalScrollHeight + ((allScrollViewRangeHeight - divideScroll) / 10 + 1) * 2;
                                isEvenUp = false;
                            }
                            if(totalScrollHeight == 0)
                                totalScrollHeight = ((allScrollViewRangeHeight - divideScroll) / 10 + 1);
                            if(totalScrollHeight < allScrollViewRangeHeight)
                            {
                                contentScroll.scrollTo(0,totalScrollHeight);
                                totalScrollHeight = totalScrollHeight + ((allScrollViewRangeHeight - divideScroll) / 10 + 1);
                            }else {
                                contentScroll.scrollTo(0,allScrollViewRangeHeight);
                                totalScrollHeight = allScrollViewRangeHeight;
                            }
                        }
                    }else {
                        // Thumb already at the bottom: focus moves to the confirm button, and the
                        // thumb stops being focusable so further DOWN presses are no longer posted
                        // by onKeyDown.
                        scrollBarImg.setFocusable(false);
                        readConfirmBtn.setFocusable(true);
                        readConfirmBtn.requestFocus();
                    }
                    return true;
                // Mirror of HANDLER_KEYDOWN toward the top; onKeyDown posts it whether or not the
                // thumb has focus.
                case HANDLER_KEYUP:
                    isEvenUp = true;
                    divideCount = allRangeHeight % 10;
                    divideScroll = allScrollViewRangeHeight % 10;
                    if(DEBUG)
                        Log.d(TAG,"   divideCount = "+divideCount+"   divideScroll = "+divideScroll);
                    // When the confirm button holds focus, UP only gives focus back to the thumb
                    // and moves nothing.
                    if(!(readConfirmBtn.isFocused()))
                    {
                        if(divideCount == 0)
                        {
                            // After DOWN presses the cursor sits one step below the thumb, so
                            // subtracting two steps yields one step above; at the bottom the
                            // cursor equals the range and is left for the next check.
                            if (isEvenDown)
                            {
                                if (totalAddHeight != allRangeHeight || ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin != allRangeHeight)
                                    totalAddHeight = totalAddHeight - allRangeHeight / 10 * 2;
                            }
                            // At the bottom the first UP target is one step short of the range;
                            // with range 100 the thumb goes to 90 and the cursor to 80.
                            if (totalAddHeight == allRangeHeight)
                                totalAddHeight = allRangeHeight - allRangeHeight / 10;
                            ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin = totalAddHeight;
                            scrollBarImg.setLayoutParams(((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()));
                            // At the top the cursor stays at 0, so a later DOWN restarts cleanly.
                            if (totalAddHeight != 0)
                                totalAddHeight = totalAddHeight - allRangeHeight / 10;
                        }else if(divideCount != 0){
                            if(DEBUG)
                                Log.d(TAG,"  ((allRangeHeight-divideCount)/10)+1 =  "+((allRangeHeight-divideCount)/10)+"1");
                            if (isEvenDown)
                            {
                                // Unlike the even case, this test looks only at the cursor, not
                                // the current margin.
                                if (totalAddHeight != allRangeHeight)
                                    totalAddHeight = totalAddHeight - ((allRangeHeight - divideCount) / 10 + 1) * 2;
                            }
                            // Tracing range 95 with the thumb at 95: the cursor becomes 85, the
                            // thumb moves there and the cursor drops to 75.
                            if (totalAddHeight == allRangeHeight)
                                totalAddHeight = allRangeHeight - ((allRangeHeight - divideCount) / 10 + 1);
                            // Clamps at the top; any cursor of 0 or below puts the thumb at margin
                            // 0.
                            if (totalAddHeight > 0) {
                                ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin = totalAddHeight;
                                scrollBarImg.setLayoutParams(((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()));
                                totalAddHeight = totalAddHeight - ((allRangeHeight - divideCount) / 10 + 1);
                            } else {
                                ((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()).topMargin = 0;
                                scrollBarImg.setLayoutParams(((ViewGroup.MarginLayoutParams) scrollBarImg.getLayoutParams()));
                                totalAddHeight = 0;
                            }
                        }
                        if(divideScroll == 0)
                        {
                            if(isEvenDown)
                            {
                                if(totalScrollHeight!= allScrollViewRangeHeight || contentScroll.getScrollY() != allScrollViewRangeHeight)
                                    totalScrollHeight = totalScrollHeight - (allScrollViewRangeHeight / 10) * 2;
                                // isEvenDown is cleared here, after the thumb block has used it.
                                isEvenDown = false;
                            }
                            if(totalScrollHeight == allScrollViewRangeHeight)
                                totalScrollHeight = allScrollViewRangeHeight - (allScrollViewRangeHeight / 10);
                            contentScroll.scrollTo(0,totalScrollHeight);
                            if(totalScrollHeight != 0)
                                totalScrollHeight = totalScrollHeight - (allScrollViewRangeHeight / 10);
                        }else if(divideScroll != 0){
                            if(DEBUG)
                                Log.d(TAG,"  ((allScrollViewRangeHeight-divideScroll)/10)+1 =  "+((allScrollViewRangeHeight-divideScroll)/10)+"1");
                            if(isEvenDown)
                            {
                                if(totalScrollHeight!= allScrollViewRangeHeight)
                                    totalScrollHeight = totalScrollHeight - ((allScrollViewRangeHeight - divideScroll) / 10 + 1) * 2;
                                isEvenDown = false;
                            }
                            if(totalScrollHeight == allScrollViewRangeHeight)
                                totalScrollHeight = allScrollViewRangeHeight - ((allScrollViewRangeHeight - divideScroll) / 10 + 1);
                            if(totalScrollHeight > 0)
                            {
                                contentScroll.scrollTo(0,totalScrollHeight);
                                totalScrollHeight = totalScrollHeight - ((allScrollViewRangeHeight - divideScroll) / 10 + 1);
                            }else {
                                contentScroll.scrollTo(0,  0);
                                totalScrollHeight = 0;
                            }
                        }
                    }else {
                        // Reverses the handover made at the bottom of HANDLER_KEYDOWN.
                        readConfirmBtn.setFocusable(false);
                        scrollBarImg.setFocusable(true);
                        scrollBarImg.requestFocus();
                    }
                    return true;
                // Shows the exit dialog; a null popup means onCreateView has not run yet, so the
                // message is ignored.
                case HANDLER_EXITAPP:
                    if(popupWindow!=null)
                    {
                        popupWindow.showAtLocation(layout_2, Gravity.CENTER,0,0);
                        // The popup is built without a size, so this update gives it 3/8 of the
                        // width and 2/7 of the height; on 1920×1080 that is 720×308.
                        popupWindow.update((int)(UICalculator.getWidth(activity)*3.0F/8.0F),
                                (int)(UICalculator.getHeight(activity)*2.0F/7.0F));
                    }
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Screen size as reported by UICalculator; the panel, logo, button and thumb below are all
        // fractions of it.
        mWidth = (int) UICalculator.getWidth(activity);
        mHeight = (int) UICalculator.getHeight(activity);
        // Hidden again in onActivityCreated.
        getActionBar().hide();
        layout_2 = inflater.inflate(R.layout.tv_ruleauthorize_layout,container,false);
        layout_2.setBackgroundResource(R.drawable.logo);
        ruleAuthorizeContent = (LinearLayout) layout_2.findViewById(R.id.rule_authorize_content_layout);
        scrollviewBarLayout = (RelativeLayout)layout_2.findViewById(R.id.scrollview_bar_layout);
        contentTitlte = (TextView) layout_2.findViewById(R.id.rule_authorize_title);
        contentScroll = (ScrollView) layout_2.findViewById(R.id.rule_authorize_listview);
        // The ScrollView itself never takes focus; the thumb Button receives the D-pad keys in its
        // place.
        contentScroll.setFocusable(false);
        contentText = (TextView) layout_2.findViewById(R.id.authorize_content_text);
        readConfirmBtn = (TextView) layout_2.findViewById(R.id.rule_authorize_button);
        readConfirmBtn.setBackgroundResource(R.drawable.popupwindow_btn_drawable);
        dratetoLogo = (ImageView)layout_2.findViewById(R.id.tv_logo);
        dratetoLogo.setImageResource(R.drawable.for_tv_logo_drateto);
        // The thumb is a Button so it can hold D-pad focus; its top margin inside
        // scrollviewBarLayout sets its position.
        scrollBarImg = (Button)layout_2.findViewById(R.id.scroll_bar_img);
        ViewGroup.LayoutParams ruleAuthorizeContentLp = ruleAuthorizeContent.getLayoutParams();
        // Content panel is 4/5 of the screen each way, for example 1536×864 on a 1920×1080 screen.
        ruleAuthorizeContentLp.width = mWidth*4/5;
        ruleAuthorizeContentLp.height = mHeight*4/5;
        ruleAuthorizeContent.setLayoutParams(ruleAuthorizeContentLp);
        ViewGroup.LayoutParams dratetoLogoLp = dratetoLogo.getLayoutParams();
        dratetoLogoLp.width = mWidth/10;
        dratetoLogoLp.height = mHeight/10;
        dratetoLogo.setLayoutParams(dratetoLogoLp);
        ViewGroup.LayoutParams readConfirmBtnLp = readConfirmBtn.getLayoutParams();
        readConfirmBtnLp.width = mWidth/8;
        readConfirmBtnLp.height = mHeight/10;
        readConfirmBtn.setLayoutParams(readConfirmBtnLp);
        ViewGroup.LayoutParams scrollBarImgLp = scrollBarImg.getLayoutParams();
        // Thumb height is 1/8 of the screen height; only the height is changed.
        scrollBarImgLp.height = mHeight/8;
        scrollBarImg.setLayoutParams(scrollBarImgLp);
        // Title and button label text, fitted to width limits and with a text size that scales
        // with the screen width.
        UICalculator.setAutoText(contentTitlte,"軟體暨資訊使用服務協議",mWidth/3, (int) UICalculator.getRatioWidth(activity, 14),Color.WHITE);
        UICalculator.setAutoText(readConfirmBtn,"閱讀並同意",mWidth/10, (int) UICalculator.getRatioWidth(activity, 12),Color.WHITE);
        // Confirming opens the next function with "Back" set to false and a title taken from
        // properties.
        readConfirmBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                bundle.putString("functionName", properties.getProperty("AUTHORIZE_MOBILE_TITLE"));
                openFunction("TvMobileAuthorizeChangeNumber", bundle);
            }
        });
        getContent();
        // The exit dialog is inflated without a parent, so PopupWindow becomes its only host.
        exitView = inflater.inflate(R.layout.exitapp_popupwindow_layout,null);
        yesExit = (Button)exitView.findViewById(R.id.yes_for_exit_app);
        yesExit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ends the activity and the process; see goBack.
                goBack();
            }
        });
        noExit = (Button)exitView.findViewById(R.id.no_for_exit_app);
        noExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only the dialog and leaves the agreement screen as it was.
                popupWindow.dismiss();
            }
        });
        // Focusable so its buttons get the D-pad keys while it is shown; outside touches do not
        // dismiss it.
        popupWindow = new PopupWindow(exitView);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // Heights are 0 until layout, so they are read on the first global layout pass after the
        // views are attached.
        contentScroll.getChildAt(0).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                // Uses the older removal method name on API levels below 16.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                {
                    contentScroll.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }else {
                    contentScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // Full content height versus visible viewport height; their difference is the
                // scroll range.
                scrollHeight = contentScroll.getChildAt(0).getHeight();
                scrollViewHeight = contentScroll.getHeight();
                scrollBarHeight = scrollviewBarLayout.getHeight();
                scrollImgHeight = scrollBarImg.getHeight();
                if(DEBUG)
                    Log.d(TAG,"     scrollHeight  = "+scrollHeight+"     scrllViewHeight =  "+scrollViewHeight+
                        "     scrollBarHeight  = "+scrollBarHeight+"   scrollImgHeight = "+scrollImgHeight);
                // Focus starts on the thumb, and onKeyDown posts DOWN only while the thumb is
                // focused.
                scrollBarImg.setFocusable(true);
                scrollBarImg.requestFocus();
                // Posted rather than computed here, so the ranges are set in the same message
                // queue that processes key steps.
                handler.sendEmptyMessage(HANDLER_MATH);
            }
        });
        return layout_2;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getActionBar().hide();
    }

    /**
     * Returns true for DOWN, UP and BACK, so those keys are always consumed here, even when DOWN
     * is ignored because the thumb lacks focus; other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if(scrollBarImg.isFocused())
                    handler.sendEmptyMessage(HANDLER_KEYDOWN);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                handler.sendEmptyMessage(HANDLER_KEYUP);
                break;
            // BACK never leaves directly; it only shows the confirmation popup.
            case KeyEvent.KEYCODE_BACK:
                handler.sendEmptyMessage(HANDLER_EXITAPP);
                break;
            default:
                return super.onKeyDown(keyCode, event);

        }
        return true;
    }
    /**
     * Fills the agreement TextView from the raw text resource.
     */
    private void getContent()
    {
        String TVRuleConfirmStr = getFileText();
        contentText.setText(TVRuleConfirmStr);
        // The size is in raw pixels that scale with the screen width.
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) UICalculator.getRatioWidth(activity, 12));
    }
    /**
     * Reads the whole raw resource as UTF-8 text in 1024-character chunks and returns it.
     */
    private String getFileText()
    {
        InputStream tintStream = activity.getResources().openRawResource(R.raw.tvruleauthorize);
        StringWriter writer = new StringWriter();
        // A null stream gives the placeholder text instead of an empty body.
        if (tintStream != null)
        {
            char[] buffer = new char[1024];
            try
            {
                BufferedReader reader = new BufferedReader(new InputStreamReader(tintStream, "UTF-8"));
                int n;
                // read returns -1 at end of stream; each chunk is appended with its real length n,
                // so a short final chunk is not padded.
                while ((n = reader.read(buffer)) != -1)
                {
                    writer.write(buffer, 0, n);
                }
            } catch (UnsupportedEncodingException e)
            {

            } catch (IOException e)
            {

            } finally
            {
                // The stream is closed whether the read finished or stopped early.
                try
                {
                    tintStream.close();
                } catch (IOException e)
                {

                }
            }

            // If a read failed, whatever text was gathered before the failure is returned.
            return writer.toString();
        } else
        {
            return "No Data";
        }
    }
    /**
     * Used by the popup's yes button.
     */
    private void goBack()
    {
        // Finishes the activity, then dismisses the popup that is still showing.
        activity.finish();
        popupWindow.dismiss();
        // Ends the whole process with status 0, not just this screen.
        System.exit(0);
    }
}
