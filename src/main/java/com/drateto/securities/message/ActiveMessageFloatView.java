/*
 * Shows a draggable floating badge that sits in its own window and displays order and deal counts.
 * The window position and width live in the static wmParams and are pushed to the WindowManager
 * through updateFloatIconParams whenever the view is attached. Touch handling drags the badge,
 * opens it to full size once it is pulled away from an edge, and snaps it back to a two-thirds
 * edge view on release. Three CountDownTimers chain together: the animation timer stops the frame
 * animation and then starts either the normal or the deal idle timer, which fades the badge to
 * half size and half alpha.
 */
package com.drateto.securities.message;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.securities.R;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.TPTelegram;
import com.drateto.securities.utility.TPUtil;

/**
 * Builds its layout in code from a single Context, which init and setViewAlpha cast to Activity,
 * so the context passed in must be an Activity.
 */
@SuppressLint("ViewConstructor")
public class ActiveMessageFloatView extends RelativeLayout {

    // 半透明时的透明度
    private static int HALF_TRANSPARENT = 96;
    // 完全显示时的透明度
    private static int FULL_SHOW = 255;
    // 字体原始大小
    private int defaultTextSize = 10;
    // 关闭视图对象
    private View closeView;
    // 关闭视图背景色
    private View closeBGView;
    @SuppressLint("StaticFieldLeak")
    private RelativeLayout bg_view;
    private Context context;
    private WindowManager wm;
    public IActiveMsgCloseView closeViewListener;
    private View.OnClickListener listener;
    //设备屏幕的宽度
    private int screenWidth;
    //设备屏幕的高度
    private int screenHeight;
    /**
     * Design reference size of 375 by 667; getCalculateWidth and getCalculateHeight scale a design
     * value by the real screen size divided by these.
     */
    private final int scaleHeight = 667;
    private final int scaleWidth = 375;
    private int originalScreenWidth;
    private int originalScreenHeight;
    //浮窗图标的宽度
    private int iconWidth;
    //三分之二浮窗图标的宽度
    private int iconThreeTwoWidth;
    //半透显示-二分之一浮窗图标宽度
    private int iconHalfWidth;
    //滑动时果手指触碰在浮窗上的X
    private float mTouchStartX;
    //手指触碰在浮窗上的Y
    private float mTouchStartY;
    //按下时浮窗位置的临时X
    private float tempX;
    //按下时浮窗位置的临时Y
    private float tempY;
    /**
     * Latest raw screen coordinates of the finger, read by calculateXYPosition during a drag.
     */
    private float x;
    private float y;
    private TextView tv_order_count;
    private TextView tv_deal_count;
    private TextView tv_order_text;
    private TextView tv_deal_text;
    //浮层结束时，手指抬起X边界
    private int screenMostRight;
    //浮层结束时，手指抬起Y边界
    private int screenMostBottom;
    //关闭view左上右下
    private Rect rectCloseView;
    //浮动view左上右下
    private Rect rectFloatView;
    /**
     * Obtained in init and used only for the short buzz when the badge first enters the close
     * zone.
     */
    private Vibrator mVibrator;
    //浮窗帧动画
    private AnimationDrawable frameAnimation;
    //半透倒数计时
    private CountDownTimer countDownTimer;
    /**
     * Runs for HALF_TRANSPARENT_TIME_DEAL and clears isDeal when it finishes, so the longer wait
     * applies only to the deal change that started it.
     */
    private CountDownTimer dealCountDownTimer;
    /**
     * Runs for 2.5 seconds after a count update, then stops the frame animation and hands over to
     * the deal or normal idle timer.
     */
    private CountDownTimer animCountDownTimer;
    //指定时间没动作后，浮窗半透显示时间
    private int HALF_TRANSPARENT_TIME = 5000;
    private int HALF_TRANSPARENT_TIME_DEAL = 8000;
    //是否有新消息
    private boolean hasNewMessage = false;
    //浮层是否在屏幕边界,默认法否
    private boolean isOnSide = false;
    //浮层是否在屏幕右边界
    private boolean isRight = false;
    //浮层是否在屏幕左边界
    private boolean isLeft = false;
    //成交筆数是否有变动
    private boolean isDeal = false;
    //浮球图标宽度
    int floatIconWidth = 120;

