/*
 * Parses a multi-line reply of OTP delivery data per account: lines split on CRLF, each line on
 * "|>" tags whose first character names the field. parseTelegram trims the first line to its first
 * tag. Then, by the static queryType, it fills a W7014Result: lines starting "|>0" or "|>6" give
 * its check code and token, and every other line becomes an OtpMediaInfo whose phones and emails
 * are expanded into MediaUri entries. It then builds either a flat OTP list or an eight-column
 * account table and stores these in data, possibly updating the shared ACCInfo check code.
 */
package com.drateto.securities.tpparser;

import android.content.Context;

import androidx.annotation.NonNull;

import com.drateto.securities.object.ACCInfo;

import java.io.Serializable;
import java.util.ArrayList;

public class W7014 extends BaseTPParser {

    /**
     * Static, so one value is shared by every W7014 and read when parseTelegram runs; it must be
     * set before parsing. With null, neither parser runs and the result gets no check code, token
     * or media entries.
     */
    public static QueryType queryType= QueryType.personalId;  //查詢類型

    public enum QueryType{
        personalId,  accountNumber
    }

    /**
     * Inner class, so it is created through a W7014 instance. checkCode and token come from the
     * tag-0 and tag-6 parts of base lines, and the list gets one OtpMediaInfo per other line, in
     * input order.
     */
    public class W7014Result {

        public ArrayList<OtpMediaInfo> otpMediaInfoArrayList=new ArrayList<>();

        public String token;
        public String checkCode;

        public void addMediaInfo(OtpMediaInfo otpMediaInfo){
            otpMediaInfoArrayList.add(otpMediaInfo);
        }

        /**
         * Returns null for an empty list or an index at or past its size; a negative index reaches
         * ArrayList.get, which throws IndexOutOfBoundsException.
         */
        public OtpMediaInfo getOtpMediaInfo(int index){
            if( isEmpty() )
                return null;  //為空
            if( index >= otpMediaInfoArrayList.size() )
                return null;   //沒有所指定的  index
            //取得資訊
            return otpMediaInfoArrayList.get(index);
        }

        // 集合為空
        public boolean isEmpty(){
            // Also covers the public list being set to null from outside.
            return  otpMediaInfoArrayList==null || otpMediaInfoArrayList.isEmpty() ;
        }
    }

    /**
     * One non-base line: the raw comma-split phone and email lists, plus mediaList, which
     * postSetupMedia fills with phones first, then emails, all carrying this line's sendCode.
     */
    public class OtpMediaInfo implements Serializable {

          public String accountNumber;
          public String bid;
          public String accountType;     //accountType='<{帳號類型 (參考帳號類別對照表)}}>',
          public String sendCode;

          /**
           * Replaced by setupMediaInfo when the line has a tag-4 part, e.g. "4a,b" gives [a, b].
           */
          public ArrayList<String> phoneNumber=new ArrayList<>();  //phoneNumber='<{行動電話列表 (以半形逗點區隔),{index}}}>',

          public ArrayList<String> email=new ArrayList<>();    //email='<{電子郵件列表 (以半形逗點區隔),{index}}}>',

          public ArrayList<MediaUri> mediaList=new ArrayList<>();

          public boolean hasPhoneNumber(){
            return phoneNumber!=null && !phoneNumber.isEmpty() ;
          }

          public boolean hasEmail(){
              return email!=null && !email.isEmpty() ;
          }

          public boolean hasMediaUri(){
             return mediaList!=null && !mediaList.isEmpty() ;
          }
    }

    // Media 類型
    public enum MediaType{
        phone,
        email
    }

    // Media 資訊
    public   class MediaUri implements Serializable{

        public String uri;   // phone or mail
        public MediaType type;   // 類型
        public String sendCode;

        /**
         * uri and type are annotated non-null; sendCode may be null when the line has no tag-7
         * part.
         */
        public MediaUri(@NonNull String uri, String sendCode, @NonNull MediaType type) {
            this.uri = uri;
            this.type = type;
            this.sendCode=sendCode;
        }

        /**
         * Compares only uri and type, so entries that differ only in sendCode count as equal; a
         * null argument gives false.
         */
        public boolean isEqual( MediaUri media){
            if( media==null ) return false;
            return uri.equals(media.uri) && type.equals(media.type);
        }

        public boolean isPhone(){
            return type ==MediaType.phone;
        }
    }

    /**
     * Copies the array in order into a new list; a null or zero-length array yields a new empty
     * list, so callers get a list they can add to.
     */
    private ArrayList<String> asStringList(String[] array){
        if(array!=null && array.length!=0){
            ArrayList<String> list=new ArrayList<>();
            for(String s : array){
                list.add(s);
            }
            return list;
        }
        return new ArrayList<>();
    }


    /**
     * Fills result in place; a null or empty array leaves it unchanged.
     */
    private void parserW7014ByAccount(String[] arguments, W7014Result result) {
        if (arguments == null || arguments.length == 0) {
            return;
        }

        for (int i = 0; i < arguments.length; i++) {
            // Base lines only feed checkCode and token; their other tags are dropped and they add
            // no media entry. Any other line, even a blank one, adds an OtpMediaInfo.
            if( arguments[i].startsWith("|>0") || arguments[i].startsWith("|>6")) {
                setupBaseData(arguments[i], result);
                continue;
            }
            OtpMediaInfo info = setupMediaInfo(arguments[i]);
            result.addMediaInfo(info);
        }
    }

