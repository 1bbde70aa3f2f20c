/*
 * Shows a paged, category-filtered list of personal mail fetched with GETMAIL requests to the "S"
 * server, and lets the user mark all mail read, pick rows to delete, or delete a whole category.
 * Each query stores the number returned by telegram.send in nowPackNo, and the query callbacks
 * drop any reply numbered lower, so only the latest request's reply reaches the list. A successful
 * reply is decoded to text and posted to the handler, which parses it with mailInfoParser and then
 * either replaces rows in MessageAdapter (first load, refresh, category switch, delete) or appends
 * them (load more). The current category is held in the static tabIndex and in itemIndex, which
 * the queries, the action-bar button label and the row layout all read. Edit mode is a flag that
 * the adapter checks when drawing rows, and it is kept across recreation through the saved
 * instance state.
 */
package com.drateto.function;

import android.app.ActionBar;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drateto.function.util.BehaviorUtility;
import com.drateto.network.ICallback;
import com.drateto.network.NetworkStatus;
import com.drateto.network.TelegramData;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.PhoneInfo;
import com.drateto.variable.object.SharePreferenceKey;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.IXListViewLoadMore;
import com.drateto.widget.IXListViewRefreshListener;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoCheckBox;
import com.drateto.widget.DratetoDialog;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.XListView;
import com.drateto.widget.utility.DialogUtility;

import java.util.ArrayList;
import java.util.Vector;

/**
 * Uses activity, host, arguments, configProperties, messageProperties, openFunction and
 * getErrorMessage from BaseFragment; none of them is assigned in this class.
 */
public class PersonalMessageList extends BaseFragment{

    /**
     * layout_2 is the list layout returned from onCreateView. editBar holds the delete-selected,
     * cancel and delete-all buttons and is visible only in edit mode.
     */
    private View layout_2, rightButton, editBar, progressBar;
    private XListView listview;
    private TextView title;
    private DratetoTextView viewDeleteOk, viewDeleteAll, viewCancel;
    private DratetoDialog dialog;

    private PublishTelegram telegram;
    private FunctionTelegram telegramContent;

    /**
     * These are parallel arrays, each split from a comma-separated config value. Entry i of
     * cat_name is the label for code i of cat_code, and both getCATName and the category menu
     * depend on that order.
     */
    private String[] cat_code, cat_name;
    /**
     * Code of the current category, sent as the category of every GETMAIL query. The code "01"
     * turns the right button into mark-all-read and shows a category label on each row.
     */
    private String itemIndex;
    /**
     * Static, so every instance shares it: a category chosen in one instance carries into the
     * next. onCreate falls back to the configured default only while the value is still -1.
     */
    private static int tabIndex = -1;
    /**
     * isQuery is true while a first-page query or a mark-read request is pending. Refresh and the
     * right button ignore input meanwhile, and the callbacks clear the flag on a reply or a
     * timeout.
     */
    private boolean isQuery, isEditMode;
    /**
     * Number of the most recently sent list request. A reply whose packageNo is lower belongs to
     * an older request and is discarded.
     */
    private int nowPackNo;
    private MessageAdapter adapter;

    private MailInfo mailInfo;

    private final boolean DEBUG = false;
    private final String TAG = "PersonalMessageList";
    /**
     * What the handler does with the posted reply text: UPDATE replaces the rows, LOAD_MORE
     * appends to them.
     */
    private final int HANDLER_UPDATE_DATA = 1;
    private final int HANDLER_LOAD_MORE_DATA = 2;

    /**
     * Rows as split by mailInfoParser. Each array holds action, serial number, date, title and two
     * flags, with an optional seventh field.
     */
    private Vector<String[]> source = new Vector<>();

    /**
     * pcnt starts at 50 and is the page size sent with every query. page, pcnt, total_page and
     * total_record are all overwritten from the header of each reply that has rows.
     */
    private int page = 1, pcnt = 50, total_page = 0, total_record = 0;
    
    /**
     * Opens the category menu. Choosing an entry resets selection, empties the list, relabels the
     * right button and queries the new category from page "0".
     */
    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle titleDataBundle = new Bundle();
            titleDataBundle.putString("title",
                    messageProperties.getProperty("PERSONAL_MESSAGE_DIALOG_TITLE",""));
            titleDataBundle.putStringArray("menu", cat_name);


