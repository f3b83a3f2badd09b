/*
 * Looks up each view of MainActivity's layout by id and stores it in the activity's matching
 * field, throwing at once if a view is missing or has the wrong class. Twenty-five of these views
 * also get a debounced click listener that forwards to MainActivity.onClick. The binding keeps its
 * own reference to each clickable view, so unbind can still detach the listeners after it has
 * cleared the activity's fields. It has to be built on the UI thread after the layout is set, and
 * unbind works only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;
import net.belnelix.magicdisctoollibrary.view.NonSwipeableViewPager;

/**
 * Binds MainActivity's views and sends the clicks of the title bar, the pull-down menu, the upload
 * panel, the multi-select bar and the bottom tabs to its onClick, which tells them apart by id.
 */
public class MainActivity_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and cleared by unbind; a null value marks the binding as already
     * released.
     */
    private MainActivity target;

    /**
     * Each view field here holds the same object as the matching MainActivity field. unbind needs
     * these because it clears the activity's fields before it removes the listeners.
     */
    private View viewIvUserPortrait;

    private View viewTvPullDownType;

    private View viewBlackOverLayerContainer;

    private View viewIvTopChuan;

    private View viewIvBottomChuan;

    private View viewIvUpDownFileState;

    private View viewIvMusicPlayEnter;

    private View viewPhotoAlbum;

    private View viewPhotoCamera;

    private View viewRecordVideo;

    /**
     * Holds the tv_create_dir view, the one whose listener is set for tvCreateDir.
     */
    private View view2131362825;

    private View viewTvTimeSort;

    private View viewTvAZSort;

    private View viewTvSizeSort;

    private View viewTvTypeSort;

    private View viewTvLiebiaoMakeup;

    private View viewTvSuolueMakeup;

    private View viewShanchuIconText;

    private View viewXiazaiIconText;

    private View viewYidongIconText;

    private View viewBendiIconText;

    private View viewWangpanIconText;

    private View viewGengduoIconText;

    /**
     * Holds the l_multiselect_container view, the one whose listener is set for
     * lMultiselectContainer.
     */
    private View view2131362296;

    private View viewFlayoutSelectContainer;

    @UiThread
    public MainActivity_ViewBinding(MainActivity target) {
        // The decor view is the lookup root, so setContentView must have run before bind.
        this(target, target.getWindow().getDecorView());
    }

    /**
     * source is the root that every id is searched under. findRequiredView and castView throw
     * IllegalStateException when an id is not found or has another class, so a broken layout fails
     * while binding, not on first use.
     */
    @UiThread
    public MainActivity_ViewBinding(final MainActivity target, View source) {
        this.target = target;

        // One local variable is reused for each clickable view across its lookup, cast and
        // listener steps.
        View view;
        // The description string is used only in the exception message when the id cannot be
        // found.
        view = Utils.findRequiredView(source, R.id.iv_user_portrait, "field 'ivUserPortrait' and method 'onClick'");
        // castView checks the runtime class. If the layout turns this view into another type,
        // binding fails here.
        target.ivUserPortrait = Utils.castView(view, R.id.iv_user_portrait, "field 'ivUserPortrait'", ImageView.class);
        viewIvUserPortrait = view;
        // The anonymous listener holds target, which is why unbind removes it.
        // DebouncingOnClickListener ignores clicks on any debounced view until the main thread has
        // run its next posted task, so a quick double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // A plain lookup sets no listener, so taps on the title container never reach onClick.
        target.rlayoutTitleContainer = Utils.findRequiredViewAsType(source, R.id.rlayout_title_container, "field 'rlayoutTitleContainer'", RelativeLayout.class);
        // The pull-down label and the overlay below both report to the same onClick, which tells
        // them apart by view id.
        view = Utils.findRequiredView(source, R.id.tv_pull_down_type, "field 'tvPullDownType' and method 'onClick'");
        target.tvPullDownType = Utils.castView(view, R.id.tv_pull_down_type, "field 'tvPullDownType'", TextView.class);
        viewTvPullDownType = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The overlay is clickable as well, so a tap on it reaches onClick like a menu item does.
        view = Utils.findRequiredView(source, R.id.black_over_layer_container, "field 'blackOverLayerContainer' and method 'onClick'");
        target.blackOverLayerContainer = Utils.castView(view, R.id.black_over_layer_container, "field 'blackOverLayerContainer'", FrameLayout.class);
        viewBlackOverLayerContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ivTopChuan and ivBottomChuan are separate views with separate listeners, and onClick
        // receives whichever one was tapped.
        view = Utils.findRequiredView(source, R.id.iv_top_chuan, "field 'ivTopChuan' and method 'onClick'");
        target.ivTopChuan = Utils.castView(view, R.id.iv_top_chuan, "field 'ivTopChuan'", ImageView.class);
        viewIvTopChuan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.iv_bottom_chuan, "field 'ivBottomChuan' and method 'onClick'");
        target.ivBottomChuan = Utils.castView(view, R.id.iv_bottom_chuan, "field 'ivBottomChuan'", ImageView.class);
        viewIvBottomChuan = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // ivMultiSelect is only looked up, so it gets no listener from this binding, unlike the
        // multi-select container bound further down.
        target.ivMultiSelect = Utils.findRequiredViewAsType(source, R.id.iv_multi_select, "field 'ivMultiSelect'", ImageView.class);
        // ivUpDownFileState is cast to FrameLayout, so the MainActivity field has to accept a
        // FrameLayout.
        view = Utils.findRequiredView(source, R.id.iv_up_down_file_state, "field 'ivUpDownFileState' and method 'onClick'");
        target.ivUpDownFileState = Utils.castView(view, R.id.iv_up_down_file_state, "field 'ivUpDownFileState'", FrameLayout.class);
        viewIvUpDownFileState = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The music entry forwards its clicks like the other title-bar views do.
        view = Utils.findRequiredView(source, R.id.iv_music_play_enter, "field 'ivMusicPlayEnter' and method 'onClick'");
        target.ivMusicPlayEnter = Utils.castView(view, R.id.iv_music_play_enter, "field 'ivMusicPlayEnter'", ImageView.class);
        viewIvMusicPlayEnter = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Cast to NonSwipeableViewPager, so the layout has to declare that exact class or a
        // subclass of it.
        target.vpFragmentContainer = Utils.findRequiredViewAsType(source, R.id.vp_fragment_container, "field 'vpFragmentContainer'", NonSwipeableViewPager.class);
        // photoAlbum, photoCamera and recordVideo each get their own listener, and all three end
        // in the same onClick.
        view = Utils.findRequiredView(source, R.id.photo_album, "field 'photoAlbum' and method 'onClick'");
        target.photoAlbum = Utils.castView(view, R.id.photo_album, "field 'photoAlbum'", TextView.class);
        viewPhotoAlbum = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.photo_camera, "field 'photoCamera' and method 'onClick'");
        target.photoCamera = Utils.castView(view, R.id.photo_camera, "field 'photoCamera'", TextView.class);
        viewPhotoCamera = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.record_video, "field 'recordVideo' and method 'onClick'");
        target.recordVideo = Utils.castView(view, R.id.record_video, "field 'recordVideo'", TextView.class);
        viewRecordVideo = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The two containers of the picture actions are only looked up, so showing or hiding them
        // is left to MainActivity.
        target.albumCameraRevideoContainer = Utils.findRequiredViewAsType(source, R.id.album_camera_revideo_container, "field 'albumCameraRevideoContainer'", LinearLayout.class);
        target.layoutTakepicSelpicRecvideo = Utils.findRequiredViewAsType(source, R.id.layout_takepic_selpic_recvideo, "field 'layoutTakepicSelpicRecvideo'", LinearLayout.class);
        // This view is stored in view2131362825 and not in a name-based field, and unbind clears
        // it like the others.
        view = Utils.findRequiredView(source, R.id.tv_create_dir, "field 'tvCreateDir' and method 'onClick'");
        target.tvCreateDir = Utils.castView(view, R.id.tv_create_dir, "field 'tvCreateDir'", TextView.class);
        view2131362825 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The four sort entries below use the same lookup, cast and listener steps, and each
        // passes its own view to onClick.
        view = Utils.findRequiredView(source, R.id.tv_time_sort, "field 'tvTimeSort' and method 'onClick'");
        target.tvTimeSort = Utils.castView(view, R.id.tv_time_sort, "field 'tvTimeSort'", TextView.class);
        viewTvTimeSort = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_a_z_sort, "field 'tvAZSort' and method 'onClick'");
        target.tvAZSort = Utils.castView(view, R.id.tv_a_z_sort, "field 'tvAZSort'", TextView.class);
        viewTvAZSort = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_size_sort, "field 'tvSizeSort' and method 'onClick'");
        target.tvSizeSort = Utils.castView(view, R.id.tv_size_sort, "field 'tvSizeSort'", TextView.class);
        viewTvSizeSort = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_type_sort, "field 'tvTypeSort' and method 'onClick'");
        target.tvTypeSort = Utils.castView(view, R.id.tv_type_sort, "field 'tvTypeSort'", TextView.class);
        viewTvTypeSort = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The two layout entries use the same steps as the sort entries.
        view = Utils.findRequiredView(source, R.id.tv_liebiao_makeup, "field 'tvLiebiaoMakeup' and method 'onClick'");
        target.tvLiebiaoMakeup = Utils.castView(view, R.id.tv_liebiao_makeup, "field 'tvLiebiaoMakeup'", TextView.class);
        viewTvLiebiaoMakeup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_suolue_makeup, "field 'tvSuolueMakeup' and method 'onClick'");
        target.tvSuolueMakeup = Utils.castView(view, R.id.tv_suolue_makeup, "field 'tvSuolueMakeup'", TextView.class);
        viewTvSuolueMakeup = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // fileListOptions and tvCancelSelect get no listener here, so taps on them are not routed
        // to onClick by this binding.
        target.fileListOptions = Utils.findRequiredViewAsType(source, R.id.file_list_options, "field 'fileListOptions'", LinearLayout.class);
        target.tvCancelSelect = Utils.findRequiredViewAsType(source, R.id.tv_cancel_select, "field 'tvCancelSelect'", TextView.class);
        // In the multi-select bar only the icon text views are clickable; each matching container
        // is a plain lookup.
        view = Utils.findRequiredView(source, R.id.shanchu_icon_text, "field 'shanchuIconText' and method 'onClick'");
        target.shanchuIconText = Utils.castView(view, R.id.shanchu_icon_text, "field 'shanchuIconText'", TextView.class);
        viewShanchuIconText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.shanchuContainer = Utils.findRequiredViewAsType(source, R.id.shanchu_container, "field 'shanchuContainer'", LinearLayout.class);
        // The xiazai, yidong, bendi, wangpan and gengduo text views each follow the same pattern
        // as shanchu, with a listener on the text and a plain lookup of its container.
        view = Utils.findRequiredView(source, R.id.xiazai_icon_text, "field 'xiazaiIconText' and method 'onClick'");
        target.xiazaiIconText = Utils.castView(view, R.id.xiazai_icon_text, "field 'xiazaiIconText'", TextView.class);
        viewXiazaiIconText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.xiazaiContainer = Utils.findRequiredViewAsType(source, R.id.xiazai_container, "field 'xiazaiContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.yidong_icon_text, "field 'yidongIconText' and method 'onClick'");
        target.yidongIconText = Utils.castView(view, R.id.yidong_icon_text, "field 'yidongIconText'", TextView.class);
        viewYidongIconText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.yidongContainer = Utils.findRequiredViewAsType(source, R.id.yidong_container, "field 'yidongContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.bendi_icon_text, "field 'bendiIconText' and method 'onClick'");
        target.bendiIconText = Utils.castView(view, R.id.bendi_icon_text, "field 'bendiIconText'", TextView.class);
        viewBendiIconText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.bendiContainer = Utils.findRequiredViewAsType(source, R.id.bendi_container, "field 'bendiContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.wangpan_icon_text, "field 'wangpanIconText' and method 'onClick'");
        target.wangpanIconText = Utils.castView(view, R.id.wangpan_icon_text, "field 'wangpanIconText'", TextView.class);
        viewWangpanIconText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.wangpanContainer = Utils.findRequiredViewAsType(source, R.id.wangpan_container, "field 'wangpanContainer'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.gengduo_icon_text, "field 'gengduoIconText' and method 'onClick'");
        target.gengduoIconText = Utils.castView(view, R.id.gengduo_icon_text, "field 'gengduoIconText'", TextView.class);
        viewGengduoIconText = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.gengduoContainer = Utils.findRequiredViewAsType(source, R.id.gengduo_container, "field 'gengduoContainer'", LinearLayout.class);
        // The outer container that holds the bendi, wangpan and gengduo entries is only looked up.
        target.bendiWangpanGengduoContainer = Utils.findRequiredViewAsType(source, R.id.bendi_wangpan_gengduo_container, "field 'bendiWangpanGengduoContainer'", LinearLayout.class);
        // This container is clickable itself, and its view is kept in view2131362296 so unbind can
        // detach the listener.
        view = Utils.findRequiredView(source, R.id.l_multiselect_container, "field 'lMultiselectContainer' and method 'onClick'");
        target.lMultiselectContainer = Utils.castView(view, R.id.l_multiselect_container, "field 'lMultiselectContainer'", LinearLayout.class);
        view2131362296 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // flayoutSelectContainer is clickable, while checkAll and checkSum are only looked up.
        view = Utils.findRequiredView(source, R.id.flayout_select_container, "field 'flayoutSelectContainer' and method 'onClick'");
        target.flayoutSelectContainer = Utils.castView(view, R.id.flayout_select_container, "field 'flayoutSelectContainer'", FrameLayout.class);
        viewFlayoutSelectContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.checkAll = Utils.findRequiredViewAsType(source, R.id.check_all, "field 'checkAll'", ImageView.class);
        target.checkSum = Utils.findRequiredViewAsType(source, R.id.check_sum, "field 'checkSum'", TextView.class);
        target.xiazaiShanchuYidongContainer = Utils.findRequiredViewAsType(source, R.id.xiazai_shanchu_yidong_container, "field 'xiazaiShanchuYidongContainer'", LinearLayout.class);
        // This is the last lookup, so a constructor that returns normally means the layout had all
        // of these ids with matching classes.
        target.tvUpDownFileCount = Utils.findRequiredViewAsType(source, R.id.tv_up_down_file_count, "field 'tvUpDownFileCount'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // target is read into a local before the field is cleared, so a second call finds null and
        // throws instead of clearing twice.
        MainActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every activity field is cleared, including those without listeners, so the activity
        // keeps no references to these views.
        target.ivUserPortrait = null;
        target.rlayoutTitleContainer = null;
        target.tvPullDownType = null;
        target.blackOverLayerContainer = null;
        target.ivTopChuan = null;
        target.ivBottomChuan = null;
        target.ivMultiSelect = null;
        target.ivUpDownFileState = null;
        target.ivMusicPlayEnter = null;
        target.vpFragmentContainer = null;
        target.photoAlbum = null;
        target.photoCamera = null;
        target.recordVideo = null;
        target.albumCameraRevideoContainer = null;
        target.layoutTakepicSelpicRecvideo = null;
        target.tvCreateDir = null;
        target.tvTimeSort = null;
        target.tvAZSort = null;
        target.tvSizeSort = null;
        target.tvTypeSort = null;
        target.tvLiebiaoMakeup = null;
        target.tvSuolueMakeup = null;
        target.fileListOptions = null;
        target.tvCancelSelect = null;
        target.shanchuIconText = null;
        target.shanchuContainer = null;
        target.xiazaiIconText = null;
        target.xiazaiContainer = null;
        target.yidongIconText = null;
        target.yidongContainer = null;
        target.bendiIconText = null;
        target.bendiContainer = null;
        target.wangpanIconText = null;
        target.wangpanContainer = null;
        target.gengduoIconText = null;
        target.gengduoContainer = null;
        target.bendiWangpanGengduoContainer = null;
        target.lMultiselectContainer = null;
        target.flayoutSelectContainer = null;
        target.checkAll = null;
        target.checkSum = null;
        target.xiazaiShanchuYidongContainer = null;
        target.tvUpDownFileCount = null;

        // Removing each listener drops the reference its anonymous class holds on the activity.
        // This works after the activity fields are nulled only because the clickable views are
        // still held in this binding's own fields.
        viewIvUserPortrait.setOnClickListener(null);
        viewIvUserPortrait = null;
        viewTvPullDownType.setOnClickListener(null);
        viewTvPullDownType = null;
        viewBlackOverLayerContainer.setOnClickListener(null);
        viewBlackOverLayerContainer = null;
        viewIvTopChuan.setOnClickListener(null);
        viewIvTopChuan = null;
        viewIvBottomChuan.setOnClickListener(null);
        viewIvBottomChuan = null;
        viewIvUpDownFileState.setOnClickListener(null);
        viewIvUpDownFileState = null;
        viewIvMusicPlayEnter.setOnClickListener(null);
        viewIvMusicPlayEnter = null;
        viewPhotoAlbum.setOnClickListener(null);
        viewPhotoAlbum = null;
        viewPhotoCamera.setOnClickListener(null);
        viewPhotoCamera = null;
        viewRecordVideo.setOnClickListener(null);
        viewRecordVideo = null;
        // The numbered fields are released in the same way as the name-based ones.
        view2131362825.setOnClickListener(null);
        view2131362825 = null;
        viewTvTimeSort.setOnClickListener(null);
        viewTvTimeSort = null;
        viewTvAZSort.setOnClickListener(null);
        viewTvAZSort = null;
        viewTvSizeSort.setOnClickListener(null);
        viewTvSizeSort = null;
        viewTvTypeSort.setOnClickListener(null);
        viewTvTypeSort = null;
        viewTvLiebiaoMakeup.setOnClickListener(null);
        viewTvLiebiaoMakeup = null;
        viewTvSuolueMakeup.setOnClickListener(null);
        viewTvSuolueMakeup = null;
        viewShanchuIconText.setOnClickListener(null);
        viewShanchuIconText = null;
        viewXiazaiIconText.setOnClickListener(null);
        viewXiazaiIconText = null;
        viewYidongIconText.setOnClickListener(null);
        viewYidongIconText = null;
        viewBendiIconText.setOnClickListener(null);
        viewBendiIconText = null;
        viewWangpanIconText.setOnClickListener(null);
        viewWangpanIconText = null;
        viewGengduoIconText.setOnClickListener(null);
        viewGengduoIconText = null;
        view2131362296.setOnClickListener(null);
        view2131362296 = null;
        // The last listener is removed here, after which the binding holds no views or target.
        viewFlayoutSelectContainer.setOnClickListener(null);
        viewFlayoutSelectContainer = null;
    }
}
