/*
 * Binds the activate button of PaySuccessFragment for ButterKnife. bind looks up R.id.btn_activate
 * in the source and fails when it is missing, and unbind sets the field back to null.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.r2f.ww.R;

public class PaySuccessFragment$$ViewBinder<T extends PaySuccessFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;

        view = (View) finder.findRequiredView(source, R.id.btn_activate, "field 'mActivateBtn'");
        target.mActivateBtn = (Button) finder.castView(view, R.id.btn_activate, "field 'mActivateBtn'");
    }

    @Override
    public void unbind(T target) {

        target.mActivateBtn = null;
    }
}
