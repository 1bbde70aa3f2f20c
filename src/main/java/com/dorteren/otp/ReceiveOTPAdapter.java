/*
 * Adapts a list of ReceiveOTP entries to checkbox rows, each showing a partly masked contact
 * string. getView reuses recycled rows through a ViewHolder stored in the view tag, and it sets
 * the checkbox from the entry's type on every call. getSelectPosition reads the same list back and
 * returns the indices whose type is TYPE_CHECKED. The list is kept by reference, so changes to its
 * entries show up in later getView and getSelectPosition calls.
 */
package com.dorteren.otp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dorteren.R;

import java.util.ArrayList;

/**
 * OTP 接收方式清單的 Adapter
 */
class ReceiveOTPAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private Context context;
    /**
     * Kept by reference rather than copied, so it is shared with the caller that built it.
     */
    private final ArrayList<ReceiveOTP> receiveInfo;

    public ReceiveOTPAdapter(Context context, ArrayList<ReceiveOTP> receiveInfo) {
        this.context = context;
        this.receiveInfo = receiveInfo;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return receiveInfo.size();
    }

    public Object getItem(int position) {
        return receiveInfo.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the row id, so ids follow list order.
        return position;
    }

    /**
     * Example: with types [1, 0, 1] the result is [0, 2]; an empty list gives an empty result.
     */
    public ArrayList<Integer> getSelectPosition(){
        ArrayList<Integer> selectPosition = new ArrayList<>();
        for (int i = 0; i < receiveInfo.size(); i++) {
            if(receiveInfo.get(i).getType() == ReceiveOTP.TYPE_CHECKED){
                selectPosition.add(i);
            }
        }

        return selectPosition;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        ReceiveOTP receiveOTP = receiveInfo.get(position);
        // 首次顯示需要初始化view
        if (convertView == null) {
            // 通过 LayoutInflater 将xml中定义的view实例化为View对象
            convertView = inflater.inflate(R.layout.receive_otp_item, null);
            // 创建一个Holder对象
            holder = new ViewHolder();
            // 使用实例化的view初始化holder的checkbox和textview
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.receive_otp_checkbox);
            holder.textView = (TextView) convertView.findViewById(R.id.receive_otp_text);

            // 使用convertView对象的setTag()来存入ViewHolder
            convertView.setTag(holder);

        } else {
            // 如果convertView不为空，那么直接通过convertView获取ViewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        // 为TextView赋值
        holder.textView.setText(HideCode(receiveOTP.getUserContactInfo()));

        // 以位置作为CheckBox的id
        holder.checkBox.setId(position);
        // Both branches are needed because a recycled checkbox keeps the checked state of the row
        // it showed before.
        if(receiveOTP.getType() == ReceiveOTP.TYPE_CHECKED){
            holder.checkBox.setChecked(true);
        }else{
            holder.checkBox.setChecked(false);
        }

        // 返回经过更新的convertView对象
        return convertView;
    }

    // 遮蔽手機號碼或 E-mail 的部分字元
    private String HideCode(String UserCode){
        // A string containing "null" is returned unmasked, which also skips the masking that could
        // fail on such text.
        StringBuilder stringBuffer = new StringBuilder(UserCode);
        if(UserCode.contains("null"))
            return stringBuffer.toString();

        if(UserCode.startsWith("行動電話")) {
            // For "行動電話:0912345678", "09" is found at index 5, so simCode becomes 9. Characters 9
            // and 10 are replaced, giving "0912**5678".
            int simCode = UserCode.indexOf("09");
            // Only the first "09" counts, and the +4 offset moves past it and the two digits after
            // it.
            if(simCode != -1)
                simCode = UserCode.indexOf("09") + 4;
            if(simCode != -1)
                stringBuffer.replace(simCode,simCode + 2,"**");
        }else if(UserCode.startsWith("E-mail")){
            // The two characters just before '@' become "**", and the rest of the address stays as
            // it was.
            int index = UserCode.indexOf("@");
            if(index != -1)
                stringBuffer.replace(index - 2,index,"**");
        }

        // Text starting with neither prefix is returned unchanged.
        return stringBuffer.toString();
    }

    private class ViewHolder {
        CheckBox checkBox; // CheckBox对象
        TextView textView; // TextView对象
    }
}
