/*
 * Shows images in a ViewPager with an optional dot indicator bar, endless scrolling and timed
 * auto-advance. Options come from layout XML or setters; setAdapter then inflates the layout once,
 * hands the circulate flag to the adapter, reads the real image count and builds one dot per
 * image. In endless mode the adapter reports Integer.MAX_VALUE pages, and each virtual position is
 * reduced modulo the real count, both in getItem and in onPageSelected. Auto-advance is a chain of
 * one-shot Timer tasks, each posting message 0 to handler and scheduling the next; touches pause
 * and restart that chain.
 */
package com.evralin.customcomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ImageViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {

    /**
     * Developer can customize current layout file via the property {@link #layoutResId}
     */
    private int layoutResId = ResourceIds.LayoutIds.images_advertise_view;
    /**
     * Timer to flip the contents displayed by {@link ViewPager}
     */
    private Timer flipTimer;
    /**
     * Boolean variable to decide whether to rotate the images displayed by {@link ViewPager}
     */
    private boolean isFlipping = false;
    /**
     * Default flip interval ,5000 milliseconds
     */
    private int flipIntervalMs = 5000;
    /**
     * Boolean variable to decide whether to show the bottom indicator bar on the lower of {@link ViewPager}
     */
    private boolean needIndicator = false;
    /**
     * Boolean variable to decide whether to scroll the images displayed by {@link ViewPager} infinitely
     */
    boolean circulate = true;
    /**
     * The current displayed page number
     */
    protected int currentPosition;
    /**
     * The view to be rotated
     */
    protected ViewPager viewPager;
    /**
     * Real number of images from the adapter's getItemCount, not the pager's virtual count; every
     * modulo step and the dots array are sized by it.
     */
    protected int pageCount;
    /**
     * The color of the indicator bar
     */
    private int indicatorBgColor = Color.WHITE;
    /**
     * the spacing between two pages of {@link ViewPager}
     */
    private int pageMargin = 5;
    /**
     * Gets an empty message 0 from FlipTimerTask on each tick; the timer thread itself only sends
     * this message and schedules the next tick.
     */
    Handler handler = new PageFlipHandler(this);
    /**
     * Styled attributes read from the layout file
     */
    private TypedArray styledAttributes;
    /**
     * The current selected position in {@link ImageViewPager.ImageViewPagerAdapter}
     */
    protected Integer currentIndex;
    /**
     * array of icons that is used in the indicator bar display the unselected position blow the {@link #viewPager}
     */
    protected ImageView[] indicatorDots;
    /**
     * The current context in which {@link ImageViewPager} is included
     */
    private Context context;
    /**
     * The indicator bar
     */

    protected LinearLayout indicatorBar;
    /**
     * Custom indicator drawables, indexed by real page index; they are used only when
     * hasCustomIcons accepts them.
     */
    private int[] selectedIconIds;
    private int[] normalIconIds;
    /**
     * Optional callbacks; each may stay null, and the page-change methods check for that before
     * forwarding.
     */
    private OnPagerSelectedListener selectedListener;
    private OnPagerScrollListener scrollListener;
    private OnScrollStateChangeListener scrollStateListener;
    private AttributeSet attrs;

    /**
     * The ratio of width to height, for example 4/3 or 16/9; -1 when unset
     */
    private float ratio;

    public ImageViewPager(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Uses a caller-supplied layout, which must contain the same two view ids that initViews looks
     * up and casts.
     */
    public ImageViewPager(Context context, int layoutId) {
        super(context);
        this.context = context;
        this.layoutResId = layoutId;
    }

    /**
     * Only this constructor reads XML attributes; the other two keep the field defaults.
     */
    public ImageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        readAttributes();
    }

    /**
     * Inflates the layout only on the first call, while viewPager is still null; later calls just
     * clear the pager and the indicator bar, reapply the margin and listener, and reset the
     * selected index to the first image.
     */
    private void initViews(int layoutId) {
        if (viewPager == null) {
            inflate(context, layoutId, this);
            viewPager = (ViewPager) findViewById(ResourceIds.ViewIds.viewFlipper_images);
            // With a ratio set, the pager fills this view, and onMeasure derives this view's
            // height from its width.
            if (ratio != -1) {
                RelativeLayout.LayoutParams params = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                viewPager.setLayoutParams(params);
            }
            indicatorBar = (LinearLayout) findViewById(ResourceIds.ViewIds.linearLayout_indicator_bar);
        }
        viewPager.removeAllViews();
        indicatorBar.removeAllViews();
        viewPager.setPageMargin(pageMargin);
        viewPager.setOnPageChangeListener(this);
        currentIndex = 0;
    }

    /**
     * Reset the content values of current {@link android.support.v4.view.ViewPager}
     */
    protected void resetPages() {

        /**
         * Hide the bottom indicator bar unless {@link #needIndicator} is set as True
         */
        if (!needIndicator) {
            indicatorBar.setVisibility(View.GONE);
        }
        indicatorDots = new ImageView[pageCount];
        indicatorBar.setBackgroundColor(indicatorBgColor);
        rebuildIndicators();
        /**
         * Set the beginning position
         */
        if (circulate && pageCount > 1) {
            // Starting at ten times the real count leaves room to swipe backward and still shows
            // the first image: with 3 pages the position is 30, and 30 % 3 = 0.
            currentPosition = pageCount * 10;
        } else {
            currentPosition = 0;
        }
        viewPager.setCurrentItem(currentPosition);
    }

    /**
     * Get the properties defined via layout file
     */
    private void readAttributes() {
        // The XML defaults differ from the field defaults: the indicator is shown, the bar is
        // semi-transparent black, and a ratio of -1 marks no aspect ratio.
        styledAttributes = context.obtainStyledAttributes(attrs, ResourceIds.StyleableIds.ImageViewPager);
        flipIntervalMs = styledAttributes.getInteger(ResourceIds.StyleableIds.ImageViewPager_flipIntervalN, 5000);
        pageMargin = styledAttributes.getInteger(ResourceIds.StyleableIds.ImageViewPager_pageMarginN, 5);
        circulate = styledAttributes.getBoolean(ResourceIds.StyleableIds.ImageViewPager_isCirculatedN, true);
        needIndicator = styledAttributes.getBoolean(ResourceIds.StyleableIds.ImageViewPager_isNeedIndicatorN, true);
        indicatorBgColor = styledAttributes.getColor(ResourceIds.StyleableIds.ImageViewPager_indicatorBarBgN, Color.parseColor("#7F000000"));
        ratio = styledAttributes.getFloat(ResourceIds.StyleableIds.ImageViewPager_ratio, -1f);
        // The TypedArray is recycled as soon as reading ends, so nothing may be read from it
        // later; the field is nulled to match.
        styledAttributes.recycle();
        styledAttributes = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the parent's measured width and sets height to width / ratio. For example, width
        // 1080 with ratio 16/9 gives 607 after truncation.
        if (ratio != -1) {
            int measuredWidth = getMeasuredWidth();
            int measuredHeight = (int) (measuredWidth / ratio);
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    /**
     * Set {@link android.support.v4.view.PagerAdapter} values
     *
     * @param adapter
     */
    public void setAdapter(ImageViewPagerAdapter adapter) {
        // Must run before any other page operation, since it creates the views, sets currentIndex
        // and builds the dots that onPageSelected indexes.
        initViews(layoutResId);
        if (adapter != null && viewPager != null) {
            // The flag is handed over before the pager asks the adapter for getCount, so the count
            // already reflects endless mode.
            adapter.setCirculate(circulate);
            viewPager.setAdapter(adapter);
            // Uses getItemCount, not getCount, so pageCount stays the real image total even when
            // the pager sees Integer.MAX_VALUE.
            pageCount = adapter.getItemCount();

        }
        // Runs even with a null adapter, in which case it uses the previous pageCount.
        resetPages();
    }

    /**
     * Start rotating images
     */
    public void startFlipping() {
        // A Timer is created only when none exists; cancelFlipTimer discards cancelled timers
        // because a cancelled Timer cannot schedule again.
        if (flipTimer == null) {
            flipTimer = new Timer();
        }
        isFlipping = true;
        FlipTimerTask flipTask = new FlipTimerTask();
        // Schedules one tick per call. The task calls startFlipping again from the timer thread,
        // so the chain goes on only while isFlipping is true.
        flipTimer.schedule(flipTask, flipIntervalMs);
    }

    /**
     * Stop rotating images
     */
    public void stopFlipping() {
        // Clearing the flag first stops a running task from rescheduling, and cancelling the timer
        // drops any pending tick.
        isFlipping = false;
        cancelFlipTimer();
    }

    private void cancelFlipTimer() {
        if (flipTimer != null) {
            flipTimer.cancel();
            flipTimer = null;
        }
    }

    public void setCurrentPage(int position) {
        // Accepts only real page indexes below pageCount and moves to that raw position, not to an
        // offset inside the endless range.
        if (position < pageCount) {
            viewPager.setCurrentItem(position);
        }
    }

    public void setOnPagerSelectedListener(
            OnPagerSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setOnPagerScrollListener(OnPagerScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public void setOnPagerScrollStateChangeListener(
            OnScrollStateChangeListener scrollStateListener) {
        this.scrollStateListener = scrollStateListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only adjusts the flip timer and never claims the gesture, since the result always comes
        // from the superclass. While flipping, a press cancels the pending tick, a move restarts
        // ticking if no timer exists, and a release restarts it with a full interval.
        if (isFlipping) {
            if (ev.getAction() == MotionEvent.ACTION_UP) {
                requestDisallowInterceptTouchEvent(false);
                cancelFlipTimer();
                startFlipping();
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (flipTimer == null) {
                    startFlipping();
                }
            }
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                cancelFlipTimer();
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
        if (scrollStateListener != null) {
            scrollStateListener.onScrollStateChanged(arg0);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                                               int positionOffsetPixels) {
        if (scrollListener != null) {
            scrollListener.onScroll(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int index) {
        // index is the virtual pager position, and modulo pageCount gives the real image: with 3
        // images, index 31 selects dot 1. The old dot is reset first through the previous
        // currentIndex, then the new one is marked.
        if (hasCustomIcons()) {
            indicatorDots[currentIndex].setImageResource(normalIconIds[currentIndex]);
            currentIndex = index % pageCount;
            indicatorDots[currentIndex].setImageResource(selectedIconIds[currentIndex]);
        } else {
            indicatorDots[currentIndex].setImageResource(ResourceIds.DrawableIds.dot_normal);
            currentIndex = index % pageCount;
            indicatorDots[currentIndex].setImageResource(ResourceIds.DrawableIds.dot_selected);
        }
        // currentPosition keeps the virtual position, while the listener receives only the real
        // index.
        currentPosition = index;
        if (selectedListener != null) {
            selectedListener.onPageSelected(currentIndex);
        }
    }

    /**
     * Invoke it to reset the flip interval
     */
    public void setFlipInterval(int interval) {
        // Takes effect from the next scheduled tick; a tick already pending keeps its old delay.
        flipIntervalMs = interval;
    }

    /**
     * Invoke it to show or hide the indicator bar
     */
    public void setNeedIndicator(boolean need) {
        needIndicator = need;
        if (indicatorBar != null) {
            if (needIndicator) {
                indicatorBar.setVisibility(View.VISIBLE);
            } else {
                indicatorBar.setVisibility(View.GONE);
            }
        }
    }

    public void setNeedCirculatePage(boolean circulate) {
        this.circulate = circulate;
        // Only stores the flag. The adapter receives it in setAdapter, so it must be set before
        // that call to have any effect.
        invalidate();
    }

    /**
     * Set the margin between two pages
     */
    protected void setPageMargin(int margin) {
        pageMargin = margin;
        if (viewPager != null)
            viewPager.setPageMargin(pageMargin);
    }

    /**
     * @param normal   the array of images resource id that is to be set for indicator when un-selected
     * @param selected the array of images resource id that is to be set for indicator when selected
     */
    public void setIconResIds(int[] normal, int[] selected) {
        // The arrays are stored as given and applied at the next rebuild of the dots, for example
        // in setAdapter or onAdapterChanged.
        normalIconIds = normal;
        selectedIconIds = selected;
    }

    private boolean hasCustomIcons() {
        // Custom icons count only when both arrays exist and each has exactly pageCount entries;
        // otherwise the default dot drawables are used, for example after the image count changes.
        return normalIconIds != null && selectedIconIds != null && normalIconIds.length == pageCount && normalIconIds.length == selectedIconIds.length;
    }

    /**
     * task to circularly rotate the images
     */
    class FlipTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread: it sends message 0 to handler and then
            // schedules the following tick.
            if (isFlipping) {
                handler.sendEmptyMessage(0);
                startFlipping();
            }
        }
    }

    /**
     * Get the current selected position in {@link #viewPager}
     *
     * @return
     */
    public int getCurrentIndex() {
        // currentIndex is set by initViews, so this expects setAdapter to have run.
        return currentIndex;
    }

    /**
     * Get {@link android.support.v4.view.PagerAdapter} which is set
     *
     * @return
     */
    public PagerAdapter getAdapter() {
        if (viewPager != null)
            return viewPager.getAdapter();
        else
            return null;
    }

    /**
     * Do some actions when {@link android.support.v4.view.PagerAdapter} changes
     *
     * @param adapter
     */
    public void onAdapterChanged(ImageViewPagerAdapter adapter) {
        // Re-reads the real count and notifies the pager. It resets the selected index to 0 if the
        // list shrank past it, then rebuilds the dots for the new count.
        pageCount = adapter.getItemCount();
        adapter.notifyDataSetChanged();
        if (currentIndex >= pageCount) {
            currentIndex = 0;
        }
        rebuildIndicators();
    }

    private void rebuildIndicators() {
        // Replaces every dot with a new ImageView with 10 px left padding. Each index gets its
        // custom normal icon when hasCustomIcons holds, and dot_normal otherwise.
        indicatorDots = new ImageView[pageCount];
        if (hasCustomIcons()) {
            indicatorBar.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(normalIconIds[i]);
                iv.setPadding(10, 0, 0, 0);
                indicatorBar.addView(iv);
                indicatorDots[i] = iv;
            }
        } else {
            indicatorBar.removeAllViews();
            for (int i = 0; i < pageCount; i++) {
                ImageView iv = new ImageView(getContext());
                iv.setImageResource(ResourceIds.DrawableIds.dot_normal);
                iv.setPadding(10, 0, 0, 0);
                indicatorBar.addView(iv);
                indicatorDots[i] = iv;
            }
        }
        // Then marks currentIndex with dot_selected, which requires currentIndex below pageCount.
        // With no pages the array is empty and nothing is marked.
        if (pageCount > 0) {
            indicatorDots[currentIndex].setImageResource(ResourceIds.DrawableIds.dot_selected);
        }
    }

    /**
     * Shows one image. Its values are read back from the arguments Bundle, which the fragment
     * system keeps when the state adapter re-creates the fragment, unlike the fields set directly
     * in getItem.
     */
    public static class PagerFragment extends Fragment {
        String imageUrl;
        int imageIndex;
        ImageView.ScaleType scaleType;
        int imageResId;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            Bundle args = getArguments();
            if (args != null) {
                imageUrl = args.getString("imageUrl");
                imageResId = args.getInt("imageResId");
                scaleType = (ImageView.ScaleType) args.getSerializable("scaleType");
            }
            ImageView iv = new ImageView(getActivity());
            // The resource image is set first; when a URL is present, the loader then displays
            // that URL into the same view.
            iv.setImageResource(imageResId);
            if (imageUrl != null) {
                // The shared loader is set up here only when no other view did it first.
                if (!ImageLoader.getInstance().isInited()) {
                    ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getActivity()));
                }
                ImageLoader.getInstance().displayImage(imageUrl, iv);
            }
            iv.setScaleType(scaleType);
            // The listener is a static shared by all adapters and is read when the view is built,
            // so it must be set before pages are created.
            if (ImageViewPagerAdapter.clickListener != null) {
                iv.setOnClickListener(ImageViewPagerAdapter.clickListener);
            }

            return iv;
        }
    }

    /**
     * Supplies one PagerFragment per position, from either an image URL list or an array of
     * drawable resource ids; the URL list wins when both exist.
     */
    public static class ImageViewPagerAdapter extends FragmentStatePagerAdapter {


        public static int pageLimit = -1;
        private List<String> imageUrls;
        private int[] imageResIds;
        private boolean circulate = false;
        /**
         * Static, so the last listener set through any adapter applies to every pager's pages.
         */
        static OnClickListener clickListener;
        private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

        public ImageViewPagerAdapter(FragmentManager fm,
                                     List<String> imageUrls, int cacheSize) {
            this(fm, imageUrls, cacheSize, ImageView.ScaleType.FIT_XY);

        }

        public ImageViewPagerAdapter(FragmentManager fm,
                                     List<String> imageUrls, int cacheSize, ImageView.ScaleType scaleType) {
            super(fm);
            this.imageUrls = imageUrls;
            pageLimit = cacheSize;
            this.scaleType = scaleType;

        }

        /**
         * Endless mode stays off until setCirculate is called, which setAdapter does.
         */
        public ImageViewPagerAdapter(FragmentManager fm,
                                     int[] imgs, ImageView.ScaleType scaleType) {
            super(fm);
            imageResIds = imgs;
            this.scaleType = scaleType;
        }

        /**
         * Get the image number that will be displayed on {@link ImageViewPager}
         *
         * @return
         */
        public int getItemCount() {
            // Real image count, used by ImageViewPager for the dots and the modulo arithmetic.
            if (imageUrls != null) {
                return imageUrls.size();
            } else if (imageResIds != null) {
                return imageResIds.length;
            } else {
                return 0;
            }
        }


        @Override
        public Fragment getItem(int i) {
            PagerFragment fragment = null;
            // i is the virtual position, and modulo the list size picks the image: with 3 URLs, i
            // = 31 gives the URL at index 1.
            if (imageUrls != null) {
                fragment = new PagerFragment();
                String p = imageUrls.get(i % imageUrls.size());
                fragment.imageUrl = p;
                fragment.scaleType = scaleType;

            } else if (imageResIds != null) {
                fragment = new PagerFragment();
                int p = imageResIds[i % imageResIds.length];
                fragment.imageResId = p;
                fragment.scaleType = scaleType;
            }
            // Values are copied into the arguments so they survive fragment re-creation; with no
            // images the method returns null.
            if (fragment != null) {
                Bundle args = new Bundle();
                args.putString("imageUrl", fragment.imageUrl);
                args.putInt("imageResId", fragment.imageResId);
                args.putSerializable("scaleType", fragment.scaleType);
                fragment.setArguments(args);
            }
            return fragment;
        }

        public void setCirculate(boolean circulate) {
            this.circulate = circulate;
        }

        @Override
        public int getCount() {
            // The count the ViewPager sees: Integer.MAX_VALUE in endless mode with more than one
            // image, otherwise the real count.
            if (imageUrls != null) {
                return clampCount(imageUrls.size());
            } else if (imageResIds != null) {
                return clampCount(imageResIds.length);
            } else {
                return 0;
            }
        }

        private int clampCount(int count) {
            // A single image never circulates: count 1 stays 1 even in endless mode.
            return circulate && count > 1 ? Integer.MAX_VALUE : count;
        }

        public void setOnItemClickListener(OnClickListener listener) {
            clickListener = listener;
        }
    }

    /**
     * Receives the real image index, not the virtual pager position.
     */
    public interface OnPagerSelectedListener {
        public void onPageSelected(int position);
    }

    public interface OnPagerScrollListener {
        public void onScroll(int position, float positionOffset, int positionOffsetPixels);
    }

    public interface OnScrollStateChangeListener {
        public void onScrollStateChanged(int state);
    }

    public interface OnPagerClickListener {
        public void onItemClick(View v);
    }
}
