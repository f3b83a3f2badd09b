/*
 * Reads a list of picture paths and a start index from the intent, and finishes at once when the
 * list is missing or empty. Otherwise it shows the pictures in a ViewPager with an "n/total"
 * title. Each page is built in code and loads its picture through GlideTool, choosing the device
 * loader or the local loader per path. The page spinner is hidden when loading succeeds or fails.
 * destroyItem cancels the page's Glide request before it removes the page.
 */
package net.belnelix.magicdisc.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Locale;

import net.belnelix.magicdisc.BaseActivity;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisctoollibrary.tools.GlideDevImage;
import net.belnelix.magicdisctoollibrary.tools.GlideTool;

/**
 * Full-screen picture viewer: swipes through the extra "imgs" starting at "mINDEX" (default 0).
 * Entries are local file paths or URLs. With "isLocal" false, device pictures
 * (http://ip/usb/...) load through the GlideDevImage model, whose cache key leaves out the
 * address; everything else (local paths, other URLs such as the account avatar) loads as a plain
 * string.
 */
public class ShowPictureActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ArrayList<String> imgs;
    /**
     * Read once in onCreate; isDevicePicture uses it to choose the loader for every page.
     */
    private boolean isLocal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        imgs = getIntent().getStringArrayListExtra("imgs");
        // When the list is missing or empty the activity finishes and returns, so neither the
        // adapter nor showTitle ever sees an empty list.
        if (imgs == null || imgs.isEmpty()) {
            finish();
            return;
        }
        isLocal = getIntent().getBooleanExtra("isLocal", false);
        int index = getIntent().getIntExtra("mINDEX", 0);
        // Example: an index of 5 with 3 pictures, or an index of -1, becomes 0.
        if (index < 0 || index >= imgs.size()) index = 0;

        findViewById(R.id.showPictureActivity_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.showPictureActivity_title);
        ViewPager pager = (ViewPager) findViewById(R.id.showPictureActivity_pager);
        pager.setAdapter(new PicturePagerAdapter());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showTitle(position);
            }
        });
        // false skips the scroll animation. The listener is registered first, so a jump to another
        // page fires onPageSelected; at index 0 the pager is already on that page and no event
        // fires, which is why showTitle is called directly below.
        pager.setCurrentItem(index, false);
        showTitle(index);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.showPictureActivity_back) {
            finish();
        }
    }

    private void showTitle(int position) {
        // Positions start at 0, so position 0 of 3 pictures shows "1/3".
        tvTitle.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, imgs.size()));
    }

    private boolean isDevicePicture(String path) {
        // Example: with isLocal false, an http URL containing "/usb/" goes to the device loader,
        // while an https URL, or any path when isLocal is true, goes to the local loader.
        return !isLocal && path.startsWith("http://") && path.contains("/usb/");
    }

    /**
     * One page per picture: the picture fitted to the screen, with a spinner until it has loaded.
     * A picture that cannot be loaded shows the picture icon.
     */
    private class PicturePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imgs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so checking identity is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            FrameLayout page = new FrameLayout(ShowPictureActivity.this);
            final ImageView imageView = new ImageView(ShowPictureActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The image view is added first, which makes it child 0; destroyItem relies on that
            // position.
            page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            final ProgressBar progressBar = new ProgressBar(ShowPictureActivity.this);
            page.addView(progressBar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            // The page is added to the container before loading starts, so it is already in place
            // while the spinner shows.
            container.addView(page);

            String path = imgs.get(position);
            if (isDevicePicture(path)) {
                GlideTool.showImageDev(ShowPictureActivity.this, path, imageView, new RequestListener<GlideDevImage, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, GlideDevImage model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return loadFailed(imageView, progressBar);
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, GlideDevImage model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the drawable into the view itself.
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
            } else {
                GlideTool.showImageLocal(ShowPictureActivity.this, path, imageView, new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        return loadFailed(imageView, progressBar);
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progressBar.setVisibility(View.GONE);
                        return false;
                    }
                });
            }
            return page;
        }

        /**
         * Returns true so that Glide does not clear the icon again.
         */
        private boolean loadFailed(ImageView imageView, ProgressBar progressBar) {
            progressBar.setVisibility(View.GONE);
            // CENTER shows the icon at its own size instead of stretching it like the fitted
            // picture.
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(R.drawable.icon_picture_m);
            return true;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            FrameLayout page = (FrameLayout) object;
            // Clears any request still running for this page's image view, so it does not write
            // into a view that has been removed.
            Glide.clear(page.getChildAt(0));
            container.removeView(page);
        }
    }
}
