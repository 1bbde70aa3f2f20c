/*
 * Hosts two child fragments and keeps them in step: a TVDetailRTDiagram in the upper container and
 * a TVDetailQuote in the lower one. onCreateView inflates the frame layout before
 * onActivityCreated adds the children into its containers by id. Every stock event (changeStock,
 * pushStock, refreshData, setSTKItem) is passed on to whichever children exist, quote first, then
 * chart. A successful network status triggers refreshData. The handler shows or hides the upper
 * area, or the whole frame, in answer to window-state and touch messages.
 */
package com.drateto.function;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.drateto.function.object.AppInfo;
import com.drateto.function.object.keyset.AppInfoKey;
import com.drateto.function.util.Utility;
import com.drateto.network.NetworkStatus;
import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.CommonUtility;

public class TVDetailQuoteFrame extends BaseFragment {
    private final String TAG = "TVDetailQuoteFrame";
    private final boolean DEBUG = false;
	private final int HANDLER_WINDOW_CHANGE = 0;
	private final int HANDLER_LAYOUT_CHANGE = 1;

    private View layout_2;
    private Fragment mFragmentDetailQuote;
    private Fragment mFragmentDetailQuoteChart;
    private RelativeLayout detailQuoteUp;
    private RelativeLayout detailQuoteDown;
    private int mWidth, mHeight;
    private boolean VolumeTypeOut = false;
    private int mWindowState;
    private int isReady;

    /**
     * Returning false for an unknown what lets the Handler fall back to its own handleMessage.
     */
    private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_WINDOW_CHANGE:
				// The window status is re-read from AppInfo on every message, but visibility
				// changes only when the two message arguments differ.
				mWindowState = AppInfo.info.getInt(AppInfoKey.WINDOWS_STATUS);
				if (msg.arg1 != msg.arg2) {
					// window state 2 hides the upper chart area
					detailQuoteUp.setVisibility(mWindowState != 2 ? View.VISIBLE : View.GONE);
				}
				break;
			case HANDLER_LAYOUT_CHANGE:
				// The frame reacts to touch only when its own page number differs from the
				// composite's current page.
				int pageFragment = args.getInt("PAGE ");
				int nowPage = Utility.getCompositeCurrentPage(args);
				if (pageFragment != nowPage) {
					if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
						layout_2.setVisibility(View.GONE);
					} else  {
						layout_2.setVisibility(View.VISIBLE);
					}
				}
				break;
			default:
				return false;
			}

			return true;
		}
	});

    @Override
    public void changeStock() {
        if (mFragmentDetailQuote != null) {
            ((IFragmentEvent) mFragmentDetailQuote).changeStock();
        }

        if (mFragmentDetailQuoteChart != null) {
            ((IFragmentEvent) mFragmentDetailQuoteChart).changeStock();
        }
    }

    @Override
    protected void onNetworkStatus(NetworkStatus result) {
        // Only status 0 reloads; any other status just closes the progress dialog.
        if (result.status == 0) {
            refreshData();
        } else {
			progressHelper.dismissProgressDialog();
        }
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Both children receive this same bundle, so they see identical flags and the same FRAME
        // value copied from this fragment's arguments.
        Bundle bundle = new Bundle();
        bundle.putBoolean("VolumeTypeOut", true);
        bundle.putBoolean("Composite", true);
        bundle.putBoolean("CompositeChild", true);
        bundle.putString("FRAME", args.getString("FRAME"));

        // The stock item is forwarded only when no composite data is set.
        if (Utility.getCompositeData() == null) {
            bundle.putSerializable("stkItem", getArguments().getSerializable("stkItem"));
        }

        //DetailRTDiagram
        mFragmentDetailQuoteChart = getChildFragmentManager().findFragmentByTag(TVDetailRTDiagram.class.getName());
        if (mFragmentDetailQuoteChart == null) {
            mFragmentDetailQuoteChart = new TVDetailRTDiagram();
            mFragmentDetailQuoteChart.setArguments(bundle);

            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // commitAllowingStateLoss lets the add go through even after state has been saved, at
            // the cost of the transaction not being restored if the activity is re-created.
            transaction.add(R.id.detail_quote_up, mFragmentDetailQuoteChart, mFragmentDetailQuoteChart.getClass().getName()).commitAllowingStateLoss();
        } else {
            Fragment.instantiate(context, mFragmentDetailQuoteChart.getClass().getName(), bundle);
        }

		//DetailQuote
		mFragmentDetailQuote = getChildFragmentManager().findFragmentByTag(TVDetailQuote.class.getName());
		if (mFragmentDetailQuote == null) {
			mFragmentDetailQuote = new TVDetailQuote();
			mFragmentDetailQuote.setArguments(bundle);

			FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
			transaction.add(R.id.detail_quote_down, mFragmentDetailQuote, mFragmentDetailQuote.getClass().getName()).commitAllowingStateLoss();
		} else {
            Fragment.instantiate(context, mFragmentDetailQuote.getClass().getName(), bundle);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // viewCreated is set before the base class runs its own onCreateView.
        viewCreated = true;

        super.onCreateView(inflater, container, savedInstanceState);

        VolumeTypeOut = args.getBoolean("VolumeTypeOut");

        messageProperties = CommonUtility.getMessageProperties(context);
        // The two containers looked up here must exist before onActivityCreated adds children into
        // R.id.detail_quote_up and R.id.detail_quote_down.
        layout_2 = inflater.inflate(R.layout.tv_fragment_detail_quote_frame, container, false);
        layout_2.setBackgroundColor(-14671840);
        detailQuoteUp = (RelativeLayout) layout_2.findViewById(R.id.detail_quote_up);
        detailQuoteDown = (RelativeLayout) layout_2.findViewById(R.id.detail_quote_down);

        return layout_2;
    }

	@Override
	public void onDetach() {
		super.onDetach();
	}

    @Override
    public void pushStock(STKItem stkData, STKItem requestItem) {
        // The children exist only after onActivityCreated, hence the null checks; each child must
        // implement IFragmentEvent or the cast throws.
        if (mFragmentDetailQuote != null) {
            ((IFragmentEvent) mFragmentDetailQuote).pushStock(stkData, requestItem);
        }

        if (mFragmentDetailQuoteChart != null) {
            ((IFragmentEvent) mFragmentDetailQuoteChart).pushStock(stkData, requestItem);
        }
    }

    @Override
    public void refreshData() {
        if (mFragmentDetailQuote != null) {
            ((IFragmentEvent) mFragmentDetailQuote).refreshData();
        }

        if (mFragmentDetailQuoteChart != null) {
            ((IFragmentEvent) mFragmentDetailQuoteChart).refreshData();
        }
    }

    @Override
    public void setSTKItem(STKItem stockItem) {
        if (mFragmentDetailQuote != null) {
            ((IFragmentEvent) mFragmentDetailQuote).setSTKItem(stockItem);
        }

        if (mFragmentDetailQuoteChart != null) {
            ((IFragmentEvent) mFragmentDetailQuoteChart).setSTKItem(stockItem);
        }
    }
}
