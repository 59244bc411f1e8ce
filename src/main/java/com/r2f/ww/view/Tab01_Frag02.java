/*
 * Second screen in the chain. Back pops it from the host MainActivity, and next pushes the
 * generated Tab01_Frag03_, whose subclass supplies the layout and click wiring. Unlike the first
 * screen it does not implement BaseUi and has no uiShowed.
 */
package com.r2f.ww.view;

import android.support.v4.app.Fragment;

import com.r2f.ww.MainActivity;
import com.r2f.ww.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.layout_view1_2)
public class Tab01_Frag02 extends Fragment {

    @Click(R.id.btnBack)
    protected void doBack() {
        MainActivity act = (MainActivity) getActivity();
        act.popUi();
    }
    
    @Click(R.id.btnNext)
    protected void doNext() {
        MainActivity act = (MainActivity) getActivity();
        act.pushUi(new Tab01_Frag03_());
    }
    
    @AfterViews
    public void viewInited() {
        System.out.println("Tab01_Frag02_viewInited ...");
    }
    
}