    /**
     *<pre>
     *     處理以 personal ID 查詢
     * </pre>
     * */

    private String[][] parserW7014ByPersonalID(String[] at, W7014Result result){
        // Column index equals the tag digit 0 to 7, and cells for tags a line lacks stay null. The
        // first loop fills result exactly as the by-account parser does.
        String[][] personalInfo = new String[at.length][8];
        if (at == null || at.length == 0) {
            return personalInfo;
        }

        //取出 base data 與 Media Info.
        for (int i = 0; i < at.length; i++) {
            if ( at[i].startsWith("|>0") || at[i].startsWith("|>6")) {
                setupBaseData(at[i], result);
                continue;
            }
            OtpMediaInfo info = setupMediaInfo(at[i]);
            result.addMediaInfo(info);
        }


        //取出個人資訊
        for(int i=0; i<at.length; i++) {
                // "|>1B|>2A" splits to ["", "1B", "2A"]; the empty leading part, and parts
                // starting with any other character, match no branch. Values here are trimmed,
                // unlike in setupMediaInfo.
                final String parts[] = at[i].split("[|]>");
                for (int j = 0; j < parts.length; j++) {
                    if (parts[j].startsWith("0")) {
                        personalInfo[i][0] = parts[j].substring(1).trim();
                    } else if (parts[j].startsWith("6")) {
                        personalInfo[i][6] = parts[j].substring(1).trim();
                    } else if (parts[j].startsWith("1")) {
                        personalInfo[i][1] = parts[j].substring(1).trim();
                    } else if (parts[j].startsWith("2")) {
                        personalInfo[i][2] = parts[j].substring(1).trim();
                    } else if (parts[j].startsWith("3")) {
                        personalInfo[i][3] = parts[j].substring(1).trim();
                    } else if (parts[j].startsWith("4")) {
                        personalInfo[i][4] = parts[j].substring(1).trim();
                        String parts1[] = personalInfo[i][4].split(",");
                    } else if (parts[j].startsWith("5")) {
                        personalInfo[i][5] = parts[j].substring(1).trim();
                        String parts1[] = personalInfo[i][5].split(",");
                    }else if (parts[j].startsWith("7")) {
                        personalInfo[i][7] = parts[j].substring(1).trim();
                    }
                }

        }
        return  personalInfo;
    }

    /**
     * <pre>
     *     後設資料處理
     * </pre>
     * */
    private  void  postSetupMedia( OtpMediaInfo info){
        // Appends rather than replaces, so a second call on one info would duplicate entries;
        // setupMediaInfo calls it once, after all tags are read.
        if( info==null) return;

        // Read after the whole line is parsed, so a tag-7 part applies even when it follows the
        // lists.
        final String sendCode = info.sendCode;

        // 搜尋是否有  電話號碼
        if( info.hasPhoneNumber()){
            for(String e : info.phoneNumber){
                MediaUri uri = new MediaUri(e, sendCode, MediaType.phone);
                info.mediaList.add(uri);
            }
        }

        // 搜尋是否有  Email
        if( info.hasEmail() ){
            for(String e : info.email){
                MediaUri uri= new MediaUri(e, sendCode, MediaType.email);
                info.mediaList.add(uri);
            }
        }

    }

    /**
     * <pre>
     *     設定取得基礎資料
     *         {@code checkCode '0'}
     *         {@code token '6' }
     * </pre>
     * */
    private void setupBaseData(String data ,W7014Result result){

        // Values are kept untrimmed; a later tag-0 or tag-6 part, in this or a later base line,
        // overwrites the earlier one.
        final  String parts[]=data.split("[|]>");
        for(String p : parts){
            if( p.startsWith("0")){
                result.checkCode=p.substring(1);
            } else if( p.startsWith("6")){
                result.token=p.substring(1);
            }
        }
    }

    /**
     * Builds one OtpMediaInfo from a line; fields for absent tags stay null and the lists stay
     * empty.
     */
    private OtpMediaInfo setupMediaInfo(String data){
        final OtpMediaInfo otpMediaInfo=new OtpMediaInfo();

        final String parts[]=data.split("[|]>");
        for(String p : parts){
            if( p.startsWith("1")){
                otpMediaInfo.bid=p.substring(1);
            } else if( p.startsWith("2")){
                otpMediaInfo.accountNumber = p.substring(1);
            } else if( p.startsWith("3")) {
                otpMediaInfo.accountType = p.substring(1);
            } else if( p.startsWith("4")) {
                // A bare "4" part splits "" into [""], giving a one-element list with an empty
                // number, which postSetupMedia still turns into a MediaUri.
                otpMediaInfo.phoneNumber = asStringList(p.substring(1).split(","));
            } else if( p.startsWith("5")) {
                otpMediaInfo.email = asStringList(p.substring(1).split(","));
            }
            else if( p.startsWith("7"))  otpMediaInfo.sendCode=p.substring(1);

        }

        // Must follow the loop so that both lists and sendCode are complete before media entries
        // are built.
        postSetupMedia(otpMediaInfo);
        return otpMediaInfo;
    }

