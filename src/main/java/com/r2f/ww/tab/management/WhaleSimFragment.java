/*
 * Lists products for a single-choice pick and hands the chosen one to a follow-up screen.
 * getData_bg fetches with arguments 0, 1 and 20 on a background thread, and showData_ui replaces
 * the shared AppCache.products on the UI thread; the adapter reads that cache directly. Tapping a
 * row highlights it, greys the previous pick and stores its Product in product. The LLB1 and LLB2
 * buttons then push UserExtractUi_ or AddrListFragment_ with that product. The loading flag blocks
 * overlapping fetches, and each row's arrow opens that product's goods_brief in a web view.
 */
package com.r2f.ww.tab.management;

import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.r2f.ww.R;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.enu.AppCache;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.http.HttpUtil;
import com.r2f.ww.obj.Product;
import com.r2f.ww.obj.ProductResult;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.util.Str;
import com.r2f.ww.util.TimeUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.whale_sim)
public class WhaleSimFragment extends Fragment implements BaseUi {
    @ViewById
    protected PullToRefreshListView datalst;
    private LstAdapter adapter;
    private LayoutInflater inflater;
    /**
     * True from getData until showData_ui, so only one fetch runs at a time.
     */
    private boolean loading;
    /**
     * Holds the selected row position. Clicks clear it before adding, so it has at most one entry.
     */
    private ArrayList<Integer> attentionArr;
    /**
     * v1 is the holder of the row tapped last; v2 is the holder most recently bound to the
     * selected position in getView. The next tap greys both, so an old highlight does not linger
     * on a recycled row.
     */
    LstAdapter.ViewHolder v1 = null,v2 = null;
    /**
     * The product picked by the last row tap. It is null until a row is tapped, and the bottom
     * buttons refuse to continue while it is null.
     */
    Product product;

