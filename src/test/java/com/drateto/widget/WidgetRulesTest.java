/*
 * Checks the rules of several widgets and data helpers one at a time, mostly without drawing. The
 * tests cover trading-session length in DiagramNC, warrant list sorting, channel reordering in
 * DragAdapter, row flattening in ExpandRecyclerAdapter, the layout and callbacks of
 * MultipleOrientationSlidingDrawer, line marks in MinutePriceView, an empty TV chart draw, and
 * fraction price measuring. Each test builds its own objects; views get a Robolectric activity as
 * their context, and layout checks measure and lay out at fixed sizes.
 */
package com.drateto.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bignerdranch.expandablerecyclerview.Model.ParentListItem;
import com.bignerdranch.expandablerecyclerview.Model.ParentWrapper;
import com.drateto.variable.object.NCData;
import com.drateto.variable.object.PriceItem;
import com.drateto.variable.object.STKItem;
import com.drateto.widget.gridview.ChannelItem;
import com.drateto.widget.gridview.DragAdapter;
import com.drateto.widget.object.ExpandRecyclerAdapter;
import com.drateto.widget.object.FractionRect;
import com.drateto.widget.object.StockWarrant;
import com.drateto.widget.object.StockWarrantList;
import com.drateto.widget.object.WarrantDataComparator;
import com.drateto.widget.utility.DrawTextUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    /** 分時圖的時段長度(合併進 DiagramNC 的規則)：美股時段跨日。 */
    @Test
    public void tradingSessionMinutes() {
        // The same-day session from 08:45 to 13:45 is 5 hours, or 300 minutes.
        assertEquals(300, DiagramNC.getTotalMins(false, 8, 45, 13, 45));
        // With the first flag true, the end time falls on the next day: 22:30 to midnight is 90
        // minutes, plus 300 minutes to 05:00, for 390 in total.
        assertEquals(390, DiagramNC.getTotalMins(true, 22, 30, 5, 0));
    }

    /** 權證列表依欄位排序，升冪與降冪相反，"--" 排在數字之下。 */
    @Test
    public void warrantListSortsByColumn() {
        StockWarrantList list = new StockWarrantList();
        // "--" is placed between two numeric prices, so the sort has to move it.
        for (String price : new String[] {"1.25", "--", "0.80"}) {
            StockWarrant w = new StockWarrant();
            w.setmPriceNow(price);
            list.add(w);
        }
        // Ascending order puts "--" first, below every number, followed by 0.80 and 1.25.
        list.sortWarrantData(StockWarrant.KEY_UP_DOWN, WarrantDataComparator.ASCENDENT);
        assertEquals(Arrays.asList("--", "0.80", "1.25"), prices(list));
        // Descending order is the exact reverse, so "--" ends up last.
        list.sortWarrantData(StockWarrant.KEY_UP_DOWN, WarrantDataComparator.DESCENDENT);
        assertEquals(Arrays.asList("1.25", "0.80", "--"), prices(list));
    }

    /**
     * Reads the current prices in list order, so the assertions see the order left by the last
     * sort.
     */
    private static List<String> prices(StockWarrantList list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getSize(); i++) out.add(list.get(i).getmPriceNow());
        return out;
    }

    /** 拖曳排序：往後拖是「移動」不是交換，欄位代碼依新順序串接。 */
    @Test
    public void dragAdapterMovesTheDraggedChannel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<ChannelItem> channels = new ArrayList<>();
        for (int i = 0; i < 5; i++) channels.add(new ChannelItem(i, "C" + i, i, 1));
        DragAdapter adapter = new DragAdapter(activity, channels, true);

        // Moving item 1 to position 3 shifts items 2 and 3 back one place, giving 0,2,3,1,4; a
        // swap would have given 0,3,2,1,4.
        adapter.exchange(1, 3);
        assertEquals("0,2,3,1,4", adapter.getChannnelID());
        // The move marks the adapter as modified.
        assertTrue(adapter.getIsModify());
        // 使用者頻道的前兩格不能動
        assertFalse(adapter.getView(0, null, null).findViewById(R.id.text_item).isEnabled());
    }

    /**
     * A minimal parent row: children are kept in a mutable list so the test can remove one, and
     * every group starts collapsed.
     */
    private static class Group implements ParentListItem {
        final List<Object> children;
        Group(Object... children) { this.children = new ArrayList<>(Arrays.asList(children)); }
        @Override public List<?> getChildItemList() { return children; }
        @Override public boolean isInitiallyExpanded() { return false; }
    }

    /**
     * The holders are bare TextViews and the bind methods do nothing, so only
     * ExpandRecyclerAdapter's row bookkeeping is tested.
     */
    private static class Adapter extends ExpandRecyclerAdapter<RecyclerView.ViewHolder, RecyclerView.ViewHolder> {
        Adapter(List<Group> groups) { super(groups); }
        private RecyclerView.ViewHolder holder(ViewGroup parent) { return new RecyclerView.ViewHolder(new TextView(parent.getContext())) { }; }
        @Override public RecyclerView.ViewHolder onCreateParentViewHolder(ViewGroup p, int viewType) { return holder(p); }
        @Override public RecyclerView.ViewHolder onCreateChildViewHolder(ViewGroup p) { return holder(p); }
        @Override public void onBindParentViewHolder(RecyclerView.ViewHolder h, int position, ParentListItem item) { }
        @Override public void onBindChildViewHolder(RecyclerView.ViewHolder h, int position, Object child) { }
    }

    /** 可展開清單：展開後子項目接在父項目之後，刪除子項目後攤平的列跟著少一列。 */
    @Test
    public void expandAdapterFlattensExpandedChildren() {
        Group first = new Group("a1", "a2");
        Group second = new Group("b1");
        Adapter adapter = new Adapter(Arrays.asList(first, second));
        // Both groups start collapsed, so only the two parents are rows.
        assertEquals(2, adapter.getItemCount());

        adapter.expandParent(first);
        // Expanding first inserts a1 and a2 after it, giving the rows first, a1, a2, second.
        assertEquals(4, adapter.getItemCount());
        assertEquals("a2", adapter.getItem(2));
        // Parents appear in the flat list wrapped in ParentWrapper.
        assertTrue(adapter.getItem(3) instanceof ParentWrapper);
        assertEquals(ExpandRecyclerAdapter.TYPE_CHILD, adapter.getItemViewType(1));

        first.children.remove(0);
        // The child is removed from the data first and then reported as child 0 of parent 0,
        // leaving the rows first, a2, second.
        adapter.notifyChildItemRemoved(0, 0);
        assertEquals(3, adapter.getItemCount());
        assertEquals("a2", adapter.getItem(1));

        adapter.collapseParent(first);
        // Collapsing removes the remaining child row, leaving the two parents.
        assertEquals(2, adapter.getItemCount());
    }

    /** 抽屜：往左展開時內容在把手左邊，開關各通知一次。 */
    @Test
    public void slidingDrawerOpensToTheLeftOfItsHandle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MultipleOrientationSlidingDrawer drawer = new MultipleOrientationSlidingDrawer(activity);
        View handle = new View(activity);
        View content = new View(activity);
        // The handle is 40 wide and fills the drawer's height.
        drawer.addView(handle, new ViewGroup.LayoutParams(40, ViewGroup.LayoutParams.MATCH_PARENT));
        drawer.addView(content);
        drawer.setDirection(MultipleOrientationSlidingDrawer.Direction.LEFT);
        drawer.setContentSize(2);
        final List<String> events = new ArrayList<>();
        drawer.setOnDrawerOpenListener(() -> events.add("open"));
        drawer.setOnDrawerCloseListener(() -> events.add("close"));

        // Opened before measuring, so the first layout already places the content open.
        drawer.open();
        drawer.measure(View.MeasureSpec.makeMeasureSpec(440, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
        drawer.layout(0, 0, 440, 50);
        // In a 440-wide drawer opening left, the handle sits at the right end from 400 to 440, and
        // the content spans 200 to 400, ending at the handle's left edge.
        assertEquals(400, handle.getLeft());
        assertEquals(200, content.getLeft());
        assertEquals(400, content.getRight());
        assertTrue(drawer.isOpened());

        drawer.close();
        // A second close on an already closed drawer fires no second close event.
        drawer.close();
        assertEquals(View.GONE, content.getVisibility());
        assertEquals("[open, close]", events.toString());
    }

    /** 分價量：現價不在清單裡時不標支撐；沒有成交價時新清單不沿用舊的壓力、現價、支撐。 */
    @Test
    public void minutePriceMarksNoSupportWithoutTheDealPrice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MinutePriceView bars = new MinutePriceView(activity);
        ArrayList<PriceItem> list = new ArrayList<>();
        // Three price rows at 12, 11 and 10, each with a volume of ten times its price.
        for (double deal : new double[]{12, 11, 10}) {
            PriceItem p = new PriceItem();
            p.deal = deal;
            p.volume = (long) (deal * 10);
            list.add(p);
        }
        STKItem item = new STKItem();
        item.deal = "11";
        bars.setAllData(item, list);
        // With the deal price 11 present in row 1, the three marks land on rows 0, 1 and 2.
        assertEquals("[0, 1, 2]", Arrays.toString(bars.getAllLinePositions()));
        item.deal = "10.5";
        // 10.5 matches no row, so none of the marks is placed and all three are -1.
        bars.setAllData(item, list);
        assertEquals("[-1, -1, -1]", Arrays.toString(bars.getAllLinePositions()));
        item.deal = "11";
        bars.setAllData(item, list);
        // A null deal price with a shorter list must not carry over the marks set for 11 just
        // before.
        item.deal = null;
        bars.setAllData(item, new ArrayList<>(list.subList(0, 1)));
        assertEquals("[-1, -1, -1]", Arrays.toString(bars.getAllLinePositions()));
    }

    /** 電視模式走勢圖：有量的資料比商品先到時畫空圖，不當掉。 */
    @Test
    public void tvChartWithVolumeBeforeItemDrawsEmpty() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TVDiagramNC chart = new TVDiagramNC(activity);
        NCData data = new NCData();
        // One index entry with volume drawing on and no STKItem set.
        data.idx = new ArrayList<>(Arrays.asList(0));
        data.isNeedDrawVolume = true;
        data.maxVolume = 1000;
        data.maxVolumeText = "1000";
        chart.setNCData(data);
        chart.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 400, 300);
        // The draw must complete without throwing; there is nothing else to assert.
        chart.draw(new Canvas(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
    }

    /** 分數報價：同一個量測框量過分數價再量整數價，分數寬高歸零，整數價照一般文字畫(DiagramBase 看 fractionHeight 是否為 0)。 */
    @Test
    public void plainPriceMeasuredAfterAFractionHasNoFractionPart() {
        STKItem item = new STKItem();
        item.cBuy = "4";
        FractionRect rect = new FractionRect();
        Paint paint = new Paint();
        // Measuring a price that has a fractional part fills in the fraction height.
        DrawTextUtility.calculateFractionSize("12.25", item, 20, paint, rect, null);
        assertTrue(rect.fractionHeight > 0);
        // With the same rect reused for a plain price, both fraction sizes are reset to 0 rather
        // than kept from the previous call.
        DrawTextUtility.calculateFractionSize("12", item, 20, paint, rect, null);
        assertEquals(0, rect.fractionHeight);
        assertEquals(0, rect.fractionWidth);
    }
}
