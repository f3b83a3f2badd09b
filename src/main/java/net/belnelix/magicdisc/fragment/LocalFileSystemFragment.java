/*
 * Hosts five local file categories (all, pictures, movies, music, documents) as pages of a
 * NonSwipeableViewPager, switched by five tab labels. A tab click moves the pager, and
 * onPageSelected, registered as the page listener, then marks exactly one label selected. Tapping
 * the tab already shown instead asks the activity's current OnMainEtcListener to scroll its list
 * to the top. Visibility given to this fragment is passed only to the child on the current page,
 * which lets that child install its own activity listeners.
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

public class LocalFileSystemFragment extends BaseFragment implements ViewPager.OnPageChangeListener{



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
     * Child pages in pager order; the index matches the tab cases in onViewClicked and the
     * positions in onPageSelected. Null until onViewCreated.
     */
    private Fragment[] fragments;

    public static LocalFileSystemFragment newInstance(){
        LocalFileSystemFragment fragment = new LocalFileSystemFragment();
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pager_local_filesys, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Marks the All tab first because the pager starts on page 0 and onPageSelected does not
        // report the starting page.
        selectedAll();
        initViewPager();
    }

    /**
     * 初始化 上方子类ViewPager
     */
    private void initViewPager() {
        // This order defines the indices used by onViewClicked and onPageSelected; reordering
        // means changing all three together.
        fragments = new Fragment[5];
        fragments[0] = LocalAllFragment.newInstance();
        fragments[1] = LocalPictureFragment.newInstance();
        fragments[2] = LocalMovieFragment.newInstance();
        fragments[3] = LocalMusicFragment.newInstance();
        fragments[4] = LocalDocumentFragment.newInstance();

        // The child fragment manager scopes the pages to this fragment.
        VPFragmentAdapter vpFragmentAdapter = new VPFragmentAdapter(getChildFragmentManager(), fragments);
        vpContainer.setAdapter(vpFragmentAdapter);
        vpContainer.addOnPageChangeListener(this);
    }

    /**
     * Touches only the current page. Before onViewCreated, fragments is null and the call stops
     * here.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(fragments!=null){
            fragments[vpContainer.getCurrentItem()].setUserVisibleHint(isVisibleToUser);
        }
    }

    /**
     * Each label maps to its page index: all 0, picture 1, movie 2, music 3, document 4.
     */
    @OnClick({R.id.tv_all, R.id.tv_picture, R.id.tv_movie, R.id.tv_music, R.id.tv_document})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_all:
                vpSelectOper(0);
                break;
            case R.id.tv_picture:
                vpSelectOper(1);
                break;
            case R.id.tv_movie:
                vpSelectOper(2);
                break;
            case R.id.tv_music:
                vpSelectOper(3);
                break;
            case R.id.tv_document:
                vpSelectOper(4);
                break;
        }
    }

    /**
     * Each selected helper sets one label selected and clears the other four, so exactly one tab
     * looks active.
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

    /**
     * Example: on page 2, tapping movie (2) finds the index equal and calls onGoListTop on the
     * listener the visible child installed; tapping music (3) calls setCurrentItem(3, true)
     * instead, which animates and leads to onPageSelected(3).
     */
    private void vpSelectOper(int index) {
        if (vpContainer.getCurrentItem() != index) {
            vpContainer.setCurrentItem(index, true);
        }else{
            // Assumes the host is a MainActivity; a null listener is skipped.
            MainActivity mainActivity = (MainActivity) getActivity();
            OnMainEtcListener oel = mainActivity.getOnMainEtcListener();
            if(oel!=null){
                oel.onGoListTop();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Positions outside 0 to 4 fall through without changing any label.
     */
    @Override
    public void onPageSelected(int position) {
        switch (position) {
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
        // Clears the bound views and click listeners through the generated binding.
        super.onDestroyView();
        unbinder.unbind();
    }


}
