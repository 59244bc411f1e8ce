/*
 * First of three chained screens. Back pops the current screen from the host activity and next
 * pushes the second screen; uiShowed sets the main title when the screen is shown. Annotation
 * processing generates an underscore-suffixed subclass that inflates the layout and binds the
 * clicks.
 */
package com.r2f.ww.view;

import android.support.v4.app.Fragment;

import com.r2f.ww.MainActivity;
import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.util.GuiUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.layout_view1_1)
public class Tab01_Frag01 extends Fragment implements BaseUi {

    @Click(R.id.btnBack)
    protected void doBack() {
        // The host activity must be a MainActivity, or this cast throws.
        MainActivity act = (MainActivity) getActivity();
        act.popUi();
    }
    
    @Click(R.id.btnNext)
    protected void doNext() {
        MainActivity act = (MainActivity) getActivity();
        // The generated Tab01_Frag02_ is pushed, because the plain class has no layout inflation
        // or click binding.
        act.pushUi(new Tab01_Frag02_());
    }
    
    @AfterViews
    public void viewInited() {
        System.out.println("Tab01_Frag01 viewInited ...");
    }

    @Override
    public void uiShowed() {
        GuiUtil.setMainTitle("test01");
    }

}
