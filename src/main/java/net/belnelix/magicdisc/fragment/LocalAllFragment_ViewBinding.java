/*
 * Binds five views of LocalAllFragment's layout into its fields and wires their clicks, then
 * undoes both in unbind. The create-folder icon and the search field each get a debouncing
 * listener that passes the clicked view to the same onViewClicked, which tells them apart by id;
 * the list, the refresh layout and the container are only looked up and cast. unbind clears all
 * five fields and removes both listeners.
 */
package net.belnelix.magicdisc.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;

import net.belnelix.magicdisc.R;

public class LocalAllFragment_ViewBinding implements Unbinder {
	private LocalAllFragment target;

	/**
	 * Both clickable views are kept so unbind can remove their listeners after the fragment fields
	 * are nulled.
	 */
	private View view2131362825;
	private View view2131362160;

	@UiThread
	public LocalAllFragment_ViewBinding(final LocalAllFragment target, View source) {
		this.target = target;

		View view;
		view = Utils.findRequiredView(source, R.id.tv_create_dir, "field 'tvCreateDir' and method 'onViewClicked'");
		target.tvCreateDir = Utils.castView(view, R.id.tv_create_dir, "field 'tvCreateDir'", ImageView.class);
		view2131362825 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view){
				target.onViewClicked(view);
			}
		});
		view = Utils.findRequiredView(source, R.id.et_sousuo, "field 'etSousuo' and method 'onViewClicked'");
		target.etSousuo = Utils.castView(view, R.id.et_sousuo, "field 'etSousuo'", EditText.class);
		view2131362160 = view;
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public void doClick(View view){
				target.onViewClicked(view);
			}
		});
		// findRequiredViewAsType throws if a view is missing or of another type, so a layout
		// change shows up at bind time.
		target.listview = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listview'", ListView.class);
		target.swipyrefreshlayout = Utils.findRequiredViewAsType(source, R.id.swipyrefreshlayout, "field 'swipyrefreshlayout'", SwipyRefreshLayout.class);
		target.fileListContainer = Utils.findRequiredViewAsType(source, R.id.file_list_container, "field 'fileListContainer'", FrameLayout.class);
	}

	@Override
	@CallSuper
	public void unbind() {
		LocalAllFragment target = this.target;
		// Throws on a second call, since target is cleared by the first.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.tvCreateDir = null;
		target.etSousuo = null;
		target.listview = null;
		target.swipyrefreshlayout = null;
		target.fileListContainer = null;

		view2131362825.setOnClickListener(null);
		view2131362825 = null;
		view2131362160.setOnClickListener(null);
		view2131362160 = null;
	}
}
