/*
 * Shows an expandable list of hot entries in one of three modes held in ishotbar, together with a
 * custom action bar, a pull-down refresh header and row icons that load lazily. onCreateView
 * builds the header and the list, fills the hot-post list locally, and starts a background thread
 * that posts a JSON request; the request's callback parses the bar list. Both the local fill and
 * the callback send SET_ADTAPTER to the fragment's handler, which rebuilds the adapter and expands
 * the groups. Row icons go through a static LruCache singleton. On a cache miss, a Downloadpicture
 * task fetches the icon, stores it under a key built from its image URL, and shows it only if the
 * row still carries that key.
 */
package com.drateto.function;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.telegram.parser.GubaParser;
import com.drateto.variable.object.GubaHotItem;
import com.drateto.variable.object.GubaTopicList;
import com.drateto.variable.object.Guba_Home_Hot_Item;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.FinanceListExpanableListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mode 1 shows hot posts from mGuba_hot_item. Modes 2 and 3 show the bar list in mGuba_hot_bar,
 * and mode 3 rows also fire an event on click.
 */
public class GubaHomeHotFragment extends BaseFragment {
    private final String TAG = "GubaHomeHotFragment";
    private final boolean DEBUG = false;

    /**
     * Lazily created singleton that holds the downloaded row icons, so they survive adapter
     * rebuilds and new instances of the fragment.
     */
    public static class GubaHomeCacheHandler {
        private LruCache<String, Bitmap> cache;
        /**
         * Created on the first getInstance call. The shown callers, getChildView and
         * onPostExecute, both run on the UI thread.
         */
        private static GubaHomeCacheHandler instance = null;

