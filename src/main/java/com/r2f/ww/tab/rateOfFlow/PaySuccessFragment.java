/*
 * Shows the payment-success screen. onCreateView inflates the layout, binds the activate button
 * and sets up the shared main UI's title bar: a left button that pops this screen, no right button
 * and a fixed title. The activate button pushes a new order-list screen. pop2home logs the names
 * of the back stack entries and pops back to the home fragment's entry.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.r2f.ww.R;
import com.r2f.ww.tab.management.OrderListFragment;
import com.r2f.ww.tab.management.OrderListFragment_;
import com.r2f.ww.util.GuiUtil;

public class PaySuccessFragment extends Fragment {
    // 激活
    @Bind(R.id.btn_activate)
    Button mActivateBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_success,container,false);
        // Must run before mActivateBtn is used below, because the field is set only by this bind.
        ButterKnife.bind(this,view);
        GuiUtil.mainUi.resetBtnSizes();
        GuiUtil.mainUi.setLeftBtn(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                GuiUtil.mainUi.popUi();
            }
        });
        GuiUtil.mainUi.setRightBtn(null,0,null);
        GuiUtil.setMainTitle("支付成功");
        mActivateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OrderListFragment ui=new OrderListFragment_();
                ui.setTitleName("我的订单");
                GuiUtil.mainUi.pushUi(ui);
            }
        });
        return view;
    }

    private void pop2home() {
        int num = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        Log.d("Fragment", "回退栈数量" + num);
        for (int i = 0; i < num; i++) {
            Log.d("Fragment", getActivity().getSupportFragmentManager().getBackStackEntryAt(i).getName());
        }
        // The flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE, so the entry named after
        // HomeFragment_ is popped along with everything above it.
        getActivity().getSupportFragmentManager().popBackStackImmediate(HomeFragment_.class.getName(), 1);
    }
}
