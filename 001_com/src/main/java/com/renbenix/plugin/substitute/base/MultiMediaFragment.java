/*
 * Shows a five-tab paged list of placeholder messages, with an edit mode and a delete
 * confirmation. initView inflates the layout, builds the pager and adapter, wires the tabs, sizes
 * the sliding indicator and prepares the dialog. A tab click only moves the ViewPager; the
 * resulting page change comes back through PageChangeListener, which slides the indicator and
 * reloads that page's messages. currentPage is shared state: the indicator uses it as the
 * animation's start point, and the dialog's confirm button reloads that page.
 */
package com.renbenix.plugin.substitute.base;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.face2face.R;
import com.renbenix.plugin.substitute.adapter.MultiMediaAdapter;
import com.renbenix.plugin.substitute.common.CommonUtils;
import com.renbenix.plugin.substitute.dialog.CommonDialog;
import com.renbenix.plugin.substitute.entity.MultiMediaMsg;
import com.renbenix.plugin.substitute.view.PagerContainer;
import com.renbenix.plugin.substitute.webrtc.util.ResourceStrings;

import java.util.ArrayList;
import java.util.List;

public class MultiMediaFragment extends BaseFragment  implements View.OnClickListener {
    private ImageView backButton;
    private TextView titleView;
    private TextView ensureView;
    private View rootView;

    private ImageView bottomLine;
    private TextView allTabView;
    private TextView healthTabView;
    private TextView artTabView;
    private TextView movieTabView;
    private TextView otherTabView;

    private MultiMediaAdapter adapter;
    private ViewPager viewPager;
    /**
     * Index of the page the indicator sits under. Only slideIndicator updates it, and the delete
     * confirmation reads it to reload the visible page.
     */
    private int currentPage = 0;
    /**
     * Indicator x positions for tabs 1 to 4, each a multiple of one fifth of the screen width; tab
     * 0 sits at 0. On a 1080 px wide screen they are 216, 432, 648 and 864.
     */
    private int offset1 = 0, offset2 = 0, offset3 = 0,offset4 = 0;
    private int tabWidth = 0;
    /**
     * Built once in showDeleteDialog and reused for every delete confirmation.
     */
    private CommonDialog confirmDialog;

    private PagerContainer pagerContainer;