    /**
     * A null or empty message writes nothing to data; the method returns true in every case.
     */
    @Override
    public boolean parseTelegram(Context context, TPTelegramData data, String rcvmsg) {
        String userAccount[][] = null;
        W7014Result  w7014Result=null;
        if ((rcvmsg != null) && (rcvmsg.length() > 0)) {
            String at[] = rcvmsg.split("\r\n");
            // Anything before the first line's first "|>" is dropped; the "|>" itself stays, so
            // the first line's tags are recognised like those of the other lines.
            if(at[0].contains("|>")){
                at[0] = at[0].substring(at[0].indexOf("|>")).trim();
            }

            // Created for every non-empty message, so w7014Result is non-null when data.checkCode
            // is read below.
            w7014Result = new W7014Result();

            if( queryType ==QueryType.personalId )
               parserW7014ByPersonalID(at, w7014Result);
            else if( queryType ==QueryType.accountNumber )
                parserW7014ByAccount(at, w7014Result);

            int line = 1;  // 開始行 (第二行)
            if( at.length>1 && at[line].startsWith("|>6")){
               line = 2;  //改為取第三行
            }

            // 行首為 |>4 或 |>5 時為 OTP 清單
            boolean hasOtpList = at.length > line && (at[line].startsWith("|>4") || at[line].startsWith("|>5"));

            if (hasOtpList) {
                ArrayList<String> otpList = new ArrayList<>();
                for(int i = 0; i < at.length; i++) {
                    // replace removes every "|>0". The text before the next tag is then the check
                    // code, and the following part is listed with its tag digit: "|>0CK|>4P1" sets
                    // ServerCHKCODE to "CK" and adds "4P1". Later parts of that line are not
                    // listed.
                    if(at[i].startsWith("|>0")) {
                        final String str = at[i].replace("|>0", "").trim();
                        if( str.contains("|>")){
                            final String[] t = str.split("[|]>");
                            ACCInfo.getInstance().ServerCHKCODE=t[0].trim();
                            otpList.add(t[1].trim());
                        } else {
                            ACCInfo.getInstance().ServerCHKCODE = str.trim() ;
                        }
                    } else {
                        // Takes the text after the first "|>" and lists each remaining part
                        // untrimmed, tag digit included: "|>4P1|>5E1" adds "4P1" and "5E1".
                        // Without any "|>", indexOf gives -1 and only the first character is
                        // dropped.
                        final String str = at[i].substring(at[i].indexOf("|>") + 2).trim();
                        if(str.contains("|>")){
                            final String[] t = str.split("[|]>");
                            for(int j = 0; j < t.length; j++) {
                                otpList.add(t[j]);
                            }
                        } else {
                            otpList.add(str);
                        }
                    }
                }

                data.receiveOTPList = otpList;
            } else {
                // Same eight-column layout as parserW7014ByPersonalID. Every tag-0 part is also
                // written to ServerCHKCODE, so the last one wins.
                userAccount = new String[at.length][8];
                String parts[];
                for (int i = 0; i < at.length; i++) {
                    parts = at[i].split("[|]>");
                    for (int j = 0; j < parts.length; j++) {
                        if (parts[j].startsWith("0")) {
                            ACCInfo.getInstance().ServerCHKCODE = parts[j].substring(1, parts[j].length()).trim();
                            userAccount[i][0] = parts[j].substring(1, parts[j].length()).trim();
                        } else if(parts[j].startsWith("6")){
                            userAccount[i][6] = parts[j].substring(1, parts[j].length()).trim();
                        } else if(parts[j].startsWith("1")){
                            userAccount[i][1] = parts[j].substring(1, parts[j].length()).trim();
                        }  else if(parts[j].startsWith("2")){
                            userAccount[i][2] = parts[j].substring(1, parts[j].length()).trim();
                        }  else if(parts[j].startsWith("3")){
                            userAccount[i][3] = parts[j].substring(1, parts[j].length()).trim();
                        } else if(parts[j].startsWith("4")){
                            userAccount[i][4] = parts[j].substring(1, parts[j].length()).trim();
                        } else if(parts[j].startsWith("5")){
                            userAccount[i][5] = parts[j].substring(1, parts[j].length()).trim();
                        } else if(parts[j].startsWith("7")){
                            userAccount[i][7] = parts[j].substring(1, parts[j].length()).trim();
                        }
                    }
                }
                data.userAccount = userAccount;
            }

            // Also runs after the OTP branch, where userAccount is still null, so data.userAccount
            // is cleared there.
            data.userAccount = userAccount;
            data.tp = w7014Result;
            // Comes from the last base line's tag-0 part, untrimmed, while ServerCHKCODE holds
            // trimmed values from the branches above.
            data.checkCode = (w7014Result!=null? w7014Result.checkCode : null );  // checkCode
        }
        return true;
    }

}