    /**
     * The window manager comes from the application context; updateFloatIconParams looks it up
     * again from the view context only if this is still null.
     */
    public ActiveMessageFloatView(Context context) {
        super(context);
        wm = (WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        init(context);
    }

    /**
     * 浮层位置计算
     */
    private void calculateXYPosition() {
        // New window position is the finger's travel since ACTION_DOWN added to the window
        // position recorded then; e.g. finger down at x 500 with window x 300, finger now at 620,
        // gives x 420.
        wmParams.x = (int) (x - mTouchStartX + tempX);
        wmParams.y = (int) (y - mTouchStartY + tempY);
        // Negative positions clamp to 0; a position at or beyond the screen size is replaced by
        // screenMostRight or screenMostBottom.
        if (wmParams.x <= 0) {
            wmParams.x = 0;
        } else if (wmParams.x >= originalScreenWidth) {
            wmParams.x = screenMostRight;
        }
        if (wmParams.y <= 0) {
            wmParams.y = 0;
        } else if (wmParams.y >= originalScreenHeight) {
            wmParams.y = screenMostBottom;
        }
    }

    /**
     * Asks the listener to show the close target only when the close view's container has no
     * parent yet, so repeated touches do not request it twice.
     */
    private void checkShowCloseView() {
        if (closeViewListener != null && closeView != null) {
            if (closeView.getParent().getParent() == null) {
                closeViewListener.showCloseView();
            }
        }
    }

    private int getCalculateHeight(int height) {
        // Scales a design height by screen height over 667; e.g. 1920 / 667 × 100 ≈ 287.9, rounded
        // to 288.
        return Math.round((float) originalScreenHeight / scaleHeight * height);
    }

    private int getCalculatePadWidth() {
        return Math.round((float) originalScreenWidth / 12);
    }

    private int getCalculateWidth(int width) {
        // Scales a design width by screen width over 375; e.g. on a 1080 pixel wide screen 70
        // becomes 1080 / 375 × 70 = 201.6, rounded to 202.
        return Math.round((float) originalScreenWidth / scaleWidth * width);
    }

    private float getHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    private float getRatioWidth(Context context, int width) {
        return getRatioWidth(context, width, true);
    }

    /**
     * Looks up the four text views and sizes their text; updateFloatIcon calls this again if any
     * of them is still null.
     */
    private void getTextViewId() {
        tv_order_count = findViewById(R.id.order_count);
        tv_deal_count = findViewById(R.id.deal_count);
        tv_order_text = findViewById(R.id.order_text);
        tv_deal_text = findViewById(R.id.deal_text);
        setTextSize();
    }

    /**
     * 获取设备宽度
     */
    private float getWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 浮层初始化并设定默认大小
     */
    private void init(final Context context) {
        // Both screen size pairs are read once here; only originalScreenWidth and
        // originalScreenHeight are refreshed later, by setIconWidthHeight.
        this.context = context;
        originalScreenWidth  = this.context.getResources().getDisplayMetrics().widthPixels;
        originalScreenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        LayoutInflater.from(context).inflate(R.layout.active_message_float_icon, this, true);
        bg_view = findViewById(R.id.bg_view);
        // The badge starts in its right-edge state, so isOnSide and isRight are set to match the
        // right-side background.
        bg_view.setBackgroundResource(R.drawable.active_message_bg_half_right);
        isOnSide = true;
        isRight = true;
        // Icon sizes must be computed before setFloatIconSize and before screenMostRight, which
        // both read them.
        setIconWidthHeight();
        setFloatIconSize(bg_view);
        getTextViewId();
        tv_order_text.setGravity(Gravity.RIGHT);
        tv_deal_text.setGravity(Gravity.RIGHT);
        // The idle delays are read from ACCInfo before setCountDownTimer, because each
        // CountDownTimer captures its duration when it is built.
        HALF_TRANSPARENT_TIME = ACCInfo.getInstance().getHALF_TRANSPARENT_TIME();
        HALF_TRANSPARENT_TIME_DEAL = ACCInfo.getInstance().getHALF_TRANSPARENT_TIME_DEAL();
        setCountDownTimer();
        rectCloseView = new Rect();
        rectFloatView = new Rect();
        mVibrator = (Vibrator) ((Activity) context).getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        screenMostRight = originalScreenWidth - (originalScreenWidth - iconThreeTwoWidth);
        screenMostBottom = originalScreenWidth - (int) getRatioWidth(context, 25);
    }

    /**
     * True while the badge is over the close zone; set and cleared by isViewOverlappingByView and
     * read on ACTION_UP to decide whether to close.
     */
    private boolean isAlreadyOnTop = false;

    /**
     * 判斷兩view是否有交接，並且動態改變可見性
     */
    private boolean isViewOverlappingByView(final View view1, final View view2) {
        // Returns true only on the call where the badge first enters the close zone; later calls
        // while it stays inside return false, so the vibration and visibility swap happen once per
        // entry.
        boolean isIn = false;
        if (view1 != null && view2 != null) {
            int[] location1 = new int[2];
            int[] location2 = new int[2];
            view1.getLocationOnScreen(location1);
            view2.getLocationOnScreen(location2);

            // Runs the test only when the close view has a positive on-screen position in both
            // axes; otherwise it resets isAlreadyOnTop.
            if (location1[0] > 0 && location1[1] > 0) {
                // The close view's rectangle is enlarged by 50 pixels on every side so the badge
                // counts as over it slightly before touching it.
                rectCloseView = new Rect(location1[0] - 50, location1[1] - 50, location1[0]
                        + view1.getMeasuredWidth() + 50,
                        location1[1] + view1.getMeasuredHeight() + 50);
                rectFloatView = new Rect(location2[0], location2[1], location2[0]
                        + view2.getMeasuredWidth(),
                        location2[1] + view2.getMeasuredHeight());
                if ((rectCloseView).intersect(rectFloatView)) {
                    isIn = true;
                    if (!isAlreadyOnTop) {
                        mVibrator.vibrate(200);
                        closeBGView.setVisibility(VISIBLE);
                        // While over the close zone the badge hides and the close background is
                        // shown in its place; leaving the zone reverses both.
                        ActiveMessageFloatView.this.setVisibility(INVISIBLE);
                        isAlreadyOnTop = true;
                    } else {
                        isIn = false;
                    }
                } else {
                    closeBGView.setVisibility(GONE);
                    ActiveMessageFloatView.this.setVisibility(VISIBLE);
                    isAlreadyOnTop = false;
                }
            } else {
                isAlreadyOnTop = false;
            }
        }
        return isIn;
    }

    private void setCountDownTimer() {
        // Idle timer: after HALF_TRANSPARENT_TIME milliseconds without being restarted it sets
        // half alpha, which through setViewAlpha also collapses the badge to its half-width edge
        // view.
        countDownTimer = new CountDownTimer(HALF_TRANSPARENT_TIME, 1000) {
            @SuppressLint("RestrictedApi")
            @Override
            public void onTick(long l) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onFinish() {
                setViewAlpha(HALF_TRANSPARENT);
            }
        };
        dealCountDownTimer = new CountDownTimer(HALF_TRANSPARENT_TIME_DEAL, 1000) {
            @SuppressLint("RestrictedApi")
            @Override
            public void onTick(long l) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onFinish() {
                setViewAlpha(HALF_TRANSPARENT);
                isDeal = false;
            }
        };
        animCountDownTimer = new CountDownTimer(2500, 1000) {
            @SuppressLint("RestrictedApi")
            @Override
            public void onTick(long l) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onFinish() {
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
                if (isDeal) {
                    startDealCountDown();
                } else {
                    startCountDown();
                }
            }
        };
        dealCountDownTimer = new CountDownTimer(HALF_TRANSPARENT_TIME_DEAL, 1000) {
            @SuppressLint("RestrictedApi")
            @Override
            public void onTick(long l) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onFinish() {
                setViewAlpha(HALF_TRANSPARENT);
                isDeal = false;
            }
        };
        animCountDownTimer = new CountDownTimer(2500, 1000) {
            @SuppressLint("RestrictedApi")
            @Override
            public void onTick(long l) {

            }

            @SuppressLint("RestrictedApi")
            @Override
            public void onFinish() {
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
                if (isDeal) {
                    startDealCountDown();
                } else {
                    startCountDown();
                }
            }
        };
    }

    public static WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();

    /**
     * Sizes the background container to two-thirds width and full icon height, matching the edge
     * state set up in init.
     */
    private void setFloatIconSize(View view) {
        view.getLayoutParams().width = iconThreeTwoWidth;
        view.getLayoutParams().height = iconWidth;
    }

    /**
     * Opens the badge to full width away from the edge: clears all side flags, picks the glow or
     * plain background, centres all text and restores full alpha.
     */
    private void setFullShow() {
        isOnSide = false;
        isRight = false;
        isLeft = false;
        // The window width is updated first so the window grows before the inner background is
        // widened.
        wmParams.width = iconWidth;
        updateFloatIconParams();
        if (hasNewMessage) {
            bg_view.setBackgroundResource(R.drawable.active_message_bg_glow);
        } else {
            bg_view.setBackgroundResource(R.drawable.active_message_bg);
        }
        bg_view.getLayoutParams().width = iconWidth;
        tv_order_text.setGravity(Gravity.CENTER);
        tv_deal_text.setGravity(Gravity.CENTER);
        tv_order_count.setGravity(Gravity.CENTER);
        tv_deal_count.setGravity(Gravity.CENTER);
        tv_order_text.setVisibility(VISIBLE);
        tv_deal_text.setVisibility(VISIBLE);
        bg_view.getBackground().setAlpha(FULL_SHOW);
    }

    /**
     * Collapses the badge to half width on the nearer edge, chosen by whether x is at or past half
     * the screen width; e.g. with width 1080 and half icon 101, x 600 snaps to 979 and x 300 snaps
     * to 0.
     */
    private void setHalfShow() {
        isOnSide = true;
        if (wmParams.x >= originalScreenWidth / 2) {
            wmParams.x = (originalScreenWidth - iconHalfWidth);
            isRight = true;
            isLeft = false;
            if (hasNewMessage) {
                bg_view.setBackgroundResource(R.drawable.active_message_bg_glow_half_right);
            } else {
                bg_view.setBackgroundResource(R.drawable.active_message_bg_half_right);
            }
        } else {
            wmParams.x = (0);
            isRight = false;
            isLeft = true;
            if (hasNewMessage) {
                bg_view.setBackgroundResource(R.drawable.active_message_bg_glow_half_left);
            } else {
                bg_view.setBackgroundResource(R.drawable.active_message_bg_half_left);
            }
        }
        wmParams.width = iconHalfWidth;
        updateFloatIconParams();
        tv_order_text.setGravity(Gravity.CENTER);
        tv_deal_text.setGravity(Gravity.CENTER);
        tv_order_count.setGravity(Gravity.CENTER);
        tv_deal_count.setGravity(Gravity.CENTER);
        // The label texts are hidden in this state, leaving only the counts visible.
        tv_order_text.setVisibility(GONE);
        tv_deal_text.setVisibility(GONE);
        bg_view.getLayoutParams().width = iconHalfWidth;
        bg_view.getBackground().setAlpha(HALF_TRANSPARENT);
    }

    /**
     * 依裝置轉換設定圖示的高度和寬度
     */
    private void setIconWidthHeight() {
        // Refreshes the screen size first, since getCalculateWidth divides by it and this also
        // runs after rotation.
        originalScreenWidth  = this.context.getResources().getDisplayMetrics().widthPixels;
        originalScreenHeight = context.getResources().getDisplayMetrics().heightPixels;
            // GPHONE devices scale the 70, 47 and 35 design widths to the screen; others derive
            // the sizes from floatIconWidth.
            if (TPTelegram.mDeviceType.equals("GPHONE")) {
                iconWidth = getCalculateWidth(70);
                iconThreeTwoWidth = getCalculateWidth(47);
                iconHalfWidth = getCalculateWidth(35);

        } else {
            iconWidth = floatIconWidth;
            // Integer division runs before the multiply: 120 gives 40 × 2 = 80, while 100 gives 33
            // × 2 = 66.
            iconThreeTwoWidth = floatIconWidth / 3 * 2;
            iconHalfWidth = floatIconWidth / 2;
        }
    }

    /**
     * A flag of "1" colours both views amber, sets hasNewMessage and starts the frame animation;
     * any other flag, null included, gives white. Only the first view receives the text.
     */
    private void setTextAndColor(TextView textView, TextView textView2, String content, String newMsgFlag) {

        if ("1".equals(newMsgFlag)) {
            textView.setTextColor(0xffffb600);
            textView2.setTextColor(0xffffb600);
            // Only setHasNewMessage clears this flag again.
            hasNewMessage = true;
            startAnimation();
        } else {
            textView.setTextColor(0xffffffff);
            textView2.setTextColor(0xffffffff);
        }
        textView.setText(countText(content));
    }

    /** 筆數的顯示文字：空白為 0，超過 99 為 99+ */
    private static String countText(String content) {
        if (TextUtils.isEmpty(content)) {
            return "0";
        } else if (Integer.valueOf(content) > 99) {
            return "99+";
        } else {
            return content;
        }
    }

    private void setTextSize() {
        // Text size comes from TPUtil.getRatioWidth, so it is given in raw pixels rather than sp.
        float textSize = TPUtil.getRatioWidth(context, 14);
        tv_order_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv_deal_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv_order_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        tv_deal_text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    /**
     * Snaps to the nearer edge at two-thirds width with labels visible; on the right the labels
     * align right, on the left the counts align left, so the text hugs the exposed side.
     */
    private void setThreeTwoShow() {
        isOnSide = true;
        if (wmParams.x >= originalScreenWidth / 2) {
            wmParams.x = (originalScreenWidth - iconThreeTwoWidth);
            isRight = true;
            isLeft = false;
            if (hasNewMessage) {
                bg_view.setBackgroundResource(R.drawable.active_message_bg_glow_half_right);
            } else {
                bg_view.setBackgroundResource(R.drawable.active_message_bg_half_right);
            }
            tv_order_text.setGravity(Gravity.RIGHT);
            tv_deal_text.setGravity(Gravity.RIGHT);
        } else {
            wmParams.x = (0);
            isRight = false;
            isLeft = true;
            if (hasNewMessage) {
                bg_view.setBackgroundResource(R.drawable.active_message_bg_glow_half_left);
            } else {
                bg_view.setBackgroundResource(R.drawable.active_message_bg_half_left);
            }
            tv_order_count.setGravity(Gravity.LEFT);
            tv_deal_count.setGravity(Gravity.LEFT);
        }
        wmParams.width = iconThreeTwoWidth;
        updateFloatIconParams();
        bg_view.getLayoutParams().width = iconThreeTwoWidth;
        tv_order_text.setVisibility(VISIBLE);
        tv_deal_text.setVisibility(VISIBLE);
    }

    /**
     * Picks an animated background for the current state: full-size frames when away from the
     * edge, otherwise two-thirds left or right frames chosen after snapping. The cast below
     * requires each chosen resource to inflate as an AnimationDrawable.
     */
    private void startAnimation() {
        if (!isOnSide) {
            if (hasNewMessage) {
                bg_view.setBackgroundResource(R.drawable.active_message_float_bg_anim_glow);
            } else {
                bg_view.setBackgroundResource(R.drawable.active_message_float_bg_anim);
            }
        } else {
            setThreeTwoShow();
            // setThreeTwoShow leaves x at exactly 0 only for the left edge, so this test picks the
            // left frames.
            if (wmParams.x == 0) {
                //貼齊左邊界
                if (hasNewMessage) {
                    bg_view.setBackgroundResource(R.drawable.active_message_float_bg_anim_32_left_glow);
                } else {
                    bg_view.setBackgroundResource(R.drawable.active_message_float_bg_anim_32_left);
                }
            } else {
                if (hasNewMessage) {
                    bg_view.setBackgroundResource(R.drawable.active_message_float_bg_anim_32_right_glow);
                } else {
                    bg_view.setBackgroundResource(R.drawable.active_message_float_bg_anim_32_right);
                }
            }
        }
        frameAnimation = (AnimationDrawable) bg_view.getBackground();
        frameAnimation.start();
    }

    private void startAnimationCountDown() {
        // A null timer rebuilds all timers through setCountDownTimer; cancel then start restarts
        // the countdown from its full duration.
        if (animCountDownTimer == null) {
            setCountDownTimer();
        }
        animCountDownTimer.cancel();
        animCountDownTimer.start();
    }

    private void startCountDown() {
        if (countDownTimer == null) {
            setCountDownTimer();
        }
        countDownTimer.cancel();
        countDownTimer.start();
    }

    private void startDealCountDown() {
        if (dealCountDownTimer == null) {
            setCountDownTimer();
        }
        dealCountDownTimer.cancel();
        dealCountDownTimer.start();
    }

    private void updateViewPosition() {
        calculateXYPosition();
        updateFloatIconParams();
    }

    /**
     * 使浮层恢复透明度
     */
    public void activeFloatIcon() {
        // Restores full alpha and restarts the idle timer, so the badge fades again after
        // HALF_TRANSPARENT_TIME.
        countDownTimer.cancel();
        setViewAlpha(FULL_SHOW);
        countDownTimer.start();
    }

    /**
     * 将closeView绑定到浮层上
     */
    public void attachCloseView(View closeView, View closeBGView) {
        // A null close view leaves the previous close view untouched; closeBGView is used without
        // a check, so it has to be supplied along with it.
        if (closeView != null) {
            this.closeView = closeView;
            this.closeBGView = closeBGView;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                closeBGView.setBackground(context.getResources().getDrawable(R.drawable.active_message_bg, null));
            } else {
                closeBGView.setBackground(context.getResources().getDrawable(R.drawable.active_message_bg));
            }
            // The close background is square: scaled 60 on GPHONE devices, floatIconWidth pixels
            // otherwise, and brought to the front so it is drawn over its siblings.
            if (TPTelegram.mDeviceType.equals("GPHONE")) {
                this.closeBGView.getLayoutParams().width = getCalculateWidth(60);
                this.closeBGView.getLayoutParams().height = getCalculateWidth(60);
            } else {
                this.closeBGView.getLayoutParams().width = floatIconWidth;
                this.closeBGView.getLayoutParams().height = floatIconWidth;
            }
            this.closeBGView.bringToFront();
        }
    }

    /**
     * 获取當前浮動圖示寬度
     */
    public int getCurrentFloatIconWidth() {
        // Reports the width set by the last full, two-thirds or half show call, since all three
        // write wmParams.width.
        return wmParams.width;
    }

    /**
     * 回傳浮動圖標靠邊的結果
     */
    public boolean isRight() {
        return isRight;
    }

    /**
     * 处理浮层的拖动、点击，以及拖入关闭区域后的关闭。
     * 手指松开时浮窗会自动向屏幕边缘靠拢。
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 获取相对屏幕的坐标，即以屏幕左上角为原点
        x = event.getRawX();
        y = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 取消倒数计时与动画
                countDownTimer.cancel();
                setThreeTwoShow();
                animCountDownTimer.cancel();
                if (frameAnimation != null) {
                    frameAnimation.stop();
                }
                // 手指按下时记录必要数据
                setViewAlpha(FULL_SHOW);
                mTouchStartX = event.getRawX();
                mTouchStartY = event.getRawY();
                tempX = wmParams.x;
                tempY = wmParams.y;
                checkShowCloseView();
                break;
            case MotionEvent.ACTION_MOVE:
                updateViewPosition();
                // Dragging at least 20 pixels off the left edge, or at least 30 pixels inward from
                // the right two-thirds position, opens the badge to full size; the width check
                // keeps this to the first such move.
                if (isLeft && wmParams.x >= 20) {
                    if (bg_view.getLayoutParams().width != iconWidth) {
                        setFullShow();
                    }
                } else if (isRight && wmParams.x <= (int) getWidth(context) - iconThreeTwoWidth - 30) {
                    if (bg_view.getLayoutParams().width != iconWidth) {
                        setFullShow();
                    }
                }
                // The overlap test runs only once attachCloseView has supplied a close view.
                if (closeView != null && closeView.getParent().getParent() != null) {
                    isViewOverlappingByView(closeView, this);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (closeView != null && closeView.getParent().getParent() != null) {
                    closeViewListener.hideCloseView();
                }
                // Movement under 20 pixels on both axes counts as a tap and goes to the click
                // listener instead of moving the badge.
                if (Math.abs(x - mTouchStartX) < 20 && Math.abs(y - mTouchStartY) < 20) {
                    if (listener != null) {
                        listener.onClick(this);
                    }
                } else {
                    if (closeView != null && closeView.getParent().getParent() != null) {
                        // Releasing over the close zone asks the listener to close the badge and
                        // resets the stored position to the top right, at a height of
                        // getRatioWidth(context, 25).
                        if (isAlreadyOnTop) {
                            if (closeViewListener != null) {
                                ActiveMessageFloatView.this.setVisibility(VISIBLE);
                                closeViewListener.closeFloatingIcon();
                                wmParams.x = (int) getWidth(context) - iconThreeTwoWidth;
                                wmParams.y = (int) getRatioWidth(context, 25);
                            }
                        } else {
                            updateViewPosition();
                            closeBGView.setVisibility(GONE);
                            ActiveMessageFloatView.this.setVisibility(VISIBLE);
                        }
                    } else {
                        updateViewPosition();
                        ActiveMessageFloatView.this.setVisibility(VISIBLE);
                    }
                }
                // Whatever the outcome, release clears the drag origin, snaps to the nearer edge
                // and starts the idle timer.
                mTouchStartX = mTouchStartY = 0;
                slideToScreenEdge(); // 当手指离开屏幕时，浮层需要靠在屏幕边缘
                countDownTimer.start();
                break;
        }
        // Returns true for every action so the view keeps receiving the move and up events of the
        // gesture.
        return true;
    }

    /**
     * 恢復背景色
     */
    public void resetBackgroundColor() {
        // Timers are null-checked here because this public method may run before they exist; it
        // stops them so the badge stays at full alpha.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (animCountDownTimer != null) {
            animCountDownTimer.cancel();
        }
        setViewAlpha(FULL_SHOW);
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
    }

