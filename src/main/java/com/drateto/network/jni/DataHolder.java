/*
 * Receives status callbacks tagged by a type string and branches on that type. Replies of type d2q
 * are routed back to the pending Command stored in NetworkManager's D2Qqueue. Auth, connect and
 * any other types are only logged. The three-argument jniCallback forwards to the full form with
 * null content and package number "0".
 */
package com.drateto.network.jni;

import android.util.Log;

import com.drateto.network.Command;
import com.drateto.network.DratetoPackage;
import com.drateto.network.NetworkManager;
import com.drateto.network.TelegramData;
import com.drateto.network.TelegramUtility;

public class DataHolder {

    public void jniCallback(int errorCode, String type, String message) {
        jniCallback(errorCode , type , message, null, "0");
    }

    public void updateMaria(String srvName, String message){
        Log.e("TEXT",   "jniCallback updateMaria　ip : " + srvName + " port : " + message);
    }

    public void jniCallback(int errorCode, String type, String message, byte[] content, String packageno) {
        Log.e("TEXT", "jniCallback type : " + type + " packageno : " + packageno + " code : " + errorCode);

        if(type.equals("auth")){
            Log.i("TEXT", "jniCallback message : " + message);
        }else if(type.equals("push")){
           DratetoPackage dratetoPackage = new DratetoPackage();
            dratetoPackage.serverName = "RDXQueryPush";
            dratetoPackage.serverType = "RDX_PUSH_SERVICE";
            dratetoPackage.packageHeader = new int[2];
            dratetoPackage.packageHeader[0] = 2;
            dratetoPackage.content = content;
        }else  if(type.equals("connect")){
            if(errorCode == 0){
                Log.i("TEXT", "連線taco server 成功");
            }else{
                Log.i("TEXT", "連線taco server 失敗" + ", code : " + errorCode);
            }
        } else if(type.equals("d2q")){
            // The lookup runs only when message is anything other than "200". The reply's id,
            // sequence number and body are then taken from getD2QInfo, not from this method's
            // arguments.
            if(!message.equals("200")){
                D2QData d2QInfo = DratetoJni.getD2QInfo();
                byte[] value = d2QInfo.content;
                Log.i("TEXT", "jniCallback d2QInfo.sno : " + d2QInfo.sno);
                // Replies with sno of 0 or below, or with no content, are dropped without any
                // callback.
                if(d2QInfo.sno > 0 && value != null){
                    // Pending commands are keyed by sno as a decimal string, so sno 7 looks up
                    // "7". The entry is read here but not removed.
                    Command command = NetworkManager.getInstance().D2Qqueue.get(String.valueOf(d2QInfo.sno));
                    TelegramData telegramData = new TelegramData();
                    telegramData.telegramID = d2QInfo.func;
                    // The content bytes are turned into text with TelegramUtility.readString and
                    // paired with func as the telegram id.
                    telegramData.json = TelegramUtility.readString(value);
                    try{
                        // If no command is waiting under that key, the telegram is built but never
                        // delivered.
                        if(command != null) {
                            command.callback.callback(telegramData);
                        }
                    }catch (Exception e){
                        Log.e("TEXT", "jniCallback d2q callback failed, sno : " + d2QInfo.sno, e);
                    }
                }
            }
        }else{
            Log.i("TEXT", "updateStates message : " + message);
        }
    }

}