            dialog = DialogUtility.showMenuAlertDialog(activity,
                    titleDataBundle,
                    true,
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            dialog.dismiss();
                            // Because tabIndex is static, this choice also becomes the starting
                            // category of the next instance.
                            tabIndex = position;
                            itemIndex = cat_code[position];

                            title.setText(getCATName(cat_code[position]));

                            // Selections are cleared before the rows are dropped, so the old
                            // category's rows neither stay on screen nor stay selected while the
                            // new query runs.
                            if (adapter != null) {
                                adapter.removeAllDeleteState();
                                adapter.setItem(null);
                            }

                            // Category "01" has no edit mode: the button marks all mail read, and
                            // any open edit bar is closed. Other categories only relabel the
                            // button and leave the edit state as it was.
                            if (cat_code[position].equals("01")) {
                                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                    ((Button) (rightButton)).setText(messageProperties.getProperty("SET_ALL_MSG_READ"));
                                } else {
                                    ((DratetoActionBarButton) (rightButton)).setText(messageProperties.getProperty("SET_ALL_MSG_READ"));
                                    // The custom action-bar button is redrawn explicitly after its
                                    // text changes.
                                    rightButton.invalidate();
                                }
                                rightButton.setEnabled(true);
                                isEditMode = false;
                                editBar.setVisibility(View.GONE);
                            } else {
                                if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                                    ((Button) (rightButton)).setText(messageProperties.getProperty("EDIT"));
                                } else {
                                    ((DratetoActionBarButton) (rightButton)).setText(messageProperties.getProperty("EDIT"));
                                    rightButton.invalidate();
                                }
                            }


                            isQuery = true;
                            host.showProgressDialog();
                            // Page "0" asks for the first page, as refresh does, and the reply
                            // goes through update so it replaces the rows.
                            String telepgram = telegramContent.getGETMAIL(CommonInfo.prodID,
                                    itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
                            nowPackNo = telegram.send("S", telepgram, update);
                        }
                    });

            dialog.show();
        }
    };
    
    /**
     * Does nothing when the list is empty. Otherwise it asks for confirmation before deleting
     * every message in the current category.
     */
    private View.OnClickListener deleteAll = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(adapter == null || adapter.getCount() <= 0)return;
            Bundle bundle = new Bundle();
            bundle.putString("message", messageProperties.getProperty("CONFIRM_DELETE_ALL"));
            bundle.putString("negative","取消");
            DialogInterface.OnClickListener okDo = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    doDeleteAllMsg(itemIndex);
                    dialog.dismiss();
                }
            };
            DialogInterface.OnClickListener cancelDo = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            };
            DialogUtility
            .showNormalAlertDialog(activity, bundle, okDo, cancelDo).show();

        }
    }; 
    
    /**
     * Requests the page value last parsed from a reply, with the same page size, and routes the
     * reply to the loadMore callback so it is appended.
     */
    private IXListViewLoadMore loadMoreListener  = new IXListViewLoadMore() {
        @Override
        public void onLoadMore() {
            String Telegram = telegramContent.getGETMAIL(CommonInfo.prodID, itemIndex, String.valueOf(page),
                    String.valueOf(pcnt), PhoneInfo.imei);
            nowPackNo = telegram.send("S", Telegram, loadMore);
        }
    }; 
    
    /**
     * Skipped while another query is pending, so repeated pulls do not stack requests. A refresh
     * always restarts at page "0".
     */
    private IXListViewRefreshListener refreshListener  = new IXListViewRefreshListener() {
        @Override
        public void onRefresh() {
            if (isQuery)
                return;

            isQuery = true;
            String Telegram = telegramContent.getGETMAIL(CommonInfo.prodID, itemIndex, "0",
                    String.valueOf(pcnt), PhoneInfo.imei);
            nowPackNo = telegram.send("S", Telegram, update);
        }
    };
    
    /**
     * Handler(Callback) binds to the looper of the thread that created it. Parsing and adapter
     * changes therefore run there, posted from the network callbacks rather than run inside them.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
            case HANDLER_UPDATE_DATA: {
                // UPDATE drops the current rows first. A reply without mail rows leaves the list
                // empty and turns pull-up loading off.
                source.clear();

                String content = (String) msg.obj;

                mailInfo = mailInfoParser(content);
                if(mailInfo.title.isEmpty()==false){

                    // The header fields are parsed only when at least one mail row arrived.
                    page = Integer.parseInt(mailInfo.page);
                    pcnt  = Integer.parseInt(mailInfo.count);
                    total_page = Integer.parseInt(mailInfo.totalPage);
                    total_record = Integer.parseInt(mailInfo.totalRecord);

                    // source now refers to the parsed vector itself, so later load-more replies
                    // grow that same vector.
                    source = mailInfo.title;

                    // A full first page is taken as a sign that more may follow. For example, 50
                    // rows with pcnt 50 enables pull-up loading, while 12 rows does not.
                    if(mailInfo.title.size() >= pcnt)
                        listview.setPullLoadEnable(loadMoreListener);

                }else 
                    listview.disablePullLoad();
                // setItem re-parses the arrays into adapter entries; an empty vector clears the
                // list.
                adapter.setItem(mailInfo.title);

                return true;
                

            }
            case HANDLER_LOAD_MORE_DATA: {
                
                String content = (String) msg.obj;

                mailInfo = mailInfoParser(content);
                if(mailInfo.title.isEmpty()==false){

                    page = Integer.parseInt(mailInfo.page);
                    pcnt  = Integer.parseInt(mailInfo.count);
                    total_page = Integer.parseInt(mailInfo.totalPage);
                    total_record = Integer.parseInt(mailInfo.totalRecord);

                    // Appends to the vector the first-page reply installed.
                    source.addAll(mailInfo.title);

                    int p = Integer.parseInt(mailInfo.page);
                    int tp = Integer.parseInt(mailInfo.totalPage);

                    // Decides from the reply's header. Page 2 of 3 keeps pull-up loading on, while
                    // page 3 of 3 turns it off.
                    if(p < tp)
                        listview.setPullLoadEnable(loadMoreListener);
                    else
                        listview.disablePullLoad();

                }else
                    listview.disablePullLoad();

                
                // addItem parses the new arrays, appends them after the existing entries and
                // notifies the list.
                adapter.addItem(mailInfo.title);

                return true;
            }
            }

            return false;
        }
    });
    
    /**
     * Reply handler for first-page queries and for mark-all-read. isQuery is cleared and the
     * progress dialog closed before the staleness check, so even an outdated reply ends the
     * waiting state. The refresh header is reset through runOnUiThread because it is a view.
     */
    private ICallback update = new ICallback() {
        public void callback(TelegramData data) {

            isQuery = false;
            host.dismissProgressDialog();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listview.stopRefresh("");
                }
            });

            // Example: if request 8 has been sent since request 7, the reply to 7 is ignored here.
            if(data.packageNo < nowPackNo)
            {
                host.dismissProgressDialog();
                return;
            }

            // Success requires both gatewayCode and peterCode to be zero. The content bytes are
            // copied, read as a string and handed to the handler.
            if (data.gatewayCode == 0 && data.peterCode == 0) {
                String content = CommonUtility.readString(CommonUtility.copyByteArray(data.content));

                handler.obtainMessage(HANDLER_UPDATE_DATA, content).sendToTarget();

                host.dismissProgressDialog();

            } else {
                // On failure the server's message is shown and the list is left unchanged.
                ToastUtility.showMessage(activity, data.message);
                host.dismissProgressDialog();
            }
        }

        @Override
        public void callbackTimeout() {
            // Clearing the flag lets pull-to-refresh and the right button work again after a
            // timeout.
            isQuery = false;

            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listview.stopRefresh("");
                }
            });
        }
    };
    
    /**
     * Like update, this callback drops a reply whose packageNo is below the latest request number,
     * so a late load-more reply is not appended to a newer category's list.
     */
    private ICallback loadMore = new ICallback() {
        // Like update, except that it stops the load-more footer instead of the refresh header and
        // posts HANDLER_LOAD_MORE_DATA, which appends.
        public void callback(TelegramData data) {

            isQuery = false;
            host.dismissProgressDialog();

            activity.runOnUiThread(new Runnable() {
                public void run() {
                    listview.stopLoadMore();
                }
            });

            if(data.packageNo < nowPackNo)
            {
                return;
            }

            if (data.gatewayCode == 0 && data.peterCode == 0) {
                String content = CommonUtility.readString(CommonUtility.copyByteArray(data.content));

                handler.obtainMessage(HANDLER_LOAD_MORE_DATA, content).sendToTarget();
            } else {
                ToastUtility.showMessage(activity, data.message);
            }
        }

        @Override
        public void callbackTimeout() {
            isQuery = false;

            ToastUtility.showMessage(activity, messageProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
            host.dismissProgressDialog();

            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    listview.stopLoadMore();
                }
            });
        }
    };
    
    /**
     * In category "01" this sends SETMAILRD with device and app details. Its reply goes through
     * update, so the reply content is parsed as a list and replaces the rows. In other categories
     * it enters edit mode: it disables itself so edit mode cannot be entered twice, shows the edit
     * bar and redraws rows with checkboxes.
     */
    private View.OnClickListener rightButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if(isQuery) return;
            if (itemIndex.equals("01")) {

                isQuery = true;
                host.showProgressDialog();

                // Any ';' in the OS release string is replaced with '@' before the string goes
                // into the request.
                String Telegram = telegramContent.sendSETMAILRD(CommonInfo.uniqueID,
                        CommonInfo.productORG,
                        CommonInfo.prodID,
                        Build.VERSION.RELEASE.replaceAll(";", "@"),
                        PhoneInfo.imei,
                        CommonInfo.getSN(),
                        activity.getString(R.string.app_name),
                        CommonInfo.getVersionName(),
                        "01");

                nowPackNo = telegram.send("S", Telegram, update);
            } else {
                isEditMode = true;
                rightButton.setEnabled(false);
                editBar.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        }
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Bundle bundle = new Bundle();
            MessageDetailInfo readInfo = (MessageDetailInfo) adapter.getItem(position - 1);

            bundle.putString("Act", readInfo.action);
            bundle.putString("Sn", readInfo.serialNo);

            openFunction("PersonalMessageDetail", bundle);
        }
    };

    /**
     * State of one row. isRead picks the title colour, and isSelected marks the row for deletion
     * while in edit mode.
     */
    private class MessageDetailInfo {
        String action , serialNo , date , titleText ;
        boolean isRead , isSelected;
    }
    
    /**
     * Turns the row arrays into MessageDetailInfo entries. Selection lives in those entries, so
     * replacing the rows discards every selection.
     */
    private class MessageAdapter extends BaseAdapter {

        private ArrayList<MessageDetailInfo> mMessageDetail ;


        public MessageAdapter(Vector<String[]> source) 
        {
            mMessageDetail = parserSource(source);
        }

        /**
         * Returns an empty list for null or empty input. Each row must have at least six fields,
         * or the indexing below throws.
         */
        private ArrayList<MessageDetailInfo> parserSource(Vector<String[]> source)
        {
            ArrayList<MessageDetailInfo> mResultArrayList = new ArrayList<MessageDetailInfo>();
            if(source == null || source.isEmpty())
                return mResultArrayList;

            int MessageCount = source.size();
            for(int i = 0 ; i < MessageCount; i ++)
            {
                MessageDetailInfo readInfo = new MessageDetailInfo();
                readInfo.action = source.get(i)[0];
                readInfo.serialNo = source.get(i)[1];
                readInfo.date = source.get(i)[2];
                readInfo.titleText = source.get(i)[3];
                readInfo.isRead = (source.get(i)[4].equals("0")) ? false : true;
                readInfo.isRead = (source.get(i)[5].equals("0")) ? false : true;
                
                if(source.get(i).length > 6){
                    
                    String info = source.get(i)[6];

                }
                // New entries always start unselected, including rows appended by load more.
                readInfo.isSelected = false;

                mResultArrayList.add(readInfo);
            }
            return mResultArrayList;
        }

        public void addItem(Vector<String[]> source)
        {
            ArrayList<MessageDetailInfo> addList = parserSource(source);
            mMessageDetail.addAll(addList);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            return mMessageDetail.size();
        }

        @Override
        public Object getItem(int position) {
            return mMessageDetail.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * The count decides what the delete button does: delete at once for one, confirm for more
         * than one, alert for zero.
         */
        public int getRemoveMessageCount() {
            int count = 0;
            for (MessageDetailInfo detailInfo : mMessageDetail) {
                if (detailInfo.isSelected) count++;
            }
            return count;
        }

        /**
         * Joins the selected serial numbers, each followed by a comma. For example, serials 11 and
         * 15 give "11,15,", and no selection gives "".
         */
        public String getRemovedSnList() {
            StringBuffer snBuffer = new StringBuffer();
            for (MessageDetailInfo detailInfo : mMessageDetail) {
                if (detailInfo.isSelected) {
                    snBuffer.append(detailInfo.serialNo);
                    snBuffer.append(",");
                }
            }
            return snBuffer.toString();
        }

        /**
         * Inflates a row only when there is no recycled view, and caches its child views in a
         * ViewHolder stored as the tag.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final MessageDetailInfo info = mMessageDetail.get(position);
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.ui_mail_center_item, parent, false);
                holder = new ViewHolder();
                holder.dateView = (TextView) convertView.findViewById(R.id.mail_date);
                holder.typeView = (TextView) convertView.findViewById(R.id.mail_type);
                holder.titleView = (TextView) convertView.findViewById(R.id.mail_title);
                holder.checkBox = (DratetoCheckBox) convertView.findViewById(R.id.checkbox01);
                holder.imageView = (ImageView) convertView.findViewById(R.id.image01);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The date field is read as yyyyMMddHHmmss and shown as "yyyy/MM/dd  HH:mm:ss". It
            // must have at least 14 characters, or substring throws.
            String date = info.date.substring(0, 4) + "/" + info.date.substring(4, 6) + "/"
                    + info.date.substring(6, 8);
            String time = info.date.substring(8, 10) + ":" + info.date.substring(10, 12) + ":"
                    + info.date.substring(12, 14);
            holder.dateView.setText(date + "  " + time);
            holder.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            // Only the "01" list shows a category label, and it takes each row's own category name
            // from its action code.
            if (!itemIndex.equals("01")) {
                holder.typeView.setVisibility(View.GONE);
            } else {
                holder.typeView.setVisibility(View.VISIBLE);
                holder.typeView.setText(getCATName(info.action));
                holder.typeView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            }

            // Unread titles are drawn in white, read titles in dark gray.
            if (!info.isRead) {
                holder.titleView.setTextColor(Color.WHITE);
            } else {
                int type = Color.DKGRAY;
                holder.titleView.setTextColor(type);
            }
            holder.titleView.setText(info.titleText);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UICalculator.getRatioWidth(activity, 14));
            // In edit mode the checkbox replaces the image and mirrors isSelected. A new listener
            // is attached on every bind because recycled views may show a different entry.
            if(isEditMode){
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.imageView.setVisibility(View.GONE);
                holder.checkBox.setChecked(info.isSelected);
                holder.checkBox.setOnClickListener(new OnDeleteClickListener(info));
            }else{
                holder.checkBox.setVisibility(View.GONE);
                holder.imageView.setVisibility(View.VISIBLE);
            }

            final ViewHolder clickHolder = holder;

            // In edit mode a tap anywhere on the row flips both the checkbox and the entry's
            // selection, keeping them in step. Otherwise the tap is logged with code "02" and the
            // detail screen opens with the entry's action and serial.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if(isEditMode){
                        clickHolder.checkBox.setChecked(!clickHolder.checkBox.isChecked());
                        (new OnDeleteClickListener(info)).onClick(v);
                    }else{
                        Bundle bundle = new Bundle();
                        MessageDetailInfo readInfo = (MessageDetailInfo) getItem(position);

                        bundle.putString("Act", readInfo.action);
                        bundle.putString("Sn", readInfo.serialNo);

                        BehaviorUtility
                            .getInstance()
                            .addPersonalMsgClick(
                                "02",
                                readInfo.serialNo,
                                readInfo.action
                            );
                        
                        openFunction("PersonalMessageDetail", bundle);
                    }
                }
            });
            convertView.setBackgroundResource(android.R.drawable.list_selector_background);
            return convertView;
        }

        /**
         * Clears the flags without notifying the list, so callers follow with notifyDataSetChanged
         * or setItem.
         */
        public void removeAllDeleteState() {
            if(mMessageDetail == null || mMessageDetail.isEmpty())return;
            for (MessageDetailInfo detailInfo : mMessageDetail) {
                if (detailInfo.isSelected)detailInfo.isSelected = false;
            }
        }

        /**
         * Clears, then repopulates from the arrays when given. null leaves the list empty, which
         * is how a category switch blanks it.
         */
        public void setItem(Vector<String[]> source) 
        {
            mMessageDetail.clear();
            if(source != null)
            {
                mMessageDetail.addAll(parserSource(source));
            }
            notifyDataSetChanged();
        }

    }

    private class ViewHolder {
        TextView dateView , typeView , titleView;
        DratetoCheckBox checkBox;
        ImageView imageView;
    }
    
    /**
     * Holds the entry bound at draw time. Each click flips that entry's selection, while the
     * checkbox toggles its own checked state, so the two stay in step.
     */
    private class OnDeleteClickListener implements View.OnClickListener {

        MessageDetailInfo item;

        public OnDeleteClickListener(MessageDetailInfo item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            item.isSelected = !item.isSelected;

        }

    }

    /**
     * Ignores an empty list, so the alert about picking rows appears only when rows exist.
     */
    private void doDeleteSelectMsg() {
        if(adapter == null || adapter.getCount() <= 0)return;
        // A single selection sends the delete straight away, several ask for confirmation first;
        // zero selected shows an alert.
        if (adapter.getRemoveMessageCount() == 1) {
            startDeleteMsg();
        } else if (adapter.getRemoveMessageCount() > 1) {
            DialogUtility.showTwoButtonAlertDialog(
                    activity ,
                    messageProperties.getProperty("PERSONAL_MESSAGE_DELETE_CHECK"),
                    messageProperties.getProperty("CONFIRM"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startDeleteMsg();
                        }
                    },
                    messageProperties.getProperty("CANCEL"),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
                    ).show();
        } else {
            DialogUtility.showSimpleAlertDialog(
                    getActivity(),
                    messageProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALERT")
                    ).show();
        }
    }

    /**
     * Deletes every message of category cat by sending the category with a null serial list. On
     * success it posts "" to UPDATE; mailInfoParser("") gives one empty line with no header and no
     * rows, so the list is cleared and pull-up loading disabled.
     */
    private void doDeleteAllMsg(String cat) {

        String delMail = telegramContent.sendDELMAIL(
                activity.getString(R.string.app_name),
                cat,
                null,
                PhoneInfo.imei);

        host.showProgressDialog();

        // Storing this number in nowPackNo makes replies to any earlier list query count as stale.
        nowPackNo = telegram.send("S", delMail, new ICallback() {

            @Override
            public void callback(TelegramData telegramData) {

                host.dismissProgressDialog();

                if(telegramData.packageNo < nowPackNo)
                {
                    return;
                }

                if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                    ToastUtility.showMessage(activity, "所有訊息已刪除。");
                    handler.obtainMessage(HANDLER_UPDATE_DATA, "").sendToTarget();
                } else {
                    ToastUtility.showMessage(activity, telegramData.message);
                }
            }

            @Override
            public void callbackTimeout() {

                ToastUtility.showMessage(
                        activity,
                        messageProperties
                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }

        });

        // A negative result from send is an error code. Its text is shown and the progress dialog
        // closed here.
        if (nowPackNo < 0) {

            ToastUtility.showMessage(activity, getErrorMessage(nowPackNo));
            host.dismissProgressDialog();
        }
    }
    
    /**
     * Deletes the selected rows by serial number with a null category. This request's number is
     * not stored in nowPackNo, so its callback has no staleness check. On success it sends a fresh
     * first-page query through update, and that reply closes the progress dialog; on failure or
     * timeout the dialog is closed here.
     */
    private void startDeleteMsg() {
        String snList = adapter.getRemovedSnList();

        String Telegram = telegramContent.sendDELMAIL(
                activity.getString(R.string.app_name),
                null,
                snList,
                PhoneInfo.imei);

        host.showProgressDialog();
        int send = telegram.send("S", Telegram, new ICallback() {

            @Override
            public void callback(TelegramData telegramData) {

                if (telegramData.peterCode == 0 && telegramData.gatewayCode == 0) {
                    // reload the current category after deleting
                    String Telegram = telegramContent.getGETMAIL(CommonInfo.prodID, itemIndex, "0",
                            String.valueOf(pcnt), PhoneInfo.imei);
                    nowPackNo = telegram.send("S", Telegram, update);

                } else {
                    ToastUtility.showMessage(activity, telegramData.message);

                    host.dismissProgressDialog();
                }
            }

            @Override
            public void callbackTimeout() {
                ToastUtility.showMessage(
                        activity,
                        messageProperties
                        .getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                host.dismissProgressDialog();
            }

        });

        if (send < 0) {
            ToastUtility.showMessage(activity, getErrorMessage(send));
            host.dismissProgressDialog();
        }
    }

    /**
     * Linear lookup in the parallel arrays, returning "" for an unknown code. It relies on
     * cat_name having at least as many entries as cat_code.
     */
    private String getCATName(String cat_code) {
        for (int i = 0; i < this.cat_code.length; i++) {
            if (cat_code.equals(this.cat_code[i])) {

                return cat_name[i];
            }
        }
        return "";
    }

    /**
     * When the "S" server reports status 0, the first-page query is sent again. Any other status
     * only closes the progress dialog.
     */
    @Override
    protected void onNetworkStatus(NetworkStatus networkStatus) {
        if (networkStatus.status == 0) {
            if (networkStatus.serverName.equals("S")) {
                String Telegram = telegramContent.getGETMAIL(CommonInfo.prodID,
                        itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
                nowPackNo = telegram.send("S", Telegram, update);
            }
        } else {
            host.dismissProgressDialog();
        }

    }
    
    /**
     * With an empty back stack, or when the BackToMessageList argument is true, it opens "Menu"
     * with Back set to false; otherwise it pops the back stack.
     */
    private void goBack() {

        if (getFragmentManager().getBackStackEntryCount() == 0) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("Back", false);
            openFunction("Menu", bundle);
        } else {

            if (arguments.getBoolean("BackToMessageList", false) == true) {

                Bundle bundle = new Bundle();
                bundle.putBoolean("Back", false);
                openFunction("Menu", bundle);
            } else {

                getFragmentManager().popBackStack();
            }
        }
    }
    
    @Override
    public String getShortCutCode() {

        return "MENU_I30";
    }

    /**
     * Loads the category lists and settles tabIndex. A matching "Act" argument wins
     * (case-insensitive). Otherwise the static value is kept, and only when that is -1 is the
     * first field of MAIL_CENTER_DEFAULT used, or 0. For example, codes "01,02,03" with default
     * "02,x" give tabIndex 1.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        telegramContent = FunctionTelegram.getInstance();
        telegram = PublishTelegram.getInstance();


        cat_code =
                configProperties.getProperty("Mail_Center_Code").split(",");
        cat_name =
                configProperties.getProperty("Mail_Center_Name").split(",");

        String act = arguments.getString("Act", "");

        // An empty or unmatched Act leaves tabIndex as it was.
        if (!act.equals("")) {
            for (int i = 0; i < cat_code.length; i++) {
                if (cat_code[i].equalsIgnoreCase(act)) {
                    tabIndex = i;
                    break;
                }
            }
        }

        if(tabIndex == -1)
        {
            tabIndex = 0;
            if (true == configProperties.containsKey(SharePreferenceKey.MAIL_CENTER_DEFAULT))
            {
                String mailCenterDefault = configProperties.getProperty(SharePreferenceKey.MAIL_CENTER_DEFAULT);
                String[] buffer = mailCenterDefault.split(",");
                
                for (int i = 0; i < cat_code.length; i++) 
                {
                    if (cat_code[i].equalsIgnoreCase(buffer[0])) 
                    {
                        tabIndex = i;
                        break;
                    }
                }
            }
        }
        
        // itemIndex is derived only after tabIndex is settled, and all later queries use it.
        itemIndex = cat_code[tabIndex];

        // Restores edit mode so onCreateView can show the edit bar and disable the right button
        // again.
        if(savedInstanceState != null)
            isEditMode = savedInstanceState.getBoolean("IsEditMode");
    }

    /**
     * Builds the action bar for the current showMode. rightButton is a Button in multiple-window
     * mode and a DratetoActionBarButton otherwise, and every later cast in this class tests
     * showMode the same way.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        viewCreated = true;
        super.onCreateView(inflater, container, savedInstanceState);

        host.setBottomMenuEnable(true);

        if (CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            View titleLayout = inflater.inflate(
                    R.layout.actionbar_normal_v2_long_button,
                    container,
                    false
                    );

            //set titlebar leftButton
            Button leftButton = (Button) titleLayout.findViewById(R.id.left);
            leftButton.setBackgroundResource(R.drawable.btn_menu);
            leftButton.setText("選單");
            ((ViewGroup.MarginLayoutParams)leftButton.getLayoutParams()).leftMargin =(int)UICalculator.getRatioWidth(activity , 5);
            ((ViewGroup.MarginLayoutParams)leftButton.getLayoutParams()).width =(int)UICalculator.getRatioWidth(activity , 30);
            ((ViewGroup.MarginLayoutParams)leftButton.getLayoutParams()).height =(int)UICalculator.getRatioWidth(activity , 30);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    host.switchLeftMenu();
                }
            });

            title = (TextView) titleLayout.findViewById(R.id.text);

            Drawable titleDrawable = activity.getResources().getDrawable(R.drawable.btn_more_down_v3);
            titleDrawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(activity, 15), (int)UICalculator.getRatioWidth(activity, 15));
            title.setText(getCATName(itemIndex));
            title.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(activity, 5));
            title.setCompoundDrawables(null, null, titleDrawable, null);
            title.setOnClickListener(titleClickListener);

            rightButton = (Button) titleLayout.findViewById(R.id.right);

            // Replaces the default bar contents with the custom title layout, with no home icon
            // and no background.
            getActionBar().setDisplayShowCustomEnabled(true);
            getActionBar().setDisplayShowHomeEnabled(false);
            getActionBar().setBackgroundDrawable(null);
            getActionBar().setCustomView(titleLayout);
        } else {
            //set universal actionbar
            View titleLayout = inflater
                    .inflate(R.layout.actionbar_personal_message_list, container, false);

            //set titlebar middle title
            title = (TextView) titleLayout.findViewById(R.id.actionbar_title);
            Drawable titleDrawable = activity.getResources().getDrawable(R.drawable.ic_link);
            titleDrawable.setBounds(0, 0, (int)UICalculator.getRatioWidth(activity, 25), (int)UICalculator.getRatioWidth(activity, 25));

            title.setText(getCATName(itemIndex));
            title.setContentDescription("\u6a19\u984c\u9ede\u9078");

            title.setCompoundDrawablePadding((int)UICalculator.getRatioWidth(activity, 5));
            title.setCompoundDrawables(null, null, titleDrawable, null);
            title.setOnClickListener(titleClickListener);

            //set titlebar leftButton
            DratetoActionBarButton leftButton = (DratetoActionBarButton) titleLayout.findViewById(R.id.actionbar_left);
            leftButton.setText(messageProperties.getProperty("BACK",""));
            leftButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    goBack();


                }
            });

            rightButton = titleLayout.findViewById(R.id.actionbar_right);

            getActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM);

            getActionBar().setCustomView(titleLayout);

        }

        // The generic edit label is set first and then overwritten by the category-specific label
        // below.
        if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
            ((Button) (rightButton)).setText(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT",""));
        } else {
            ((DratetoActionBarButton) (rightButton)).setText(messageProperties.getProperty("FINANCE_LIST_MANAGER_EDIT",""));
        }

        if (itemIndex.equals("01")) {
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                ((Button) (rightButton)).setText(messageProperties.getProperty("SET_ALL_MSG_READ",""));
            } else {
                ((DratetoActionBarButton) (rightButton)).setText(messageProperties.getProperty("SET_ALL_MSG_READ",""));
            }
        } else {
            if(CommonInfo.showMode == CommonInfo.SHOW_MODE_MULTIPLE_WINDOW) {
                ((Button) (rightButton)).setText(messageProperties.getProperty("EDIT",""));
            } else {
                ((DratetoActionBarButton) (rightButton)).setText(messageProperties.getProperty("EDIT",""));
            }
        }

        rightButton.setOnClickListener(rightButtonListener);
        // A view restored in edit mode starts with the button disabled, as when edit mode is
        // entered by tapping it.
        rightButton.setEnabled(!isEditMode);

        layout_2 = inflater.inflate(R.layout.fragment_personal_message_list,
                container, false);
        progressBar = layout_2.findViewById(R.id.progress_bar);
        editBar = layout_2.findViewById(R.id.personal_message_edit_bar);

        // The edit bar height is scaled with UICalculator.getRatioWidth from 48.
        ViewGroup.LayoutParams params = editBar.getLayoutParams();
        params.height = (int) UICalculator.getRatioWidth(activity, 48);

        listview = (XListView) layout_2.findViewById(R.id.personal_message_listview);
        listview.setPullRefreshEnable(refreshListener);

        ViewGroup.MarginLayoutParams layoutParams = null;

        viewDeleteOk = (DratetoTextView)editBar.findViewById(R.id.personal_message_delete_ok);
        layoutParams = (ViewGroup.MarginLayoutParams) viewDeleteOk.getLayoutParams();
        layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
        viewDeleteOk.setLayoutParams(layoutParams);
        viewDeleteOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        viewCancel= (DratetoTextView)editBar.findViewById(R.id.personal_message_cancel);
        layoutParams = (ViewGroup.MarginLayoutParams) viewCancel.getLayoutParams();
        layoutParams.leftMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
        viewCancel.setLayoutParams(layoutParams);

        viewDeleteAll = (DratetoTextView)editBar.findViewById(R.id.personal_message_delete_all);
        layoutParams = (ViewGroup.MarginLayoutParams) viewDeleteAll.getLayoutParams();
        layoutParams.rightMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.topMargin = (int) UICalculator.getRatioWidth(activity, 5);
        layoutParams.bottomMargin = (int) UICalculator.getRatioWidth(activity, 5);
        viewDeleteAll.setLayoutParams(layoutParams);

        viewDeleteOk.setText(messageProperties.getProperty("PERSONAL_MESSAGE_DELETE_OK",""));
        viewDeleteOk.setTextSize(UICalculator.getRatioWidth(activity, 18));
        viewDeleteOk.setTextColor(Color.WHITE);
        viewDeleteOk.setGravity(Gravity.CENTER);
        viewDeleteOk.invalidate();
        viewDeleteOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doDeleteSelectMsg();
            }
        });

        viewCancel.setText(messageProperties.getProperty("PERSONAL_MESSAGE_CANCEL",""));
        viewCancel.setTextSize(UICalculator.getRatioWidth(activity, 18));
        viewCancel.setTextColor(Color.WHITE);
        viewCancel.setGravity(Gravity.CENTER);
        viewCancel.invalidate();
        // Leaves edit mode, re-enables the right button, clears every selection and redraws the
        // rows without checkboxes.
        viewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditMode = false;
                rightButton.setEnabled(true);
                editBar.setVisibility(View.GONE);
                adapter.removeAllDeleteState();
                adapter.notifyDataSetChanged();
            }
        });

        viewDeleteAll.setText(messageProperties.getProperty("PERSONAL_MESSAGE_DELETE_ALL",""));
        viewDeleteAll.setTextSize(UICalculator.getRatioWidth(activity, 18));
        viewDeleteAll.setTextColor(Color.WHITE);
        viewDeleteAll.setGravity(Gravity.CENTER);
        viewDeleteAll.invalidate();
        viewDeleteAll.setOnClickListener(deleteAll);

        // The edit bar is restored only outside category "01", which has no edit mode.
        if (isEditMode && (!itemIndex.equals("01"))) {
            editBar.setVisibility(View.VISIBLE);

        } else {
            editBar.setVisibility(View.GONE);
        }

        // source is a field, so a recreated view starts from the rows already loaded until the
        // next reply arrives.
        adapter = new MessageAdapter(source);

        listview.setAdapter(adapter);
        return layout_2;

    }

    /**
     * Sends the first-page query once the activity exists. isQuery is set first so that a
     * pull-to-refresh cannot send a second request before the reply.
     */
    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
        host.showProgressDialog();
        isQuery = true;
        String Telegram = telegramContent.getGETMAIL(
                CommonInfo.prodID, itemIndex, "0", String.valueOf(pcnt), PhoneInfo.imei);
        nowPackNo = telegram.send("S", Telegram, update);

    }

    /**
     * Back is consumed and routed through goBack, so the menu-or-pop choice also applies to the
     * hardware key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Saved under "IsEditMode", the key onCreate reads back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("IsEditMode", isEditMode);
    }

    /**
     * Parsed reply. The header fields stay null when the first line has three characters or fewer,
     * and title holds one array per following line.
     */
    private class MailInfo{
        public String page, count, totalPage, totalRecord;
        public Vector<String[]> title = new Vector<String[]>();

    }
    private MailInfo mailInfoParser(String content){
        MailInfo mailInfo = new MailInfo();

        String[] lines = content.split("\r\n");

        // first line: page,count,totalPage,totalRecord; following lines: "@@"-separated mail fields
        if(lines[0].length()>3){

            // The header must have at least four comma-separated fields, or the indexing throws.
            mailInfo.page = lines[0].split(",")[0];
            mailInfo.count = lines[0].split(",")[1];
            mailInfo.totalPage = lines[0].split(",")[2];
            mailInfo.totalRecord = lines[0].split(",")[3];
        }

        for(int i=1; i<lines.length; i++){

            // Fields within a mail line are separated by "@@", and the resulting array goes into
            // title unchanged.
            String[] str = lines[i].split("@@");
            mailInfo.title.add(str);
        }

        return mailInfo;
    }
}
