/*
 * Hosts five file pages in a non-swipeable ViewPager and keeps a row of five TextView tabs in step
 * with it. A tab click goes to vpSelectOper, which either switches pages or, if that page is
 * already shown, asks the activity's current OnMainEtcListener to scroll to the top. Page changes
 * return through onPageSelected, which marks the matching tab selected. Indices 0 to 4 must mean
 * the same page in initViewPager, onViewClicked and onPageSelected. Visibility given to this
 * fragment is passed only to the child on the current page.
 */
package net.belnelix.magicdisc.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import net.belnelix.magicdisc.BaseFragment;
import net.belnelix.magicdisc.R;
import net.belnelix.magicdisc.activity.MainActivity;
import net.belnelix.magicdisc.adapter.VPFragmentAdapter;
import net.belnelix.magicdisc.interfaces.OnMainEtcListener;
import net.belnelix.magicdisctoollibrary.view.NonSwipeableViewPager;

public class MagicDiscFileFragment extends BaseFragment implements ViewPager.OnPageChangeListener{
    @BindView(R.id.tv_all)
    TextView tvAll;
    @BindView(R.id.tv_picture)
    TextView tvPicture;
    @BindView(R.id.tv_movie)
    TextView tvMovie;
    @BindView(R.id.tv_music)
    TextView tvMusic;
    @BindView(R.id.tv_document)
    TextView tvDocument;
    @BindView(R.id.vp_container)
    NonSwipeableViewPager vpContainer;
    Unbinder unbinder;

    /**
     * Pages by index; null until onViewCreated builds them, which setUserVisibleHint checks.
     */
    private Fragment[] fragments;

    public MagicDiscFileFragment() {
    }

    public static MagicDiscFileFragment newInstance(){return new MagicDiscFileFragment();}


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_magicdisc_filesys, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks tab 0 before the adapter is attached, matching the pager's starting page;
        // onPageSelected keeps the tabs in step from then on.
        selectedAll();
        initViewPager();
    }

    private void initViewPager(){
        // A new set of five children is made each time the view is created, and their order fixes
        // the page indices; index 4, for instance, is MagicDiscDocumentFragment.
        fragments = new Fragment[5];
        fragments[0] = MagicDiscAllFragment.newInstance();
        fragments[1] = MagicDiscPictureFragment.newInstance();
        fragments[2] = MagicDiscMovieFragment.newInstance();
        fragments[3] = MagicDiscMusicFragment.newInstance();
        fragments[4] = MagicDiscDocumentFragment.newInstance();

        // getChildFragmentManager nests the pages under this fragment rather than under the
        // activity.
        VPFragmentAdapter mDemoCollectionPagerAdapter = new VPFragmentAdapter(
                getChildFragmentManager() , fragments);

        vpContainer.setAdapter(mDemoCollectionPagerAdapter );
        // Registering this fragment as page listener keeps the tab highlight in sync after
        // setCurrentItem.
        vpContainer.addOnPageChangeListener(this);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(fragments!=null && getActivity()!=null) {
            // Only the current page receives the hint, so that child decides whether to load and
            // install its callbacks; other pages are not told.
            fragments[vpContainer.getCurrentItem()].setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Each tab id maps to the page index used in initViewPager.
     */
    @OnClick({R.id.tv_all, R.id.tv_document, R.id.tv_movie, R.id.tv_music, R.id.tv_picture})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_all://所有文件
                vpSelectOper(0);
                break;
            case R.id.tv_picture://图片
                vpSelectOper(1);
                break;
            case R.id.tv_movie://视频
                vpSelectOper(2);
                break;
            case R.id.tv_music://音乐
                vpSelectOper(3);
                break;
            case R.id.tv_document://文档
                vpSelectOper(4);
                break;
        }
    }

    /**
     * Each selected helper sets exactly one of the five tabs and clears the other four.
     */
    private void selectedAll() {
        tvAll.setSelected(true);
        tvPicture.setSelected(false);
        tvMovie.setSelected(false);
        tvMusic.setSelected(false);
        tvDocument.setSelected(false);
    }

    private void selectedPicture() {
        tvAll.setSelected(false);
        tvPicture.setSelected(true);
        tvMovie.setSelected(false);
        tvMusic.setSelected(false);
        tvDocument.setSelected(false);
    }

    private void selectedMovie() {
        tvAll.setSelected(false);
        tvPicture.setSelected(false);
        tvMovie.setSelected(true);
        tvMusic.setSelected(false);
        tvDocument.setSelected(false);
    }

    private void selectedMusic() {
        tvAll.setSelected(false);
        tvPicture.setSelected(false);
        tvMovie.setSelected(false);
        tvMusic.setSelected(true);
        tvDocument.setSelected(false);
    }

    private void selectedDocument() {
        tvAll.setSelected(false);
        tvPicture.setSelected(false);
        tvMovie.setSelected(false);
        tvMusic.setSelected(false);
        tvDocument.setSelected(true);
    }

    private void vpSelectOper(int index){
        // Example: tapping the picture tab on page 0 animates to page 1. Tapping it again on page
        // 1 calls onGoListTop instead, which for MagicDiscDocumentFragment's listener scrolls its
        // list to the top.
        if(vpContainer.getCurrentItem()!=index) {
            vpContainer.setCurrentItem(index, true);
        }else{
            // The cast requires a MainActivity host; a null listener makes the repeat tap do
            // nothing.
            OnMainEtcListener onMainEtcListener = ((MainActivity)getActivity()).getOnMainEtcListener();
            if(onMainEtcListener!=null) onMainEtcListener.onGoListTop();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        //滑动viewpager
    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 0 to 4 leave the tab highlight unchanged.
        switch (position){
            case 0:
                selectedAll();
                break;

            case 1:
                selectedPicture();
                break;

            case 2:
                selectedMovie();
                break;

            case 3:
                selectedMusic();
                break;

            case 4:
                selectedDocument();
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the tab views and vpContainer; the fragments array is kept.
        unbinder.unbind();
    }
}
