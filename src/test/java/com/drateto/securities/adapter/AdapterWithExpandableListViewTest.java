/*
 * Robolectric test that wraps a one-group expandable adapter in an AdapterWithExpandableListView
 * section, puts the section's view into a live activity, taps the group row to expand it and then
 * the second child, and checks that the child listener registered under the same title receives
 * position 1. Rows appear only after layout and expansion, so row polls the list's drawn children
 * while advancing the main looper.
 */
package com.drateto.securities.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drateto.function.LaidOut;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * 分段清單的一段 (帳號：甲、乙)：點開群組，點其下的乙，呼叫者為這段登記的子項動作收到乙的位置
 */
@RunWith(RobolectricTestRunner.class)
public class AdapterWithExpandableListViewTest {

    @Test
    public void tapOnAChildRunsTheSectionsChildListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        AdapterWithExpandableListView sections = new AdapterWithExpandableListView(activity);
        sections.addSection("帳號", new Rows(activity, "帳號", "甲", "乙"));
        // A one-element array lets the lambda write the result; -1 means the listener was never
        // called.
        final int[] chosen = {-1};
        // The listener is found by the same title passed to addSection, so both strings must
        // match.
        sections.setChildrenListener("帳號", position -> chosen[0] = position);
        // Section 0 is the only one added; MATCH_PARENT gives the list room to lay out its rows.
        frame.addView(sections.getView(0, null, frame), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = frame.findViewById(com.drateto.securities.R.id.expandableListView);
        // The group row must be tapped first: the child rows are drawn only once the group is
        // expanded.
        LaidOut.fingerTap(row(list, "帳號"));
        LaidOut.fingerTap(row(list, "乙"));
        // Children are 甲 then 乙, so tapping 乙 must report position 1.
        assertEquals(1, chosen[0]);
    }

    /** 清單畫出的列中字為 text 的 */
    private static View row(ExpandableListView list, String text) {
        // Up to 100 rounds of 50 ms each, so a row gets about 5 seconds of looper time to appear
        // before the test fails.
        for (int i = 0; i < 100; i++) {
            for (int c = 0; c < list.getChildCount(); c++) {
                // Every row is a TextView because Rows builds nothing else, so the cast holds.
                if (text.contentEquals(((TextView) list.getChildAt(c)).getText())) return list.getChildAt(c);
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        throw new AssertionError(text + " not shown");
    }

    /** 一個群組 group，其下各子項一列 */
    private static class Rows extends BaseExpandableListAdapter {
        private final Activity activity;
        private final String group;
        private final String[] children;

        Rows(Activity activity, String group, String... children) {
            this.activity = activity;
            this.group = group;
            this.children = children;
        }

        private View text(String s) {
            TextView t = new TextView(activity);
            t.setText(s);
            // A fixed 60-pixel height gives each row a non-empty area for the tap to land on.
            t.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
            return t;
        }

        public int getGroupCount() { return 1; }
        public int getChildrenCount(int groupPosition) { return children.length; }
        public Object getGroup(int groupPosition) { return group; }
        public Object getChild(int groupPosition, int childPosition) { return children[childPosition]; }
        public long getGroupId(int groupPosition) { return groupPosition; }
        public long getChildId(int groupPosition, int childPosition) { return childPosition; }
        public boolean hasStableIds() { return false; }
        /**
         * convertView is ignored, so a new TextView is built on each call.
         */
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) { return text(group); }
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) { return text(children[childPosition]); }
        /**
         * Returning true keeps child rows enabled, so taps on them reach the child click handling.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }
    }
}
