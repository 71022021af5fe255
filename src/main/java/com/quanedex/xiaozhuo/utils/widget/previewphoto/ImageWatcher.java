package com.quanedex.xiaozhuo.utils.widget.previewphoto;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen pictures, one page each, swiped through sideways. show() fades the pictures in
 * (STATE_ENTER_DISPLAYING); a tap fades them out (STATE_EXIT_HIDING). The listeners follow each
 * step of those fades and hear when they end; a long press on a picture goes to the long-press
 * listener. Pictures are fetched by the Loader set with setLoader.
 */
public class ImageWatcher extends FrameLayout {
    public static final int STATE_ENTER_DISPLAYING = 3;
    public static final int STATE_EXIT_HIDING = 4;

    /** Fetches the picture at uri and reports through lc. */
    public interface Loader {
        void load(Context context, Uri uri, LoadCallback lc);
    }

    public interface LoadCallback {
        void onResourceReady(Drawable resource);

        void onLoadStarted(Drawable placeholder);

        void onLoadFailed(Drawable errorDrawable);
    }

    public interface OnStateChangedListener {
        /** Each step of a fade; animatedValue runs from 0 to 1 (entering) or 1 to 0 (leaving). */
        void onStateChangeUpdate(ImageWatcher imageWatcher, ImageView clicked, int position, Uri uri, float animatedValue, int actionTag);

        void onStateChanged(ImageWatcher imageWatcher, int position, Uri uri, int actionTag);
    }

    public interface OnPictureLongPressListener {
        void onPictureLongPress(ImageView v, Uri uri, int pos);
    }

    private final ViewPager mPager;
    private Loader mLoader;
    private final List<Uri> mUrlList = new ArrayList<>();
    private final List<OnStateChangedListener> mStateChangedListeners = new ArrayList<>();
    private OnPictureLongPressListener mPictureLongPressListener;
    private ImageView mCurrentView;

    public ImageWatcher(Context context) {
        this(context, null);
    }

    public ImageWatcher(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mPager.setAdapter(new ImagePagerAdapter());
    }

    public void setLoader(Loader loader) {
        mLoader = loader;
    }

    public void addOnStateChangedListener(OnStateChangedListener listener) {
        mStateChangedListeners.add(listener);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mPager.addOnPageChangeListener(listener);
    }

    public void setOnPictureLongPressListener(OnPictureLongPressListener listener) {
        mPictureLongPressListener = listener;
    }

    /** Shows urlList, starting at the picture at index. */
    public void show(List<Uri> urlList, int index) {
        mUrlList.clear();
        mUrlList.addAll(urlList);
        mPager.getAdapter().notifyDataSetChanged();
        mPager.setCurrentItem(index, false);
        animateTo(0f, 1f, STATE_ENTER_DISPLAYING);
    }

    private void hide() {
        animateTo(1f, 0f, STATE_EXIT_HIDING);
    }

    private void animateTo(float from, float to, final int actionTag) {
        final int position = mPager.getCurrentItem();
        if (position >= mUrlList.size()) return;
        final Uri uri = mUrlList.get(position);
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setAlpha(value);
                if (mCurrentView == null) return;
                for (OnStateChangedListener listener : mStateChangedListeners) {
                    listener.onStateChangeUpdate(ImageWatcher.this, mCurrentView, position, uri, value, actionTag);
                }
            }
        });
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                for (OnStateChangedListener listener : mStateChangedListeners) {
                    listener.onStateChanged(ImageWatcher.this, position, uri, actionTag);
                }
            }
        });
        animator.start();
    }

    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mUrlList.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            container.addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            final Uri uri = mUrlList.get(position);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hide();
                }
            });
            imageView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mPictureLongPressListener != null) {
                        mPictureLongPressListener.onPictureLongPress(imageView, uri, position);
                    }
                    return true;
                }
            });
            if (mLoader != null) {
                mLoader.load(getContext(), uri, new LoadCallback() {
                    @Override
                    public void onResourceReady(Drawable resource) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                });
            }
            return imageView;
        }

        @Override
        public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mCurrentView = (ImageView) object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
