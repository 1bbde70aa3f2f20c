/*
 * Builds a screen where the user reorders the stock-detail functions by dragging row handles, and
 * stores the order in shared preferences. onCreateView sets up a custom action bar with back and
 * reset buttons. It fills functionList from the stored comma-separated string or from the six
 * defaults, and wires a RecyclerView to that list. CustomAdapter, ViewHolder and
 * CustomItemTouchHelperCallback all read and swap that one shared list. A drag starts only from a
 * row's handle, each step swaps two entries, and the end of every drag calls save. The last entry
 * stays pinned at the bottom, and a help button opens a full-height popup that pages through three
 * hint images.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.skin.object.SkinKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.SkinUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;

import java.util.ArrayList;
import java.util.Collections;

public class NewStockDetailSetting extends BaseFragment {
    private View actionBar, layout_2;
    /**
     * Raw order string read from preferences in onCreateView; an empty string means nothing was
     * saved and the defaults are used.
     */
    private String settings;
    /**
     * Null until the hint button first opens it. The close button on the last hint page dismisses
     * it and sets it back to null, so the next tap builds a new one. Back only dismisses it, so
     * the next tap shows the same instance again.
     */
    private PopupWindow popupWindow;
    private STKItem stk;

    private CustomAdapter adapter;
    private ItemTouchHelper touchHelper;

    /**
     * Function keys in display order, shared by the adapter, the drag callback, save and the reset
     * button. Its last entry is the pinned row that cannot be dragged and is not stored.
     */
    private ArrayList<String> functionList;

    /**
     * Default order used when nothing is stored and on reset. DealVolume is last here, matching
     * the pinned row that load appends back after a saved order.
     */
    private final String[] defaultFunction = {"RTDiagram", "DetailQuote", "TransactionDetail", "BestFive", "StockInfoMenu", "DealVolume"};

    /**
     * Supplies the popup's ViewPager with three pages: two full-size hint images, then a layout
     * with a third image and a close button.
     */
    private class HintAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            if (position == 0) {
                ImageView hint1 = new ImageView(activity);
                hint1.setScaleType(ScaleType.FIT_XY);
                hint1.setImageResource(R.drawable.stock_detail_hint_1);
                container.addView(hint1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return hint1;
            } else if (position == 1) {
                ImageView hint2 = new ImageView(activity);
                hint2.setScaleType(ScaleType.FIT_XY);
                hint2.setImageResource(R.drawable.stock_detail_hint_2);
                container.addView(hint2, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return hint2;
            } else if (position == 2) {
                View view = LayoutInflater.from(activity).inflate(R.layout.stock_detail_hint_page_last, null);

                ImageView hint3 = view.findViewById(R.id.hint_img);
                hint3.setImageResource(R.drawable.stock_detail_hint_3);

                Button button = view.findViewById(R.id.stock_detail_hint_button);

                button.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
                button.getLayoutParams().width = (int) UICalculator.getWidth(activity) / 4;

                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Nulling the field makes the next hint-button tap build a fresh ViewPager
                        // and popup, starting again at the first page.
                        popupWindow.dismiss();
                        popupWindow = null;
                    }
                });

                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            } else {
                // Fallback page for any position other than 0 to 2; getCount reports 3, so the
                // pager only asks for those.
                View view = new View(activity);
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return view;
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Maps a stored function key to its label from messageProperties. Any key not listed here, for
     * example one read from an older stored string, yields an empty label and shows as a blank
     * row.
     */
    private String getFunctionName(String function) {
        return function.equals("RTDiagram") ? messageProperties.getProperty("STOCK_DETAIL_RT_DIAGRAM") :
                function.equals("TransactionDetail") ? messageProperties.getProperty("STOCK_DETAIL_TRANSACTION") :
                        function.equals("BestFive") ? messageProperties.getProperty("STOCK_DETAIL_BEST_FIVE") :
                                function.equals("DetailQuote") ? messageProperties.getProperty("STOCK_DETAIL_DETAIL_QUOTE") :
                                        function.equals("DealVolume") ? messageProperties.getProperty("STOCK_DETAIL_DEAL_VOLUME") :
                                                function.equals("StockInfoMenu") ? messageProperties.getProperty("STOCK_INFO_MENU") : "";
    }

    // The last entry stays fixed and is not stored
    private void save() {
        // Writes every entry except the last, each followed by a comma. The defaults give
        // "RTDiagram,DetailQuote,TransactionDetail,BestFive,StockInfoMenu,", and DealVolume is
        // left out.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < functionList.size() - 1; i++) {
            builder.append(functionList.get(i));
            builder.append(",");
        }

        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        manager.putString(SharePreferenceKey.NEW_STOCK_DETAIL_ORDER, builder.toString());
    }

    /**
     * Drives the drag-to-reorder: it forwards each move to the adapter, highlights the lifted row,
     * and persists the order when the drag ends.
     */
    private class CustomItemTouchHelperCallback extends ItemTouchHelper.Callback {
        private final CustomAdapter adapter;

        CustomItemTouchHelperCallback(CustomAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean isLongPressDragEnabled() {
            // Long-press dragging is off, so a drag can only begin through ViewHolder.onTouch
            // calling startDrag from the handle.
            return false;
        }

        @Override
        public boolean isItemViewSwipeEnabled() {
            return false;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Allows vertical dragging. The swipe directions are also declared, but swipe gestures
            // are off via isItemViewSwipeEnabled, and onSwiped is empty.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, ItemTouchHelper.START | ItemTouchHelper.END);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Always reports success. The adapter itself ignores a move whose target is the last
            // position, so the pinned row keeps its place.
            adapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }

        @Override
        public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Runs once the dragged row is released. It clears the highlight and then saves, so
            // the stored order is updated after every completed drag rather than on leaving the
            // screen.
            super.clearView(recyclerView, viewHolder);
            if (viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.onItemClear();
            }

            save();
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            super.onSelectedChanged(viewHolder, actionState);

            // Only a real pick-up (drag state) highlights the row; the idle callback that arrives
            // when the drag ends is skipped.
            if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ViewHolder) {
                ViewHolder holder = (ViewHolder) viewHolder;

                holder.onItemSelected();
            }
        }
    }

    private interface ItemTouchHelperAdapter {
        void onItemMove(int fromPosition, int toPosition);

        void onItemDismiss(int position);
    }

    private interface ItemTouchHelperViewHolder {
        void onItemSelected();

        void onItemClear();
    }

    /**
     * Binds functionList to rows. Every row but the last is view type 1 (draggable, with a
     * handle); the last row is type 2.
     */
    private class CustomAdapter extends RecyclerView.Adapter<ViewHolder> implements ItemTouchHelperAdapter {
        @Override
        public int getItemViewType(int position) {
            // The pinned row is whichever entry is currently last, so it changes if functionList
            // grows or shrinks.
            if (position == getItemCount() - 1) {
                return 2;
            } else {
                return 1;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return functionList.size();
        }

        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            // Blocks dropping onto the last slot. For example, with six items, a move from 3 to 5
            // is ignored while a move from 3 to 4 swaps them. The list and the view stay in step
            // because the swap and notifyItemMoved happen together.
            if (toPosition != getItemCount() - 1) {
                Collections.swap(functionList, fromPosition, toPosition);
                notifyItemMoved(fromPosition, toPosition);
            }
        }

        @Override
        public void onItemDismiss(int position) {

        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            // Rows show the localized label, while functionList keeps the raw keys that save
            // writes out.
            viewHolder.text.setText(getFunctionName(functionList.get(position)));
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(activity).inflate(R.layout.list_stock_detail_edit, viewGroup, false);
            // Row height scales with screen width, like the other sizes on this screen.
            view.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 48);
            return new ViewHolder(view, viewType);
        }
    }

    /**
     * One row: label text plus a drag handle image. The handle's touch listener starts the drag,
     * and the ItemTouchHelperViewHolder hooks color the row while it is being moved.
     */
    private class ViewHolder extends RecyclerView.ViewHolder implements View.OnTouchListener, ItemTouchHelperViewHolder {
        private TextView text;
        private ImageView imageView;
        private View itemView;

        public ViewHolder(View v, int viewType) {
            super(v);
            itemView = v;
            text = v.findViewById(R.id.text);
            imageView = v.findViewById(R.id.image);

            // The size is in raw pixels from the width ratio.
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
            imageView.getLayoutParams().width = (int) UICalculator.getRatioWidth(activity, 40);
            imageView.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 40);

            // Type 1 rows get white text and an active, visible handle. The pinned type 2 row gets
            // grey text and a hidden handle with no listener, so it can never start a drag.
            if (viewType == 1) {
                text.setTextColor(Color.WHITE);
                imageView.setOnTouchListener(this);
                imageView.setVisibility(View.VISIBLE);
            } else {
                text.setTextColor(Color.DKGRAY);
                imageView.setOnTouchListener(null);
                imageView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(0xA010A010);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(Color.TRANSPARENT);
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Starts a drag on any touch of the handle, including the first down event, and
            // consumes it so the row does not also handle the touch.
            touchHelper.startDrag(this);
            return true;
        }
    }

    /**
     * Draws a one-unit line between rows. The spacing is reserved below every row except the last,
     * and the line is painted into that space.
     */
    private class DefaultItemDecoration extends RecyclerView.ItemDecoration {
        private Drawable divider = new ColorDrawable(0xFF464D4F);
        private int margin;

        DefaultItemDecoration(Activity activity) {
            margin = (int) UICalculator.getRatioWidth(activity, 1);
            // If the ratio-scaled thickness truncates to 0 pixels on a small screen, it is forced
            // to 1 so the dividers stay visible.
            if (margin == 0) {
                margin = 1;
            }
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int size = parent.getAdapter().getItemCount();
            int index = parent.getChildAdapterPosition(view);

            // No bottom gap is reserved for the last adapter position.
            if (index != size - 1) {
                outRect.set(0, 0, 0, margin);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // The divider starts right under the child's bottom margin and is exactly margin
                // pixels tall, filling the gap reserved by getItemOffsets.
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + margin;
                divider.setBounds(left, top, right, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ShowBottomMenu(false);
        // The properties must be loaded before the action-bar labels and row names below read from
        // messageProperties.
        messageProperties = CommonUtility.getMessageProperties(activity);
        configProperties = CommonUtility.getConfigProperties(activity);

        actionBar = inflater.inflate(R.layout.actionbar_style_simple, container, false);
        actionBar.setBackgroundColor(SkinUtility.getColor(SkinKey.A15));

        DratetoActionBarButton button = actionBar.findViewById(R.id.actionbar_left);
        button.setText(messageProperties.getProperty("BACK", ""));
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }

        });

        DratetoTextView textView = actionBar.findViewById(R.id.actionbar_title);
        textView.setTextSize(UICalculator.getRatioWidth(activity, 20));
        textView.setGravity(Gravity.CENTER);
        textView.setText(messageProperties.getProperty("FUNCTION_ORDER"));

        button = actionBar.findViewById(R.id.actionbar_right);
        button.setText(messageProperties.getProperty("RESET_SETTING"));
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset restores the six defaults in place, so the adapter's reference to
                // functionList stays valid, and then redraws every row.
                functionList.clear();
                Collections.addAll(functionList, defaultFunction);
                adapter.notifyDataSetChanged();

                SharePreferenceManager manager = new SharePreferenceManager(activity);
                manager.loadPreference();
                // Removing the stored value makes the next load take the empty-string branch and
                // use the defaults.
                manager.remove("StockDetailOrder");
            }
        });

        // Replaces the standard action bar contents with the inflated custom view holding back,
        // title and reset.
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(actionBar);
        getActionBar().show();

        layout_2 = inflater.inflate(R.layout.fragment_new_stock_detail_setting, container, false);
        layout_2.setBackgroundColor(Color.BLACK);
        layout_2.findViewById(R.id.stock_detail_setting_title).getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 24);

        DratetoTextView dratetoTextView = layout_2.findViewById(R.id.stock_detail_setting_title_function);
        dratetoTextView.setTextColor(Color.WHITE);
        dratetoTextView.setGravity(Gravity.CENTER);
        dratetoTextView.setTextSize(UICalculator.getRatioWidth(activity, 16));
        dratetoTextView.setText("功能名稱");
        dratetoTextView.invalidate();

        TextView textView2 = layout_2.findViewById(R.id.stock_detail_setting_title_move);
        textView2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 16));
        textView2.setText("移動");

        RecyclerView mRecyclerView = layout_2.findViewById(R.id.stock_detail_setting_list);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        mRecyclerView.addItemDecoration(new DefaultItemDecoration(activity));

        final CustomAdapter customAdapter = new CustomAdapter();

        // The adapter field is what the reset button notifies; the local copy is handed to the
        // drag callback.
        mRecyclerView.setAdapter(adapter = customAdapter);

        Button button2 = layout_2.findViewById(R.id.stock_detail_setting_button);
        button2.getLayoutParams().height = (int) UICalculator.getRatioWidth(activity, 30);
        button2.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 18));

        button2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup height is the screen height minus the status bar, so the hints cover
                // everything below the status bar.
                if (popupWindow == null) {
                    ViewPager mViewpager = new ViewPager(activity);
                    mViewpager.setBackgroundColor(Color.WHITE);
                    mViewpager.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
                    mViewpager.setAdapter(new HintAdapter());

                    popupWindow = new PopupWindow(mViewpager, WindowManager.LayoutParams.MATCH_PARENT,
                            (int) UICalculator.getHeight(activity) - UICalculator.getStatusBarHeight(activity));
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                } else {
                    // Reached after Back dismissed the popup without clearing it; the same pager
                    // is shown again at its current page.
                    popupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                }

            }
        });

        // Drag support is attached to the same adapter instance that the RecyclerView displays.
        CustomItemTouchHelperCallback callback = new CustomItemTouchHelperCallback(customAdapter);
        touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(mRecyclerView);

        // The adapter reads functionList through getItemCount, so it is created and filled here
        // before the view is returned and the list lays out.
        functionList = new ArrayList<>();
        SharePreferenceManager manager = new SharePreferenceManager(activity);
        manager.loadPreference();
        settings = manager.getString("StockDetailOrder", "");
        if (settings.equals("")) {
            Collections.addAll(functionList, defaultFunction);
        } else {
            // String.split drops trailing empty strings, so the trailing comma from save adds no
            // blank entry. For example, "A,B," gives two entries.
            String[] temp = settings.split(",");
            Collections.addAll(functionList, temp);

            // A stored order that lacks StockInfoMenu gets it appended, just before the pinned
            // DealVolume.
            if (!functionList.contains("StockInfoMenu")) {
                functionList.add("StockInfoMenu");
            }

            // DealVolume is always re-added last, because save never stores the final entry.
            functionList.add("DealVolume");
        }

        return layout_2;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the hint popup is showing, Back closes it and is consumed; otherwise the key goes
        // to the base fragment.
        if (keyCode == KeyEvent.KEYCODE_BACK && popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
