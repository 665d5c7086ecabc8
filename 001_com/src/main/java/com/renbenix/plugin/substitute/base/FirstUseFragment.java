/*
 * Shows the first-run screen, with buttons leading to registration and login, plus an optional
 * five-page image guide laid over it. QMCoreApi.judgeFunction("bootpage") decides whether the
 * guide overlay starts visible, and its skip text, which hides the overlay, appears only on the
 * last page. A ViewPager filled by the inner GuidePagerAdapter shows the images from pageImages.
 * Its page listener moves the focused dot in dotViews, with currentPage remembering which dot to
 * reset.
 */
package com.renbenix.plugin.substitute.base;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.library.PhotoView;
import com.face2face.R;
import com.renbenix.base.FragmentController;
import com.renbenix.plugin.substitute.common.OnlyClickListener;
import com.renbenix.plugin.substitute.common.V;
import com.renbenix.plugin.substitute.fragment.LoginFragment;
import com.renbenix.plugin.substitute.fragment.NewRegistFragment;
import com.obtenix.qmsdk.QMCoreApi;

import java.util.ArrayList;
import java.util.List;

public class FirstUseFragment extends BaseFragment {
    private ImageView firstUseImage;
    private ViewPager viewPager;
    private ImageView dotFirst;
    private ImageView dotSecond;
    private ImageView dotThird;
    private ImageView dotFourth;
    private ImageView dotFifth;
    private RelativeLayout bootPage;
    private TextView skipText;
    /**
     * Indexed by page position, so it must hold one dot per entry of pageImages, in the same
     * order.
     */
    private List<ImageView> dotViews = new ArrayList<>();
    /**
     * Index of the dot currently drawn as focused; onPageSelected resets that dot before it
     * focuses the new one.
     */
    private int currentPage = 0;
    /**
     * The number of entries sets the page count and the last index at which the skip text is
     * shown.
     */
    private int[] pageImages = {
            R.drawable.first_1,
            R.drawable.first_2,
            R.drawable.first_3,
            R.drawable.first_4,
            R.drawable.first_5,
    };
    /**
     * 释放ImageView占用的Bitmap内存
     */
    public static void recycleImageView(ImageView pageImages ) {
        // A null view is ignored.
        if(pageImages == null)
            return;
        /*第一步是取出ImageView中的图片资源*/
        Drawable d = pageImages.getDrawable();

        // Only a BitmapDrawable has its bitmap recycled, and other drawables go straight to
        // clearing the view. If the BitmapDrawable holds no bitmap, the method returns without
        // clearing the view or the callback.
        if(d!=null&&d instanceof BitmapDrawable)
        {
            Bitmap bmp = ((BitmapDrawable)d).getBitmap();

            if(bmp == null) {
                return;
            }
            /*第二步是释放Bitmap所占用的空间*/
            bmp.recycle();
        }

        /*第三步是清除ImageView的图片*/
        pageImages.setImageBitmap(null);

        // Detaching the callback stops the old drawable from referring back to the view after the
        // view has been cleared.
        if(d!=null) {
            d.setCallback(null);
        }
    }

