/*
 * Shows a fixed list of five option labels read from message properties and returns to the
 * previous screen when any row is tapped. onCreateView fills Options the first time the fragment
 * builds its view and binds OptionListAdapter, which renders each label into an
 * item_deal_vol_options row.
 */
package com.drateto.function;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.drateto.variable.utility.CommonUtility;

import java.util.ArrayList;

public class DealVolOptionList extends BaseFragment {

    private View fragment_deal_vol_option_list = null;

    private ArrayList<String> Options = null;

    private OptionListAdapter mAdapter;

    private ListView listView = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        fragment_deal_vol_option_list = inflater.inflate(R.layout.fragment_deal_vol_option_list, container, false);

        // The root view takes the fragment's own ID.
        fragment_deal_vol_option_list.setId(this.getId());

        // Options lives on the fragment, so a view rebuilt while the fragment instance survives
        // reuses the existing list instead of adding five more entries. Missing keys add empty
        // strings, so the count stays at five.
        if (Options == null) {

            Options = new ArrayList<String>();

            Options.add(CommonUtility.getMessageProperties(activity).getProperty("DEAL_VOL_OPTION_DEAL_HI_LOW_ITEM", ""));
            Options.add(CommonUtility.getMessageProperties(activity).getProperty("DEAL_VOL_OPTION_LOW_HI_ITEM", ""));
            Options.add(CommonUtility.getMessageProperties(activity).getProperty("DEAL_VOL_OPTION_HI_LOW_ITEM", ""));
            Options.add(CommonUtility.getMessageProperties(activity).getProperty("DEAL_VOL_OPTION_LOW_HI_ITEM", ""));
            Options.add(CommonUtility.getMessageProperties(activity).getProperty("DEAL_VOL_OPTION_BACK", ""));
        }

        listView = (ListView) fragment_deal_vol_option_list.findViewById(R.id.deal_vol_option_list);

        mAdapter = new OptionListAdapter();

        listView.setAdapter(mAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Every row, whatever its position, only pops the back stack; the tapped position
                // is not passed on.
                getFragmentManager().popBackStack();
            }

        });

        return fragment_deal_vol_option_list;
    }

    private class OptionListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return Options == null ? 0 : Options.size();
        }

        @Override
        public Object getItem(int position) {
            return Options.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled rows are reused, and the label is reset on every call so a reused row never
            // shows an old option.
            if (convertView == null)
                convertView = activity.getLayoutInflater().inflate(R.layout.item_deal_vol_options, parent, false);

            TextView txtOption = (TextView) convertView.findViewById(R.id.txtOption);

            txtOption.setText((String) getItem(position));

            return convertView;
        }

    }

}
