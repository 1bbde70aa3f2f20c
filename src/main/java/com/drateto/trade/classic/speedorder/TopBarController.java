/*
 * Builds a top bar with a title, subtitle, title icon and three slots (left, right, right-ext),
 * each shown either as a text button or as an image. Setters record text and drawables in fields
 * and, once the bar exists, also update the inflated views. setupContent inflates the default
 * layout and binds whatever was recorded, so values set earlier take effect there. One shared
 * click listener maps the clicked view to a TopBarInterface id and posts a Message to ViewHandler,
 * which later calls the item or title listener on its looper. Installing a custom view replaces
 * the bar and makes the slot and title setters return early.
 */
package com.drateto.trade.classic.speedorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.trade.R;

import java.lang.ref.WeakReference;

public class TopBarController {
    private static final int DEFAULT_LAYOUT_ID = R.layout.actionbar_default;

    /**
     * Only read by inflateView, which runs only for the default layout, because any other id sets
     * isUseCustomView.
     */
    private int mLayoutId;
    /**
     * True for a non-default layout id or after setCustomView; then getView(int) returns null and
     * setButton, setImage, setCustomTitle and setupContent do nothing.
     */
    private boolean isUseCustomView;
    /**
     * Set only by setCustomTitle and read by setupTitle, where it puts mCustomTitleLayout in place
     * of the title and subtitle text.
     */
    private boolean isUseCustomTitle;

    private final Context mContext;
    private final LayoutInflater inflater;
    private View mView;
    /**
     * The actionbar_center layout found in setupContent; it stays null with a custom view, so
     * setTitleBackground then only stores the drawable.
     */
    private View mTitleLayout;
    private View mCustomTitleLayout;

    private String mTitleText;
    private String mSubTitleText;
    /**
     * For each slot, setButton and setImage keep the text and the matching image drawable from
     * both being set, and setupContent binds whichever remains.
     */
    private String mLeftButtonText;
    private String mRightButtonText;
    private String mRightExtButtonText;

    /**
     * mTitleView, mSubTitleView and mTitleIconView are looked up only when setupContent finds a
     * value to show, so they stay null otherwise and later setTitle, setSubTitle or setTitleIcon
     * calls only store the value.
     */
    private TextView mTitleView;
    private TextView mSubTitleView;
    private Button mLeftButton;
    private Button mRightButton;
    private Button mRightExtButton;
    private ImageView mLeftImage;
    private ImageView mRightImage;
    private ImageView mRightExtImage;
    private Drawable mTitleBackgroundDrawable;
    private Drawable mTitleIconDrawable;
    private Drawable mLeftImageDrawable;
    private Drawable mRightImageDrawable;
    private Drawable mRightExtImageDrawable;
    private ImageView mTitleIconView;

    public TopBarInterface.OnTitleClickListener mTitleClickListener;
    public TopBarInterface.OnItemClickListener mItemClickListener;

    /**
     * Built with Handler's no-argument constructor, so it delivers on the looper of the thread
     * that constructs the controller, and that thread must have a Looper.
     */
    private Handler mHandler;

    private TopBarInterface mTopBar;

    public TopBarController(Context context, TopBarInterface view) {
        this(context, view, DEFAULT_LAYOUT_ID);
    }

    public TopBarController(Context context, TopBarInterface view, int layoutId) {
        mContext = context;
        // -1 selects the default layout; the custom-view flag below compares the resolved id.
        mLayoutId = layoutId == -1 ? DEFAULT_LAYOUT_ID : layoutId;
        // Any id other than the default counts as custom, so setupContent never inflates it and
        // mView stays null until setCustomView supplies a view.
        isUseCustomView = mLayoutId != DEFAULT_LAYOUT_ID;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The handler holds the bar only weakly, while the controller keeps its own strong
        // reference in mTopBar.
        mHandler = new ViewHandler(view);
        mTopBar = view;
    }

    public Context getContext() {
        return mContext;
    }