        private GubaHomeCacheHandler() {
            // sizeOf counts each bitmap in KiB, so this value is a byte budget. For example, a 256
            // MiB heap gives 262144 KiB, and a quarter of that allows 65536 KiB of bitmaps.
            int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
            // A quarter of the heap limit, in KiB, caps the total size of the bitmaps kept in the
            // cache.
            int cacheSize = maxMemory / 4;
            cache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Sizes are in KiB, to match cacheSize. A 100x100 ARGB_8888 bitmap is 40000
                    // bytes, which counts as 39 after integer division.
                    return value.getByteCount() / 1024;
                }
            };
        }

        /**
         * Not synchronized, so the single instance relies on callers using one thread.
         */
        public static GubaHomeCacheHandler getInstance() {
            if (instance == null)
                instance = new GubaHomeCacheHandler();
            return instance;
        }

        /**
         * Keeps the first bitmap stored for a key; a later bitmap for the same key is dropped, not
         * swapped in.
         */
        public void addToCache(String key, Bitmap bitmap) {
            // The lookup goes through getFromCache, so an existing entry also becomes the most
            // recently used.
            if (getFromCache(key) == null) {
                cache.put(key, bitmap);
            }
        }

        public Bitmap getFromCache(String key) {
            return cache.get(key);
        }

    }


    private final String SEARCH_TITLE = "search_title";
    /**
     * Two titles give two groups. Group 0 has no children, so rows appear only under group 1.
     */
    private final String[] Group_Title = {SEARCH_TITLE, "熱門帖子,更多"};
    private String detailMenuName = "DETAIL_MENU";

    private GubaAdapter dataAdapter;
    private FinanceListExpanableListView expandableListView;
    /**
     * Set while the header shows its progress bar; onPulling ignores drags until the REFRESH
     * message clears it.
     */
    private boolean isRefreshing = false;
    private LinearLayout header;
    /**
     * Both pull distances are set from the screen height in setExpanableListView and stay 0 until
     * then.
     */
    private int MAX_PULL_DOWN_DISTANCE = 0;
    private int PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = 0;
    /**
     * Updated by the scroll listener: the first visible position when scrolling stops, and the top
     * offset of the first child view.
     */
    private int scrollYPos = 0, scrollYTop = 0;
    private STKItem currentItem;
    private String[] tabMenuCode;
    private String[] tabMenuName;

    /**
     * Delay in milliseconds between starting a refresh and the REFRESH message that collapses the
     * header.
     */
    private final int REFRESH_TIME = 3 * 1000;

    private FinanceListExpanableListView listView;
    private View layout_2;
    private int mColumnWidth;
    /**
     * Display mode: 1 for hot posts, 2 and 3 for bar lists. onCreate can replace the default of 3
     * with the "groupPosition" argument.
     */
    private int ishotbar = 3;
    private Guba_Home_Hot_Item mGuba_hot_item;
    private GubaTopicList mGuba_hot_bar;
    private GubaTopicList mGuba_hot_topic;

    private final int REFRESH = 7;
    private final int PULL_DOWN_NOT_ENOUGH_TO_REFRESH = 8;
    private final int SET_ADTAPTER = 10;

    /**
     * Created without a Looper, so it handles messages on the thread that built the fragment. That
     * lets the network thread hand results over through SET_ADTAPTER.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH: {
                    isRefreshing = false;
                    // Drops every pending message and callback on this handler before the header
                    // collapses, so queued work does not run after the reset.
                    handler.removeCallbacksAndMessages(null);
                    header.setVisibility(View.GONE);
                    // Zero height and zero bottom margin are the resting state that onPulling
                    // later grows from.
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header
                            .getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                    expandableListView.setRefreshingStatus(false);
                    break;
                }
                // Sent by onCloseHeader when a pull ends short of the refresh point. It hides the
                // header but leaves isRefreshing and the list status unchanged.
                case PULL_DOWN_NOT_ENOUGH_TO_REFRESH: {
                    header.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header
                            .getLayoutParams();
                    layoutParams.height = 0;
                    layoutParams.bottomMargin = 0;
                    break;
                }
                case SET_ADTAPTER: {

                    // A new adapter is built on each message, so every later read of
                    // mGuba_hot_item and mGuba_hot_bar comes from the fields as they are at that
                    // moment.
                    dataAdapter = new GubaAdapter();
                    expandableListView.setAdapter(dataAdapter);
                    dataAdapter.notifyDataSetChanged();
                    // Returning true consumes group clicks, so the groups expanded below cannot be
                    // collapsed by tapping.
                    expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                        @Override
                        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                            return true;
                        }
                    });

                    if (expandableListView != null && dataAdapter != null) {
                        // Expands every group so that child rows show without a tap. Only group 1
                        // has rows.
                        for (int i = 0; i < dataAdapter.getGroupCount(); i++) {
                            expandableListView.expandGroup(i);
                        }
                    }
                    break;
                }
            }
            return false;
        }
    });


    private class ViewGroupHolder {
        LinearLayout headerLayout;
        TextView titleText;
        TextView moreText;
    }

    /**
     * Fetches one image URL with a GET request in the background, then hands the decoded bitmap to
     * an ImageView and the icon cache on the UI thread.
     */
    private class Downloadpicture extends AsyncTask<URL, Integer, Long> {
        private String mUrl;
        private Bitmap bitmap;
        private ImageView mImageView;
        private String mPosition;

        /**
         * The position argument is the cache key. getChildView also sets the same String object as
         * the view's tag.
         */
        public Downloadpicture(String url, ImageView imageView, String position) {
            mUrl = url;
            mImageView = imageView;
            mPosition = position;
        }

        /**
         * Ignores the URL varargs and opens mUrl. Any status other than 200, or any IOException,
         * leaves bitmap null.
         */
        @Override
        protected Long doInBackground(URL... params) {
            HttpURLConnection connection = null;
            InputStream stream = null;
            try {
                URL url = new URL(mUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                connection.connect();
                if (connection.getResponseCode() == 200) {
                    stream = connection.getInputStream();
                    // decodeStream returns null for data it cannot decode, so bitmap may be null
                    // even after a 200 response.
                    bitmap = BitmapFactory.decodeStream(stream);
                    Log.d(TAG, " do in background position " + mPosition + " bitmap " + bitmap + " bitmap.size() " + (bitmap != null ? bitmap.getByteCount() : 0));
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (stream != null) stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (connection != null) connection.disconnect();
            }
            // The Long result is never filled in; onPostExecute reads only the bitmap field.
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Long result) {
            // Compares references, not text. The check passes only while the view's tag is still
            // the very String passed to this task; a reused row that was given a null tag or a new
            // key string fails it.
            if ((String) mImageView.getTag() == mPosition) {
                mImageView.setImageBitmap(bitmap);
                mImageView.invalidate();
            }
            // LruCache rejects null values, so a failed download is not cached
            if (bitmap != null) {
                GubaHomeHotFragment.GubaHomeCacheHandler.getInstance().addToCache(mPosition, bitmap);
            }
        }
    }

    private class gubaViewHolder {
        ImageView userIcon;
        TextView friendName;
        TextView friendContent;
        ImageView arrowButton;
        TextView friendHit;
    }


    /**
     * Reads the fragment's data fields directly. Child counts, row contents and icons all depend
     * on ishotbar.
     */
    private class GubaAdapter extends BaseExpandableListAdapter {
        private ArrayList<STKItem> customAdapterItemData;
        private final int USER_PICTURE = 30;
        private final int SRC_TEXTSIZE = 10;
        private final int TITLE_NAME_TEXTSIZE = 14;
        private final int ARROW_SIZE = 15;
        private ArrayList<NCData> ncDatas;

        /**
         * Returns null when no list is set or it is empty; otherwise get may throw for a position
         * outside the list.
         */
        private NCData getNCData(int position) {
            return (ncDatas == null || ncDatas.isEmpty()) ? null : ncDatas.get(position);
        }

        @Override
        public int getGroupCount() {
            return Group_Title.length;
        }

        /**
         * Group 0 is always empty. For group 1, mode 1 counts mGuba_hot_item and the other modes
         * count mGuba_hot_bar, with 0 when the data has not arrived yet.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (groupPosition == 0) {
                return 0;
            } else if (groupPosition == 1 && ishotbar == 1) {
                return mGuba_hot_item != null && mGuba_hot_item.item != null ? mGuba_hot_item.item.size() : 0;
            } else if (groupPosition == 1 && mGuba_hot_bar != null && mGuba_hot_bar.item != null) {
                return mGuba_hot_bar.item.size();
            } else if (groupPosition == 2 && mGuba_hot_item != null && mGuba_hot_item.item != null) {
                return mGuba_hot_item.item.size();
            } else if (groupPosition == 3 && mGuba_hot_topic != null && mGuba_hot_topic.item != null) {
                return mGuba_hot_topic.item.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getGroup(int groupPosition) {
            return Group_Title[groupPosition];
        }

        /**
         * Group 1 always reads mGuba_hot_bar, whatever the mode, and none of the branches checks
         * for null.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            if (groupPosition == 0) {
                return null;
            } else if (groupPosition == 1) {
                return mGuba_hot_bar.item.get(childPosition);
            } else if (groupPosition == 2) {
                return mGuba_hot_item.item.get(childPosition);
            } else {
                return mGuba_hot_topic.item.get(childPosition);
            }
        }

        /**
         * Both id methods return 0, and hasStableIds is false, so the list cannot rely on ids to
         * track rows.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Every part of the group header is hidden, so each group renders as an empty header view
         * above its rows.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            ViewGroupHolder holder;
            // Reuses the holder stored in the tag of a recycled view, which avoids repeated
            // findViewById calls.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(R.layout.head_view_guba, parent, false);
                holder = new ViewGroupHolder();
                holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.first_layout);
                holder.titleText = (TextView) convertView.findViewById(R.id.title_topic);
                holder.moreText = (TextView) convertView.findViewById(R.id.more_change);
                convertView.setTag(holder);
            } else {
                holder = (ViewGroupHolder) convertView.getTag();
            }
            // The view id becomes the group index, so group views can be told apart by id.
            convertView.setId(groupPosition);
            RelativeLayout titleLayout = (RelativeLayout) convertView.findViewById(R.id.title_layout);
            titleLayout.setVisibility(View.GONE);
            holder.moreText.setVisibility(View.GONE);
            holder.titleText.setVisibility(View.GONE);
            holder.headerLayout.setVisibility(View.GONE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Binds one row by mode. Icon sizes and text sizes are recomputed from the screen width on
         * every call.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            gubaViewHolder holder;
            // Only a fresh view gets a new holder. Recycled rows keep theirs in the tag, which the
            // click listener reads back.
            if (convertView == null) {
                activity.getLayoutInflater().inflate(R.layout.listview_guba_home_item, parent, false);
                holder = new gubaViewHolder();
                convertView = activity.getLayoutInflater().inflate(R.layout.listview_guba_friend_item, parent, false);
                holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon_image);
                holder.friendName = (TextView) convertView.findViewById(R.id.text_friend_name);
                holder.friendContent = (TextView) convertView.findViewById(R.id.text_friend_content);
                holder.arrowButton = (ImageView) convertView.findViewById(R.id.img_btn_arrow);
                holder.friendHit = (TextView) convertView.findViewById(R.id.text_friend_hit);
                convertView.setTag(holder);

            } else {
                holder = (gubaViewHolder) convertView.getTag();

            }
            // Resets the click listener on each bind, so a recycled row does not keep the mode 3
            // event listener set further down.
            convertView.setBackgroundColor(Color.WHITE);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    gubaViewHolder holderv = (gubaViewHolder) v.getTag();
                    Log.d(TAG, " childonclick v.getTAG " + holderv.toString() + " childPostiton " + childPosition);

                }
            });

            // Each constant is a design size that getRatioWidth scales to pixels for this screen.
            // The text sizes are then applied in pixel units.
            float ratio = UICalculator.getRatioWidth(activity, USER_PICTURE);
            float ratio2 = UICalculator.getRatioWidth(activity, TITLE_NAME_TEXTSIZE);
            float ratio3 = UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);
            float ratio4 = UICalculator.getRatioWidth(activity, ARROW_SIZE);

            holder.userIcon.getLayoutParams().height = (int) ratio;
            holder.userIcon.getLayoutParams().width = (int) ratio;
            holder.friendName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ratio2);
            holder.friendContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ratio3);
            holder.friendHit.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ratio3);
            holder.arrowButton.getLayoutParams().width = (int) ratio4;
            holder.arrowButton.getLayoutParams().height = (int) ratio4;

            // Mode 2 and mode 3 bind the name and icon the same way; only mode 3 replaces the
            // click listener.
            if (ishotbar == 2) {
                holder.friendName.setText(mGuba_hot_bar.item.get(childPosition).guba_name);
                // The cache key is built from the item's image URL, so a cached picture belongs to
                // that image and not to a row position.
                String picturePosition = ((mGuba_hot_bar.item.get(childPosition).user_image + "_friend"));
                Bitmap bit = GubaHomeHotFragment.GubaHomeCacheHandler.getInstance().getFromCache(picturePosition);
                // Clearing the tag first means that a download started for this view's previous
                // row fails its tag check and does not overwrite this row.
                holder.userIcon.setTag(null);
                // An empty image URL shows the bundled default head picture, and no download is
                // started.
                if ("".equals(mGuba_hot_bar.item.get(childPosition).user_image)) {
                    holder.userIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
                } else {
                    // On a cache miss the view is tagged with the key and a download starts. The
                    // picture appears later in onPostExecute if the tag still matches.
                    if (bit == null) {
                        String url = mGuba_hot_bar.item.get(childPosition).user_image;
                        holder.userIcon.setTag(picturePosition);
                        Downloadpicture takePicture = new Downloadpicture(url, holder.userIcon, picturePosition);
                        takePicture.execute();
                    } else
                        holder.userIcon.setImageBitmap(bit);
                }

                // Bar rows hide the content text and show the arrow. The hit count text is left as
                // set by the layout or an earlier bind.
                holder.friendContent.setVisibility(View.GONE);
                holder.arrowButton.setVisibility(View.VISIBLE);
            } else if (ishotbar == 1) {//hotpost
                // Mode 1 shows the title and the hit count of mGuba_hot_item and leaves the icon
                // as it is.
                holder.friendName.setText(mGuba_hot_item.item.get(childPosition).title);
                holder.friendHit.setText(mGuba_hot_item.item.get(childPosition).hitnumber);
                holder.arrowButton.setVisibility(View.GONE);
                holder.friendContent.setVisibility(View.GONE);
            } else if (ishotbar == 3) {
                holder.friendName.setText(mGuba_hot_bar.item.get(childPosition).guba_name);
                String picturePosition = ((mGuba_hot_bar.item.get(childPosition).user_image + "_friend"));
                Bitmap bit = GubaHomeHotFragment.GubaHomeCacheHandler.getInstance().getFromCache(picturePosition);
                holder.userIcon.setTag(null);
                if ("".equals(mGuba_hot_bar.item.get(childPosition).user_image)) {
                    holder.userIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));
                } else {
                    if (bit == null) {
                        String url = mGuba_hot_bar.item.get(childPosition).user_image;
                        holder.userIcon.setTag(picturePosition);
                        Downloadpicture takePicture = new Downloadpicture(url, holder.userIcon, picturePosition);
                        takePicture.execute();
                    } else
                        holder.userIcon.setImageBitmap(bit);
                }
                holder.friendContent.setVisibility(View.GONE);
                holder.arrowButton.setVisibility(View.VISIBLE);

                // Replaces the logging listener with one that asks eventCallback to open the
                // hot-bar function. The config bundle is sent empty.
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("FunctionType", "EventManager");
                        bundle.putString("FunctionEvent", "Gubahotbar");
                        Bundle publicConfigBundle = new Bundle();
                        bundle.putBundle("Config", publicConfigBundle);

                        eventCallback.doFunctionEvent(bundle);
                    }
                });
            }
            return convertView;
        }

        /**
         * Neither setter is called in the shown code; the stored lists feed only getNCData.
         */
        public void setCustomAdapterItemData(ArrayList<STKItem> customAdapterItemData) {
            this.customAdapterItemData = customAdapterItemData;
        }

        public void setNCDatas(ArrayList<NCData> ncDatas) {
            this.ncDatas = ncDatas;
        }

    }

    /**
     * 初始化下拉刷新標頭
     */
    private void initPullRefreshLlayout() {
        // Must run before setExpanableListView, which takes the header's layout params and
        // mColumnWidth.
        header = (LinearLayout) layout_2.findViewById(R.id.finance_list_manager_header);
        // Starts at one eighth of the screen height. The pull handlers later overwrite the height
        // with the drag distance.
        header.getLayoutParams().height = (int) (UICalculator.getHeight(activity) / 8f);

        // Half the screen width. The header spans two of these; for a 1081-pixel width that is 540
        // * 2 = 1080 pixels.
        mColumnWidth = (int) (UICalculator.getWidth(activity) / 2f);
        header.getLayoutParams().width = mColumnWidth * 2;
        ProgressBar progressBar = (ProgressBar) header
                .findViewById(R.id.finance_list_maamger_header_progressbar);
        LinearLayout.LayoutParams progressBarWidth = (LinearLayout.LayoutParams) progressBar
                .getLayoutParams();
        // A square spinner one quarter of the screen width, for example 270 x 270 on a 1080-pixel
        // screen.
        progressBarWidth.width = mColumnWidth / 2;
        progressBarWidth.height = mColumnWidth / 2;
        progressBar.setLayoutParams(progressBarWidth);

        TextView text = (TextView) header
                .findViewById(R.id.finance_list_maamger_header_text);
        // Sets the pull hint from messageProperties, falling back to the inline text, and fits it
        // to the header width at a scaled size of 14.
        UICalculator.setAutoText(text,
                messageProperties.getProperty("PULL_REFRESH_HEADER_PULL_TO_UPDATE", "下拉可刷新"),
                mColumnWidth * 2, UICalculator.getRatioWidth(activity, 14));
    }

    /**
     * Fills mGuba_hot_item with 25 entries whose hit numbers run from "0" to "24", then queues an
     * adapter build.
     */
    private void init_data() {
        mGuba_hot_item = new Guba_Home_Hot_Item();
        mGuba_hot_item.code = "test1" + "0";
        mGuba_hot_item.item = new ArrayList<GubaHotItem>();
        GubaHotItem hot = new GubaHotItem();

        for (int i = 0; i < 25; i++) {
            hot = new GubaHotItem();
            hot.title = "小明好帥";
            hot.hitnumber = String.valueOf(i);
            hot.source = "小明說的";
            mGuba_hot_item.item.add(hot);
        }
        // Sent from onCreateView on the UI thread, so the message is handled only after
        // onCreateView returns, when expandableListView has been assigned.
        handler.sendEmptyMessage(SET_ADTAPTER);
    }

    /**
     * 取得環境變數設定檔對應key的名稱
     *
     * @param stkItem  股票商品
     * @param baseName 環境變數設定檔原始名稱
     * @return 完整的環境變數設定檔key名稱
     */
    private String loadSettingValuesName(STKItem stkItem, String baseName) {
        // Returns the most specific setting key that hasSetting accepts, from product code down to
        // the plain base name. With code "A1", marketType "M", type "T" and baseName "X", it tries
        // "A1_X", "MT_X", "_T_X" and "M_X", then returns "X".
        String tempName;

        tempName = stkItem.code + "_" + baseName;
        if (hasSetting(tempName))// 商品設定檔
            return tempName;

        tempName = stkItem.marketType + stkItem.type + "_" + baseName;
        if (hasSetting(tempName))// 市場別設定檔
            return tempName;

        tempName = "_" + stkItem.type + "_" + baseName;
        if (hasSetting(tempName))// 商品類型設定檔
            return tempName;

        tempName = stkItem.marketType + "_" + baseName;
        if (hasSetting(tempName))// 國際版綜合設定檔
            return tempName;

        // If no specific key exists, the base name is returned as is, without a hasSetting check.
        return baseName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so both an absent argument and an explicit 0
        // keep the default mode 3.
        if (args != null && args.getInt("groupPosition") != 0)
            ishotbar = args.getInt("groupPosition");
    }

    /**
     * Sets up the action bar, then runs the setup steps in order: data, header, list, then the
     * network request on a new thread.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        inflater.inflate(R.layout.actionbar_normal, container, false);
        View actionbarParent = inflater.inflate(R.layout.actionbar_normal_v3,
                container, false);

        // The bar's buttons and title are found by tag. Back pops the fragment stack, and the
        // right button is hidden.
        Button backBtn = (Button) actionbarParent.findViewWithTag("BtnLeft");
        backBtn.setText(messageProperties.getProperty("BACK", ""));

        actionbarParent.findViewWithTag("BtnRight").setVisibility(View.GONE);
        TextView text = (TextView) actionbarParent.findViewWithTag("Text");


        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        text.setTextColor(Color.WHITE);
        // The title depends on the mode. Any value other than 1, 2 or 3 leaves the title text
        // unset.
        if (ishotbar == 2)
            text.setText("熱門個股吧");
        else if (ishotbar == 1)
            text.setText("熱門帖子");
        else if (ishotbar == 3)
            text.setText("熱門主題吧");

        // Replaces the standard action bar content with the custom view and clears its background.
        getBaseActionBar().setDisplayShowCustomEnabled(true);
        getBaseActionBar().setDisplayShowHomeEnabled(false);
        getBaseActionBar().setBackgroundDrawable(null);
        getBaseActionBar().setCustomView(actionbarParent);
        // Inflated with no parent. The view is returned as the fragment's root, and the later
        // lookups search within it.
        layout_2 = inflater.inflate(R.layout.fragment_home_guba, null);
        listView = (FinanceListExpanableListView) layout_2
                .findViewById(R.id.listview);
        init_data();

        // The order matters: setExpanableListView reads header and mColumnWidth, which
        // initPullRefreshLlayout sets.
        initPullRefreshLlayout();
        setExpanableListView();
        InitGuba();
        // The request runs off the UI thread. The callback hands its result back through handler
        // rather than touching views.
        new Thread(homeTelTask).start();

        return layout_2;
    }

    /**
     * Wires the pull-to-refresh list to the header. The list reports drags, and these callbacks
     * resize the header's height and bottom margin.
     */
    private void setExpanableListView() {
        expandableListView = (FinanceListExpanableListView) layout_2.findViewById(R.id.expanablelistview);
        RelativeLayout relativeLayout = (RelativeLayout) layout_2.findViewById(R.id.guba_finance_list_manager_main_body);
        // The list is given the header's own LayoutParams object, so both work on the same
        // instance.
        expandableListView.setPullDownHeaderLayoutParams((RelativeLayout.LayoutParams) header
                .getLayoutParams());
        expandableListView.setColumnNameWidth(mColumnWidth);
        // On a 1920-pixel-tall screen, the release text threshold is 80 pixels and the maximum
        // pull is 128 pixels.
        PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE = (int) (UICalculator
                .getHeight(activity) / 24f);
        MAX_PULL_DOWN_DISTANCE = (int) (UICalculator.getHeight(activity) / 15f);
        expandableListView
                .setOnListener(
                        activity,
                        new FinanceListExpanableListView.FinanceListExpandableListViewListener() {

                            @Override
                            public void onSliding(int slidingDistance) {
                            }

                            @Override
                            public void onPulling(int pullingDistance,
                                                  String buttomName) {
                                // Further drags are ignored while a refresh is running, so the
                                // header stays at its refreshing height.
                                if (isRefreshing) {
                                    return;
                                }
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header
                                        .getLayoutParams();
                                // Height and margin move together by the reported distance. For
                                // example, with margin 0 and a distance of -20, both become 20.
                                layoutParams.height = layoutParams.bottomMargin
                                        - pullingDistance;
                                layoutParams.bottomMargin = layoutParams.bottomMargin
                                        - pullingDistance;
                                setRefreshStatus(buttomName);
                                // Clamps to the range 0 to MAX_PULL_DOWN_DISTANCE. A margin of 150
                                // on a 1920-pixel screen becomes 128, and a negative margin
                                // becomes 0.
                                if (layoutParams.bottomMargin > MAX_PULL_DOWN_DISTANCE) {
                                    layoutParams.height = MAX_PULL_DOWN_DISTANCE;
                                    layoutParams.bottomMargin = MAX_PULL_DOWN_DISTANCE;
                                } else if (layoutParams.bottomMargin <= 0) {
                                    layoutParams.height = 0;
                                    layoutParams.bottomMargin = 0;
                                }
                            }


                            // Chooses what the header shows from its current margin, before
                            // onPulling clamps it. Above the release threshold or between 0 and
                            // it, the header shows the given text; at 0 or below it is hidden and
                            // cleared.
                            private void setRefreshStatus(String buttomName) {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header
                                        .getLayoutParams();
                                if (layoutParams.bottomMargin > PULL_DOWN_REFRESH_RELEASE_TEXT_SHOW_DISTANCE) {
                                    header.setVisibility(View.VISIBLE);
                                    ProgressBar bar = (ProgressBar) header
                                            .findViewById(R.id.finance_list_maamger_header_progressbar);
                                    bar.setVisibility(View.GONE);
                                    TextView textView = (TextView) header
                                            .findViewById(R.id.finance_list_maamger_header_text);
                                    textView.setText(buttomName);
                                } else if (layoutParams.bottomMargin <= 0) {
                                    header.setVisibility(View.GONE);
                                    ProgressBar bar = (ProgressBar) header
                                            .findViewById(R.id.finance_list_maamger_header_progressbar);
                                    bar.setVisibility(View.GONE);
                                    TextView textView = (TextView) header
                                            .findViewById(R.id.finance_list_maamger_header_text);
                                    textView.setText("");
                                } else {
                                    header.setVisibility(View.VISIBLE);
                                    ProgressBar bar = (ProgressBar) header
                                            .findViewById(R.id.finance_list_maamger_header_progressbar);
                                    bar.setVisibility(View.GONE);
                                    TextView textView = (TextView) header
                                            .findViewById(R.id.finance_list_maamger_header_text);
                                    textView.setText(buttomName);
                                }
                            }

                            @Override
                            public void onRefreshing(int maxPullDownDistance,
                                                     String string) {
                                // Holds the header open at the list's maximum distance with the
                                // spinner showing, then schedules REFRESH to collapse it after
                                // REFRESH_TIME.
                                isRefreshing = true;
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) header
                                        .getLayoutParams();
                                layoutParams.height = maxPullDownDistance;
                                layoutParams.bottomMargin = maxPullDownDistance;
                                ProgressBar bar = (ProgressBar) header
                                        .findViewById(R.id.finance_list_maamger_header_progressbar);
                                bar.setVisibility(View.VISIBLE);
                                TextView textView = (TextView) header
                                        .findViewById(R.id.finance_list_maamger_header_text);
                                textView.setText(string);
                                handler.sendEmptyMessageDelayed(REFRESH,
                                        REFRESH_TIME);
                            }

                            @Override
                            public void onCloseHeader() {
                                // Collapses the header through the handler rather than directly,
                                // in the order of the other queued messages.
                                handler.sendEmptyMessage(PULL_DOWN_NOT_ENOUGH_TO_REFRESH);
                            }

                            @Override
                            public void onTouchDown(float x, float y) {
                            }

                            @Override
                            public void onTouchUp(float x, float y) {

                            }

                            @Override
                            public void onFling(int x1, int x2, int y1, int y2, int oldNthView, int newNthView, int allViewAmount, int forViewSize, int forViewPosition, int nthView) {

                            }

                            @Override
                            public void onOpenLeftMenu() {

                            }

                            @Override
                            public void onCloseLeftMenu() {

                            }
                        });
        expandableListView.setMaxPullDownDistance(MAX_PULL_DOWN_DISTANCE);
        expandableListView.setPullDownEnable(true);
        // Records where the list stands: the first visible position only when scrolling stops, and
        // the top offset of the first child on every state change.
        expandableListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    scrollYPos = expandableListView
                            .getFirstVisiblePosition();
                }

                if (expandableListView != null) {
                    View temp = expandableListView.getChildAt(0);
                    scrollYTop = temp != null ? temp.getTop() : 0;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        // Removes the default expand arrow and the cache color hint, which lets the white row
        // backgrounds draw as they are.
        expandableListView.setGroupIndicator(null);
        expandableListView.setCacheColorHint(0);

        expandableListView.setOnGroupExpandListener(null);
    }

    /**
     * Started once from onCreateView on its own thread, so sendHomeTel runs off the UI thread.
     */
    Runnable homeTelTask = new Runnable() {

        @Override
        public void run() {
            sendHomeTel();
        }
    };

    /**
     * Builds a POST request with platform and device headers and a JSON body,
     * {"action":"getGuba","param":{"type":…,"sub_type":"hot"}}, then runs it on the calling
     * thread.
     */
    private void sendHomeTel() {
        String action = "getGuba";
        String sub_type = "hot";
        DratetoHttpParams params;
        params = new DratetoHttpParams();
        params.url = "http://127.0.0.1:18080/action/noLogin";
        // Each row is a name and value pair: [0] holds platform=android and [1] holds
        // device=phone.
        String[][] head = new String[2][2];
        params.header = head;
        head[0][0] = "platform";
        head[0][1] = "android";
        head[1][0] = "device";
        head[1][1] = "phone";

        try {
            JSONObject sendJSONObject = new JSONObject();
            sendJSONObject.put("action", action);
            JSONObject senparam = new JSONObject();

            // Mode 2 asks for type "stock" and mode 3 for type "topic". Mode 1 sends no type key.
            if (ishotbar == 2)
                senparam.put("type", "stock");
            else if (ishotbar == 3)
                senparam.put("type", "topic");
            senparam.put("sub_type", sub_type);
            sendJSONObject.put("param", senparam);


            String tempSendJSON = String.valueOf(sendJSONObject);

            // String.getBytes with no argument uses the platform's default charset.
            params.b = tempSendJSON.getBytes();
            params.callback = home_callback;
            // These numbers select the request and response data encodings used by DratetoHttpPost.
            params.C2SDataType = 1;
            params.S2CDataType = 2;
            Log.d(TAG, "AAAAA params " + params.toString());
            DratetoHttpPost temphttpPostSub = new DratetoHttpPost(params);
            // run() is called directly, not through a new thread, so the post happens on the
            // homeTelTask thread.
            temphttpPostSub.run();

        } catch (JSONException e1) {
            e1.printStackTrace();

        }

    }

    private IHttpCallback home_callback = new IHttpCallback() {
        @Override
        public void callback(HttpData httpData) {
            // Responses whose data is null or empty are ignored, and the adapter is not rebuilt.
            if (httpData.data != null && !"".equals(httpData.data)) {
                Log.d(TAG, "home_callback  httpData.data " + httpData.data);
                // The parsed list goes to mGuba_hot_bar in modes 2 and 3, which the rows read.
                // Mode 1 stores nothing but still rebuilds the adapter.
                if (ishotbar == 2)
                    mGuba_hot_bar = GubaParser.parserGubaStockList(httpData.data);
                else if (ishotbar == 3)
                    mGuba_hot_bar = GubaParser.parserGubaStockList(httpData.data);
                handler.sendEmptyMessage(SET_ADTAPTER);
            }

        }

        // A failed request is only logged. The list keeps whatever data it already shows.
        @Override
        public void exception(int httpId, String msg) {
            Log.d(TAG, " exception code " + httpId + " message " + msg);
        }

    };

    private void InitGuba() {
    }

}
