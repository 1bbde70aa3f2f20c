/*
 * Runs a JavaScript translation script in a fresh J2V8 runtime for each call. checkPathExists must
 * run first: it loads the script text into fileContent from the app's files directory, or from the
 * bundled assets when no such file exists. getResult(JSONObject) passes the object's values as
 * positional arguments to the script's TranslateWithJ2V8 function and returns its string.
 * getResult(JSONObject, UserInfo) first stores the user so the script can query it through
 * Util.getSpecificFunction, then parses the returned string into a string-to-string table. Each
 * runtime also gets a console object that prints to standard output.
 */
package com.drateto.securities.utility;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;

import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drateto.finance.sqlite.util.IOUtility;
import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.object.UserGroup;
import com.drateto.securities.object.UserInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.Hashtable;

import org.json.JSONObject;

public class J2V8TranslationEngine {
    /**
     * Every evaluation executes this text before calling TranslateWithJ2V8, so checkPathExists
     * must have filled it.
     */
    private String fileContent;
    private String JSName;
    private Context context;
    /**
     * Set only when getResult(JSONObject) succeeds; a failing call leaves the previous value in
     * place.
     */
    private String Plaintext;
    /**
     * Read by J2V8FunctionCase and set only by getResult(JSONObject, UserInfo). It is never
     * cleared, so later one-argument getResult calls see the same user.
     */
    private UserInfo ui;

    public J2V8TranslationEngine(Context context, String JSName) {
        this.context = context;
        this.JSName = JSName;
    }

