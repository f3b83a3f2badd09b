/*
 * Wires InterfaceLanguageActivity's annotated fields and its single click handler to the views of
 * its layout. The constructor looks up each view by id and writes it straight into the activity's
 * package-visible fields. It attaches listeners that send clicks on the back, Chinese and English
 * rows to onViewClicked. unbind undoes all of this and may run only once.
 */
package net.belnelix.magicdisc.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import net.belnelix.magicdisc.R;

public class InterfaceLanguageActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. A null value marks the bindings as already cleared.
   */
  private InterfaceLanguageActivity target;

  /**
   * These views are kept only so unbind can remove the listeners attached to them.
   */
  private View settingsActivityBackView;
  private View languageChineseView;
  private View languageEnglishView;

  @UiThread
  public InterfaceLanguageActivity_ViewBinding(InterfaceLanguageActivity target) {
    // Searches the whole window's view tree, so it must run after setContentView. The activity
    // meets this by calling ButterKnife.bind right after it.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InterfaceLanguageActivity_ViewBinding(final InterfaceLanguageActivity target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent from the tree. The description string names
    // the field and method in that error.
    view = Utils.findRequiredView(source, R.id.settingsActivity_back, "field 'settingsActivityBack' and method 'onViewClicked'");
    target.settingsActivityBack = Utils.castView(view, R.id.settingsActivity_back, "field 'settingsActivityBack'", TextView.class);
    settingsActivityBackView = view;
    // DebouncingOnClickListener drops a repeat click that arrives before the earlier one has been
    // handled. A quick double tap on a row therefore reaches onViewClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.language_chinese, "field 'languageChinese' and method 'onViewClicked'");
    target.languageChinese = Utils.castView(view, R.id.language_chinese, "field 'languageChinese'", LinearLayout.class);
    languageChineseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.language_english, "field 'languageEnglish' and method 'onViewClicked'");
    target.languageEnglish = Utils.castView(view, R.id.language_english, "field 'languageEnglish'", LinearLayout.class);
    languageEnglishView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The radio buttons get no listener. Only their parent rows react to taps.
    target.setChineseSwitch = Utils.findRequiredViewAsType(source, R.id.set_chinese_switch, "field 'setChineseSwitch'", RadioButton.class);
    target.setEnglishSwitch = Utils.findRequiredViewAsType(source, R.id.set_english_switch, "field 'setEnglishSwitch'", RadioButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InterfaceLanguageActivity target = this.target;
    // A second call fails here, because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.settingsActivityBack = null;
    target.languageChinese = null;
    target.languageEnglish = null;
    target.setChineseSwitch = null;
    target.setEnglishSwitch = null;

    // Removing each listener drops the anonymous classes that still reference the activity through
    // the captured target.
    settingsActivityBackView.setOnClickListener(null);
    settingsActivityBackView = null;
    languageChineseView.setOnClickListener(null);
    languageChineseView = null;
    languageEnglishView.setOnClickListener(null);
    languageEnglishView = null;
  }
}