    /**
     * 旋轉螢幕時重設数據
     */
    public void resetScreenWidthOnRotate() {
        // Recomputes icon sizes and drag limits from the current screen size; the window position
        // and current show state are not changed here.
        setIconWidthHeight();
        screenMostRight = originalScreenWidth - (originalScreenWidth - iconThreeTwoWidth);
        screenMostBottom = originalScreenWidth - (int) getRatioWidth(context, 25);
    }

    /**
     * 設置关闭listener
     */
    public void setCloseViewListener(IActiveMsgCloseView listener) {
        this.closeViewListener = listener;
    }

    /**
     * Only the non-GPHONE sizing path reads floatIconWidth, so on GPHONE devices this changes only
     * the close background size later set by attachCloseView.
     */
    public void setFloatIconWidth(int floatIconWidth) {
        this.floatIconWidth = floatIconWidth;
        resetScreenWidthOnRotate();
        setFloatIconSize(bg_view);
    }

    /**
     * 是否有新訊息遂更改背景图片顔色
     */
    public void setHasNewMessage(boolean hasNewMessage) {
        // Clearing the flag restores the plain half-edge background on the side given by x;
        // setting it leaves the background as is until the next show or animation call.
        this.hasNewMessage = hasNewMessage;
        if (!hasNewMessage) {
            if (wmParams.x >= originalScreenWidth / 2) {//貼齊右邊界
                bg_view.setBackgroundResource(R.drawable.active_message_bg_half_right);
            } else {//貼齊左邊界
                bg_view.setBackgroundResource(R.drawable.active_message_bg_half_left);
            }
        }
    }

