/*
 * Shows a full-screen dialog whose web view serves the password-center pages from local files,
 * after first refreshing those files from the trading server. On view creation the dialog requests
 * a list file. Each listed entry whose stamp differs from the one kept in shared preferences is
 * fetched and written under the app's files/com folder; zip archives are also unpacked there. A
 * counter shared across the asynchronous callbacks counts finished entries. When it reaches the
 * count in the list header, the progress bar is hidden and files/com/pwdcenter/index.html is
 * loaded.
 */
package com.dorteren;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.finance.sqlite.util.Logger;
import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.ICallback;
import com.drateto.network.TelegramData;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.tpparser.TPTelegramData;
import com.drateto.securities.widget.DratetoWebViewExt;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.telegram.utility.FunctionTelegram;
import com.drateto.trade.account.TPParse;
import com.drateto.trade.classic.DialogHelper;
import com.drateto.trade.view.DratetoWebViewExtImpl;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.ToastUtility;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class PasswordCenterDialog extends DialogFragment {

    /**
     * Created in onCreateView; back handling and page loads use it, so they rely on the view
     * having been created first.
     */
    private DratetoWebViewExt webView;

    private static final int SHOW_PROGRESS = 1;
    private static final int STOP_PROGRESS = 2;
    private View dialogView;
    /**
     * Number of list entries handled so far, whether downloaded, skipped, failed or timed out. It
     * is compared with the count in the list header to decide when to load the page.
     */
    int fileHandleCount = 0;

    /**
     * Built without a Looper, so it binds to the looper of the thread that creates this dialog,
     * and progress updates posted from network callbacks are applied there. Cases 1 and 2 are
     * SHOW_PROGRESS and STOP_PROGRESS. dialogView must already be inflated when a message runs.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    String progressMessage = (String) msg.obj;
                    // An empty or null text hides the message line but still shows the progress
                    // bar.
                    if(TextUtils.isEmpty(progressMessage)){
                        dialogView.findViewById(R.id.message).setVisibility(View.GONE);
                    }else{
                        TextView message = (TextView)dialogView.findViewById(R.id.message);
                        message.setVisibility(View.VISIBLE);
                        message.setText(progressMessage);
                    }
                    dialogView.findViewById(R.id.pwd_center_progressbar).setVisibility(View.VISIBLE);
                    break;
                case 2:
                    dialogView.findViewById(R.id.pwd_center_progressbar).setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Back first walks the web view's history; only when there is no page to return to does it
     * fall through to the activity's back handling. It returns true in both cases, so the key
     * event counts as consumed.
     */
    private boolean doGoBack(){
        if(webView.canGoBack()){
            webView.goBack();
        }else{
            getActivity().onBackPressed();
        }
        return true;
    }

    private class MyDratetoWebViewExtImpl extends DratetoWebViewExtImpl {
        public MyDratetoWebViewExtImpl(Activity activity) {
            super(activity);
        }
        @Override
        public void forwardPage(String action, String accNo) {
            // Actions come from the loaded page: "back" behaves like the back key, "login" closes
            // the dialog, and any other action is ignored.
            if (action.equals("back")) {
                doGoBack();
            } else if (action.equals("login")) {
                PasswordCenterDialog.this.dismiss();
            }
        }
        @Override
        public String getChannel() {
            return "pwd";
        }
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
            // The web view's library setup runs after each page finishes, and then the progress
            // bar is hidden.
            PasswordCenterDialog.this.webView.dratetoLibInitial();
            stopProgressDialog();
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // Each page load shows the progress bar with a loading message, and onPageFinished
            // hides it again.
            showProgressDialog("網頁載入中...");
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base WebViewClient cancels the request on an SSL error, so the page does not
            // load; the alert only tells the user, with the failing URL in the message.
            super.onReceivedSslError(view, handler, error);
            DialogHelper.showAlertDialog(view.getContext(), ACCInfo.getInstance().getMessage("SSL_ERROR", error.getUrl()));
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

    }

    final void showProgressDialog(String message){
        // Both progress calls only post messages, so they can be made from callback threads; the
        // view change happens when the handler runs.
        handler.sendMessage(handler.obtainMessage(SHOW_PROGRESS,message));
    }

    final void stopProgressDialog(){
        handler.sendEmptyMessage(STOP_PROGRESS);
    }

    /**
     * Copies the bytes of the entry the stream is currently on into parentFile/fileName, 1 KB at a
     * time, overwriting any file already there. ZipInputStream.read returns -1 at the end of the
     * current entry, which ends the loop without reading into the next entry. The output is closed
     * in finally even when a read or write throws.
     */
    private void extractFile(ZipInputStream in, File parentFile, String fileName) throws IOException {
        File file = new File(parentFile.getAbsolutePath(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            int len;
            byte[] buf = new byte[1024];
            if ((len = in.read(buf)) > 0) {
                while (len > 0) {
                    out.write(buf, 0, len);
                    out.flush();
                    len = in.read(buf);
                }
            }
        } finally {
            out.close();
        }
    }

    /**
     * Returns the folder under parentFile, creating any missing parents as well; a folder that
     * already exists is returned as is.
     */
    private File mkdirs(File parentFile, String dir) {
        File file = new File(parentFile, dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Returns the text before the last separator, or null when there is none. For example,
     * "pwdcenter/css/a.css" gives "pwdcenter/css", while "index.html" gives null.
     */
    private String getFolderPath(String str) {
        int index = str.lastIndexOf(File.separatorChar);
        return index == -1 ? null : str.substring(0, index);
    }

    /**
     * Counterpart of getFolderPath: "pwdcenter/css/a.css" gives "a.css", and a name with no
     * separator is returned whole.
     */
    private String getFileName(String str) {
        int index = str.lastIndexOf(File.separatorChar);
        return index == -1 ? str : str.substring(index + 1);
    }

    /**
     * Compares canonical paths, so ".." and links are resolved first. With dir files/com, the
     * entry "../x" resolves to files/x and fails. The path files/com2 also fails, because the
     * prefix test adds a separator after the folder path.
     */
    private boolean isInsideDir(File dir, File file) throws IOException {
        String dirPath = dir.getCanonicalPath();
        String filePath = file.getCanonicalPath();
        return filePath.equals(dirPath) || filePath.startsWith(dirPath + File.separator);
    }

    /**
     * 解檔案至指定檔案夾 和創建該檔案夾的根目錄
     */
    final File unZip(Context context, byte[] data) {
        // Null or empty input returns null without touching the disk. Otherwise the files/com
        // folder is returned, even when unpacking stopped on an exception.
        if (data == null || data.length == 0)
            return null;

        File dir = null;
        try {
            // getFileStreamPath gives a path inside the app's files folder, so entries land below
            // files/com; an entry "pwdcenter/index.html" becomes the page that loadUrl opens.
            dir = context.getFileStreamPath("com");
            ByteArrayInputStream fis = new ByteArrayInputStream(data);
            ZipInputStream zipInputStream = new ZipInputStream(fis);
            ZipEntry ze;
            while ((ze = zipInputStream.getNextEntry()) != null) {
                String fileName = ze.getName();
                // Entries whose resolved path falls outside files/com are skipped rather than
                // written.
                if (!isInsideDir(dir, new File(dir, fileName))) {
                    continue;
                }
                if (true == ze.isDirectory()) {
                    File file = new File(dir, fileName);
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                } else {
                    File parentDir = dir;
                    // For a nested entry the folders are created and only the last name part is
                    // written into them. For example, "pwdcenter/js/app.js" creates
                    // files/com/pwdcenter/js and writes app.js there.
                    String folderPath = getFolderPath(fileName);
                    if (null != folderPath) {
                        parentDir = mkdirs(dir, folderPath);
                        fileName = getFileName(fileName);
                    }
                    extractFile(zipInputStream, parentDir, fileName);
                }
            }
            zipInputStream.close();
        } catch (Exception e) {
            // A failure is only logged, and entries already written stay on disk.
            e.printStackTrace();
        }
        return dir;
    }

    /**
     * 將byte[]寫入指定路徑，必要時先建立其所在的檔案夾
     */
    final void writeFile(byte[] buffer, String filePath) throws IOException
    {
        File dir =  getActivity().getFileStreamPath("com");
        // Accepts only a path inside files/com, checked by canonical path; any other path throws
        // IOException before a file or folder is created.
        if (!isInsideDir(dir, new File(filePath))) {
            throw new IOException("Invalid file path: " + filePath);
        }
        String folderPath = getFolderPath(filePath);
        if (null != folderPath)
        {
            // The path is absolute here, so the real parent folder is created from it directly.
            new File(folderPath).mkdirs();
        }
        // Any existing file at this path is overwritten.
        FileOutputStream fos = new FileOutputStream(filePath);
        fos.write(buffer);
        fos.close();
    }

    public void downloadPageFile(Activity activity){
        String productID = ACCInfo.getInstance().getTPProdID();
        String serverdata = FunctionTelegram.getInstance().getFile("FILES", "00000000000000", "COM", ".TXT");
        PublishTelegram.getInstance().send("p", "TP_SERVER", productID, serverdata, new ICallback() {
            @Override
            public void callback(TelegramData telegramData) {
                if (telegramData.isSuccess()) {
                    byte[] data = TPParse.parseTelegram(activity, telegramData).data;
                    String readStr = IOUtility.readString(data);
                    // An empty list file ends the callback with nothing loaded and the progress
                    // state unchanged.
                    if (TextUtils.isEmpty(readStr))
                        return;
                    SharePreferenceManager preManager = new SharePreferenceManager(PasswordCenterDialog.this.getContext());
                    preManager.loadPreference();
                    String[] temp = readStr.split("\r\n");
                    try{
                        // If the header is not a number after "@" is removed, or there are fewer
                        // lines than the count it gives, an exception is thrown. The catch below
                        // then hides the progress bar and loads whatever page is already on disk.
                        int version = Integer.valueOf(temp[0].replace("@",""));
                        for (int i = 1; i<=version; i++) {
                            String state[] = temp[i].split(";");
                            if (state.length < 3) {
                                // Lines with fewer than three fields are counted at once, so the
                                // total can still reach the declared count.
                                fileHandleCount ++;
                                openWebPage(version);
                                continue;
                            }
                            // Lines with fewer than 3 fields are counted and skipped above, so
                            // reading state[2] here is safe.
                            String tempStr = preManager.getString("PWD_" + state[2] + "_DATE", "");
                            // A matching stamp means the stored copy is current, so the else
                            // branch counts the line without a download.
                            if (state.length > 0 && !state[0].equals(tempStr)) {
                                showProgressDialog("網頁功能開啟處理中，若有檔案需更新，因網路速度不同最慢約須耗時20秒，請稍後~~~");
                                // Lines with 2 or fewer fields are already counted and skipped
                                // above.
                                if (state.length > 2) {
                                    String serverData = FunctionTelegram.getInstance().getFile(state[2], "00000000000000", "COM", "");
                                    PublishTelegram.getInstance().send("p", "TP_SERVER", productID, serverData, new ICallback() {
                                        @Override
                                        public void callback(TelegramData telegramData) {
                                            // The counter is incremented before the result is
                                            // checked, so success and failure each add exactly
                                            // one.
                                            fileHandleCount ++;
                                            if (telegramData.isSuccess()) {
                                                TPTelegramData tpTelegramData = TPParse.parseTelegram(activity, telegramData);
                                                try {
                                                    String path = activity.getFilesDir().getPath() + "/com/" + tpTelegramData.fileName;
                                                    writeFile(tpTelegramData.data,path);
                                                    // A zip is unpacked under files/com from the same
                                                    // bytes, and then the written archive is removed;
                                                    // other files stay where they were written.
                                                    if(path.endsWith(".zip")){
                                                        unZip(activity,tpTelegramData.data);
                                                        new File(path).delete();
                                                    }
                                                    // The stamp is stored only after the write and
                                                    // unpack succeed, so a failed entry is fetched again
                                                    // the next time.
                                                    preManager.putString("PWD_" + state[2] + "_DATE", state[0]);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                } finally{
                                                    // Checked in finally so the page can still load when
                                                    // this entry failed to write.
                                                    openWebPage(version);
                                                }
                                            }else{
                                                openWebPage(version);
                                            }
                                        }

                                        @Override
                                        public void callbackTimeout() {
                                            fileHandleCount ++;
                                            openWebPage(version);
                                        }
                                    });
                                }
                            }else{
                                fileHandleCount ++;
                                openWebPage(version);
                            }
                        }
                    }catch(Exception e){
                        stopProgressDialog();
                        e.printStackTrace();
                        loadUrl();
                    }
                } else {
                    // When the list request fails, the server's message is shown if there is one,
                    // and the page already on disk is loaded.
                    if (!TextUtils.isEmpty(telegramData.message)) {
                        ToastUtility.showMessage(PasswordCenterDialog.this.getActivity(), telegramData.message);
                    }
                    loadUrl();
                }
            }

            // Loads the page only when the handled count equals the declared count. With a count
            // of 3, the first two calls do nothing, and the third hides the progress bar and loads
            // index.html.
            final void openWebPage(int version){
                if(fileHandleCount == version){
                    stopProgressDialog();
                    loadUrl();
                }
            }

            @Override
            public void callbackTimeout() {
                // A timed-out list request shows the timeout message and loads the page already on
                // disk; the progress state is not changed here.
                ToastUtility.showMessage(PasswordCenterDialog.this.getContext(), CommonUtility.getMessageProperties(PasswordCenterDialog.this.getContext()).getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
                loadUrl();
            }
        });
    }

    private String getFilePath() {
        // Points into the same files/com folder that unZip and writeFile write to, so archive
        // entries prefixed pwdcenter/ end up here.
        return getActivity().getFilesDir().getPath() + "/com/pwdcenter/";
    }

    /**
     * Returns false when the path is missing or the check throws, and true otherwise.
     */
    public boolean fileIsExists(String strFile)
    {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private String getHtmlContent(String filePath) {

        if (TextUtils.isEmpty(filePath)) return "";

        byte[] data  = null;

        //讀取檔案
        try {
            File file = new File(filePath);
            FileInputStream inStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call before being
            // decoded by IOUtility.readString.
            data = new byte[inStream.available()];
            inStream.read(data);
            inStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The result is null only when opening the file or sizing the buffer throws; a failure
        // after that returns the decoded buffer as it stands.
        if (null == data) return null;
        return IOUtility.readString(data);
    }

    final void loadUrl() {
        // Callbacks can arrive after the dialog has left its activity; with no activity no path
        // can be built, so nothing is done.
        if (getActivity() == null) {
            return;
        }
        String pwdCenterURL = getFilePath() + "index.html";

        // When index.html is absent, nothing is loaded and the progress bar is left as it is.
        if (fileIsExists(pwdCenterURL)) {
            String htmlContent = getHtmlContent(pwdCenterURL);
            Logger.debug("Load PasswordCenter url == "+pwdCenterURL);
            // The file is read only to check that it can be read; the web view loads it by file
            // URL, not from this text.
            if(null != htmlContent)
                webView.loadUrlSafty("file://"+ pwdCenterURL);
            stopProgressDialog();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the no-title style with the full-screen Theme; onStart also stretches the window.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // ACTION_DOWN of back is consumed with no action. ACTION_UP runs doGoBack,
                    // which returns true, so the key never reaches the dialog's default cancel.
                    return event.getAction() != KeyEvent.ACTION_UP || doGoBack();
                } else {
                    return false;
                }
            }
        });

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        dialogView = inflater.inflate(R.layout.password_center_dialog, container, false);
        // The web view is built in code and added to the web_content container so that it fills
        // it.
        webView = new MyDratetoWebViewExtImpl(getActivity());
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());

        ViewGroup containerView = (ViewGroup)dialogView.findViewById(R.id.web_content);
        ViewGroup.LayoutParams containerViewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        containerView.addView(webView,containerViewParams);
        // The download starts here, after dialogView and webView exist, because the handler and
        // loadUrl use both of them.
        downloadPageFile(getActivity());
        return dialogView ;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            // Stretches the dialog window to fill the screen once super.onStart has run and the
            // dialog exists.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