    /**
     * Each button replaces the current fragment through FragmentController by class name: the test
     * text opens registration and the start-now text opens login.
     */
    @Override
    protected View initView(final LayoutInflater inflater, final ViewGroup container, Bundle saveInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_first_use,container,false);
        TextView testText = (TextView) rootView.findViewById(R.id.tv_first_use_test);
        testText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                FragmentController.getInstance().chgFragment(NewRegistFragment.class.getName());
            }
        });
        TextView startNowText = (TextView) rootView.findViewById(R.id.tv_first_use_startnow);
        startNowText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentController.getInstance().chgFragment(LoginFragment.class.getName());
            }
        });
        firstUseImage = (ImageView) rootView.findViewById(R.id.iv_first_use);
        firstUseImage.setImageResource(R.drawable.pic_first);
        bootPage = (RelativeLayout) rootView.findViewById(R.id.rl_boot_page);
        skipText = (TextView) rootView.findViewById(R.id.tv_first_ljty);
        // Skip only hides the overlay; it does not navigate anywhere.
        skipText.setOnClickListener(new OnlyClickListener() {
            @Override
            protected void onlyClick(View v) {
                bootPage.setVisibility(View.GONE);
            }
        });
        // The guide overlay is shown only when the core API reports the "bootpage" function as
        // enabled.
        if (QMCoreApi.judgeFunction("bootpage")) {
            bootPage.setVisibility(View.VISIBLE);
        } else {
            bootPage.setVisibility(View.GONE);
        }
        viewPager = (ViewPager) rootView.findViewById(R.id.my_view_pager);
        LinearLayout pointLayout = (LinearLayout) V.f(rootView,R.id.ll_point);
        dotFirst = (ImageView) rootView.findViewById(R.id.dot_first);
        dotSecond = (ImageView) rootView.findViewById(R.id.dot_second);
        dotThird = (ImageView) rootView.findViewById(R.id.dot_thrid);
        dotFourth = (ImageView) rootView.findViewById(R.id.dot_fourth);
        dotFifth = (ImageView) rootView.findViewById(R.id.dot_five);
        dotViews.add(dotFirst);
        dotViews.add(dotSecond);
        dotViews.add(dotThird);
        dotViews.add(dotFourth);
        dotViews.add(dotFifth);
        // Reset together with focusing dot 0, so the listener's first reset targets the dot that
        // matches the pager's start at item 0.
        currentPage = 0;
        dotViews.get(0).setImageResource(R.drawable.dot_focused);

        GuidePagerAdapter pagerAdapter = new GuidePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        // With five pages, a limit of 4 keeps every page within reach of the current one, so
        // swiping between them destroys none.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setClipChildren(false);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, moving from page 1 to page 2 resets dot 1 to normal, focuses dot 2
                // and stores 2.
                dotViews.get(currentPage).setImageResource(R.drawable.dot_normal);
                dotViews.get(position).setImageResource(R.drawable.dot_focused);
                currentPage = position;
                // With five images, the skip text shows only at position 4 and hides again when
                // the user swipes back.
                if (position == pageImages.length - 1) {
                    skipText.setVisibility(View.VISIBLE);
                } else {
                    skipText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return rootView;
    }
    public class GuidePagerAdapter extends PagerAdapter {

        /**
         * Tracks the views this adapter created, so destroyItem acts only on objects it made.
         */
        private List<View> pageViews = new ArrayList<View>();

        /**
         * 当前页总数
         */
        @Override
        public int getCount() {
            return pageImages.length;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // This works because instantiateItem returns the page view itself as the key object.
            return arg0 == arg1;
        }

        /**
         * 初始化位置
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with no parent and then added to the pager by hand, with getOwner()
            // supplying the context.
            View pageView = LayoutInflater.from(getOwner()).inflate(R.layout.item_first_pic,null);
            ImageView  picView = (ImageView) pageView.findViewById(R.id.pv_item);
            picView.setImageResource(pageImages[position]);
            pageViews.add(pageView);
            ((ViewPager) container).addView(pageView);
            return pageView;
        }

        /**
         * 删除无用位置
         */
        @Override
        public void destroyItem(ViewGroup container, int position,
                Object object) {
            try {
                if (pageViews.contains(object)) {
                    // The same pv_item view is read as a PhotoView here, while instantiateItem
                    // reads it as an ImageView, which PhotoView extends. Its drawable is cleared
                    // before the page is removed, and any exception is only printed.
                    PhotoView photoView = (PhotoView) V.f((View) object,R.id.pv_item);
                    photoView.setImageDrawable(null);
                    ((ViewPager) container).removeView((View) object);
                    pageViews.remove(object);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Keeps the PagerAdapter default, so a data change does not reposition or recreate
            // existing pages.
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Pages carry no title.
            return "";
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the static first-use image when the fragment is destroyed; its bitmap comes from
        // the shared resource cache and is left to the system.
        if (firstUseImage != null) {
            firstUseImage.setImageDrawable(null);
        }
    }

    @Override
    public String getRealName() {
        return "FirstUse";
    }

}
