/*
 * Subclass that ties UserAddrInfoUi to the fragment lifecycle: it inflates the layout, binds the
 * annotated views and click handlers, gets the InputMethodManager, runs doSave_bg on a background
 * executor and runs doSave_res on the main thread. Calls arrive in the order onCreate (registers
 * this as the view-change listener and sets imm), onCreateView (inflates), onViewCreated
 * (notifies), then onViewChanged, which binds the fields and ends by calling viewInited. Callers
 * create it with new UserAddrInfoUi_() or builder().build(), because only this class does the
 * binding.
 */
package com.r2f.ww.tab.management;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.r2f.ww.R;
import com.r2f.ww.obj.CallResult;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class UserAddrInfoUi_ extends UserAddrInfoUi
        implements HasViews, OnViewChangedListener {

    private View contentView_;

    /**
     * Notifier owned by this instance; onViewCreated fires it so that onViewChanged runs.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    /**
     * Handler on the main looper; doSave_res posts through it so the base method touches views on
     * the UI thread.
     */
    private Handler handler_ = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier
                .replaceNotifier(this.onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return ((T) findViewById(id));
    }

    /**
     * Searches only the inflated root; it returns null before onCreateView and after
     * onDestroyView, which onViewChanged handles through its null checks.
     */
    public View findViewById(int id) {
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container,
                savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.user_addr_info_ui,
                    container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        contentView_ = null;
        super.onDestroyView();
    }

    /**
     * Needs getActivity(), so it runs from onCreate, when the fragment is attached.
     */
    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier
                .registerOnViewChangedListener(this);
        imm = ((InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public void onViewChanged(HasViews internalHasViews) {
        UserAddrInfoUi_ hasViews = this;
        txtAddr = (EditText) hasViews.findViewById(R.id.txtAddr);
        txtName = (EditText) hasViews.findViewById(R.id.txtName);
        btnSaveAddr = (Button) hasViews.findViewById(R.id.btnSaveAddr);
        imageView1 = (ImageView) hasViews.findViewById(R.id.imageView1);
        user_addr_img=(ImageView) hasViews.findViewById(R.id.user_addr_img);
        txtArea = (TextView) hasViews.findViewById(R.id.txtArea);
        txtPhone = (EditText) hasViews.findViewById(R.id.txtPhone);

        if (txtName != null) {
            txtName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddrInfoUi_.this.onDoClick(view);
                }
            });
        }
        if (txtPhone != null) {
            txtPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddrInfoUi_.this.onDoClick(view);
                }
            });
        }
        if (txtArea != null) {
            txtArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddrInfoUi_.this.onDoClick(view);
                }
            });
        }
        View view_user_info_adds = hasViews
                .findViewById(R.id.user_info_adds);
        if (view_user_info_adds != null) {
            view_user_info_adds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddrInfoUi_.this.onDoClick(view);
                }
            });
        }
        if (txtAddr != null) {
            txtAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddrInfoUi_.this.onDoClick(view);

                }
            });
        }
        if (imageView1 != null) {
            imageView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddrInfoUi_.this.onDoClick(view);

                }
            });
        }
        if (btnSaveAddr != null) {
            btnSaveAddr.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddrInfoUi_.this.onDoClick(view);

                }
            });
        }
        if (user_addr_img != null) {
            user_addr_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UserAddrInfoUi_.this.onDoClick(view);

                }
            });
        }
        viewInited();
    }

    @Override
    public void doSave_res(final CallResult cr) {
        handler_.post(new Runnable() {
            @Override
            public void run() {
                UserAddrInfoUi_.super.doSave_res(cr);
            }
        });
    }

    @Override
    public void doSave_bg() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            @Override
            public void execute() {
                try {
                    UserAddrInfoUi_.super.doSave_bg();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(
                            Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * build() returns a UserAddrInfoUi_ carrying the arguments the builder collected.
     */
    public static class FragmentBuilder_ extends
            FragmentBuilder<FragmentBuilder_, UserAddrInfoUi> {

        @Override
        public UserAddrInfoUi build() {
            UserAddrInfoUi_ _fragment = new UserAddrInfoUi_();
            _fragment.setArguments(args);
            return _fragment;
        }
    }
}