    public View getView() {
        return mView;
    }

    public View getView(int id) {
        // Ids map to views of the inflated default layout only, so this returns null before
        // setupContent has run or once a custom view is in use.
        if (isUseCustomView || mView == null) {
            return null;
        }
        // An id with no case, such as CUSTOM_TITLE, keeps -1 and is looked up as such.
        int viewId = -1;
        switch (id) {
            case TopBarInterface.BUTTON_LEFT:
                viewId = R.id.actionbar_button01;
                break;
            case TopBarInterface.BUTTON_RIGHT:
                viewId = R.id.actionbar_button02;
                break;
            case TopBarInterface.BUTTON_RIGHT_EXT:
                viewId = R.id.actionbar_button03;
                break;
            case TopBarInterface.IMAGE_LEFT:
                viewId = R.id.actionbar_image01;
                break;
            case TopBarInterface.IMAGE_RIGHT:
                viewId = R.id.actionbar_image02;
                break;
            case TopBarInterface.IMAGE_RIGHT_EXT:
                viewId = R.id.actionbar_image03;
                break;
            case TopBarInterface.TITLE:
                viewId = R.id.actionbar_center;
                break;
            default:
                break;
        }
        return mView.findViewById(viewId);
    }

    /**
     * Takes an IMAGE_* id and hides the button in the same slot; other ids do nothing. The button
     * fields are set only by setupButton, so this needs setupContent to have run.
     */
    private void hideButton(int id) {
        switch (id) {
            case TopBarInterface.IMAGE_LEFT:
                mLeftButton.setVisibility(View.GONE);
                break;
            case TopBarInterface.IMAGE_RIGHT:
                mRightButton.setVisibility(View.GONE);
                break;
            case TopBarInterface.IMAGE_RIGHT_EXT:
                mRightExtButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Mirror of hideButton: takes a BUTTON_* id and hides that slot's image, skipping images not
     * yet looked up.
     */
    private void hideImage(int id) {
        switch (id) {
            case TopBarInterface.BUTTON_LEFT:
                if (mLeftImage != null) {
                    mLeftImage.setVisibility(View.GONE);
                }
                break;
            case TopBarInterface.BUTTON_RIGHT:
                if (mRightImage != null) {
                    mRightImage.setVisibility(View.GONE);
                }
                break;
            case TopBarInterface.BUTTON_RIGHT_EXT:
                if (mRightExtImage != null) {
                    mRightExtImage.setVisibility(View.GONE);
                }
                break;
        }
    }

    public void setButton(int id, String text) {
        if (isUseCustomView) {
            return;
        }
        // Clearing the slot's drawable means a later setupContent shows the text button rather
        // than both.
        switch (id) {
            case TopBarInterface.BUTTON_LEFT:
                mLeftButtonText = text;
                if (mLeftImageDrawable != null) {
                    mLeftImageDrawable = null;
                }
                break;
            case TopBarInterface.BUTTON_RIGHT:
                mRightButtonText = text;
                if (mRightImageDrawable != null) {
                    mRightImageDrawable = null;
                }
                break;
            case TopBarInterface.BUTTON_RIGHT_EXT:
                mRightExtButtonText = text;
                if (mRightExtImageDrawable != null) {
                    mRightExtImageDrawable = null;
                }
                break;
        }

        // getView returns null until setupContent has inflated the bar, so before that only the
        // stored text changes.
        View view = this.getView(id);
        if (view != null && view instanceof Button) {
            // Non-empty text shows the button and hides the same slot's image; empty or null text
            // hides the button and leaves the image view untouched, though its drawable field is
            // now cleared.
            if (!TextUtils.isEmpty(text)) {
                view.setVisibility(View.VISIBLE);
                ((Button) view).setText(text);
                view.setOnClickListener(mViewOnClickHandler);
                hideImage(id);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setImage(int id, Drawable d) {
        if (isUseCustomView) {
            return;
        }

        // Setting a drawable drops the slot's button text, so for one slot the later of setButton
        // and setImage decides what setupContent shows; a null drawable still drops the text.
        switch (id) {
            case TopBarInterface.IMAGE_LEFT:
                mLeftImageDrawable = d;
                if (!TextUtils.isEmpty(mLeftButtonText)) {
                    mLeftButtonText = null;
                }
                break;
            case TopBarInterface.IMAGE_RIGHT:
                mRightImageDrawable = d;
                if (!TextUtils.isEmpty(mRightButtonText)) {
                    mRightButtonText = null;
                }
                break;
            case TopBarInterface.IMAGE_RIGHT_EXT:
                mRightExtImageDrawable = d;
                if (!TextUtils.isEmpty(mRightExtButtonText)) {
                    mRightExtButtonText = null;
                }
                break;
        }
        View view = this.getView(id);
        if (view != null && view instanceof ImageView) {
            // A null drawable hides the image view without bringing the button back.
            if (d != null) {
                view.setVisibility(View.VISIBLE);
                ((ImageView) view).setImageDrawable(d);
                view.setOnClickListener(mViewOnClickHandler);
                hideButton(id);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    public void setCustomTitle(View layout) {
        if (layout == null) {
            return;
        }

        if (isUseCustomView) {
            return;
        }

        // Reads mView directly, so the default bar must already be inflated by setupContent;
        // everything inside the center area is then removed, including the icon and title text
        // views.
        mCustomTitleLayout = layout;
        isUseCustomTitle = true;

        ((ViewGroup) mView.findViewById(R.id.actionbar_center)).removeAllViews();
        // MATCH_PARENT in both directions makes the custom title fill the emptied center area.
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ((ViewGroup) mView.findViewById(R.id.actionbar_center)).addView(mCustomTitleLayout, lp);
    }

    public void setCustomView(int layoutId) {
        if (layoutId == -1) {
            return;
        }
        // The inflated view has no parent; the View overload then makes it the whole bar.
        setCustomView(inflater.inflate(layoutId, null));

    }

    public void setCustomView(View view) {
        if (view != null) {
            // From here on the slot and title setters return early and setupContent skips
            // inflation.
            isUseCustomView = true;
            // Removing the old bar's children requires the previous mView to be a ViewGroup.
            if (mView != null) {
                ((ViewGroup) mView).removeAllViews();
            }

            mView = view;
        }
    }

    /**
     * Read by mViewOnClickHandler at click time, so a new listener is used from the next click on.
     */
    public void setOnItemClickListener(TopBarInterface.OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * The title area only gets a click handler if a listener is set before setupContent; a
     * listener set later is used only if one was already set then.
     */
    public void setOnTitleClickListener(TopBarInterface.OnTitleClickListener listener) {
        mTitleClickListener = listener;
    }

    public void setSubTitle(String text) {
        mSubTitleText = text;
        if (mSubTitleView != null) {
            mSubTitleView.setText(mSubTitleText);
            // isShown() is also false when an ancestor is hidden or the view is detached, so
            // visibility is set again then; empty text still leaves the view visible.
            if (!mSubTitleView.isShown()) {
                mSubTitleView.setVisibility(View.VISIBLE);
                mSubTitleView.requestLayout();
            }
        }
    }

    /**
     * Passes an empty subtitle, so a subtitle view bound at setup stays visible with no text.
     */
    public void setTitle(String text) {
        this.setTitle(text, "");
    }

    public void setTitle(String text, String subTitle) {
        mTitleText = text;
        // mTitleView exists only if the title was non-blank at setup time; otherwise only the text
        // is stored until setupContent runs again.
        if (mTitleView != null) {
            mTitleView.setText(mTitleText);
            if (!mTitleView.isShown()) {
                mTitleView.setVisibility(View.VISIBLE);
                mTitleView.requestLayout();
            }
        }
        this.setSubTitle(subTitle);
    }

    public void setTitleBackground(Drawable d) {
        mTitleBackgroundDrawable = d;
        // Before setupContent the drawable is only stored and setupTitle applies it later; a null
        // drawable clears the background.
        if (mTitleLayout != null) {
            setBackground(mTitleLayout, mTitleBackgroundDrawable);
            mTitleLayout.requestLayout();
        }
    }

    /**
     * setBackground exists from API 16 (JELLY_BEAN); older releases use setBackgroundDrawable,
     * which the lint suppression permits.
     */
    @SuppressLint("NewApi")
    public static void setBackground(View view, Drawable d) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(d);
        } else {
            view.setBackgroundDrawable(d);
        }
    }

    /**
     * A resId of zero or less yields a null drawable, which hides the icon view.
     */
    public void setTitleIcon(int resId) {
        Drawable d = null;
        if (resId > 0) {
            d = mContext.getResources().getDrawable(resId);
        }
        this.setTitleIcon(d);
    }

    /**
     * Only affects the icon view, which setupContent looks up only when an icon was set
     * beforehand.
     */
    public void setTitleIconVisible(int visibility) {
        if (mTitleIconView != null) {
            mTitleIconView.setVisibility(visibility);
            mTitleIconView.requestLayout();
        }
    }

    public void setTitleIcon(Drawable icon) {
        mTitleIconDrawable = icon;
        if (mTitleIconView != null) {
            mTitleIconView.setImageDrawable(mTitleIconDrawable);
            // A null icon hides the view; a non-null one makes it visible if it is not already
            // showing.
            if (mTitleIconDrawable != null) {
                if (!mTitleIconView.isShown()) {
                    mTitleIconView.setVisibility(View.VISIBLE);
                }
            } else {
                mTitleIconView.setVisibility(View.GONE);
            }
            mTitleIconView.requestLayout();
        }
    }

    private void inflateView() {

        // Inflated with no parent, so the view is not attached to any hierarchy here.
        mView = inflater.inflate(mLayoutId, null);

        // The callback runs right after inflation and before the title, buttons and images are
        // looked up, so those fields are not yet set during it.
        if (null != mTopBar) {
            mTopBar.OnTopBarLayoutInflated();
        }
    }

    public void setupContent() {
        // With a custom view nothing is inflated or bound.
        if (!isUseCustomView) {
            inflateView();

            mTitleLayout = ((RelativeLayout) mView.findViewById(R.id.actionbar_center));

            // The icon view is bound only when an icon was stored beforehand; otherwise it is not
            // touched here and mTitleIconView stays null.
            if (mTitleIconDrawable != null) {
                mTitleIconView = ((ImageView) mTitleLayout.findViewById(R.id.actionbar_link));
                mTitleIconView.setImageDrawable(mTitleIconDrawable);
                mTitleIconView.setVisibility(View.VISIBLE);
            }

            LinearLayout titleLayout = ((LinearLayout) mTitleLayout
                    .findViewById(R.id.actionbar_title_text_layout));
            setupTitle(titleLayout);

            // Both methods always run, so all six views are looked up and get the shared click
            // listener whatever they show.
            boolean isBtn = setupButton();
            boolean isImg = setupImage();
            // With left text "Back" and only a right drawable, isBtn is true: the left image is
            // hidden because its slot has text, and the right image stays shown. Images without a
            // drawable are never hidden here.
            if (isBtn) {
                if (!TextUtils.isEmpty(mLeftButtonText)) {
                    mLeftImage.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mRightButtonText)) {
                    mRightImage.setVisibility(View.GONE);
                }
                if (!TextUtils.isEmpty(mRightExtButtonText)) {
                    mRightExtImage.setVisibility(View.GONE);
                }
            } else if (isImg) {
                mLeftButton.setVisibility(View.GONE);
                mRightButton.setVisibility(View.GONE);
                mRightExtButton.setVisibility(View.GONE);
            }
        }
    }

    private boolean setupButton() {
        // Returns true when at least one slot has non-empty text; empty or null text hides that
        // slot's button.
        boolean isShown = false;

        mLeftButton = (Button) mView.findViewById(R.id.actionbar_button01);
        mLeftButton.setOnClickListener(mViewOnClickHandler);
        if (TextUtils.isEmpty(mLeftButtonText)) {
            mLeftButton.setVisibility(View.GONE);
        } else {
            isShown = true;
            mLeftButton.setText(mLeftButtonText);
            mLeftButton.setVisibility(View.VISIBLE);
        }

        // Note the field-to-id pairing here: button03 feeds mRightExtButton and button02 feeds
        // mRightButton, matching getView().
        mRightExtButton = (Button) mView.findViewById(R.id.actionbar_button03);
        mRightExtButton.setOnClickListener(mViewOnClickHandler);
        if (TextUtils.isEmpty(mRightExtButtonText)) {
            mRightExtButton.setVisibility(View.GONE);
        } else {
            isShown = true;
            mRightExtButton.setText(mRightExtButtonText);
            mRightExtButton.setVisibility(View.VISIBLE);
        }

        mRightButton = (Button) mView.findViewById(R.id.actionbar_button02);
        mRightButton.setOnClickListener(mViewOnClickHandler);
        if (TextUtils.isEmpty(mRightButtonText)) {
            mRightButton.setVisibility(View.GONE);
        } else {
            isShown = true;
            mRightButton.setText(mRightButtonText);
            mRightButton.setVisibility(View.VISIBLE);
        }
        return isShown;
    }

    private boolean setupImage() {
        // Returns true when any slot has a drawable; slots without one are neither shown nor
        // hidden here.
        boolean isShown = false;

        mLeftImage = ((ImageView) mView.findViewById(R.id.actionbar_image01));
        mLeftImage.setOnClickListener(mViewOnClickHandler);
        if (mLeftImageDrawable != null) {
            isShown = true;
            mLeftImage.setVisibility(View.VISIBLE);
            mLeftImage.setImageDrawable(mLeftImageDrawable);
            mLeftImage.requestLayout();
        }

        mRightImage = ((ImageView) mView.findViewById(R.id.actionbar_image02));
        mRightImage.setOnClickListener(mViewOnClickHandler);
        if (mRightImageDrawable != null) {
            isShown = true;
            mRightImage.setVisibility(View.VISIBLE);
            mRightImage.setImageDrawable(mRightImageDrawable);
            mRightImage.requestLayout();
        }

        mRightExtImage = ((ImageView) mView.findViewById(R.id.actionbar_image03));
        mRightExtImage.setOnClickListener(mViewOnClickHandler);
        if (mRightExtImageDrawable != null) {
            isShown = true;
            mRightExtImage.setVisibility(View.VISIBLE);
            mRightExtImage.setImageDrawable(mRightExtImageDrawable);
            mRightExtImage.requestLayout();
        }
        return isShown;
    }

    private boolean setupTitle(LinearLayout titleLayout) {
        boolean isShown = false;
        // A custom title goes into the title text layout, and the icon, title and subtitle views
        // are hidden so only it shows.
        if (isUseCustomTitle) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleLayout.addView(mCustomTitleLayout, lp);
            mTitleLayout.findViewById(R.id.actionbar_link).setVisibility(View.GONE);
            titleLayout.findViewById(R.id.actionbar_title_text).setVisibility(View.GONE);
            titleLayout.findViewById(R.id.actionbar_sub_title_text).setVisibility(View.GONE);
            isShown = true;
        } else {
            // Blank text counts as absent: a title of "  " gives isTitle false, which hides the
            // icon and the title text layout.
            boolean isTitle = !TextUtils.isEmpty(mTitleText)
                    && !TextUtils.isEmpty(mTitleText.trim());
            boolean isSubTitle = !TextUtils.isEmpty(mSubTitleText)
                    && !TextUtils.isEmpty(mSubTitleText.trim());
            if (isTitle) {
                isShown = true;
                mTitleView = ((TextView) titleLayout.findViewById(R.id.actionbar_title_text));
                mTitleView.setText(mTitleText);
            } else {
                mTitleLayout.findViewById(R.id.actionbar_link).setVisibility(View.GONE);
                titleLayout.findViewById(R.id.actionbar_title_text_layout).setVisibility(
                        View.GONE);
                titleLayout.setVisibility(View.GONE);
            }
            // The subtitle is bound only when a title is shown, so a subtitle alone never appears.
            if (isShown) {
                if (isSubTitle) {
                    mSubTitleView = ((TextView) titleLayout
                            .findViewById(R.id.actionbar_sub_title_text));
                    mSubTitleView.setText(mSubTitleText);
                } else {
                    titleLayout.findViewById(R.id.actionbar_sub_title_text).setVisibility(
                            View.GONE);
                }
            }
            // Applies the stored background now that mTitleLayout exists.
            setTitleBackground(mTitleBackgroundDrawable);
        }
        // The title area is clickable only when something is shown and a title listener was set
        // before this call; otherwise any earlier click handler is removed.
        if (isShown && mTitleClickListener != null) {
            mTitleLayout.setOnClickListener(mViewOnClickHandler);
        } else {
            mTitleLayout.setOnClickListener(null);
        }
        return isShown;
    }

    /**
     * Static with a weak reference, so queued messages do not keep the top bar reachable.
     */
    private static final class ViewHandler extends Handler {
        private WeakReference<TopBarInterface> mTopBarRef;

        public ViewHandler(TopBarInterface view) {
            mTopBarRef = new WeakReference<TopBarInterface>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            // msg.what is the id chosen in onClick and msg.obj the listener captured at click
            // time, so a listener replaced before delivery is not the one called.
            switch (msg.what) {
                case TopBarInterface.BUTTON_LEFT:
                case TopBarInterface.BUTTON_RIGHT:
                case TopBarInterface.BUTTON_RIGHT_EXT:
                case TopBarInterface.IMAGE_LEFT:
                case TopBarInterface.IMAGE_RIGHT:
                case TopBarInterface.IMAGE_RIGHT_EXT:
                    final TopBarInterface.OnItemClickListener listener = (TopBarInterface.OnItemClickListener) msg.obj;
                    if (listener != null) {
                        // The view handed on is looked up through getChildView with the same id
                        // rather than carried in the message.
                        listener.onTopbarItemClick(
                                mTopBarRef.get().getChildView(msg.what), msg.what);
                    }
                    break;
                case TopBarInterface.TITLE:
                    TopBarInterface.OnTitleClickListener titleListener = (TopBarInterface.OnTitleClickListener) msg.obj;
                    if (titleListener != null) {
                        titleListener.onTitleClick(mTopBarRef.get().getChildView(TopBarInterface.TITLE));
                    }
                    break;
            }
        }
    }

    private View.OnClickListener mViewOnClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Compares the clicked view with the bound fields; a button counts only while its text
            // is non-null, while images and the title layout always count.
            Message message = null;
            if (v == mLeftButton && mLeftButtonText != null) {
                message = mHandler.obtainMessage(TopBarInterface.BUTTON_LEFT, mItemClickListener);
            } else if (v == mLeftImage) {
                message = mHandler.obtainMessage(TopBarInterface.IMAGE_LEFT, mItemClickListener);
            } else if (v == mRightExtButton && mRightExtButtonText != null) {
                message = mHandler.obtainMessage(TopBarInterface.BUTTON_RIGHT_EXT, mItemClickListener);
            } else if (v == mRightExtImage) {
                message = mHandler.obtainMessage(TopBarInterface.IMAGE_RIGHT_EXT, mItemClickListener);
            } else if (v == mRightButton && mRightButtonText != null) {
                message = mHandler.obtainMessage(TopBarInterface.BUTTON_RIGHT, mItemClickListener);
            } else if (v == mRightImage) {
                message = mHandler.obtainMessage(TopBarInterface.IMAGE_RIGHT, mItemClickListener);
            } else if (v == mTitleLayout) {
                // The title layout posts even with a null listener, which handleMessage then
                // skips; the custom title layout posts only when a listener exists.
                message = mHandler.obtainMessage(TopBarInterface.TITLE, mTitleClickListener);
            } else if (v == mCustomTitleLayout && mTitleClickListener != null) {
                message = mHandler.obtainMessage(TopBarInterface.TITLE, mTitleClickListener);
            }
            // For a tap on the right button with text "Done", what is BUTTON_RIGHT (2) and obj is
            // mItemClickListener; sendToTarget queues it on mHandler, so the listener runs later,
            // not inside this onClick.
            if (message != null)
                message.sendToTarget();
        }
    };

    /**
     * Collects bar settings in public fields so they can be pushed into a controller by one apply
     * call.
     */
    public static class TopBarParameter {
        public final Context mContext;
        public String mTitleText;
        public String mSubTitleText;
        public String mLeftButtonText;
        public String mRightButtonText;
        public String mRightButtonExtText;
        public Drawable mLeftImageDrawable;
        public Drawable mRightDrawable;
        public Drawable mRightExtDrawable;
        public Drawable mTitleBackground;
        public Drawable mTitleLinkIcon;
        public TopBarInterface.OnTitleClickListener mTitleClickListener;
        public TopBarInterface.OnItemClickListener mItemClickListener;
        public View mCustomView;
        public View mCustomTitleView;

        public TopBarParameter(Context context) {
            mContext = context;
        }

        public void apply(TopBarController tc) {
            // A non-null mCustomView only gates this method: it is not passed to the controller
            // here and no other field is applied.
            if (mCustomView == null) {
                if (mLeftButtonText != null) {
                    tc.setButton(TopBarInterface.BUTTON_LEFT, mLeftButtonText);
                }

                if (mRightButtonText != null) {
                    tc.setButton(TopBarInterface.BUTTON_RIGHT, mRightButtonText);
                }

                if (mRightButtonExtText != null) {
                    tc.setButton(TopBarInterface.BUTTON_RIGHT_EXT, mRightButtonExtText);
                }

                // Images go after buttons, so when a slot has both the image wins: left text
                // "Back" plus a left drawable ends with setImage clearing the text and keeping the
                // drawable.
                if (mLeftImageDrawable != null)
                    tc.setImage(TopBarInterface.IMAGE_LEFT, mLeftImageDrawable);

                if (mRightDrawable != null)
                    tc.setImage(TopBarInterface.IMAGE_RIGHT, mRightDrawable);

                if (mRightExtDrawable != null)
                    tc.setImage(TopBarInterface.IMAGE_RIGHT_EXT, mRightExtDrawable);

                // A custom title takes the place of the icon, title, subtitle and background.
                boolean isCustomTitle = mCustomTitleView != null;
                if (isCustomTitle) {
                    // setCustomTitle reads the inflated bar, so with a custom title apply has to
                    // run after setupContent.
                    tc.setCustomTitle(mCustomTitleView);
                } else {
                    if (mTitleLinkIcon != null) {
                        tc.setTitleIcon(mTitleLinkIcon);
                    }
                    if (mTitleText != null) {
                        tc.setTitle(mTitleText);
                    }
                    if (mSubTitleText != null) {
                        tc.setSubTitle(mSubTitleText);
                    }
                    // Called even when mTitleBackground is null, which clears any stored
                    // background.
                    tc.setTitleBackground(mTitleBackground);
                }
                // Listeners are set last; for the title area to get a click handler, the title
                // listener must be in place before setupContent.
                if (mTitleClickListener != null)
                    tc.setOnTitleClickListener(mTitleClickListener);

                if (mItemClickListener != null)
                    tc.setOnItemClickListener(mItemClickListener);
            }
        }
    }

}
