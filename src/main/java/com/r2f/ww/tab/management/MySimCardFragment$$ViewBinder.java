/*
 * Fills the fragment's list and empty-text fields from its inflated layout, failing with the
 * quoted field name if either id is missing, and sets both back to null on unbind.
 */
package com.r2f.ww.tab.management;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.r2f.ww.R;
import com.yz.swipemenulist.PullSwipeListView;

public class MySimCardFragment$$ViewBinder<T extends MySimCardFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_sim, "field 'lvSim'");
    target.lvSim = finder.castView(view, R.id.lv_sim, "field 'lvSim'");
    view = finder.findRequiredView(source, R.id.tv_empty, "field 'tvEmpty'");
    target.tvEmpty = finder.castView(view, R.id.tv_empty, "field 'tvEmpty'");
  }

  @Override
  public void unbind(T target) {
    // Reached from the fragment's onDestroyView through ButterKnife.unbind.
    target.lvSim = null;
    target.tvEmpty = null;
  }
}
