/*
 * Builds a cover-flow banner carousel inside the given LinearLayout, with an optional row of dot
 * page indicators below it, and fills it from an XML banner list. At construction it first parses
 * any banner XML saved in app storage and decodes the saved banner images, so the carousel shows
 * content before any network call; then a background thread downloads the XML again. Downloads run
 * as HttpGetFile runnables on plain threads and report back through fileHandler messages, so
 * parsing, saving and view updates happen on the thread that built this object. A downloaded list
 * replaces the held one only when its version string sorts higher; each of its images is then
 * fetched into a file named by banner index. Item clicks and the open and back messages reach the
 * EventListener as event ids 3 and 4.
 */
package com.drateto.widget.coverflow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.drateto.variable.utility.CommonUtility;
import com.drateto.widget.R;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CoverFlowHandler
{
    /**
     * Message codes for fileHandler: MSG_URL carries the name of a download kept in memory,
     * MSG_FILE the name of an image written to storage, MSG_ERROR a name whose request returned a
     * non-200 status, and MSG_OPEN and MSG_BACK a content URL for the listener.
     */
    public static final int MSG_URL = 0;
    public static final int MSG_FILE = 1;
    public static final int MSG_ERROR = 2;
    public static final int MSG_OPEN = 3;
    public static final int MSG_BACK = 4;

    /**
     * Serves both as the app-private file name of the stored XML and as the contentTable key of
     * the downloaded XML; fileHandler parses a MSG_URL only when its name equals this value.
     */
    private String bannerFileName = "home_banner.xml";
    /**
     * Default meta URL; initData replaces it when the config properties contain
     * CBS_BANNER_META_URL.
     */
    private String cbs_url = "https://www.banner.example/mobile/custom/meta.xml";

    private Context context;
    private EventListener listener;
    private LinearLayout view;

    private CoverFlow mCoverFlow;
    private ViewItemAdapter mCoverFlowAdapter;
    private LinearLayout mPageIndicators;

    /**
     * Version of the banner list currently held; it stays null until a list is parsed, so the
     * first downloaded list is accepted whatever its version.
     */
    private String contentVersion;

    /**
     * Display banners in XML order; an array index is also the carousel position and the indicator
     * dot index.
     */
    private Banner[] contentBanners;
    /**
     * Holds the bytes of type-0 downloads, keyed by file name, until fileHandler reads them on
     * MSG_URL.
     */
    private Hashtable<String, byte[]> contentTable;

    /**
     * Stays negative until the first downloaded XML has been handled; initData uses it to choose
     * between downloading the XML and only fetching missing images.
     */
    private int callbackMode;
    private boolean open_webview;

    private boolean isShowPageIndicator;

    public CoverFlowHandler(Context context, LinearLayout view, EventListener listener)
    {
        this(context, view, listener, true);
    }

    /**
     * The carousel is added to the container before the indicator row, so the dots sit after it,
     * and initData runs last so download results arrive only after both views exist.
     */
    public CoverFlowHandler(Context context, LinearLayout view, EventListener listener, boolean isShowPageIndicator)
    {
        // A negative value makes initData start the XML download.
        callbackMode = -1;
        open_webview = false;

        contentTable = new Hashtable<String, byte[]>();

        this.context = context;
        this.listener = listener;
        this.view = view;

        mPageIndicators = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        this.isShowPageIndicator = isShowPageIndicator;

        setCoverView();
        view.addView(mPageIndicators, params);

        initData();
    }

    /**
     * Gives the dot at position the light-gray shape and every other dot the gray one; runs on
     * each selection change, and does nothing when no dots were created.
     */
    private void changeActiveCoverFlowItem(int position)
    {
        int count = mPageIndicators.getChildCount();
        for (int x = 0; x < count; x++)
        {
            ImageView imageView = (ImageView) mPageIndicators.getChildAt(x);
            if (x == position)
                imageView.setBackgroundResource(R.drawable.shape_oval_lightgray);
            else
                imageView.setBackgroundResource(R.drawable.shape_oval_gray_a8a8a8);
        }
    }

    /**
     * Rebuilds one gray dot per banner. Example: widthPixels 1080 gives 1080 / 3 = 360, times 0.1
     * = 36 px dots, with 36 * 0.4 = 14.4, cast to 14 px, of margin on each side.
     */
    private void createPageIndicatior(Context context)
    {
        mPageIndicators.removeAllViews();

        if (contentBanners != null)
        {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            int indicatorSize = (int) ((dm.widthPixels / 3) * 0.1);
            LinearLayout.LayoutParams indicatorParams = new LinearLayout.LayoutParams(indicatorSize, indicatorSize);
            indicatorParams.gravity = Gravity.CENTER;

            int viewMargin = (int) (indicatorSize * 0.4);
            indicatorParams.setMargins(viewMargin, 0, viewMargin, 0);

            int count = contentBanners.length;
            for (int x = 0; x < count; x++)
            {
                ImageView imageView = new ImageView(context);
                imageView.setBackgroundResource(R.drawable.shape_oval_gray_a8a8a8);
                mPageIndicators.addView(imageView, indicatorParams);
            }
        }
    }

    /**
     * RGB_565 stores two bytes per pixel instead of four. Any exception, such as a missing file,
     * returns a black ColorDrawable, and Banner.loadDrawable treats that result as not downloaded.
     */
    private Drawable getDrawableFromFile(String filename)
    {
        InputStream is = null;
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            is = context.openFileInput(filename);
            Bitmap bmp = BitmapFactory.decodeStream(is, null, opts);

            return new BitmapDrawable(context.getResources(), bmp);
        }
        catch(Exception e)
        {
            return new ColorDrawable(Color.BLACK);
        }
        finally
        {
            if (is != null)
            {
                try
                {
                    is.close();
                }
                catch (IOException e)
                {
                }
            }
        }
    }

    /**
     * With callbackMode still negative it starts a thread that fetches the meta XML into memory
     * (data type 0), answered by MSG_URL; otherwise it only re-requests images that are still
     * missing.
     */
    private void initData()
    {
        if (callbackMode < 0)
        {
            if (CommonUtility.getConfigProperties(context).containsKey("CBS_BANNER_META_URL"))
                cbs_url = (String) CommonUtility.getConfigProperties(context).get("CBS_BANNER_META_URL");

            Thread thread = new Thread(new HttpGetFile(cbs_url, bannerFileName));
            thread.start();
        }
    else
        {
            checkBannerImages();
        }
    }

    /**
     * With isContent true, the stored copy is accepted as is and the method returns true. With
     * isContent false, the downloaded copy is accepted only when no version is held or its version
     * sorts after the held one by String.compareTo (for example "b" after "a"). An accepted copy
     * is saved, and new image downloads start; the return value tells the caller whether the list
     * was replaced. Parse and I/O errors propagate to the caller.
     */
    private boolean parseBannerFile(byte[] input, boolean isContent) throws IOException, ParserConfigurationException, SAXException
    {
        // Trimming drops leading whitespace, which would otherwise make the parser reject a
        // document that starts with an XML declaration.
        String response = (new String(input, "UTF-8")).trim();

        BannerParseHandler bannerParseHandler = new BannerParseHandler();
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        SAXParser saxParser = factory.newSAXParser();
        XMLReader xmlReader = saxParser.getXMLReader();
        // Both external-entity features are turned off, so the parser does not load outside
        // resources that the document names.
        xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xmlReader.setContentHandler(bannerParseHandler);
        xmlReader.parse(new InputSource(new StringReader(response)));

        String version = bannerParseHandler.getBannerVersion();

        if (isContent)
        {
            contentVersion = version;
            ArrayList<Banner> bannerList = bannerParseHandler.getBannerList();
            int totalBanner = bannerList.size();
            contentBanners = new Banner[totalBanner];

            for (int x = 0; x < totalBanner; x++)
            {
                Banner banner = new Banner();
                // create copies the phone image and content URLs from the parsed entry and assigns
                // a file name built from the index.
                banner.create(bannerList.get(x), x);
                contentBanners[x] = banner;
            }
        }
        else
        {
            // Only replace the banners when the downloaded version is newer than the stored one
            if (contentVersion == null || (version != null && version.compareTo(contentVersion) > 0))
            {
                // Saved before the images are fetched, so the next start-up reads this list and
                // its version from storage.
                CommonUtility.saveFile(context, bannerFileName, input);
                contentVersion = version;

                ArrayList<Banner> bannerList = bannerParseHandler.getBannerList();
                int totalBanner = bannerList.size();
                contentBanners = new Banner[totalBanner];

                for (int x = 0; x < totalBanner; x++)
                {
                    Banner banner = new Banner();
                    banner.create(bannerList.get(x), x);
                    // Image file names depend only on the index, so an old image at the same index
                    // would otherwise be loaded for the new banner.
                    banner.deleteImages(context);
                    contentBanners[x] = banner;

                    // Data type 1 writes the image straight to its file and answers with MSG_FILE.
                    Thread thread = new Thread(new HttpGetFile(banner.imageUrl, banner.imageName).setDataType(1));
                    thread.start();
                }

                return true;
            }
            else
                return false;
        }

        return true;
    }

    private void setBannerFileName(String filename)
    {
        bannerFileName = filename;
    }

    /**
     * The carousel is filled from the stored XML before it is added to the container, so saved
     * banners are shown at once.
     */
    private void setCoverView()
    {
        mCoverFlow = new CoverFlow(context);
        mCoverFlowAdapter = new ViewItemAdapter(context);
        mCoverFlowAdapter.setResources(R.layout.home_coverflow_template);
        mCoverFlow.setAdapter(mCoverFlowAdapter);
        mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                if (contentBanners != null)
                {
                    Banner banner = contentBanners[position];
                    // The click is posted as MSG_OPEN, and the handler passes the banner's content
                    // URL to the listener.
                    fileHandler.sendMessage(fileHandler.obtainMessage(MSG_OPEN, banner.contentUrl));
                }
            }
        });
        mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
            {
                changeActiveCoverFlowItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {
            }
        });

        byte[] bannerXmlData = CommonUtility.loadFile(context, bannerFileName);

        if (bannerXmlData != null)
        {
            try
            {
                // A stored copy always parses as accepted, so whether dots are built depends only
                // on isShowPageIndicator.
                if (parseBannerFile(bannerXmlData, true) && isShowPageIndicator)
                    createPageIndicatior(context);

                for (Banner banner : contentBanners)
                    banner.loadDrawable(context);

                // Starts on the middle banner: 5 banners give (5 - 1) / 2 = 2, the third; 4
                // banners give 1; an empty list keeps 0.
                int center = 0;

                int totalBanner = contentBanners.length;
                if (totalBanner > 0)
                    center = (totalBanner - 1) / 2;

                mCoverFlow.setSelection(center);
                mCoverFlowAdapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // A zero size with weight 0.8 lets the parent LinearLayout give the carousel its share of
        // space by weight.
        android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        params.weight = 0.8f;
        mCoverFlow.setLayoutParams(params);

        view.addView(mCoverFlow);
    }

    /**
     * Starts a download for each banner whose image did not decode into a bitmap; each finished
     * download arrives as MSG_FILE and refreshes that banner.
     */
    public void checkBannerImages()
    {
        if (contentBanners != null)
        {
            for (Banner b : contentBanners)
            {
                if (!b.downloaded)
                {
                    Thread thread = new Thread(new HttpGetFile(b.imageUrl, b.imageName).setDataType(1));
                    thread.start();
                }
            }
        }
    }

    public ViewItemAdapter getCoverFlowAdapter()
    {
        return mCoverFlowAdapter;
    }

    /**
     * Used in two roles: the parser fills img_url_phone and content_url_phone on a raw entry, and
     * create copies them into a display banner that owns the image file and its bitmap.
     */
    private class Banner
    {
        public int index;
        public String imageName;
        public String imageUrl;
        public String contentUrl;
        public boolean downloaded;
        public boolean isPaused;
        public Drawable imageDrawable;
        public ImageView viewHolder;

        public String img_url_phone;
        public String content_url_phone;

        public void create(Banner vbi, int index)
        {
            this.index = index;
            // For example, index 2 gives "home_item_port_2.png".
            imageName = "home_item_port_" + this.index + ".png";
            imageUrl = vbi.img_url_phone;
            contentUrl = vbi.content_url_phone;
        }

        public void deleteImages(Context context)
        {
            imageDrawable = null;
            downloaded = false;
            // Both the portrait and the landscape file names for this index are removed.
            CommonUtility.deleteFile(context, "home_item_port_" + index + ".png");
            CommonUtility.deleteFile(context, "home_item_land_" + index + ".png");
        }

        public void destroy()
        {
            recycleDrawable();
        }

        public void loadDrawable(Context context)
        {
            imageDrawable = getDrawableFromFile(imageName);
            // A banner counts as downloaded only when a real bitmap was decoded; the black
            // fallback or a null bitmap leaves the flag false, so checkBannerImages fetches that
            // image again.
            downloaded = (imageDrawable instanceof BitmapDrawable && ((BitmapDrawable) imageDrawable).getBitmap() != null);
        }

        public void pause()
        {
            if (recycleDrawable())
                isPaused = true;
        }

        /**
         * Recycles the bitmap only when the banner is downloaded, bound to a view and holds a
         * BitmapDrawable. The view's drawable is cleared first, so a recycled bitmap is not drawn
         * later. It returns true only in that case, so pause marks only freed banners and resume
         * reloads only those.
         */
        public boolean recycleDrawable()
        {
            if (downloaded)
            {
                if (viewHolder != null)
                {
                    if (imageDrawable != null)
                    {
                        if (imageDrawable instanceof BitmapDrawable)
                        {
                            Bitmap bm = ((BitmapDrawable) imageDrawable).getBitmap();
                            bm.recycle();

                            viewHolder.setImageDrawable(null);
                            imageDrawable = null;

                            return true;
                        }
                    }
                }
            }

            return false;
        }

        /**
         * Decodes the file again and rebinds it to the same view; isPaused is cleared in every
         * case.
         */
        public void resume(Context context)
        {
            if (isPaused)
            {
                loadDrawable(context);
                viewHolder.setImageDrawable(imageDrawable);
            }

            isPaused = false;
        }
    }

    /**
     * Sizes each banner image to 60% of the screen width at an 8:5 ratio: widthPixels 1080 gives
     * 648 x 405 px.
     */
    private class ViewItemAdapter extends ResourcesAdapter
    {
        private int mBannerWidth;
        private int mBannerHeight;

        public ViewItemAdapter(Context context)
        {
            super(context);

            DisplayMetrics dm = context.getResources().getDisplayMetrics();

            mBannerWidth = (int) (dm.widthPixels * 0.6);
            mBannerHeight = mBannerWidth * 5 / 8;
        }

        @Override
        protected void updateView(View convertView, int position)
        {
            if (contentBanners == null)
                return;

            Banner banner = contentBanners[position];

            // A banner without a decoded image keeps the template view as it is; the view is
            // updated when MSG_FILE calls notifyDataSetChanged.
            if (banner == null || banner.imageDrawable == null)
                return;

            ImageView imageView = (ImageView) convertView.findViewById(R.id.item_imageview);
            imageView.setImageDrawable(banner.imageDrawable);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(mBannerWidth, mBannerHeight));

            // The view is kept so recycleDrawable and resume can swap its image later.
            banner.viewHolder = imageView;
        }

        @Override
        public int getCount()
        {
            return (contentBanners != null) ? contentBanners.length : 0;
        }
    }

    /**
     * Runs one HTTP GET on its own thread. Type 0 keeps the body in contentTable and posts
     * MSG_URL; type 1 writes it to an app-private file and posts MSG_FILE. A non-200 status posts
     * MSG_ERROR, which the handler ignores. An exception is only printed and posts no message.
     */
    private class HttpGetFile implements Runnable
    {
        private int mType;
        private String mUrl;
        private String mFilename;

        public HttpGetFile(String url, String filename)
        {
            mType = 0;
            mUrl = url;
            mFilename = filename;
        }

        public HttpGetFile setDataType(int type)
        {
            mType = type;
            return this;
        }

        @Override
        public void run()
        {
            InputStream inputStream = null;
            DefaultHttpClient httpClient = null;
            FileOutputStream fos = null;
            try
            {
                byte[] data;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();

                HttpGet httpGetQuestion = new HttpGet(mUrl);
                httpClient = new DefaultHttpClient();

                HttpResponse httpResponse = httpClient.execute(httpGetQuestion);
                int statusCode = httpResponse.getStatusLine().getStatusCode();

                if (statusCode != HttpStatus.SC_OK)
                {
                    fileHandler.sendMessage(fileHandler.obtainMessage(MSG_ERROR, mFilename));
                    return;
                }

                inputStream = httpResponse.getEntity().getContent();

                byte[] buffer = new byte[2048];
                int offset = 0;

                // read returns -1 at end of stream; each pass copies the bytes actually read, up
                // to 2048.
                while ((offset = inputStream.read(buffer)) > -1)
                    bos.write(buffer, 0, offset);

                data = bos.toByteArray();
                bos = null;

                if (mType == 1)
                {
                    fos = context.openFileOutput(mFilename, Context.MODE_PRIVATE);
                    fos.write(data);
                    fos.close();

                    fileHandler.sendMessage(fileHandler.obtainMessage(MSG_FILE, mFilename));
                }
                else
                {
                    // The bytes are stored before the message is posted, so the handler finds them
                    // when it runs.
                    contentTable.put(mFilename, data);
                    fileHandler.sendMessage(fileHandler.obtainMessage(MSG_URL, mFilename));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (fos != null)
                        fos.close();
                    if (inputStream != null)
                        inputStream.close();
                }
                catch (IOException e)
                {
                }
                // Each run creates its own client, and shutting down its connection manager
                // releases that client's connections.
                if (httpClient != null)
                    httpClient.getConnectionManager().shutdown();
            }
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object, so
     * download results are handled there and can safely touch views.
     */
    private Handler fileHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_URL:
                    String filename = (String) msg.obj;

                    // Only the meta XML is parsed here; a MSG_URL with any other name is ignored.
                    if (filename.equals(bannerFileName))
                    {
                        try
                        {
                            byte[] bin = contentTable.get(filename);
                            // A newer list rebuilds the dots and refreshes the carousel; otherwise
                            // the held list stays and only its missing images are requested.
                            if (parseBannerFile(bin, false))
                            {
                                if (isShowPageIndicator)
                                    createPageIndicatior(context);
                                mCoverFlowAdapter.notifyDataSetChanged();
                            }
                            else
                                checkBannerImages();

                            // Marks the first downloaded XML as handled.
                            callbackMode = 0;
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }

                    break;

                case MSG_FILE:
                    String imagename = (String) msg.obj;

                    // Finds the banner by image file name, decodes its new file and refreshes the
                    // carousel; the loop stops at the first match because names are unique per
                    // index.
                    for (Banner banner : contentBanners)
                    {
                        if (imagename.equals(banner.imageName))
                        {
                            banner.loadDrawable(context);
                            mCoverFlowAdapter.notifyDataSetChanged();
                            break;
                        }
                    }

                    break;

                case MSG_ERROR:
                    break;

                case MSG_OPEN:
                    // open_webview records whether a content page has been opened; MSG_BACK clears
                    // it.
                    listener.event(3, (String) msg.obj);
                    open_webview = true;
                    break;

                case MSG_BACK:
                    open_webview = false;
                    listener.event(4, (String) msg.obj);
                    break;
            }
        }
    };

    /**
     * Namespace awareness fills localName, which each callback compares. currElem holds the latest
     * start tag, text under version sets bannerVersion, and text under img_url_phone or
     * content_url_phone goes to the open banner entry. Closing a banner element adds the entry to
     * the list. Whitespace-only text is ignored, and later version text overwrites earlier.
     */
    private class BannerParseHandler extends DefaultHandler
    {
        private final String tag_version = "version";
        private final String tag_banner = "banner";
        private final String tag_img_url_phone = "img_url_phone";
        private final String tag_content_url_phone = "content_url_phone";

        private String bannerVersion;
        private ArrayList<Banner> bannerList;

        private String currElem;
        private Banner currBanner;

        private BannerParseHandler()
        {
            bannerList = new ArrayList<Banner>();
        }

        @Override
        public void characters(char[] ch, int start, int length)
        {
            String temp = (new String(ch, start, length)).trim();

            if (temp.length() <= 0)
                return;

            if (currElem.equals(tag_version))
                bannerVersion = temp;
            else if (currBanner != null)
            {
                if (currElem.equals(tag_img_url_phone))
                    currBanner.img_url_phone = temp;
                else if (currElem.equals(tag_content_url_phone))
                    currBanner.content_url_phone = temp;
            }
        }

        @Override
        public void endDocument() throws SAXException
        {
            super.endDocument();
        }

        @Override
        public void endElement(String uri, String localName, String name)
        {
            if (localName.equals(tag_banner))
            {
                if (currBanner != null)
                {
                    bannerList.add(currBanner);
                    currBanner = null;
                }
            }
        }

        public ArrayList<Banner> getBannerList()
        {
            return bannerList;
        }

        public String getBannerVersion()
        {
            return bannerVersion;
        }

        @Override
        public void startDocument() throws SAXException
        {
            super.startDocument();
        }

        @Override
        public void startElement(String uri, String localName, String name, Attributes atts)
        {
            currElem = localName;

            if (localName.equals(tag_banner))
                currBanner = new Banner();
        }
    };

    /**
     * Receives event id 3 with a content URL when a banner is opened, and id 4 on MSG_BACK.
     */
    public static interface EventListener
    {
        public void event(int id, String value);
    }
}