    /**
     * Creates a runtime, exposes Util and console, runs the script and then calls its
     * TranslateWithJ2V8 function. The finally block releases the argument array and the runtime
     * whether or not the script throws; a script error reaches getResult.
     */
    private String TranslateWithJ2V8(JSONObject jsonObject) {
        V8 var = V8.createV8Runtime();
        V8Array param2Array = null;
        try {
//      register native
        registerNativeFunction(var);
//      register console
        registerDebugFunction(var);

        var.executeScript(fileContent);
        String result;
        param2Array = new V8Array(var);
        // Arguments are read under the keys "0", "1", … up to the object's length, so
        // {"0":"abc","1":5} becomes TranslateWithJ2V8("abc", 5). Numbers and booleans keep their
        // boxed Java type. Any other value goes through the String cast, so a nested JSON object
        // or array throws ClassCastException, which getResult turns into null.
        for (int i = 0; i < jsonObject.length(); i++) {
            Object value = jsonObject.opt(String.valueOf(i));
            if (value instanceof Integer) {
                param2Array.push(((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                param2Array.push(((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                param2Array.push(((Float) value).floatValue());
            } else if (value instanceof Double) {
                param2Array.push(((Double) value).doubleValue());
            } else if (value instanceof Long) {
                param2Array.push(((Long) value).longValue());
            } else {
                param2Array.push((String) value);
            }
        }
        // The script must define a global function of this name that returns a string.
        result = var.executeStringFunction("TranslateWithJ2V8", param2Array);
        return result;
        } finally {
        if (param2Array != null) param2Array.release();
        var.release();
        }
    }

    /**
     * Exposed to the script as Util.getSpecificFunction(name). Each recognised name returns a
     * field of the stored user, of one of its selected account details, or a TPParameters list; an
     * unrecognised name returns the text "no defined".
     */
    public class J2V8FunctionCase {
        public String getSpecificFunction(String desiredFunction) {
            String result = "no defined";
            // These lookups read the ui field, so they need a user supplied by
            // getResult(JSONObject, UserInfo).
            if (desiredFunction.equals("getPWD")) return ui.getPWD();
            if (desiredFunction.equals("getID")) return ui.getID();

            if (desiredFunction.equals("getSBID"))
                return ui.getSelectSCUserDetailInfo().getBID();
            if (desiredFunction.equals("getFBID"))
                return ui.getSelectFCUserDetailInfo().getBID();
            if (desiredFunction.equals("getGBID"))
                return ui.getSelectGCUserDetailInfo().getBID();
            if (desiredFunction.equals("getEBID"))
                return ui.getSelectECUserDetailInfo().getBID();
            if (desiredFunction.equals("getIBID"))
                return ui.getSelectICUserDetailInfo().getBID();

            if (desiredFunction.equals("getSAC"))
                return ui.getSelectSCUserDetailInfo().getAC();
            if (desiredFunction.equals("getFAC"))
                return ui.getSelectFCUserDetailInfo().getAC();
            if (desiredFunction.equals("getGAC"))
                return ui.getSelectGCUserDetailInfo().getAC();
            if (desiredFunction.equals("getEAC"))
                return ui.getSelectECUserDetailInfo().getAC();
            if (desiredFunction.equals("getIAC"))
                return ui.getSelectICUserDetailInfo().getAC();

            // These three read the first entry of getAllScFcUserList, so that list must not be
            // empty.
            if (desiredFunction.equals("_BID")) return (ui.getAllScFcUserList().get(0)).getBID();
            if (desiredFunction.equals("_AC")) return (ui.getAllScFcUserList().get(0)).getAC();
            if (desiredFunction.equals("ACTYPE")) return (ui.getAllScFcUserList().get(0)).getTYPE();

            // TPParameters lists reach the script as JSON text produced by Gson, or as an empty
            // string when the list is null.
            if (desiredFunction.equals("getTPPSTYPE")) {
                Gson gson = new Gson();
                if (TPParameters.getInstance().getSTYPE() != null)
                    return gson.toJson(TPParameters.getInstance().getSTYPE());
                return "";
            }

            if (desiredFunction.equals("CASRC")) {
                // DB_Utility.SetupCATYPE is called with the current product ID and user ID before
                // getCATYPE is read, so the read always follows that call.
                DB_Utility.SetupCATYPE(context, ACCInfo.getInstance().getTPProdID(), ui.getID());
                return ui.getCATYPE();
            }

            if (desiredFunction.equals("getTPPBSSHOW")) {
                String tmpBSSHOW = "";
                Gson gson = new Gson();
                if (TPParameters.getInstance().getBSSHOW() != null)
                    tmpBSSHOW = gson.toJson(TPParameters.getInstance().getBSSHOW());
                return tmpBSSHOW;
            }
            if (desiredFunction.equals("getTPPMarket")) {
                if (TPParameters.getInstance().getMARKET() != null)
                    return new Gson().toJson(TPParameters.getInstance().getMARKET());
                return "";
            }
            if (desiredFunction.equals("getTPPORDERPRICE")) {
                if (TPParameters.getInstance().getORDERPRICE() != null)
                    return new Gson().toJson(TPParameters.getInstance().getORDERPRICE());
                return "";
            }
            if (desiredFunction.equals("getTPPPRICEFLAG")) {
                if (TPParameters.getInstance().getPRICEFLAG() != null)
                    return new Gson().toJson(TPParameters.getInstance().getPRICEFLAG());
                return "";
            }

            if (desiredFunction.equals("CSKEY")) {
                return ui.getSelectICUserDetailInfo().CSKEY;
            }
            if (desiredFunction.equals("MKEY")) {
                return UserGroup.getInstance().getMKEY();
            }

            return result;
        }
    }

    /**
     * Backs the script's console object; both methods print to standard output with a level
     * prefix.
     */
    class Console {
        public void log(String msg) {
            System.out.println("[INFO] " + msg);
        }

        public void err(String msg) {
            System.out.println("[ERROR] " + msg);
        }
    }

    /**
     * Once add has attached the console object to the runtime, the Java handle is released; the
     * script still reaches the object through the global name.
     */
    private void registerDebugFunction(V8 var) {
        Console console = new Console();
        V8Object v8Console = new V8Object(var);
        var.add("console", v8Console);
        v8Console.registerJavaMethod(console, "log", "log", new Class<?>[]{String.class});
        v8Console.registerJavaMethod(console, "err", "err", new Class<?>[]{String.class});
        v8Console.release();
    }

    private void registerNativeFunction(V8 var) {
        V8Object v8Util = new V8Object(var);
        var.add("Util", v8Util);
        // Each runtime gets a new J2V8FunctionCase, but it reads the outer instance's ui and
        // context, so all runtimes see the same user.
        v8Util.registerJavaMethod(new J2V8FunctionCase(), "getSpecificFunction", "getSpecificFunction", new Class<?>[]{String.class});
        v8Util.release();
    }

    /**
     * Evaluates the script the same way as TranslateWithJ2V8, but keeps the string past the
     * finally block and parses it with Gson as a JSON object whose keys and values are strings.
     */
    public Hashtable<String, String> UsingJavaNativeMethod(JSONObject jsonObject) {
        V8 var = V8.createV8Runtime();
        V8Array param2Array = null;
        String result;
        try {
//      register native
        registerNativeFunction(var);
//      register console
        registerDebugFunction(var);

        var.executeScript(fileContent);
        param2Array = new V8Array(var);
        for (int i = 0; i < jsonObject.length(); i++) {
            Object value = jsonObject.opt(String.valueOf(i));
            if (value instanceof Integer) {
                param2Array.push(((Integer) value).intValue());
            } else if (value instanceof Boolean) {
                param2Array.push(((Boolean) value).booleanValue());
            } else if (value instanceof Float) {
                param2Array.push(((Float) value).floatValue());
            } else if (value instanceof Double) {
                param2Array.push(((Double) value).doubleValue());
            } else if (value instanceof Long) {
                param2Array.push(((Long) value).longValue());
            } else {
                param2Array.push((String) value);
            }
        }
        result = var.executeStringFunction("TranslateWithJ2V8", param2Array);
        } finally {
        if (param2Array != null) param2Array.release();
        var.release();
        }

        Type type = new TypeToken<Hashtable<String, String>>() {
        }.getType();
        Gson gson = new Gson();
        Hashtable<String, String> tmp = gson.fromJson(result, type);
        return tmp;
    }

    /**
     * A file of this name in the app's files directory takes precedence; the bundled asset is read
     * only when no such file exists. An existing but empty file returns false and leaves
     * fileContent unchanged, without trying the asset.
     */
    public boolean checkPathExists() {
        boolean result = false;
        File file = context.getFileStreamPath(JSName);
        if (file.exists()) {
            byte[] byteData = IOUtility.loadFile(context, JSName);
            if (byteData != null && byteData.length > 0) {
                result = true;
                fileContent = IOUtility.readString(byteData);
            }
        } else {
            String localData = readAsset(context.getAssets(), JSName);
            fileContent = localData;

            if (!TextUtils.isEmpty(localData)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Any exception from the runtime or the script is printed and turned into null.
     */
    public String getResult(JSONObject jsonObject) {
        try {
            Plaintext = TranslateWithJ2V8(jsonObject);
            return Plaintext;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Joins the asset's lines with \n and drops the final line ending: lines "a" and "b" give
     * "a\nb". An empty asset returns null, because the first readLine result is stored as it is. A
     * failure to open or read returns the empty string.
     */
    public String readAsset(AssetManager am, String _Filename){
        String result = "";
        InputStream is = null;
        BufferedReader in = null;
        try {
            is = am.open(_Filename);
            in = new BufferedReader(new InputStreamReader(is));
            String line = in.readLine();
            result = line;
            while (line!=null){
                line = in.readLine();
                if (line!=null){
                    result+="\n"+line;
                }
            }
        }catch (Exception e){
            Log.e("J2V8TranslationEngine", e.getMessage());
        }finally {
            // The reader wraps the stream, and both are closed with close errors ignored.
            if (is!=null){
                try{
                    is.close();
                }catch (IOException e){}
            }

            if (in!=null) {
                try{
                    in.close();
                }catch (IOException e){}
            }
        }
        return result;
    }

    /**
     * The user is stored before the script runs so that Util.getSpecificFunction can read it; any
     * failure is printed and returns null.
     */
    public Hashtable<String, String> getResult(JSONObject jsonObject, UserInfo ui) {
        try {
            this.ui = ui;
            return UsingJavaNativeMethod(jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
