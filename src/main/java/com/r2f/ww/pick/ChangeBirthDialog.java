/*
 * A dialog with year, month and day wheels. The constructor starts on today's date and fixes
 * firstYear to the current year; the year wheel offers YEARS years from firstYear onward. setDate
 * replaces the start date if it is called before onCreate, which maps the date onto wheel indexes.
 * Turning the year or month wheel rebuilds the day wheel for that month's length and keeps the
 * chosen day where it fits. Confirm reports year, month (1-12) and day as strings.
 */
package com.r2f.ww.pick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.r2f.ww.R;
import com.r2f.ww.pick.views.OnWheelChangedListener;
import com.r2f.ww.pick.views.WheelView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

//自定义dialog: 选择日期（年、月、日），年份从今年起往后几年
public class ChangeBirthDialog extends Dialog implements View.OnClickListener {
    /**
     * Length of the year wheel: firstYear through firstYear + 4.
     */
    private static final int YEARS = 5;

    private View vChangeBirth;
    private View vChangeBirthChild;
    private View btnSure;
    private View btnCancel;
    private WheelView wvYear;
    private WheelView wvMonth;
    private WheelView wvDay;

    /**
     * Year at wheel index 0, fixed at construction, so year index i stands for firstYear + i.
     */
    private int firstYear;
    private int year;
    private int month;
    private int day;
    private OnBirthListener onBirthListener;

    public ChangeBirthDialog(Context context) {
        super(context, R.style.ShareDialog);
        Calendar c = Calendar.getInstance();
        firstYear = c.get(Calendar.YEAR);
        year = firstYear;
        // Calendar months are 0-based; stored 1-based, like setDate's month.
        month = c.get(Calendar.MONTH) + 1;
        day = c.get(Calendar.DAY_OF_MONTH);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myinfo_changebirth);
        vChangeBirth = findViewById(R.id.ly_myinfo_changebirth);
        vChangeBirthChild = findViewById(R.id.ly_myinfo_changebirth_child);
        btnSure = findViewById(R.id.btn_myinfo_sure);
        btnCancel = findViewById(R.id.btn_myinfo_cancel);
        wvYear = (WheelView) findViewById(R.id.wv_birth_year);
        wvMonth = (WheelView) findViewById(R.id.wv_birth_month);
        wvDay = (WheelView) findViewById(R.id.wv_birth_day);
        vChangeBirth.setOnClickListener(this);
        vChangeBirthChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        List<String> years = new ArrayList<String>();
        for (int i = 0; i < YEARS; i++)
            years.add((firstYear + i) + "年");
        wvYear.setItems(years);
        List<String> months = new ArrayList<String>();
        for (int i = 1; i <= 12; i++)
            months.add(i + "月");
        wvMonth.setItems(months);

        // A date outside the offered years starts on the first year.
        int y = year - firstYear;
        wvYear.setCurrentItem(y >= 0 && y < YEARS ? y : 0);
        // Clamps month to 1..12, then converts it to a 0-based index: 0 gives index 0, and 13
        // gives index 11.
        wvMonth.setCurrentItem(Math.min(Math.max(month, 1), 12) - 1);
        // Called after the year and month wheels are set, because showDays reads them to find the
        // month's length.
        showDays(day);

        OnWheelChangedListener keepDay = new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The day index + 1 is the day number now shown, so the same day stays selected
                // after the rebuild where the new month has it.
                showDays(wvDay.getCurrentItem() + 1);
            }
        };
        wvYear.setOnWheelChangedListener(keepDay);
        wvMonth.setOnWheelChangedListener(keepDay);
    }

    // Fills the day wheel for the chosen year and month, selecting d or the month's last day
    private void showDays(int d) {
        // GregorianCalendar takes a 0-based month, which is the month wheel's index as it stands.
        Calendar c = new GregorianCalendar(firstYear + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
        int max = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<String> days = new ArrayList<String>();
        for (int i = 1; i <= max; i++)
            days.add(i + "日");
        wvDay.setItems(days);
        // Example: February 2028 has max 29, so a wanted day of 31 becomes min(31, 29) = 29, which
        // is index 28.
        wvDay.setCurrentItem(Math.min(Math.max(d, 1), max) - 1);
    }

    // 设置默认日期, month 1-12
    public void setDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    // 设置监听方法
    public void setBirthdayListener(OnBirthListener onBirthListener) {
        this.onBirthListener = onBirthListener;
    }

    @Override
    public void onClick(View v) {
        if (v == vChangeBirthChild) {
            // a tap on the panel itself keeps the dialog open
            return;
        }
        if (v == btnSure && onBirthListener != null) {
            // Turns indexes back into values: the year is firstYear + index, and month and day are
            // index + 1.
            onBirthListener.onClick(String.valueOf(firstYear + wvYear.getCurrentItem()),
                    String.valueOf(wvMonth.getCurrentItem() + 1),
                    String.valueOf(wvDay.getCurrentItem() + 1));
        }
        dismiss();
    }

    // 自定义的一个监听器, month 1-12
    public interface OnBirthListener {
        void onClick(String year, String month, String day);
    }
}
