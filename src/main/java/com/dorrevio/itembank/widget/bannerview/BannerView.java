/*
 * Shows a list of items as a swipeable ViewPager banner that can page endlessly, auto-advance and
 * report the real item index. The constructor reads the XML attributes and builds the ViewPager.
 * setAdapters must then create the LoopPagerAdapter before setData, updateData or
 * setOnPageClickListener touch it. setIndicator links an indicator to page changes. Auto-scroll
 * runs on a Handler: a touch stops it, and a release or a restartAutoScroll call queues
 * autoScrollTask again after each interval while loop is on.
 */
package com.dorrevio.itembank.widget.bannerview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dorrevio.itembank.R;
import com.dorrevio.itembank.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class BannerView<T> extends RelativeLayout {
    /**
     * Created only in setAdapters; it is null until then.
     */
    private LoopPagerAdapter adapter;
    private ViewPager viewPager;
    /**
     * Read from XML and passed to the adapter in setAdapters, so later changes have no effect on
     * an existing adapter.
     */
    private boolean infiniteLoop;
    private boolean loop;              /*是否循环切换*/
    private boolean nesting;           /*ViewPaegr是否需要嵌套在其他View当中，true则不留多余边*/
    /**
     * Delay between automatic page moves, in milliseconds.
     */
    private long interval;
    private List<T> items = new ArrayList<>();
    /**
     * True between a touch down or move and the next up or cancel; autoScrollTask skips its move
     * while it is true.
     */
    private boolean touching = false;  /*是否处于触摸状态*/
    private boolean paused = false;

    /**
     * Bound to the looper of the thread that builds the view, which runs autoScrollTask.
     */
    private Handler handler = new Handler();
    private BannerIndicator indicator;
    private Context context;
    private int scrollDuration = 1000;
    private int maxScrollSeconds = 3;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No indicator exists yet, so initIndicator does nothing here; setIndicator runs it again
     * later.
     */
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        loadAttributes(context, attrs);
        initViewPager();
        initIndicator();
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
        infiniteLoop = typedArray.getBoolean(R.styleable.BannerView_infiniteLoop, false);
        loop = typedArray.getBoolean(R.styleable.BannerView_loop, false);
        nesting = typedArray.getBoolean(R.styleable.BannerView_nesting, false);
        // An unset interval attribute defaults to 3000 ms.
        interval = typedArray.getInteger(R.styleable.BannerView_interval, 3000);
        typedArray.recycle();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViewPager() {
        viewPager = new ViewPager(context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        viewPager.setLayoutParams(params);
        viewPager.setPageMargin(AppUtils.dpToPx(context, 10.0F));
        addView(viewPager);
        //设定页面滚动的时间，这里统一scrollDuration和maxScrollSeconds
        scrollDuration = scrollDuration > maxScrollSeconds * 1000 ? maxScrollSeconds * 1000 : scrollDuration;
        FixedSpeedScroller scroller = new FixedSpeedScroller(context);
        // Makes every page change, including swipe settles, use scrollDuration.
        scroller.injectInto(viewPager, scrollDuration);
        /*触摸控制*/
        viewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        touching = true;
                        stopAutoScroll();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        touching = false;
                        restartAutoScroll();
                        break;
                }
                // Returning false lets the ViewPager still handle the touch, so swiping works
                // while auto-scroll is paused.
                return false;
            }
        });
    }

    private void initIndicator() {
        if (indicator != null) {
            indicator.attachTo(this);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Maps the virtual page to the real item: with 4 items, page 1073741820
                    // becomes 0.
                    indicator.onPageSelected(position % adapter.getRealCount());
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    public void setOnPageClickListener(final OnPageClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    /**
     * The factory is set before the data, because the data refresh rebuilds pages and needs the
     * factory to create them.
     */
    public void setData(List<T> items, BannerItemFactory<T> itemFactory) {
        this.items = items;
        adapter.setItemFactory(itemFactory);
        adapter.setData(this.items);
        if (items.size() == 0) {
            return;
        }
        //让ViewPager定格在一个比较大的pos上，保证一开始就能往前、往后翻页
        viewPager.setCurrentItem(adapter.getStartPosition(), true);
    }

    /**
     * Keeps the factory that setData installed.
     */
    public void updateData(List<T> items) {
        this.items = items;
        adapter.setData(this.items);
        if (items.size() == 0) {
            return;
        }
        viewPager.setCurrentItem(adapter.getStartPosition(), true);
    }

    /**
     * infiniteClip turns off child clipping and skips the transformer, so neighbours draw
     * unscaled. Otherwise pages get BannerPageTransformer. The adapter's endless mode comes from
     * the infiniteLoop attribute, not from this flag.
     */
    public void setAdapters(boolean infiniteClip) {
        adapter = new LoopPagerAdapter(context, infiniteLoop);
        viewPager.setAdapter(adapter);
        //加大缓存数量
        viewPager.setOffscreenPageLimit(3);
        setNesting(nesting, 20);

        if (infiniteClip) {
            viewPager.setClipChildren(false);
        } else {
            viewPager.setPageTransformer(true, new BannerPageTransformer(viewPager));
        }
    }

    public void setIndicator(BannerIndicator indicator) {
        this.indicator = indicator;
        initIndicator();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public void setPageTransformer(boolean reverseDrawingOrder, @Nullable ViewPager.PageTransformer transformer) {
        viewPager.setPageTransformer(reverseDrawingOrder, transformer);
    }

    public void setNesting(boolean nesting, int nestingDp) {
        this.nesting = nesting;
        // When not nesting, this view stops clipping, so pages drawn in the ViewPager's side
        // margins stay visible.
        setClipChildren(!this.nesting);
        if (!this.nesting) {
            /*不嵌套时设置左右margin*/
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) viewPager.getLayoutParams();
            lp.leftMargin = dpToPx(nestingDp);
            lp.rightMargin = dpToPx(nestingDp);
            viewPager.setLayoutParams(lp);
        }
    }

    public BannerIndicator getIndicator() {
        return indicator;
    }

    public void restartAutoScroll() {
        // An empty list never schedules anything.
        if (items.size() == 0) {
            return;
        }
        // Clearing every pending callback first keeps at most one autoScrollTask queued.
        handler.removeCallbacksAndMessages(null);
        if (loop) {
            handler.postDelayed(autoScrollTask, interval);
        }
    }

    public void stopAutoScroll() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Moves one page forward, from the last page back to the first, and re-queues itself, so it
     * repeats every interval until loop is off or a touch is in progress. A skipped run does not
     * re-queue; the touch release restarts it.
     */
    private Runnable autoScrollTask = new Runnable() {
        @Override
        public void run() {
            if (loop && !touching) {
                int curItem = viewPager.getCurrentItem();
                // Wraps to page 0 only when the next page would reach getCount; in endless mode
                // that limit is Integer.MAX_VALUE.
                viewPager.setCurrentItem(curItem + 1 < adapter.getCount() ? curItem + 1 : 0, true);
                restartAutoScroll();
            }
        }
    };

    /**
     * <pre>
     *     describe:   轮播机制的适配器
     * </pre>
     */
    public static class LoopPagerAdapter<T> extends PagerAdapter {
        private List<T> items = new ArrayList<>();
        private boolean infinite; /*是否可以无限翻页*/
        private BannerItemFactory<T> itemFactory;
        private OnPageClickListener clickListener; /*点击事件*/
        /**
         * True only during the notifyDataSetChanged call in setData.
         */
        private boolean updating = false;/*更新数据或适配器时调用*/

        public LoopPagerAdapter(Context context, boolean infinite) {
            this.infinite = infinite;
        }

        public int getRealCount() {
            return items.size();
        }

        @Override
        public int getCount() {
            if (items.size() == 0) {
                return 0;
            }
            //手工把count 放大一些
            return infinite ? Integer.MAX_VALUE : getRealCount();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = createItemView(container, position);
            container.addView(view);
            return view;
        }

        /**
         * The final position is captured, so a click reports the real index of the page it was
         * built for.
         */
        private View createItemView(ViewGroup container, final int position) {
            if (itemFactory == null) {
                return null;
            }
            View view = itemFactory.createView();
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onPageClick(position % getRealCount());
                    }
                }
            });
            // With 3 items, virtual page 1073741825 binds item 1073741825 % 3 = 2.
            itemFactory.bindView(view, position % getRealCount(), items.get(position % getRealCount()));
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return view == o;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // During setData this returns POSITION_NONE, so the ViewPager drops and rebuilds every
            // page with the new items; otherwise the default applies.
            return updating ? POSITION_NONE : super.getItemPosition(object);
        }

        public void setData(List<T> items) {
            this.items = items;
            updating = true;
            notifyDataSetChanged();
            updating = false;
        }

        /**
         * An empty list throws here. Non-endless mode starts at 0.
         */
        public int getStartPosition() {
            if (getRealCount() == 0) {
                throw new IllegalArgumentException();
            }
            //Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % getRealCount()这个算式保证了是getRealCount整数倍
            //得到一个比较大的数，并且该数整除getRealCount余0的数值
            return infinite ? Integer.MAX_VALUE / 2 - Integer.MAX_VALUE / 2 % getRealCount() : 0;
        }

        public void setItemFactory(BannerItemFactory<T> itemFactory) {
            this.itemFactory = itemFactory;
        }

        public void setOnItemClickListener(OnPageClickListener listener) {
            clickListener = listener;
        }
    }

    /**
     * Uses the system display metrics, not a view context, and truncates the result: at density
     * 2.0, 15dp gives 30px.
     */
    public static int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    /**
     * <pre>
     *     describe:   页面点击监听
     * </pre>
     */
    public interface OnPageClickListener {
        /**
         * pos is the real item index, already reduced modulo the item count.
         */
        void onPageClick(int pos);
    }
}
