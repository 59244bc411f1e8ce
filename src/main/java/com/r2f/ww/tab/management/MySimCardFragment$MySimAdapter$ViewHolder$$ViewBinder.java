/*
 * Binds the four views of one SIM row (icon, name text, ICCID text and the row's layout) into a
 * ViewHolder, and nulls them on unbind. Each id is looked up with findRequiredView and then cast
 * to the field's type, so a row layout lacking any of them fails at bind time with the quoted
 * field name.
 */
package com.r2f.ww.tab.management;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.r2f.ww.R;

public class MySimCardFragment$MySimAdapter$ViewHolder$$ViewBinder<T extends MySimCardFragment.MySimAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_sim, "field 'ivSim'");
    target.ivSim = finder.castView(view, R.id.iv_sim, "field 'ivSim'");
    view = finder.findRequiredView(source, R.id.whale_sim_tv_name, "field 'whaleSimTvName'");
    target.whaleSimTvName = finder.castView(view, R.id.whale_sim_tv_name, "field 'whaleSimTvName'");
    view = finder.findRequiredView(source, R.id.whale_sim_tv_ICCID, "field 'whaleSimTvICCID'");
    target.whaleSimTvICCID = finder.castView(view, R.id.whale_sim_tv_ICCID, "field 'whaleSimTvICCID'");
    view = finder.findRequiredView(source, R.id.whale_sim_RL1, "field 'whaleSimRL1'");
    target.whaleSimRL1 = finder.castView(view, R.id.whale_sim_RL1, "field 'whaleSimRL1'");
  }

  @Override
  public void unbind(T target) {
    // Clears the references so the holder keeps no views after unbinding.
    target.ivSim = null;
    target.whaleSimTvName = null;
    target.whaleSimTvICCID = null;
    target.whaleSimRL1 = null;
  }
}