    @Override
    protected View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_multi_media, container, false);
        titleView = (TextView) rootView.findViewById(R.id.tv_title);
        ensureView = (TextView) rootView.findViewById(R.id.tv_ensure);
        backButton = (ImageView) rootView.findViewById(R.id.iv_back);

        bottomLine = (ImageView) rootView.findViewById(R.id.iv_bottom_line);
        allTabView = (TextView) rootView.findViewById(R.id.tv_tab_all);
        healthTabView = (TextView) rootView.findViewById(R.id.tv_tab_health);
        artTabView = (TextView) rootView.findViewById(R.id.tv_tab_art);
        movieTabView = (TextView) rootView.findViewById(R.id.tv_tab_movie);
        otherTabView = (TextView) rootView.findViewById(R.id.tv_tab_other);

        titleView.setText("消息");
        ensureView.setText("编辑");
        ensureView.setVisibility(View.VISIBLE);
        pagerContainer = (PagerContainer) rootView.findViewById(R.id.pager_container_multimedia);

        // Must follow the pagerContainer lookup because it reads the pager from it. It also
        // creates the adapter that onClick and the dialog listeners use.
        initPager();

        backButton.setOnClickListener(this);
        ensureView.setOnClickListener(this);

        backButton.setOnClickListener(this);
        allTabView.setOnClickListener(new TabClickListener(0));
        healthTabView.setOnClickListener(new TabClickListener(1));
        artTabView.setOnClickListener(new TabClickListener(2));
        movieTabView.setOnClickListener(new TabClickListener(3));
        otherTabView.setOnClickListener(new TabClickListener(4));

        initIndicator();
        // Only configures the dialog; onClick shows it later.
        showDeleteDialog();

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                CommonUtils.xjbBackToHome();
                break;
            case R.id.tv_ensure:
                // The button's own label is the mode flag. "编辑" switches to edit mode and relabels
                // to "删除", and any other label opens the confirmation. Changing these literals
                // here or in the dialog listener breaks the toggle.
                if (ensureView.getText().toString().equals("编辑")) {
                    ensureView.setText("删除");
                    adapter.setEditMode(true);
                } else {
                    confirmDialog.show();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Builds and configures confirmDialog without showing it. Both buttons end edit mode and
     * restore the "编辑" label.
     */
    private void showDeleteDialog() {
        confirmDialog = new CommonDialog(getOwner());
        confirmDialog.setTips("确定删除选中的消息?");
        confirmDialog.setTitle("提示");
        confirmDialog.setButtons(ResourceStrings.getString(R.string.ensure), "#0078ff", ResourceStrings.getString(R.string.cancel_), "#0078ff");
        confirmDialog.setListener(new CommonDialog.ButtonListener() {
            @Override
            public void onLeftClick() {
                ensureView.setText("编辑");
                adapter.setEditMode(false);
                confirmDialog.dismiss();
                loadMessages(currentPage);
            }

            @Override
            public void onRightClick() {
                ensureView.setText("编辑");
                adapter.setEditMode(false);
                confirmDialog.dismiss();
            }
        });
    }

    /**
     * The parameter shadows the field. It builds four messages whose date and titles embed the
     * page index: page 2 gives date "2月" and titles from "第2页第一个" to "第2页第四个". The adapter's data
     * is replaced as a whole each time.
     */
    private void loadMessages(int currentPage){
        MultiMediaMsg msg1 = new MultiMediaMsg();
        msg1.setDate(currentPage + "月");
        msg1.setTitle("第" + currentPage + "页第一个");
        MultiMediaMsg msg2 = new MultiMediaMsg();
        msg2.setDate(currentPage+ "月");
        msg2.setTitle("第" + currentPage + "页第二个");
        MultiMediaMsg msg3 = new MultiMediaMsg();
        msg3.setDate(currentPage+ "月");
        msg3.setTitle("第" + currentPage + "页第三个");
        MultiMediaMsg msg4 = new MultiMediaMsg();
        msg4.setDate(currentPage+ "月");
        msg4.setTitle("第" + currentPage + "页第四个");
        List<MultiMediaMsg> multiMediaMsgList = new ArrayList<MultiMediaMsg>();

        multiMediaMsgList.add(msg1);
        multiMediaMsgList.add(msg2);
        multiMediaMsgList.add(msg3);
        multiMediaMsgList.add(msg4);
        adapter.setData(multiMediaMsgList);
    }

    /**
     * The five items "0" to "4" match the five tabs, the TabClickListener indices and the four
     * offsets plus zero. The offscreen limit equal to the item count keeps every page alive.
     * Disabling clipChildren lets pages draw outside the pager's bounds, across the 50 px page
     * margin.
     */
    private void initPager(){
        viewPager = pagerContainer.getViewPager();

        List<String> list = new ArrayList<String>();
        list.add("0");
        list.add("1");
        list.add("2");
        list.add("3");
        list.add("4");
        adapter = new MultiMediaAdapter(getOwner(), list);

        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setPageMargin(50);
        viewPager.setClipChildren(false);
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // onPageSelected is not called for the initial item, so page 0 is filled here.
        loadMessages(0);
    }

    /**
     * The indicator is one fifth of the screen wide and 4 px high, inset by a quarter of its width
     * on each side. For width 1080 that gives lineWidth 216 and padding 54. getActivity() must be
     * non-null here, so the fragment has to be attached when initView runs.
     */
    private void initIndicator() {

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int width = metrics.widthPixels;
        LinearLayout.LayoutParams linearParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int lineWidth = (int) (width/5.0);
        linearParams.width = lineWidth;
        linearParams.height = 4;
        bottomLine.setLayoutParams(linearParams);
        tabWidth = bottomLine.getLayoutParams().width;
        bottomLine.setPadding(lineWidth/4, 0, lineWidth/4, 0);
        offset1 = lineWidth;
        offset2 = lineWidth*2;
        offset3 = lineWidth*3;
        offset4 = lineWidth*4;


    }

    @Override
    public String getRealName() {
        return "MultiMedia";
    }



    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        /**
         * Holds the animation most recently started by slideIndicator.
         */
        Animation animation = null;
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}

        @Override
        public void onPageSelected(int arg0) {
            // The indicator slides before the list is refilled for the new page.
            slideIndicator(arg0);
            loadMessages(arg0);
        }

        /**
         * Maps the current and target pages to offsets and animates between them. For example,
         * page 1 to page 3 on a 1080 px screen translates from 216 to 648. Selecting the same page
         * returns early with no animation. An index outside 0 to 4 maps to position 0.
         */
        private void slideIndicator(int index) {
            animation = null;
            if (index == currentPage) {
                return;
            }

            int to = 0;
            if (index == 0) {
                to = 0;
            } else if (index == 1) {
                to = offset1;
            } else if (index == 2) {
                to = offset2;
            }else if (index == 3) {
                to = offset3;
            }else if (index == 4) {
                to = offset4;
            }

            int from = 0;
            if (currentPage == 0) {
                from = 0;
            } else if (currentPage == 1) {
                from = offset1;
            } else if (currentPage == 2) {
                from = offset2;
            }else if (currentPage == 3) {
                from = offset3;
            }else if (currentPage == 4) {
                from = offset4;
            }
            // TranslateAnimation moves only the drawing, not the layout. The line's layout
            // position stays at tab 0, so absolute offsets work as from and to values.
            animation = new TranslateAnimation(from, to, 0, 0);

            // Updated before the animation starts, so the next selection starts from this target.
            currentPage = index;
            // Fill-after keeps the line drawn at its end position once the 300 ms animation
            // finishes.
            animation.setFillAfter(true);
            animation.setDuration(300);
            bottomLine.startAnimation(animation);
        }

    }


    /**
     * Only changes the pager's page. The indicator and messages follow through onPageSelected when
     * the page actually changes.
     */
    public class TabClickListener implements View.OnClickListener {

        private int tabIndex = 0;

        public TabClickListener(int index) {
            this.tabIndex = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(tabIndex);
        }
    }


}
