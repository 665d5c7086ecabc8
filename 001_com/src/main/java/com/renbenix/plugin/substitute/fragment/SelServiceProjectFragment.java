/*
 * Shows a screen for choosing care service items from a tree fetched through the host network
 * interface, with one tab and one pager page for each top-level node. Each page lists the node's
 * children as categories on the left and a grouped, pinned-header list of items on the right.
 * Clicking a category scrolls the right list to that group, and scrolling the right list recolors
 * the left rows to match, with the shared syncHighlight flag set by a click so the next scroll
 * callback is skipped. Checked items are kept in the host global map under "selmap"; cancel and
 * back remove that entry, while OK goes back and may ask ExecuteSpecialOrderFragment to refresh. A
 * transparent full-size layer is added to the window's decor view in initView and detached in
 * onDestroyView.
 */
package com.renbenix.plugin.substitute.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.adapter.BaseListAdapter;
import com.renbenix.plugin.substitute.adapter.ServiceItemAdapter;
import com.renbenix.plugin.substitute.adapter.ViewHolder;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.entity.LongCareItemTreeNode;
import com.renbenix.plugin.substitute.base.BaseFragment;
import com.renbenix.plugin.substitute.view.ChildViewPager;
import com.renbenix.plugin.substitute.view.PinnedHeaderListView;
import com.renbenix.plugincommon.HostInterfaceManager;
import com.renbenix.plugincommon.ResultCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class SelServiceProjectFragment extends BaseFragment implements OnClickListener {
    /**
     * Full-size transparent layer added over the activity's decor view by createOverlay;
     * onDestroyView detaches it and onLowMemory empties it.
     */
    private FrameLayout overlayLayout;
    /**
     * One title per top-level node, appended in processMessage before the adapter is set; its size
     * is both the tab count and the page count.
     */
    List<String> tabTitles = new ArrayList<String>();
    LinearLayout tabContainer;
    ChildViewPager viewPager;
    /**
     * Parsed response tree; it stays null until processMessage runs, and the pager adapter is only
     * created once it has at least one child.
     */
    LongCareItemTreeNode rootNode;
    private boolean loading;
    private TextView titleView;
    private ImageView backIcon;
    private Button cancelButton;
    private Button okButton;

    /**
     * Builds each page from rootNode.getNextLevel().get(position) and records the page views it
     * adds so that destroyItem only removes views it created.
     */
    public class ServicePagerAdapter extends PagerAdapter {
        private List<View> pageViews = new ArrayList<View>();
        private long selectedItemId = -1; // 被选中的项目itemId,若没有则默认是第一个itemId

        public void destroyItem(ViewGroup container, int position, Object object) {
            try {
                // Only a page view still tracked in pageViews is removed from the pager.
                if (pageViews.remove(object)) {
                    ((ViewPager) container).removeView((View) object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public int getCount() {
            return tabTitles.size();
        }

        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        public CharSequence getPageTitle(int position) {
            return tabTitles.get(position);
        }

        /**
         * The left list and the right list both show the page node's children; the right list's
         * adapter groups them under headers. If the node has no children, both lists stay empty
         * and moreAdapter stays null.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater ll = LayoutInflater.from(getOwner());
            View v = ll.inflate(R.layout.viewpage_item_fwxm, null);
            final ListView mainListView = (ListView) V.f(v, R.id.classify_mainlist);

            final PinnedHeaderListView rightListView = (PinnedHeaderListView) V.f(v,
                R.id.classify_morelist);
            // 构造左边
            List<LongCareItemTreeNode> data = new ArrayList<LongCareItemTreeNode>();

            ServiceItemAdapter moreAdapter = null;

            // All three checks must pass (node present, child list present, child list not empty)
            // before either list gets data.
            if (rootNode.getNextLevel().get(position) != null
                && rootNode.getNextLevel().get(position).getNextLevel() != null
                && rootNode.getNextLevel().get(position).getNextLevel().size() > 0) {
                moreAdapter = new ServiceItemAdapter(getActivity(), rootNode.getNextLevel()
                    .get(position).getNextLevel());
                moreAdapter.setListener(new ServiceItemAdapter.ServiceItemListener() {
                    // Each change replaces the shared "selmap" with the full checked list, keyed by
                    // item id and mapped to the item, as ExecuteSpecialOrderFragment reads it.
                    @Override
                    public void checkedChanged(List<LongCareItemTreeNode> checkedServices) {

                        // 执行选择,制定加入到全局item中
                        HashMap<Long, LongCareItemTreeNode> items = new HashMap<Long, LongCareItemTreeNode>();
                        // A new map is stored on each change, so items unchecked since the
                        // previous call are no longer in "selmap".
                        HostInterfaceManager.getHostApplicationItf().getGlobalMap().put("selmap", items);

                        for (int i = 0; i < checkedServices.size(); i++) {
                            items.put(checkedServices.get(i).getId(), checkedServices.get(i));
                        }

                    }
                });
                rightListView.setAdapter(moreAdapter);
                for (LongCareItemTreeNode ltn : rootNode.getNextLevel().get(position).getNextLevel()) {
                    data.add(ltn);
                }
            }
            BaseListAdapter<LongCareItemTreeNode> commonAdapter = new BaseListAdapter<LongCareItemTreeNode>(
                getOwner(), data, R.layout.categorize_item) {
                @Override
                public void convert(ViewHolder holder, LongCareItemTreeNode item) {
                    TextView txt = (TextView) holder.getView(R.id.mainitem_txt);
                    txt.setText("" + item.getItem_name());
                    // The left list's tag holds the id of the highlighted category; it is shared
                    // by all rows of this page.
                    Long pageSelectedId = (Long) mainListView.getTag();
                    // With no tag yet, the row at position 0 claims the highlight by storing its
                    // id. For example, with rows A (id 7) and B (id 9), A turns white and tags 7
                    // while B is grey; after B is clicked the tag is 9 and a redraw swaps the
                    // colors.
                    if (pageSelectedId == null) {
                        if (holder.getPosition() == 0) {
                            mainListView.setTag(item.getId());
                            txt.setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            txt.setBackgroundColor(Color.parseColor("#F4F4F5"));
                        }
                    }
                    else if (pageSelectedId.longValue() == item.getId()) {
                        txt.setBackgroundColor(Color.parseColor("#ffffff"));
                    }
                    else {
                        txt.setBackgroundColor(Color.parseColor("#F4F4F5"));
                    }
                }
            };
            mainListView.setAdapter(commonAdapter);

            // 设置监听器，监听左右列表的联动
            syncHighlight = true;
            mainListView.setOnItemClickListener(new ItemClickListener(mainListView, rightListView, moreAdapter,
                commonAdapter));
            // The right list's scroll position drives the left list's row colors.
            rightListView.setOnScrollListener(new ScrollSyncListener(mainListView, moreAdapter));

            pageViews.add(v);
            ((ViewPager) container).addView(v);
            return v;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Recolors only the left rows that are currently visible, working on their child views and
         * not through the adapter.
         */
        private class ScrollSyncListener implements OnScrollListener {

            private ListView listView;
            private ServiceItemAdapter adapter;

            public ScrollSyncListener(ListView listView, ServiceItemAdapter adapter) {
                this.listView = listView;
                this.adapter = adapter;
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // A click sets the flag to false, so the scroll caused by that click's
                // setSelection is ignored once and the flag is restored here.
                if (syncHighlight == true) {
                    int groupPos;
                    for (int i = 0; i < listView.getChildCount(); i++) {
                        // Maps the right list's first visible row to a group index. For example,
                        // if getGroupIndex(5) returns 1 and the left list's first visible position
                        // is 0, the child at i = 1 turns white and the others turn grey.
                        groupPos = adapter.getGroupIndex(firstVisibleItem);
                        if (i + listView.getFirstVisiblePosition() == groupPos) {
                            listView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"));
                        }
                        else {
                            listView.getChildAt(i).setBackgroundColor(Color.parseColor("#F4F4F5"));
                        }
                    }
                }
                else {
                    syncHighlight = true;
                }
            }
        }

        /**
         * Moves the right list to the clicked category's group and re-marks that category as
         * selected on the left.
         */
        private class ItemClickListener implements OnItemClickListener {

            private ServiceItemAdapter itemAdapter;
            private PinnedHeaderListView headerListView;
            private BaseListAdapter<LongCareItemTreeNode> commonAdapter;

            /**
             * The listView argument is accepted but not stored; the clicked list comes from the
             * callback's parent instead.
             */
            public ItemClickListener(ListView listView, PinnedHeaderListView headerListView,
                ServiceItemAdapter itemAdapter, BaseListAdapter<LongCareItemTreeNode> commonAdapter) {
                this.headerListView = headerListView;
                this.itemAdapter = itemAdapter;
                this.commonAdapter = commonAdapter;
            }

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suppresses the next scroll-driven recolor so the clicked row keeps its
                // highlight.
                syncHighlight = false;
                LongCareItemTreeNode item = (LongCareItemTreeNode) parent.getItemAtPosition(position);
                parent.setTag(item.getId());
                // Redraws the left rows so convert colors them again from the new tag.
                commonAdapter.notifyDataSetChanged();
                int rightSection = 0;
                // Each earlier group takes its child rows plus one header row. For example, with
                // groups of 3 and 2 children, clicking position 2 gives (3+1)+(2+1)=7, the header
                // row of the third group.
                for (int i = 0; i < position; i++) {
                    rightSection += itemAdapter.getChildCount(i) + 1;
                }
                headerListView.setSelection(rightSection);
            }
        }
    }

    /**
     * Needs a live activity, because the layer is attached directly to its decor view; the caller
     * keeps the returned layout so it can be removed later.
     */
    private FrameLayout createOverlay() {
        Activity act = getActivity();
        ViewGroup currentContent = (ViewGroup) (act.getWindow().getDecorView());
        FrameLayout preLayout = new FrameLayout(getActivity());
        preLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
        preLayout.setBackgroundResource(android.R.color.transparent);
        currentContent.addView(preLayout);
        return preLayout;
    }

    /**
     * Keyed by tab index 0..n-1, which matches page indices because both come from tabTitles;
     * buildTabs fills these maps and onPageSelected reads them.
     */
    private Map<Integer, TextView> tabTitleViews = new HashMap<Integer, TextView>();
    private Map<Integer, View> tabLineViews = new HashMap<Integer, View>();

    /**
     * 建立tab页,按屏幕宽度平分各个tab
     */
    private void buildTabs() {
        // Clearing the container and both maps first keeps the views and the maps in step on every
        // rebuild.
        tabContainer.removeAllViews();
        tabTitleViews.clear();
        tabLineViews.clear();
        for (int i = 0; i < tabTitles.size(); i++) {
            // 1.为每个标签创建文字和下面的线出来
            View view = LayoutInflater.from(getOwner()).inflate(R.layout.item_title, null);
            DisplayMetrics dm = getOwner().getResources().getDisplayMetrics();
            // Screen width is split evenly. For example, 1080 pixels and 4 tabs give 270 each.
            int itemWidth = (int) (dm.widthPixels / ((float) tabTitles.size()));
            // Height scales 110 units against a 1280-pixel reference height. For example, a
            // 1920-pixel screen gives a rate of 1.5 and a height of 165.
            float rate = (dm.heightPixels) / (1280.0f);
            int itemHeight = (int) (rate * 110);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(itemWidth, itemHeight);
            TextView txt = (TextView) V.f(view, R.id.tv_title);
            txt.setText("" + tabTitles.get(i));
            View lineview = V.f(view, R.id.line_red);
            // Only the first tab's underline starts visible, matching the pager's initial page 0.
            if (i == 0) {
                lineview.setVisibility(View.VISIBLE);
            }
            else {
                lineview.setVisibility(View.INVISIBLE);
            }
            tabTitleViews.put(i, txt);
            tabLineViews.put(i, lineview);
            view.setOnClickListener(new TabClickListener(i));
            // 2.放入tab的容器内
            tabContainer.addView(view, ll);
        }
    }

    /**
     * Shared by ItemClickListener and ScrollSyncListener on every page.
     */
    boolean syncHighlight = true;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup parentView, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sel_sporject, parentView, false);
        titleView = (TextView) V.f(root, R.id.tv_title);
        backIcon = (ImageView) V.f(root, R.id.iv_back);
        tabContainer = (LinearLayout) V.f(root, R.id.tab_view);
        viewPager = (ChildViewPager) V.f(root, R.id.my_view_pager);
        cancelButton = (Button) V.f(root, R.id.btn_cancel);
        okButton = (Button) V.f(root, R.id.btn_ok);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Cancel drops the whole selection before going back.
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
                FragmentController.getInstance().chgFragment("back");
            }
        });
        okButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // currentTag is read after the back switch, and the refresh runs only when that
                // tag names ExecuteSpecialOrderFragment.
                FragmentController.getInstance().chgFragment("back");
                if (FragmentController.getInstance().currentTag != null
                    && FragmentController.getInstance().currentTag.equals(ExecuteSpecialOrderFragment.class.getName())) {
                    ExecuteSpecialOrderFragment tgt = (ExecuteSpecialOrderFragment) FragmentController.getInstance()
                        .getFragmentByTag(ExecuteSpecialOrderFragment.class.getName());
                    tgt.refreshSelectedItems();
                }
            }
        });
        overlayLayout = createOverlay();
        titleView.setText("选择服务项目");
        backIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                HostInterfaceManager.getHostApplicationItf().getGlobalMap().remove("selmap");
                FragmentController.getInstance().chgFragment("back");
            }
        });
        // 这里一次性显示所有的数据
        String url = "/app/user/longcare/getserviceitemlist";
        // Requests the full item tree at once with an empty body; the results come back in
        // processMessage or onError.
        HostInterfaceManager.getHostNetItf().c2s_cmd(url, "", null, new ResultCallback() {
            @Override
            public void onError(int errorCode) {
                // On failure only a toast is shown, so the tabs and pager stay empty.
                HostInterfaceManager.getHostApplicationItf().toast("获取服务项目失败,请稍候重试~");
            }

            @Override
            public void processMessage(String msg) {
                try {
                    // A null or empty reply builds nothing.
                    if (msg == null || msg.equals("")) return;
                    Gson jp = new Gson();
                    rootNode = jp.fromJson(msg, LongCareItemTreeNode.class);
                    // 如果有数据，则构造tab相关
                    if (rootNode.getNextLevel() == null || rootNode.getNextLevel().size() == 0) return;
                    for (LongCareItemTreeNode ltn : rootNode.getNextLevel()) {
                        tabTitles.add(ltn.getItem_name() + "");
                    }
                    buildTabs();
                    ServicePagerAdapter adapter = new ServicePagerAdapter();
                    viewPager.setAdapter(adapter);
                    viewPager.setOnPageChangeListener(new OnPageChangeListener() {
                        // Resets every tab to grey with its underline hidden, then marks the
                        // selected index red and shows its underline.
                        public void onPageSelected(int arg0) {
                            for (Iterator<Entry<Integer, TextView>> it = tabTitleViews.entrySet().iterator(); it
                                .hasNext();) {
                                Entry<Integer, TextView> entry = it.next();
                                entry.getValue().setTextColor(Color.parseColor("#666666"));
                            }
                            for (Iterator<Entry<Integer, View>> it = tabLineViews.entrySet().iterator(); it.hasNext();) {
                                Entry<Integer, View> entry = it.next();
                                entry.getValue().setVisibility(View.INVISIBLE);
                            }
                            tabTitleViews.get(arg0).setTextColor(Color.parseColor("#e62a29"));
                            tabLineViews.get(arg0).setVisibility(View.VISIBLE);
                        }

                        public void onPageScrolled(int arg0, float arg1, int arg2) {
                        }

                        public void onPageScrollStateChanged(int arg0) {
                        }
                    });
                }
                catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
        });
        return root;
    }

    @Override
    public void onClick(View v) {
        int clickId = v.getId();
    }

    /**
     * Tapping a tab moves the pager to that index; the page-change listener then updates the tab
     * colors.
     */
    public class TabClickListener implements OnClickListener {
        int position;

        public TabClickListener(int position) {
            this.position = position;
        }

        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }

    /*
     * 在onLowMemory方法中清除浮层中的所有视图
     */
    public void onLowMemory() {
        // 销毁掉所有
        try {
            // Any exception here, such as the overlay not existing yet, is printed and ignored so
            // that super.onLowMemory still runs.
            overlayLayout.removeAllViews();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Detaches the full-size layer so it does not stay on the decor view over later screens.
        if (overlayLayout != null && overlayLayout.getParent() != null) {
            ((ViewGroup) overlayLayout.getParent()).removeView(overlayLayout);
        }
        super.onDestroyView();
    }

    @Override
    public String getRealName() {
        return "SelServiceProject";
    }

    public SelServiceProjectFragment() {
        new ArrayList<Object>();
        new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    try {
                        overlayLayout.removeAllViews();
                    }
                    catch (Exception e) {
                    }
                    loading = false;
                }
            }
        };
    }

}