    @Override
    public void uiShowed() {
        GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuiUtil.mainUi.popUi();
            }
        });
        // The right title button opens SimLstUi_.
        GuiUtil.mainUi.setRightBtn("历史订单", 0, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSim();
            }
        });
        GuiUtil.setMainTitle("鲸鱼SIM卡");
    }

    private void doAddList(Product product) {
        AddrListFragment ui = new AddrListFragment_();
        ui.setProduct(product);
        GuiUtil.mainUi.pushUi(ui);

    }

    private void doExtract(Product product) {
        UserExtractUi ui = new UserExtractUi_();
        ui.setProduct(product);
        GuiUtil.mainUi.pushUi(ui);
    }
    private void doSim() {
        SimLstUi ui = new SimLstUi_();
        GuiUtil.mainUi.pushUi(ui);
    }


    @Click({R.id.LLB1,R.id.LLB2})
    public void onDoClick(View v){
        switch (v.getId()){
            case R.id.LLB1:
                // Both buttons need a picked product. Without one they show a toast and return
                // before pushing anything.
                if(product == null){
                    GuiUtil.showToast("请选择一个SIM卡！");
                    return;
                }
                doExtract(product);
                break;
            case R.id.LLB2:
                if(product == null){
                    GuiUtil.showToast("请选择一个SIM卡！");
                    return;
                }
                doAddList(product);
                break;
            default:
                break;
        }
    }

    @AfterViews
    protected void viewInited() {
        // Rows are inflated with the main activity's inflater.
        inflater = LayoutInflater.from(GuiUtil.mainUi);
        attentionArr = new ArrayList<>();
        datalst.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The shared cache empties at once; a successful response refills it.
                AppCache.products.clear();
                adapter.notifyDataSetChanged();
                getData();
            }
        });
        adapter = new LstAdapter();
        datalst.setAdapter(adapter);
        getData();
    }
    private void getData() {
        if (!loading) {
            loading = true;
            GuiUtil.showHud("加载中...");
            getData_bg();
        }
    }

    @Background
    protected void getData_bg() {
        // The arguments 0, 1 and 20 are passed as given, and the result goes straight to the
        // UI-thread step.
        ProductResult pr_prods=ApiCall.get_all_products(AppEnu.roam2freeId,0,1,20);
        showData_ui(pr_prods);
    }

    /** The list the adapter reads changes on the UI thread only, before the adapter hears of it. */
    @UiThread
    protected void showData_ui(ProductResult pr_prods) {
        if (pr_prods.resultCode==0){
            // The cache is replaced by each successful response; a failed call leaves it untouched.
            AppCache.products.clear();
            AppCache.products.addAll(pr_prods.products);
        }
        // Cleared here on success or failure, so a later pull can fetch again.
        loading = false;
        GuiUtil.closeHud();
        datalst.onRefreshComplete();
        datalst.getLoadingLayoutProxy().setLastUpdatedLabel("最后更新：" + TimeUtil.formatTime3());
        adapter.notifyDataSetChanged();
    }

    class LstAdapter extends BaseAdapter{
        /**
         * Holds the holder of the last row bound. Click handlers read their own holder from the
         * view tag instead of this field.
         */
        ViewHolder vh=null;

        @Override
        public int getCount() {
            return AppCache.products.size();
        }
        @Override
        public Object getItem(int position) {
            return AppCache.products.get(position);
        }
        @Override
        public long getItemId(int position) {
            // The row id is the product's goods_id.
            return AppCache.products.get(position).goods_id;
        }
        @Override
        public View getView(final int position,View convertView,ViewGroup parent) {
            // New rows store the holder as the tag, so recycled rows read it back and skip
            // findViewById.
            if (convertView==null) {
                convertView=inflater.inflate(R.layout.whale_sim_cell,parent, false);
                vh=new ViewHolder();
                convertView.setTag(vh);
                vh.whale_sim_tv_order = (TextView) convertView.findViewById(R.id.whale_sim_tv_order);
                vh.whale_sim_tv_name = (TextView) convertView.findViewById(R.id.whale_sim_tv_name);
                vh.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                vh.mGotoIv = (ImageView) convertView.findViewById(R.id.iv_goto);
                vh.whale_sim_RL1 = (RelativeLayout) convertView.findViewById(R.id.whale_sim_RL1);
            } else {
                vh=(ViewHolder) convertView.getTag();
            }

            final Product p = AppCache.products.get(position);
            // 商品图片
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .build();
            // Uses the banner image when ban_img is not blank, otherwise the thumbnail; both go
            // through HttpUtil.imgFullUrl. The options above cache in memory and on disk and
            // decode as RGB_565, two bytes per pixel.
            String url;
            if(!Str.isBlank(p.ban_img)){
                url = HttpUtil.imgFullUrl(p.ban_img);
            }else{
                url = HttpUtil.imgFullUrl(p.goods_thumb);
            }
            ImageLoader.getInstance().displayImage(url, vh.imageView1,
                    options);
            // The price is formatted by numfmt2 after a currency sign.
            vh.whale_sim_tv_order.setText("¥ "+NumUtil.numfmt2.format(p.shop_price));
            vh.whale_sim_tv_name.setText(p.goods_name);

            // tag数据
            // 区分背景
            vh.whale_sim_RL1.setTag(R.id.tag_one,p);
            // The row's current Product and holder ride on its view tags. A click therefore reads
            // the binding at click time, even after the row has been recycled.
            vh.whale_sim_RL1.setTag(R.id.tag_two,vh);

            // Only the selected position is drawn blue, and its holder is kept in v2 so the next
            // tap can grey it.
            if (attentionArr.contains(position)) {
                v2 = vh;
                vh.whale_sim_RL1
                        .setBackgroundResource(R.drawable.round_rect_shape_blue5);
            } else {
                vh.whale_sim_RL1
                        .setBackgroundResource(R.drawable.round_rect_shape_gray);
            }

            vh.whale_sim_RL1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Example: with row 2 picked, tapping row 5 clears [2], greys v1 and v2,
                    // paints row 5 blue, stores [5] and sets product to row 5's item. v2 is greyed
                    // only when v1 is set.
                    attentionArr.clear();
                    if (v1 != null) {
                        v1.whale_sim_RL1.setBackgroundResource(R.drawable.round_rect_shape_gray);
                        if(v2 != null){
                            v2.whale_sim_RL1.setBackgroundResource(R.drawable.round_rect_shape_gray);
                        }
                    }
                    ViewHolder vh = (ViewHolder) v.getTag(R.id.tag_two);
                    vh.whale_sim_RL1.setBackgroundResource(R.drawable.round_rect_shape_blue5);
                    attentionArr.add(position);
                    v1 = vh;

                    product = (Product)v.getTag(R.id.tag_one);
                }
            });

            // p is the product bound in this getView call. The title is set before the web view is
            // pushed.
            vh.mGotoIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    WebViewFragment wv = new WebViewFragment_();
                    wv.setUrl(p.goods_brief);
                    GuiUtil.setMainTitle("鲸鱼SIM卡");
                    GuiUtil.mainUi.pushUi(wv);
                }
            });
            return convertView;
        }

        class ViewHolder{
            TextView whale_sim_tv_name,whale_sim_tv_order;
            RelativeLayout whale_sim_RL1;
            ImageView imageView1,mGotoIv;
        }
    }
}
