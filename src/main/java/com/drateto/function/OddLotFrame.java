/*
 * Hosts two child fragments, one in odd_lot_frame_chart and one in odd_lot_frame_quote, and acts
 * as a relay between them and the rest of the screen. onActivityCreated looks each child up by its
 * class-name tag and creates and adds it only when missing. Stock events are then forwarded to
 * both children, quote first and best-five second, and activity results go up to the parent
 * fragment. Until onActivityCreated has run, both child fields are null, so events that arrive
 * earlier are silently dropped by the null checks.
 */
package com.drateto.function;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.drateto.variable.object.IFragmentEvent;
import com.drateto.variable.object.STKItem;

/**
 * 盤中零股頁（個股詳細資料的 "OddLot" 頁）：上方為零股走勢圖與明細報價
 * (OddLotRTDiagramDetailQuoteFrame)，下方為零股五檔與成交明細 (OddLotBestFiveFrame)。
 * 兩個子頁以 class name 為 tag，事件轉給兩個子頁，子頁回報的結果轉給上一層。
 */
public class OddLotFrame extends BaseFragment {

    private Fragment mFragmentQuote;
    private Fragment mFragmentBestFive;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Set before super.onCreateView so the flag is already true whenever that call reads it.
        needsNetworkListener = true;
        super.onCreateView(inflater, container, savedInstanceState);
        // The view returned by the base is discarded; this layout supplies the two child
        // containers.
        return inflater.inflate(R.layout.fragment_odd_lot_frame, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A copy keeps the added flags out of this frame's own arguments; both children receive
        // this same Bundle instance.
        Bundle bd = new Bundle(arguments);
        bd.putBoolean("Composite", true);
        bd.putBoolean("CompositeChild", true);
        bd.putBoolean("IsOddLotView", true);

        // After recreation the child manager restores its fragments, so looking up the tag first
        // avoids adding a second copy.
        mFragmentQuote = getChildFragmentManager().findFragmentByTag(OddLotRTDiagramDetailQuoteFrame.class.getName());
        if (mFragmentQuote == null) {
            mFragmentQuote = new OddLotRTDiagramDetailQuoteFrame();
            mFragmentQuote.setArguments(bd);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.odd_lot_frame_chart, mFragmentQuote, OddLotRTDiagramDetailQuoteFrame.class.getName())
                    .commitAllowingStateLoss();
        }
        mFragmentBestFive = getChildFragmentManager().findFragmentByTag(OddLotBestFiveFrame.class.getName());
        if (mFragmentBestFive == null) {
            mFragmentBestFive = new OddLotBestFiveFrame();
            mFragmentBestFive.setArguments(bd);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.odd_lot_frame_quote, mFragmentBestFive, OddLotBestFiveFrame.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed upward only when this frame is nested; a top-level frame just handles
        // them in super.
        if (getParentFragment() != null) {
            getParentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void setSTKItem(STKItem item) {
        // The casts require both children to implement IFragmentEvent.
        if (mFragmentQuote != null) {
            ((IFragmentEvent) mFragmentQuote).setSTKItem(item);
        }
        if (mFragmentBestFive != null) {
            ((IFragmentEvent) mFragmentBestFive).setSTKItem(item);
        }
    }

    @Override
    public void changeStock() {
        if (mFragmentQuote != null) {
            ((IFragmentEvent) mFragmentQuote).changeStock();
        }
        if (mFragmentBestFive != null) {
            ((IFragmentEvent) mFragmentBestFive).changeStock();
        }
    }

    @Override
    public void refreshData() {
        if (mFragmentQuote != null) {
            ((IFragmentEvent) mFragmentQuote).refreshData();
        }
        if (mFragmentBestFive != null) {
            ((IFragmentEvent) mFragmentBestFive).refreshData();
        }
    }

    @Override
    public void pushStock(STKItem center, STKItem focus) {
        if (mFragmentQuote != null) {
            ((IFragmentEvent) mFragmentQuote).pushStock(center, focus);
        }
        if (mFragmentBestFive != null) {
            ((IFragmentEvent) mFragmentBestFive).pushStock(center, focus);
        }
    }
}
