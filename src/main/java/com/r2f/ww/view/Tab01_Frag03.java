/*
 * Last screen in the chain, with only a back button, which pops it from the host MainActivity.
 * viewInited runs after the generated subclass has inflated layout_view1_3 and bound the click.
 */
package com.r2f.ww.view;

import android.support.v4.app.Fragment;

import com.r2f.ww.MainActivity;
import com.r2f.ww.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.layout_view1_3)
public class Tab01_Frag03 extends Fragment {

    @Click(R.id.btnBack)
    protected void doBack() {
        MainActivity act = (MainActivity) getActivity();
        act.popUi();
    }
    
    @AfterViews
    public void viewInited() {
        System.out.println("Tab01_Frag03_viewInited ...");
    }
    
}
