/*
 * Connects a SettingsActivity to the views of its layout, and later breaks that link. The
 * constructor finds each view by id and stores it in the activity's fields. For the ten clickable
 * rows it also attaches a debouncing listener that forwards the click to the activity's single
 * onViewClicked handler, so that handler must tell the rows apart by view id. The clickable views
 * are kept here as well, so that unbind, which may run only once, can remove those listeners and
 * clear every field the constructor set.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class SettingsActivity_ViewBinding implements Unbinder {
    /**
     * Activity receiving the views. unbind sets it to null, and that null is how a second unbind
     * is detected.
     */
    private SettingsActivity target;
    /**
     * Each of these ten fields holds a view that was given a click listener. They are kept only so
     * unbind can remove that listener later.
     */
    private View backClick;
    private View cleanClick;
    private View helpClick;
    private View aboutClick;
    private View thumbnailClick;
    private View feedbackClick;
    private View playerMovieClick;
    private View openDevFileClick;
    private View autoUpdateClick;
    private View languageClick;

    @UiThread
    public SettingsActivity_ViewBinding(SettingsActivity target) {
        // Uses the window's decor view as the search root. Every id looked up below must therefore
        // exist in the activity's content view, so this has to run after setContentView.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SettingsActivity_ViewBinding(final SettingsActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws IllegalStateException when the id is absent, naming the field
        // and method from the description string. A layout missing any of these ids fails here
        // rather than later with a null field.
        view = Utils.findRequiredView(source, R.id.settingsActivity_back, "field 'settingsActivityBack' and method 'onViewClicked'");
        target.settingsActivityBack = Utils.castView(view, R.id.settingsActivity_back, "field 'settingsActivityBack'", TextView.class);
        backClick = view;
        // DebouncingOnClickListener ignores further clicks on any debounced view until its posted
        // re-enable step has run on the main thread. A fast double tap therefore calls
        // onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // All ten listeners call the same method with the clicked view. For example,
                // tapping the language row passes the view whose id is settingsActivity_language.
                target.onViewClicked(p0);
            }
        });
        // Views bound with findRequiredViewAsType, such as this size label and the four switches,
        // get a field but no listener. They have no click field here, and unbind only nulls their
        // activity field.
        target.settingsActivityCleanSize = Utils.findRequiredViewAsType(source, R.id.settingsActivity_clean_size, "field 'settingsActivityCleanSize'", TextView.class);
        view = Utils.findRequiredView(source, R.id.settingsActivity_clean, "field 'settingsActivityClean' and method 'onViewClicked'");
        target.settingsActivityClean = Utils.castView(view, R.id.settingsActivity_clean, "field 'settingsActivityClean'", LinearLayout.class);
        cleanClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.settingsActivity_help, "field 'settingsActivityHelp' and method 'onViewClicked'");
        target.settingsActivityHelp = Utils.castView(view, R.id.settingsActivity_help, "field 'settingsActivityHelp'", LinearLayout.class);
        helpClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.settingsActivity_about, "field 'settingsActivityAbout' and method 'onViewClicked'");
        target.settingsActivityAbout = Utils.castView(view, R.id.settingsActivity_about, "field 'settingsActivityAbout'", LinearLayout.class);
        aboutClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.settingsActivityLoadThumbnail = Utils.findRequiredViewAsType(source, R.id.settingsActivity_load_thumbnail, "field 'settingsActivityLoadThumbnail'", Switch.class);
        view = Utils.findRequiredView(source, R.id.settingsActivity_thumbnail, "field 'settingsActivityThumbnail' and method 'onViewClicked'");
        target.settingsActivityThumbnail = Utils.castView(view, R.id.settingsActivity_thumbnail, "field 'settingsActivityThumbnail'", LinearLayout.class);
        thumbnailClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.settingsActivity_feedback, "field 'settingsActivityFeedback' and method 'onViewClicked'");
        target.settingsActivityFeedback = Utils.castView(view, R.id.settingsActivity_feedback, "field 'settingsActivityFeedback'", LinearLayout.class);
        feedbackClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.settingsPlayerMovieSwitch = Utils.findRequiredViewAsType(source, R.id.settings_player_movie_switch, "field 'settingsPlayerMovieSwitch'", Switch.class);
        view = Utils.findRequiredView(source, R.id.settings_player_movie, "field 'settingsPlayerMovie' and method 'onViewClicked'");
        target.settingsPlayerMovie = Utils.castView(view, R.id.settings_player_movie, "field 'settingsPlayerMovie'", LinearLayout.class);
        playerMovieClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.settingsOpenDevFileSwitch = Utils.findRequiredViewAsType(source, R.id.settings_open_dev_file_switch, "field 'settingsOpenDevFileSwitch'", Switch.class);
        view = Utils.findRequiredView(source, R.id.settings_open_dev_file, "field 'settingsOpenDevFile' and method 'onViewClicked'");
        target.settingsOpenDevFile = Utils.castView(view, R.id.settings_open_dev_file, "field 'settingsOpenDevFile'", LinearLayout.class);
        openDevFileClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.settingsAutoUpdateSwitch = Utils.findRequiredViewAsType(source, R.id.settings_auto_update_switch, "field 'settingsAutoUpdateSwitch'", Switch.class);
        view = Utils.findRequiredView(source, R.id.settings_auto_update, "field 'settingsAutoUpdate' and method 'onViewClicked'");
        target.settingsAutoUpdate = Utils.castView(view, R.id.settings_auto_update, "field 'settingsAutoUpdate'", LinearLayout.class);
        autoUpdateClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.settingsActivity_language, "field 'settingsActivityLanguage' and method 'onViewClicked'");
        target.settingsActivityLanguage = Utils.castView(view, R.id.settingsActivity_language, "field 'settingsActivityLanguage'", LinearLayout.class);
        languageClick = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        SettingsActivity target = this.target;
        // The target is cleared before anything else, so a second call throws here instead of
        // dereferencing click fields that are already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the activity's fields means the views are no longer reachable through the
        // activity after unbinding.
        target.settingsActivityBack = null;
        target.settingsActivityCleanSize = null;
        target.settingsActivityClean = null;
        target.settingsActivityHelp = null;
        target.settingsActivityAbout = null;
        target.settingsActivityLoadThumbnail = null;
        target.settingsActivityThumbnail = null;
        target.settingsActivityFeedback = null;
        target.settingsPlayerMovieSwitch = null;
        target.settingsPlayerMovie = null;
        target.settingsOpenDevFileSwitch = null;
        target.settingsOpenDevFile = null;
        target.settingsAutoUpdateSwitch = null;
        target.settingsAutoUpdate = null;
        target.settingsActivityLanguage = null;

        // Each anonymous listener holds a reference to the activity, so removing it stops the
        // views from keeping the activity alive. All ten click fields set in the constructor are
        // cleared in matching pairs: listener removed, then field nulled.
        backClick.setOnClickListener(null);
        backClick = null;
        cleanClick.setOnClickListener(null);
        cleanClick = null;
        helpClick.setOnClickListener(null);
        helpClick = null;
        aboutClick.setOnClickListener(null);
        aboutClick = null;
        thumbnailClick.setOnClickListener(null);
        thumbnailClick = null;
        feedbackClick.setOnClickListener(null);
        feedbackClick = null;
        playerMovieClick.setOnClickListener(null);
        playerMovieClick = null;
        openDevFileClick.setOnClickListener(null);
        openDevFileClick = null;
        autoUpdateClick.setOnClickListener(null);
        autoUpdateClick = null;
        languageClick.setOnClickListener(null);
        languageClick = null;
    }
}
