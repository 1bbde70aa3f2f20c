/*
 * Builds a screen with a custom action bar, two title labels and a pull-to-refresh list, and runs
 * a login and user-data exchange with a server over HTTP POST. A single preference entry holds
 * three newline-separated values, two credentials followed by a token. sendTellogin posts the
 * credentials, and login_callback replaces the token with the first response header and starts
 * senduserdata on a new thread. userdata_callback starts the login again when the server message
 * mentions the token, so the two runnables form a retry loop. The list adapter binds rows from a
 * Guba_hot_user and loads user pictures through a shared LRU bitmap cache, downloading missing
 * ones in an AsyncTask.
 */
package com.drateto.function;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LruCache;

import com.drateto.finance.sqlite.util.SharePreferenceManager;
import com.drateto.network.HttpData;
import com.drateto.network.IHttpCallback;
import com.drateto.network.DratetoHttpParams;
import com.drateto.network.DratetoHttpPost;
import com.drateto.variable.object.GubaHotTopic;
import com.drateto.variable.object.Guba_hot_user;
import com.drateto.variable.utility.CommonUtility;
import com.drateto.variable.utility.UICalculator;
import com.drateto.widget.IXListViewLoadMore;
import com.drateto.widget.IXListViewRefreshListener;
import com.drateto.widget.XListView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GubaUserSelBar extends BaseFragment 
{
    private final String TAG = "GubaUserSelBar" ;
    /**
     * Preference key whose value is "first\nsecond\ntoken". sendTellogin needs the first two
     * lines, senduserdata needs all three, and login_callback rewrites the third.
     */
    private final String SHAREPERFERENCES_NPT = "GUBA_id_pw_token" ;   
    private final String SELECT_BAR = "自選吧" ;
    private final String TOPIC_BAR = "主題吧" ;
    /**
     * Given in ratio units that UICalculator.getRatioWidth scales to pixels, not in pixels itself.
     */
    private final int TITLE_BAR_HEIGH = 20 ;    
    private final int TITLE_SIZE = 18 ;
       
    /**
     * Sent as the "id" parameter by senduserdata; it stays empty unless the fragment arguments
     * carry a "code" string.
     */
    private String code = "" ;
    private String name= "" ;  
    /**
     * Chooses the request in senduserdata (1 or less is getStocks, 2 is getFollowers, anything
     * else is getFans) and hides the title bar in onCreateView when 1 or less. The default of 2
     * means getFollowers with a visible title bar.
     */
    private int type = 2 ;
    
    private XListView list_bar ;
    private View layout_2 ;
    
    /**
     * Process-wide bitmap cache shared by every adapter row and download task, keyed by row
     * strings such as "3_friend".
     */
    public static class GubaCacheHandler 
    {
        private GubaCacheHandler() 
        {
            // maxMemory is in bytes, so dividing by 1024 gives kilobytes, matching sizeOf below.
            // For example, a 256 MB heap is 262144 KB, giving a 65536 KB budget.
            int maxHeap = (int) (Runtime.getRuntime().maxMemory() / 1024);
            int cacheSize = maxHeap / 4;

            // Keeps the budget at no less than 1024 KB on very small heaps.
            if (cacheSize < 1024) { 
             cacheSize = 1024;
            }
            cache = new LruCache<String, Bitmap>(cacheSize)
            {
                @Override
                protected int sizeOf(String key, Bitmap value)
                {
                    // Each entry weighs its byte count in whole kilobytes. Integer division means
                    // a bitmap smaller than 1024 bytes counts as 0.
                    return value.getByteCount() / 1024;
                }
            };
        }

        private LruCache<String, Bitmap> cache;
        private static GubaCacheHandler instance;

        /**
         * Created lazily on the first call and returned unchanged afterwards.
         */
        public static GubaCacheHandler getInstance() 
        {
            if (instance == null) 
            {
             instance = new GubaCacheHandler();
            }
            return instance;
        }
    
        /**
         * The first bitmap stored for a key wins, and later puts for the same key are ignored.
         * Null values are skipped because LruCache rejects null values.
         */
        public void addToCache(String key, Bitmap value) 
        {
            Bitmap bm = getFromCache(key);
            
            if (bm == null) 
            {
             if (value != null)
             {
              cache.put(key, value);
             }
            }
        }
    
        public Bitmap getFromCache(String key) 
        {
            return cache.get(key);
        }   
        
    }
    
    private IXListViewLoadMore loadMoreListener= new IXListViewLoadMore()
    {
        public void onLoadMore ()
        {
            
        } 
    } ;
    
    private IXListViewRefreshListener refreshListener = new IXListViewRefreshListener()
    {
        public void onRefresh ()
        {
            
        }
    } ;
        
    /**
     * Wraps senduserdata so login_callback can run it on a fresh thread instead of inside the HTTP
     * callback.
     */
    final Runnable userDataTask = new Runnable()
        {
            public void run()
            {
             senduserdata();          
            }
        };
        
    /**
     * Wraps sendTellogin so userdata_callback can start a new login on a fresh thread when the
     * token is rejected.
     */
    final Runnable loginTask = new Runnable()
        {
            public void run()
            {
                sendTellogin();            
            }
        };

    /**
     * Downloads a user picture, shows it if the ImageView still expects it, and caches it.
     */
    private class Downloadpicture extends AsyncTask<URL, Integer, Long> 
    {

        private String mUrl;
        /**
         * Row key such as "3_friend". It is compared with the ImageView tag and also used as the
         * cache key.
         */
        private String mPosition;
        private ImageView mImageView;
        private Bitmap bitmap;

        public Downloadpicture(String Url, ImageView imageView, String position) 
        {
            this.mUrl = Url;
            this.mImageView = imageView;
            this.mPosition = position;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) 
        {
        
        }

        @Override
        protected void onPostExecute(Long result) 
        {
            // Compares by reference against the same String object that getView stored as the tag.
            // A view that has since been re-tagged for another row keeps its current image.
            if (((String) mImageView.getTag()) == mPosition)
            {
        
             mImageView.setImageBitmap(this.bitmap);
             mImageView.invalidate();
            }
            
            
            // Caches even when the view was not updated. A failed download leaves bitmap null,
            // which addToCache ignores.
            GubaCacheHandler.getInstance().addToCache(mPosition, bitmap); 
        }

        @Override
        protected Long doInBackground(URL... urls) 
        {
            try 
            {
             /* 建立HTTP Request */
             HttpURLConnection conn = (HttpURLConnection) new URL(mUrl).openConnection();
             InputStream imageStream = null;
             try
             {
        
             // Request請求方式為GET
             conn.setRequestMethod("GET");
             conn.connect();
       
             // Only an HTTP 200 response is decoded. Any other status leaves bitmap null.
             if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
             {
              imageStream = conn.getInputStream();
              this.bitmap = BitmapFactory.decodeStream(imageStream);
              imageStream.close();
        
             }
             }
             finally
             {
              // Runs on both success and error, so the stream is closed and the connection
              // released. An exception from a second close is ignored.
              if (imageStream != null)
              {
               try
               {
                imageStream.close();
               }
               catch (IOException e)
               {
               }
              }
              conn.disconnect();
             }
            }
            catch (MalformedURLException e)
            {
             e.printStackTrace();
            }
            catch (IOException e) 
            {
                e.printStackTrace();
            }
       
            return null;
        } 
    }    

    /**
     * View holder stored in each row's tag so recycled rows skip the findViewById lookups.
     */
    private class gubauserHolder
    {
        ImageView userIcon ;
        TextView nameText ;
     TextView contentText ;
     ImageView arrowButton ;
    }
    
    private class userAdapter extends BaseAdapter
    {
        /**
         * Null until setContent is called. Until then getCount reports 0 rows, so getView is not
         * asked for items.
         */
        private Guba_hot_user mguba_friend;
        private final int USER_PICTURE = 30;
        private final int ARROW_SIZE = 15;
        private final int TITLE_NAME_TEXTSIZE = 14;
        private final int SRC_TEXTSIZE = 10 ;

        public int getCount() 
        {
         return mguba_friend == null ?  0 : mguba_friend.item.size() ;
        }

        public long getItemId(int position) 
        {
         return position;
        }

        public Object getItem(int position)
        {
         // getView casts each item to GubaHotTopic, so the list in mguba_friend must hold that
         // type.
         return mguba_friend.item.get(position);
        }

        public View getView(int position, View convertView, ViewGroup parent) 
        {
            View view ;
            gubauserHolder holder ;
            
            // Inflates and looks up child views only when the list offers no recycled row;
            // otherwise the holder is taken from the tag.
            if (convertView == null)
            {
             holder = new gubauserHolder();  
             view = activity.getLayoutInflater().inflate(R.layout.listview_guba_friend_item, parent, false);               
             holder.userIcon = (ImageView) view.findViewById(R.id.user_icon_image) ;
             holder.nameText = (TextView) view.findViewById(R.id.text_friend_name) ;                   
             holder.contentText = (TextView) view.findViewById(R.id.text_friend_content) ;                      
             holder.arrowButton = (ImageView) view.findViewById(R.id.img_btn_arrow) ;               
             view.setTag(holder);              
            }
            else
            {
             view = convertView ;
             holder = (gubauserHolder) view.getTag();
            }
            
            // Sizes are recomputed on every bind from screen-ratio units. The text sizes are
            // applied as raw pixels.
            final int picture_size = (int) UICalculator.getRatioWidth(activity, USER_PICTURE);
            final int namesize = (int) UICalculator.getRatioWidth(activity, TITLE_NAME_TEXTSIZE);            
            final int textSize = (int) UICalculator.getRatioWidth(activity, SRC_TEXTSIZE);               
            final int btn_size = (int) UICalculator.getRatioWidth(activity, ARROW_SIZE);
            
            holder.userIcon.getLayoutParams().height = picture_size;
            holder.userIcon.getLayoutParams().width = picture_size;
            holder.arrowButton.getLayoutParams().height = btn_size ;
            holder.arrowButton.getLayoutParams().width = btn_size ;

            holder.nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, namesize);
            holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            holder.arrowButton.setVisibility(View.VISIBLE); 

            // Built from the position alone, so position 3 gives "3_friend" for both the tag and
            // the cache lookup.
            String digest_string  = String.valueOf(position) +  "_friend" ;
            Bitmap in_bitmap = GubaCacheHandler.getInstance().getFromCache(digest_string); 
      
            holder.userIcon.setTag(digest_string);
            // An empty image address shows the default head drawable and starts no download.
            if( "".equals(((GubaHotTopic) getItem(position)).user_image) )
            {
             holder.userIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.img_head_m));                
            }
            else
            {  
             // On a cache miss a download starts, and the view keeps its previous image until
             // onPostExecute finds a matching tag.
             if (in_bitmap == null)
             {                               
              String image = ((GubaHotTopic) getItem(position)).user_image ;  
              holder.userIcon.setTag(digest_string);              
              (new Downloadpicture(image, holder.userIcon, digest_string)).execute();                     
             }   
             else
             {                             
              holder.userIcon.setImageBitmap(in_bitmap);
             }                          
            }   
         
            holder.nameText.setText(((GubaHotTopic) getItem(position)).guba_name);               
                       
            String user_concern = ((GubaHotTopic) getItem(position)).user_concern ;      // 關注
            String user_discuss = ((GubaHotTopic) getItem(position)).user_discuss ;      // 討論
            String user_fans = ((GubaHotTopic) getItem(position)).user_fans ;            // 粉絲             
            String image_string ="" ;
            
            // Each count is appended only when it is neither empty nor "0". For example, discuss
            // "5", fans "0" and concern "2" gives "討論 5條 , 關注 2人". If concern is skipped, the text
            // ends with " , ".
            if( "".equals(user_discuss)==false && "0".equals(user_discuss)==false )
            {
             image_string =  image_string + "討論 " + user_discuss + "條 , " ;
            }
            
            if( "".equals(user_fans)==false && "0".equals(user_fans)==false )
            {
             image_string =  image_string + "粉絲 " + user_fans + "個 , " ;
            }
            
            if( "".equals(user_concern)==false && "0".equals(user_concern)==false )
            {
             image_string =  image_string + "關注 " + user_concern + "人" ;
            }            
            holder.contentText.setText(image_string);              

            return view;
        }
        
        
        public void setContent(Guba_hot_user content)
        {
            this.mguba_friend = content ;
        }    

    }

    /**
     * Builds a two-button dialog. The positive button sends the same Gubalogin event through host
     * that login_callback sends, and the negative button only closes the dialog.
     */
    private AlertDialog getAlertDialog(String title, String message) 
    {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);

        dialog.setTitle(title);
        dialog.setMessage(message);

        dialog.setPositiveButton("馬上登入註冊", new DialogInterface.OnClickListener() 
        {
              public void onClick(DialogInterface dialog, int which) 
              {
                  Bundle config = new Bundle();    
                  Bundle bundle = new Bundle();
                  
                  bundle.putString ("FunctionType","EventManager" );
                  bundle.putString ("FunctionEvent","Gubalogin" );
                  bundle.putBundle ("Config", config);      
                  host.doFunctionEvent(bundle);
              }
        });

        dialog.setNegativeButton("先不要好了", new DialogInterface.OnClickListener() 
        {
         public void onClick(DialogInterface dialog, int which) 
         {
         }
        });

        return dialog.create();
    }
    
    private IHttpCallback login_callback = new IHttpCallback()
    {
        public void callback(HttpData httpData)
        {
            // Needs a non-empty body and a non-empty value in the first response header, because
            // that value is later stored as the access token.
            if( httpData.data!=null && "".equals(httpData.data)==false && "".equals(httpData.header[0][1])==false)
            {
             Log.d(TAG,"login_callback  httpData.data " + httpData.data) ;

             try
             {
              JSONObject json = new JSONObject(httpData.data)  ;  
              String message = json.getString("message") ;  
              
              // A non-empty message is treated as not logged in and hands control to the host's
              // Gubalogin event. An empty message counts as success.
              if( "".equals(message)==false )     // 沒登入
              {
               Bundle bundle = new Bundle();
               
               bundle.putString ("FunctionType","EventManager" );
               bundle.putString ("FunctionEvent","Gubalogin" );
               bundle.putBundle ("Config", new Bundle());
               
               host.doFunctionEvent(bundle);  
              }
              else
              {                           
               SharePreferenceManager mSharePreferenceManager ;
               mSharePreferenceManager = new SharePreferenceManager(activity);        
               mSharePreferenceManager.loadPreference();       
               String data = mSharePreferenceManager.getString(SHAREPERFERENCES_NPT,"") ;
               String access_token = httpData.header[0][1] ;
               // Keeps the first two stored lines and replaces the third with the new token. For
               // example, "a\nb\nold" becomes "a\nb\n" followed by the header value. The stored
               // value must already have at least two lines.
               String [] savedValues = data.split("\n");
               
               mSharePreferenceManager.putString(SHAREPERFERENCES_NPT,savedValues[0]+"\n"+savedValues[1]+"\n"+access_token);
               
               // Starts the user-data request on its own thread. senduserdata reads the token just
               // written back from preferences.
               Thread thread = new Thread(userDataTask);
                thread.start();                              
              }
             }
             catch (JSONException e)
             {
                 e.printStackTrace();
             }             
            }
        }
        
        public void exception(int code, String message)
        {
         Log.d(TAG," exception code " + code + " message " + message) ;         
        }
    } ;
    
    
    
    /**
     * Posts {"action":"login","param":{"ma","mp","code"}} with platform and device headers. run()
     * is called directly, so the request runs on the calling thread, which is the loginTask thread
     * when started from userdata_callback.
     */
    private void sendTellogin()
    {  
     SharePreferenceManager mSharePreferenceManager ;       
     mSharePreferenceManager = new SharePreferenceManager(activity);        
     mSharePreferenceManager.loadPreference();
     DratetoHttpParams dratetoHttpParams = new DratetoHttpParams();
     String news_url = "http://127.0.0.1:18080/action/user" ;
    
     dratetoHttpParams.url = news_url ;
     dratetoHttpParams.header = new String [2][2] ;
        
     dratetoHttpParams.header[0][0] = "platform" ;
     dratetoHttpParams.header[0][1] = "android" ;
     dratetoHttpParams.header[1][0] = "device" ;
     dratetoHttpParams.header[1][1] = "phone" ;
     String data = mSharePreferenceManager.getString(SHAREPERFERENCES_NPT,"") ;
     // Needs at least two lines. An empty stored value splits into a single element, and reading
     // index 1 then throws.
     String [] savedValues = data.split("\n");
    
     try 
     {
      JSONObject obj = new JSONObject();
       obj.put("action", "login");
       
       JSONObject paramObj = new JSONObject();
        paramObj.put("ma", savedValues[0]) ;
        paramObj.put("mp", savedValues[1]) ;      
        paramObj.put("code", "LOGIN_CODE_PLACEHOLDER") ;  
        
      obj.put("param", paramObj) ;
        dratetoHttpParams.b = String.valueOf(obj).getBytes();  

        dratetoHttpParams.callback = login_callback;
       // The data-type codes are passed unchanged to DratetoHttpPost, and the same pair is used in
       // senduserdata.
       dratetoHttpParams.C2SDataType = 1;
        dratetoHttpParams.S2CDataType = 2;
    
        DratetoHttpPost  dratetoHttpPost = new DratetoHttpPost(dratetoHttpParams) ;
       dratetoHttpPost.run();    
      
     } catch (JSONException e)
     {
      e.printStackTrace();
     }        
    }
    
    private IHttpCallback userdata_callback = new IHttpCallback()
    {
        public void callback(HttpData httpData)
        {
            if( httpData.data!=null && "".equals(httpData.data)==false)
            {
             Log.d(TAG,"userdata_callback  httpData.data " + httpData.data) ;
             try
             {
              JSONObject json = new JSONObject(httpData.data )  ;        

              String message = json.getString("message") ;    
              
              // Only a message containing "token" triggers a new login. Any other response is
              // logged and otherwise left alone.
              if( "".equals(message)==false && message.indexOf("token")>=0 )   // 已經過期 重新登入        
              {
                  Thread thread = new Thread(loginTask);
                  thread.start();       
              }
             }
             catch (JSONException e)
             {
                 e.printStackTrace();
             }
            }
        }
        
        public void exception(int code, String message)
        {
         Log.d(TAG," exception code " + code + " message " + message) ;         
        }
    } ;

    
    /**
     * Sends the stored token as the drateto-token header and asks for data about code. The stored
     * value must hold three lines, because index 2 is read directly.
     */
    private void senduserdata()
    {
     SharePreferenceManager mSharePreferenceManager ;       
     mSharePreferenceManager = new SharePreferenceManager(activity);        
     mSharePreferenceManager.loadPreference();
     String data = mSharePreferenceManager.getString(SHAREPERFERENCES_NPT,"") ;
     String [] savedValues = data.split("\n");    
        
     DratetoHttpParams dratetoHttpParams = new DratetoHttpParams();
     String news_url = "http://127.0.0.1:18080/action/user" ;
    
     dratetoHttpParams.url = news_url ;
     dratetoHttpParams.header = new String [2][2] ;
        
     dratetoHttpParams.header[0][0] = "platform" ;
     dratetoHttpParams.header[0][1] = "android" ;
     dratetoHttpParams.header[1][0] = "drateto-token" ;
     dratetoHttpParams.header[1][1] = savedValues[2] ;
    
     try 
     {
      JSONObject obj = new JSONObject();
      JSONObject paramObj = new JSONObject();
      
        // With the default type 2, the body is
        // {"action":"getFollowers","param":{"id":code,"type":"follower","page":"0"}}. Each branch
        // always requests page "0".
        if( type <= 1 )
        {
         obj.put("action", "getStocks");
         paramObj.put("id", code) ;
         paramObj.put("type", "self") ; 
         paramObj.put("page", "0") ; 
        }
      else if( type == 2)
      {
       obj.put("action", "getFollowers");
          paramObj.put("id", code) ;
          paramObj.put("type", "follower") ; 
          paramObj.put("page", "0") ;        
      }
      else
      {
       obj.put("action", "getFans");
          paramObj.put("id", code) ;
          paramObj.put("type", "fans") ;  
          paramObj.put("page", "0") ;      
      }      
           
        obj.put("param", paramObj) ;
        dratetoHttpParams.b = String.valueOf(obj).getBytes();  
        dratetoHttpParams.callback = userdata_callback;
        dratetoHttpParams.C2SDataType = 1;
        dratetoHttpParams.S2CDataType = 2;
        
        Log.d(TAG," sendTel obj " + obj.toString()) ;
        
        DratetoHttpPost  dratetoHttpPost = new DratetoHttpPost(dratetoHttpParams) ;
        dratetoHttpPost.run();    
      
     } catch (JSONException e)
     {
        e.printStackTrace();
     }        
    
    }   
    
    
    /**
     * Loads the message and config properties that onCreateView needs for the BACK label. code and
     * name are replaced only when the arguments carry non-null strings.
     */
    public void onCreate (Bundle savedInstanceState) 
    {
     super.onCreate(savedInstanceState);
     
     this.messageProperties = CommonUtility.getMessageProperties(this.activity);
        this.configProperties = CommonUtility.getConfigProperties(this.activity);
     
     if (this.arguments != null && this.arguments.getString("code") != null) 
     {
         this.code = this.arguments.getString("code");
     }

     if (this.arguments != null && this.arguments.getString("name") != null) 
     {
         this.name = this.arguments.getString("name");
     }              
    }

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) 
    {   
        
        // The inflated result is not kept. Only the actionbar_guba view below is used.
        inflater.inflate(R.layout.actionbar_normal, container, false);
        final View ActionBarGuba = inflater.inflate(R.layout.actionbar_guba, container, false);

        // Action bar children are found by tag strings in actionbar_guba, not by id, so the layout
        // must set these exact tags.
        Button btn_left_Guba = (Button) ActionBarGuba.findViewWithTag("BtnLeft");                    
        btn_left_Guba.setText(messageProperties.getProperty("BACK", ""));
           
        TextView textTitle = (TextView) ActionBarGuba.findViewWithTag("Text");

        btn_left_Guba.setOnClickListener(new View.OnClickListener() 
        {
         public void onClick(View v)
            {     
             // Back leaves the screen by popping the fragment back stack.
             getFragmentManager().popBackStack();
            }
        });

        Button BtnRight_reflash = (Button) ActionBarGuba.findViewWithTag("BtnRight_reflash");
        BtnRight_reflash.setBackground(getActivity().getResources().getDrawable(R.drawable.guba_process_bar)); 
        
        BtnRight_reflash.setOnClickListener(new View.OnClickListener() 
        {             
         public void onClick(View v)
            {     
                
            }
        });

        Button BtnRight_setting = (Button) ActionBarGuba.findViewWithTag("BtnRight_setting");
        BtnRight_setting.setBackground(getActivity().getResources().getDrawable(R.drawable.btn_gray_search_normal)); 
        
        BtnRight_setting.setOnClickListener(new View.OnClickListener() 
        {             
         public void onClick(View v)
            {     
                Log.d(TAG,"切換到搜尋的畫面") ;  
                
            }
        });        
      
        textTitle.setTextColor(Color.WHITE);
        // The title is fixed text; it does not use the name read in onCreate.
        textTitle.setText("demo_user的自選吧");

        // Shows the action bar, hides the home area and clears its background so ActionBarGuba is
        // the whole bar.
        getActionBarCompat().show();
        getActionBarCompat().setDisplayShowCustomEnabled(true);
        getActionBarCompat().setDisplayShowHomeEnabled(false);
        getActionBarCompat().setBackgroundDrawable(null);       
        getActionBarCompat().setCustomView(ActionBarGuba);

        {
         layout_2 = inflater.inflate(R.layout.guba_content_fragment, null);
       
         final LinearLayout title_bar = (LinearLayout) layout_2.findViewById(R.id.title_layout);        
         final int title_bar_size = (int) UICalculator.getRatioWidth(activity, TITLE_BAR_HEIGH);   
       
         title_bar.getLayoutParams().height = title_bar_size;

         // The title bar is hidden only for type 1 or less. The default of 2 keeps it visible at
         // the scaled height.
         if( type <=1 )
         {
          title_bar.setVisibility(View.GONE);  
         }         
         
         // 自選吧
         final TextView select_bar = (TextView) layout_2.findViewById(R.id.text_stock_bar);
         select_bar.setText(SELECT_BAR);        
         // One computed size is shared by both labels so they match.
         final int select_bar_size = (int) UICalculator.getRatioWidth(activity, TITLE_SIZE);           
         select_bar.setTextSize(TypedValue.COMPLEX_UNIT_PX, select_bar_size);           
         
         // 主題吧
         final TextView top_bar = (TextView) layout_2.findViewById(R.id.text_topic_bar);
         top_bar.setText(TOPIC_BAR);
         top_bar.setTextSize(TypedValue.COMPLEX_UNIT_PX, select_bar_size);           
         
         list_bar = (XListView) layout_2.findViewById(R.id.list_bar);   
         // Attaches the load-more and refresh listeners to the list's pull gestures.
         list_bar.setPullLoadEnable(loadMoreListener);        
         list_bar.setPullRefreshEnable(refreshListener);        
       
        }
                   
        
        // layout_2 is kept in a field as well as returned, so list_bar stays reachable after this
        // method returns.
        return layout_2;
    }

    
    
}
