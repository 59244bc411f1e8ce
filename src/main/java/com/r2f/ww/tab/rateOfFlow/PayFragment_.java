/*
 * Subclass of PayFragment that connects the payment screen to the AndroidAnnotations runtime. When
 * the parent supplies no view it inflates R.layout.pay. Once the view exists it looks up the
 * screen's widgets and click targets, and it moves the parent's result and background methods onto
 * the right threads. The call order matters: onCreate registers this object as view-change
 * listener through a notifier installed for the duration of the call, and onViewCreated fires that
 * notifier so onViewChanged binds the fields and then calls viewInited. The _bg overrides run the
 * parent bodies on BackgroundExecutor, and the _res overrides post theirs to the main thread;
 * instances come from builder().
 */
package com.r2f.ww.tab.rateOfFlow;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.cell.PayWayCell;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.WxOrderResult;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PayFragment_
        extends PayFragment
        implements HasViews, OnViewChangedListener
{

    /**
     * Owned by this fragment. onCreate makes it the current notifier so the registration in init_
     * attaches to it, and onViewCreated later fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    /**
     * Bound to the main looper, so whatever thread calls the _res overrides, the parent's code
     * they wrap runs on the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier hands back the notifier that was current before. It is put back at the
        // end so the process-wide current notifier is unchanged once onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Registration has to happen while this fragment's notifier is current, which is why init_
        // runs before super.onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        // The cast is unchecked, so the caller's choice of T decides the type; a mismatch only
        // fails with ClassCastException where the result is assigned.
        return ((T) findViewById(id));
    }

    public View findViewById(int id) {
        // Lookups go through the view kept from onCreateView, so they return null before that view
        // is created and after onDestroyView clears it.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view wins. R.layout.pay is inflated only when the parent returns null, and
        // attachToRoot is false because the fragment manager adds the view to container itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.pay, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clearing the reference makes findViewById return null once the view is torn down, and
        // lets the old hierarchy be collected.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged, which needs contentView_ from onCreateView to find anything, so it
        // must come after the view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews internalHasViews) {
        // Each widget field is looked up by id in contentView_. A field stays null when its id is
        // missing from the inflated layout.
        PayFragment_ hasViews = this;
        pay_tv_name1 = ((TextView) hasViews.findViewById(R.id.pay_tv_name1));
        pay_tv_price1 = ((TextView) hasViews.findViewById(R.id.pay_tv_price1));
        pay_tv_name = ((TextView) hasViews.findViewById(R.id.pay_tv_name));
        pay_img_false = ((ImageView) hasViews.findViewById(R.id.pay_img_false));
        pay_price = ((TextView) hasViews.findViewById(R.id.pay_price));
        pay_img_true = ((ImageView) hasViews.findViewById(R.id.pay_img_true));
        pay_confirm = ((Button) hasViews.findViewById(R.id.pay_confirm));
        pay_count = ((TextView) hasViews.findViewById(R.id.pay_count));
        pay_but_jian = ((Button) hasViews.findViewById(R.id.pay_but_jian));
        pay_zhufubao = ((PayWayCell) hasViews.findViewById(R.id.pay_zhufubao));
        pay_weixin = ((PayWayCell) hasViews.findViewById(R.id.pay_weixin));
        pay_but_jia = ((Button) hasViews.findViewById(R.id.pay_but_jia));
        {
            // Every click target below, including pay_RL, which has no field, leads to the single
            // onDoClick, so the parent tells them apart by view id. The null check skips any id
            // the layout lacks.
            View view_btn = hasViews.findViewById(R.id.pay_confirm);
                                    if (view_btn != null) {
                view_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PayFragment_.this.onDoClick(view);
                    }
                });
            }
        }
        {
            View view_btn = hasViews.findViewById(R.id.pay_zhufubao);
                                    if (view_btn != null) {
                view_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PayFragment_.this.onDoClick(view);
                    }
                });
            }
        }
        {
            View view_btn = hasViews.findViewById(R.id.pay_weixin);
                                    if (view_btn != null) {
                view_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PayFragment_.this.onDoClick(view);
                    }
                });
            }
        }
        {
            View view_btn = hasViews.findViewById(R.id.pay_img_false);
                                    if (view_btn != null) {
                view_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PayFragment_.this.onDoClick(view);
                    }
                });
            }
        }
        {
            View view_btn = hasViews.findViewById(R.id.pay_img_true);
                                    if (view_btn != null) {
                view_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PayFragment_.this.onDoClick(view);
                    }
                });
            }
        }
        {
            View view_btn = hasViews.findViewById(R.id.pay_but_jian);
                                    if (view_btn != null) {
                view_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PayFragment_.this.onDoClick(view);
                    }
                });
            }
        }
        {
            View view_btn = hasViews.findViewById(R.id.pay_but_jia);
                                    if (view_btn != null) {
                view_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PayFragment_.this.onDoClick(view);
                    }
                });
            }
        }
        {
            View view_btn = hasViews.findViewById(R.id.pay_RL);
                                    if (view_btn != null) {
                view_btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        PayFragment_.this.onDoClick(view);
                    }
                });
            }
        }
        // Called last, after every field and listener is set, so the parent's setup code can use
        // all of them.
        viewInited();
    }

    @Override
    public void doPay_res(final CallResult cr) {
        // Returns at once and runs the parent's handling later on the UI thread; this is deferred
        // even when the caller is already on the main thread.
        handler_.post(new Runnable() {

            @Override
            public void run() {
                PayFragment_.super.doPay_res(cr);
            }
        }
        );
    }

    @Override
    public void doPay_wx_res(final WxOrderResult cr) {
        // Same posting as doPay_res, for the result of the second payment path.
        handler_.post(new Runnable() {


            @Override
            public void run() {
                PayFragment_.super.doPay_wx_res(cr);
            }
        }
        );
    }

    @Override
    public void doPay_bg() {
        // Runs the parent body on BackgroundExecutor with zero delay and returns immediately. Any
        // Throwable is passed to the default uncaught-exception handler, so it is reported as an
        // uncaught failure rather than being lost inside the executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PayFragment_.super.doPay_bg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void doPay_wx_bg() {
        // Same background hand-off as doPay_bg, for the second payment path.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PayFragment_.super.doPay_wx_bg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    public void getData_bg() {
        // Same background hand-off, for the parent's data load.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    PayFragment_.super.getData_bg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, PayFragment> {


        @Override
        public PayFragment build() {
            // build always creates the PayFragment_ subclass, so the view wiring above applies,
            // and the builder's collected args become its arguments.
            PayFragment_ fragment_ = new PayFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
