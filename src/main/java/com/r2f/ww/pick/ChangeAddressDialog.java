/*
 * A two-wheel dialog for picking a province and a city. onCreate builds the views, reads
 * res/raw/province_city.json into an ordered map from province to its cities, fills the province
 * wheel and selects the pair given to setAddress. Turning the province wheel refills the city
 * wheel with that province's cities, starting at the first. Confirm reads both wheels and passes
 * the names to the listener. setAddress takes effect only if it is called before onCreate runs,
 * because onCreate reads strProvince and strCity there; the listener is read at click time.
 */
package com.r2f.ww.pick;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.r2f.ww.R;
import com.r2f.ww.pick.views.OnWheelChangedListener;
import com.r2f.ww.pick.views.WheelView;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

//自定义dialog: 选择省份和城市，数据来自 res/raw/province_city.json
public class ChangeAddressDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View vChangeAddress;
    private View vChangeAddressChild;
    private View btnSure;
    private View btnCancel;
    private WheelView wvProvince;
    private WheelView wvCitys;

    private List<String> provinces = new ArrayList<String>();
    /**
     * Province name to its cities, filled by loadData; provinces holds the same keys in the same
     * order, so a province wheel index maps back to a key.
     */
    private Map<String, List<String>> citys;
    /**
     * Default selection, replaced by setAddress; a name not found in the JSON selects index 0
     * instead.
     */
    private String strProvince = "直辖市";
    private String strCity = "上海";
    private OnAddressCListener onAddressCListener;

    public ChangeAddressDialog(Context context) {
        super(context, R.style.ShareDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_myinfo_changeaddress);
        vChangeAddress = findViewById(R.id.ly_myinfo_changeaddress);
        vChangeAddressChild = findViewById(R.id.ly_myinfo_changeaddress_child);
        btnSure = findViewById(R.id.btn_myinfo_sure);
        btnCancel = findViewById(R.id.btn_myinfo_cancel);
        wvProvince = (WheelView) findViewById(R.id.wv_address_province);
        wvCitys = (WheelView) findViewById(R.id.wv_address_city);
        vChangeAddress.setOnClickListener(this);
        vChangeAddressChild.setOnClickListener(this);
        btnSure.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        // Must run before setItems, because provinces stays empty until loadData fills it.
        loadData();
        wvProvince.setItems(provinces);
        // An unknown province or city falls back to the first entry.
        int p = Math.max(0, provinces.indexOf(strProvince));
        wvProvince.setCurrentItem(p);
        showCitys(p, strCity);
        wvProvince.setOnWheelChangedListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                showCitys(newValue, null);
            }
        });
    }

    private void loadData() {
        InputStream is = context.getResources().openRawResource(R.raw.province_city);
        try {
            Reader reader = new InputStreamReader(is, "UTF-8");
            // LinkedHashMap keeps the order of the file, 直辖市 first.
            citys = new Gson().fromJson(reader,
                    new TypeToken<LinkedHashMap<String, List<String>>>() {
                    }.getType());
        } catch (IOException e) {
            citys = new LinkedHashMap<String, List<String>>();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                // already read
            }
        }
        // provinces follows the map's key order, so index p on the province wheel and
        // provinces.get(p) name the same province.
        provinces.addAll(citys.keySet());
    }

    /**
     * Fills the city wheel with the cities of province index p and selects city in it. A null city
     * selects index 0, and so does a name not in the list: indexOf gives -1, and Math.max turns
     * that into 0.
     */
    private void showCitys(int p, String city) {
        List<String> lst = citys.get(provinces.get(p));
        wvCitys.setItems(lst);
        wvCitys.setCurrentItem(city == null ? 0 : Math.max(0, lst.indexOf(city)));
    }

    // 设置默认的省份和城市, before show()
    public void setAddress(String province, String city) {
        strProvince = province;
        strCity = city;
    }

    // 设置监听方法
    public void setAddresskListener(OnAddressCListener onAddressCListener) {
        this.onAddressCListener = onAddressCListener;
    }

    @Override
    public void onClick(View v) {
        if (v == vChangeAddressChild) {
            // a tap on the panel itself keeps the dialog open
            return;
        }
        if (v == btnSure && onAddressCListener != null) {
            // The city wheel was last filled by showCitys for this province, so its index falls
            // within citys.get(province).
            String province = provinces.get(wvProvince.getCurrentItem());
            String city = citys.get(province).get(wvCitys.getCurrentItem());
            onAddressCListener.onClick(province, city);
        }
        // Reached by cancel, by confirm and by a tap on the outer layout, so each of these closes
        // the dialog.
        dismiss();
    }

    // 自定义的一个监听器
    public interface OnAddressCListener {
        void onClick(String province, String city);
    }
}
