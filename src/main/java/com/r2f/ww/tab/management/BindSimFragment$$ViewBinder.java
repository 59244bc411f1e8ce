/*
 * Binds BindSimFragment's scan icon, serial-number field and bind button from an inflated layout.
 * Clicks on the icon and the button go to the fragment's onClick through a listener that drops
 * rapid repeat clicks. unbind clears all three fields.
 */
package com.r2f.ww.tab.management;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.r2f.ww.R;

public class BindSimFragment$$ViewBinder<T extends BindSimFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description if the id is missing from the layout.
        view = finder.findRequiredView(source, R.id.iv_bind, "field 'ivBind' and method 'onClick'");
        target.ivBind = finder.castView(view, R.id.iv_bind, "field 'ivBind'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.et_bind, "field 'etBind'");
        target.etBind = finder.castView(view, R.id.et_bind, "field 'etBind'");
        view = finder.findRequiredView(source, R.id.btn_bind, "field 'btnBind' and method 'onClick'");
        target.btnBind = finder.castView(view, R.id.btn_bind, "field 'btnBind'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.ivBind = null;
        target.etBind = null;
        target.btnBind = null;
    }
}