    /**
     * 設置點擊view时的aciton
     */
    public void setIconOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 動態改變view透明度
     */
    public void setViewAlpha(final int alpha) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @SuppressLint("RestrictedApi")
            @Override
            public void run() {
                bg_view.getBackground().setAlpha(alpha);
                tv_order_count.setTextColor(tv_order_count.getTextColors().withAlpha(alpha));
                tv_deal_count.setTextColor(tv_deal_count.getTextColors().withAlpha(alpha));
                tv_order_text.setTextColor(tv_order_text.getTextColors().withAlpha(alpha));
                tv_deal_text.setTextColor(tv_deal_text.getTextColors().withAlpha(alpha));
                // Half alpha also collapses the badge to its half-width edge view, so a fade
                // always comes with a snap to the edge.
                if (alpha == HALF_TRANSPARENT) {//貼齊左右邊界
                    setHalfShow();
                }
            }
        });
    }

    /**
     * 当手指离开屏幕时调用，将浮窗靠向最近的屏幕边缘
     */
    public void slideToScreenEdge() {
        // Snaps to the two-thirds view on whichever side holds x; the full half-width collapse
        // comes later from the idle timer.
        setThreeTwoShow();
    }

    /**
     * 更改浮層顯示内容
     *
     * @param orderCount  委託筆數
     * @param orderHasNew 委託是否有新訊息
     * @param dealCount   成交筆數
     * @param dealHasNew  成交是否有新訊息
     */
    public void updateFloatIcon(String orderCount, String orderHasNew, String dealCount, String dealHasNew) {
        // Fetches the text views again if any reference is missing, since every step below uses
        // all four.
        if (tv_order_count == null || tv_deal_count == null || tv_order_text == null || tv_deal_text == null) {
            getTextViewId();
        }
        // The deal change is detected before setTextAndColor overwrites the text; e.g. showing "5"
        // and receiving "6" sets isDeal, so the longer deal idle timer follows the animation.
        if (!tv_deal_count.getText().toString().equals(countText(dealCount))) {
            isDeal = true;
        } else {
            isDeal = false;
        }
        setTextAndColor(tv_order_count, tv_order_text, orderCount, orderHasNew);
        setTextAndColor(tv_deal_count, tv_deal_text, dealCount, dealHasNew);
        // Shows the badge at full alpha, then starts the 2.5 second animation timer, which leads
        // on to the idle fade.
        setViewAlpha(FULL_SHOW);
        startAnimationCountDown();
    }

    /**
     * 更改浮窗的位置。
     */
    public void updateFloatIconParams() {
        // updateViewLayout is used only once the view has a parent, since the window manager
        // updates only views already added to it.
        if (wm == null) {
            wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        if (this.getParent() != null) {
            wm.updateViewLayout(this, wmParams);
        }
    }

    /**
     * Callbacks the host implements to show and hide the close target and to remove the badge when
     * it is dropped there.
     */
    public interface IActiveMsgCloseView {
        void showCloseView();

        void hideCloseView();

        void closeFloatingIcon();
    }

    /**
     * Scales a 320-based design width to the device: by the shorter screen side when isBigRatio is
     * set, otherwise by the width; e.g. on 1080 × 1920, 25 gives 25 × 1080 / 320 = 84.375.
     */
    private float getRatioWidth(Context context, int width, boolean isBigRatio) {
        float n = 0;
        if (isBigRatio) {
            float a = Math.min(getWidth(context), getHeight(context));
            float b = 320;
            n = (width * a / b);
        } else {
            float a = getWidth(context);
            float b = 320;
            n = (width * a / b);
        }
        return n;
    }
}
