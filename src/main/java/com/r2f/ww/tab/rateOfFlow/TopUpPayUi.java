/*
 * Confirms an order for one product and collects payment, letting the user change the quantity,
 * apply a voucher or points, and choose Alipay or WeChat. freeWayChanged is the one pricing
 * routine: it rebuilds the total from quantity, delivery rule, voucher and point balance, and
 * stores the result in rmb, rmb2, rmb_price, r2fPoint and paymentType, which the order and payment
 * calls read later. Confirming runs freeWayChanged, then doPay places the order on a background
 * thread, and doPay_res either finishes or hands off to Alipay or the WeChat prepay request.
 * setData must be called before the views are bound.
 */
package com.r2f.ww.tab.rateOfFlow;

import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.r2f.ww.R;
import com.r2f.ww.alipay.PayResult;
import com.r2f.ww.alipay.PayUtils;
import com.r2f.ww.base.ActionResult;
import com.r2f.ww.base.BaseUi;
import com.r2f.ww.cell.PayWayCell;
import com.r2f.ww.enu.AppEnu;
import com.r2f.ww.http.ApiCall;
import com.r2f.ww.obj.Address;
import com.r2f.ww.obj.CallResult;
import com.r2f.ww.obj.Product;
import com.r2f.ww.obj.Vouchers;
import com.r2f.ww.obj.VouchersResult;
import com.r2f.ww.obj.WxOrderResult;
import com.r2f.ww.pick.ChangeListDialog;
import com.r2f.ww.util.CyptoUtils;
import com.r2f.ww.util.GuiUtil;
import com.r2f.ww.util.NumUtil;
import com.r2f.ww.wxapi.WxUtils;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * @描述: 支付，提交订单
 */
@EFragment(R.layout.pay)
public class TopUpPayUi extends Fragment implements BaseUi, ActionResult {
	@ViewById
	protected Button pay_but_jia;
	@ViewById
	protected Button pay_but_jian;

	@ViewById
	protected TextView pay_count;
	@ViewById
	protected TextView pay_price;
	@ViewById
	protected PayWayCell pay_zhufubao;
	@ViewById
	protected PayWayCell pay_weixin;

	@ViewById
	protected TextView pay_tv_name;
	@ViewById
	protected TextView pay_tv_name1;
	@ViewById
	protected TextView pay_tv_price1;
	@ViewById
	protected Button pay_confirm;
	@ViewById
	protected RelativeLayout top_up_RL;
	@ViewById
	protected TextView top_up_tv1;
	@ViewById
	protected LinearLayout RL2;
	@ViewById
	protected ImageView pay_img_false;
	@ViewById
	protected ImageView pay_img_true;

	/**
	 * The product being bought; viewInited reads its shop_price, and the order and payment calls
	 * read goods_id and goods_name.
	 */
	private Product data;
	/**
	 * Unit price taken from the product in viewInited; freeWayChanged multiplies it by the
	 * quantity shown in pay_count.
	 */
	private float payPrice;
	private boolean loading;
	/**
	 * Blocks a second order from starting while one is in flight; doPay sets it and doPay_res
	 * clears it.
	 */
	private boolean paying;
	/**
	 * Same guard for the WeChat prepay request, set in doPay_wx and cleared in doPay_wx_res.
	 */
	private boolean wxodring;
	/**
	 * Made in doPay_bg and reused by both the Alipay pay info and the WeChat order, so the order
	 * record and the payment carry one number.
	 */
	private String tradeNo;
	/**
	 * Cash amount as formatted text, sent to the order API and used as the Alipay price.
	 */
	private String rmb;
	/**
	 * 1 means Alipay and 2 means WeChat; it starts at 1 to match the Alipay row that viewInited
	 * checks.
	 */
	private int payType = 1;
	private boolean isUsePoint;
	/**
	 * Points to spend, sent with the order; 0 when points are not used.
	 */
	private int r2fPoint;
	/**
	 * Cash amount in cents as text, used as the WeChat total_fee; a total of 70.0 gives "7000".
	 */
	private String rmb2;
	/**
	 * Numeric cash amount; doPay_res skips external payment when it is zero or less.
	 */
	private double rmb_price;

	// 支付方式：1-积点全额，2-人民币，3-积点加人民币
	private int paymentType = 2;

	/**
	 * Sets up the shared title bar and registers this fragment to receive results through onDone;
	 * onDestroy removes the registration so the main UI no longer calls back into a destroyed
	 * fragment.
	 */
	@Override
	public void uiShowed() {
		GuiUtil.mainUi.resetBtnSizes();
		GuiUtil.mainUi.setLeftBtn(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuiUtil.mainUi.popUi();
			}
		});
		GuiUtil.mainUi.setRightBtn(null, 0, null);
		GuiUtil.setMainTitle("确认订单");

		GuiUtil.mainUi.setWxActRes(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GuiUtil.mainUi.setWxActRes(null);
	}

	/**
	 * Runs once the views are bound: shows the point balance, starts the voucher load and computes
	 * the first price, so data must already be set.
	 */
	@AfterViews
	protected void viewInited() {
		LayoutInflater inflater = LayoutInflater.from(GuiUtil.mainUi);

		pay_tv_name.setText("" + AppEnu.g_user.roam2freePoint);

		payPrice = data.shop_price;
		pay_price.setText("\u00a5 " + payPrice);

		pay_zhufubao.setImgId(R.drawable.zhifubao);
		pay_weixin.setImgId(R.drawable.weixin);
		pay_zhufubao.showChk(true);

		getData();
		freeWayChanged();
	}
	/**
	 * Selection state: 0 nothing applied, 1 voucher chosen, 2 points cover the whole total, 3
	 * points plus cash. Only state 1 subtracts vouchers_price and sends the voucher code.
	 */
	int j_vj = 0;
	private String voucherCode;

	/**
	 * When address2 is null the order is shipped, so the delivery fee is added if the subtotal is
	 * below freeDeliverPrice. With 2 items at 30, a threshold of 99 and a fee of 10, the total is
	 * 70.
	 */
	private void freeWayChanged() {
		int count = Integer.parseInt(pay_count.getText().toString().trim());
		double prica = count * payPrice;
		if (address2 == null) {
			if (prica < AppEnu.g_dh1.svc_cfg.freeDeliverPrice) {
				prica += AppEnu.g_dh1.svc_cfg.deliverFee;
			} else {
				prica = count * payPrice;
			}
		} else {
			prica = count * payPrice;
		}

		// The points path never subtracts a voucher. Points are valued at r2fPointRMBValue each;
		// if their value reaches the total, NumUtil.getPricePoint converts the total to points and
		// no cash is due.
		if (isUsePoint) {
			double money = AppEnu.r2fPointRMBValue * AppEnu.g_user.roam2freePoint;
			if (money >= prica) {
				j_vj = 2;
				paymentType = 1;
				r2fPoint = NumUtil.getPricePoint(prica);
				rmb = "0";
				rmb2 = "0";
				rmb_price = 0;
				pay_price.setText("¥ 0.0（花费积点:" + r2fPoint + "）");
			} else {
				// Partial cover spends the whole balance and charges the rest in cash: points
				// worth 20 against a total of 70 leave 50, so rmb2 becomes "5000".
				j_vj = 3;
				pay_price.setText("¥ " + NumUtil.numfmt.format(prica-money) + "（花费积点:"
						+ AppEnu.g_user.roam2freePoint + "）");
				paymentType = 3;
				r2fPoint = AppEnu.g_user.roam2freePoint;
				rmb = "" + NumUtil.numfmt.format(prica-money);
				rmb2 = "" + Math.round((prica-money) * 100);
				rmb_price = prica-money;
			}
		} else {
			// The voucher saving is taken off after the delivery fee has been added.
			if (j_vj == 1) {
				prica -= vouchers_price;
			}
			if (address2 == null) {
				// The fee note depends on the undiscounted subtotal, so a voucher that brings the
				// total below the threshold does not add the fee.
				if (count * payPrice < AppEnu.g_dh1.svc_cfg.freeDeliverPrice) {
					pay_price.setText("¥ " + NumUtil.numfmt.format(prica) + "(快递费"
							+ AppEnu.g_dh1.svc_cfg.deliverFee + "元)");
				} else {
					pay_price.setText("¥ " + NumUtil.numfmt.format(prica));
				}
			} else {
				pay_price.setText("¥ " + NumUtil.numfmt.format(prica));
			}

			paymentType = 2;
			r2fPoint = 0;
			rmb = "" + NumUtil.numfmt.format(prica);
			rmb2 = "" + Math.round(prica * 100);
			rmb_price = prica;
		}
	}

	/**
	 * Starts the voucher load through getData_bg, which closes the loading indicator.
	 */
	private void getData() {
		if (!loading) {
			loading = true;
			GuiUtil.showHud("加载中...");
			getData_bg();
		}
	}

	/**
	 * Voucher display names; vouchersList1 collects the codes in the same order.
	 */
	private List<String> vouchersList = new ArrayList<String>();
	private List<String> vouchersList1 = new ArrayList<String>();
	private List<Vouchers> datas = new ArrayList<Vouchers>();

	/**
	 * Posts work to the looper of the thread that creates the fragment; getData_bg uses it so that
	 * datas and the views change on that thread.
	 */
	final Handler cwjHandler = new Handler();

	// 加载优惠券后刷新列表
	final Runnable mUpdateResults = new Runnable() {
		public void run() {
			// 填充数据
			vouchersList.clear();
			for (Vouchers vouchers : datas) {
				if (vouchers.valueType == 1) {
					vouchersList.add(vouchers.voucherName);
					vouchersList1.add(vouchers.voucherCode);
				} else if(vouchers.valueType == 2) {
					vouchersList.add(vouchers.voucherName);
					vouchersList1.add(vouchers.voucherCode);
				} else {
					vouchersList.add(vouchers.voucherName);
					vouchersList1.add(vouchers.voucherCode);
				}
			}
			// Preselecting does not set j_vj, so the saving is not applied until the voucher
			// toggle is tapped.
			if (datas != null && datas.size() > 0) {
				Vouchers vou = datas.get(0);
				pay_tv_name1.setText(vou.voucherName);
				voucherCode = vou.voucherCode;
				
				if (vou.valueType == 1) {
					vouchers_price = vou.rmb;
					pay_tv_price1.setText("-￥" + vou.rmb);
				} else if (vou.valueType == 2) {
					float p = payPrice - vou.discount * payPrice;
					vouchers_price = Math.round(p * 100) / 100f;
					pay_tv_price1.setText("-￥" + vouchers_price);
				}
			}
		}
	};

	/**
	 * Both runnables go to the same handler, so the list is replaced before mUpdateResults reads
	 * it. On a non-zero resultCode datas keeps its previous contents.
	 */
	@Background
	protected void getData_bg() {
		final VouchersResult vCR = ApiCall.get_valid_vouchers(AppEnu.roam2freeId, "order", data.goods_id, 0);
		// The list changes on the UI thread, before mUpdateResults reads it there.
		if (vCR.resultCode == 0) {
			cwjHandler.post(new Runnable() {
				public void run() {
					datas.clear();
					datas.addAll(vCR.vouchers);
				}
			});
		}

		cwjHandler.post(mUpdateResults);
		GuiUtil.closeHud();
	}

	public void dosearch() {
		SearchUi ui = new SearchUi_();
		GuiUtil.mainUi.pushUi(ui);
	}

	/**
	 * Saving from the chosen voucher, taken off in freeWayChanged only while j_vj is 1.
	 */
	float vouchers_price = 0;

	/**
	 * Starts a reload, then builds the dialog from datas as it stands now, because the reload's
	 * updates run later on the handler.
	 */
	private void selectVouchers() {
		getData_bg();
		if (datas.size() == 0) {
			GuiUtil.showToast("您已经没有优惠券了");
		} else {
			ChangeListDialog dlg = new ChangeListDialog(GuiUtil.mainUi);
			dlg.setDatas(vouchersList);
			dlg.setVouchers(datas);
			dlg.setTitle("可用优惠券");
			dlg.show();
			dlg.setDataListener(new ChangeListDialog.OnDataListener() {

				@Override
				public void onClick(int idx, String str, String code) {
					pay_tv_name1.setText(str);
					for (Vouchers v : datas) {
						// The dialog returns a code, which is matched against datas. Types other
						// than 1 and 2 leave vouchers_price as it was, but their code is still
						// chosen.
						if (v.voucherCode.equals(code)) {
							if (v.valueType == 1) {
								vouchers_price = v.rmb;
								pay_tv_price1.setText("-￥" + v.rmb);
							} else if (v.valueType == 2) {
								float p = payPrice - v.discount * payPrice;
								vouchers_price = Math.round(p * 100) / 100f;
								pay_tv_price1.setText("-￥" + vouchers_price);
							}
							voucherCode = v.voucherCode;
						}
						freeWayChanged();
					}
				}
			});
		}
	}

	/**
	 * Changing the quantity resets both toggles and j_vj to 0, so a point or voucher choice must
	 * be made again for the new total. The minus button never goes below 1.
	 */
	@Click({ R.id.pay_but_jian, R.id.pay_but_jia, R.id.pay_img_true, R.id.pay_RL, R.id.pay_img_false,
			R.id.pay_zhufubao, R.id.pay_weixin, R.id.pay_confirm })
	public void onDoClick(View v) {
		int count = Integer.parseInt(pay_count.getText().toString()) ;
		switch (v.getId()) {
		case R.id.pay_but_jian:
			count = Integer.parseInt(pay_count.getText().toString());
			if (count > 1) {
				pay_count.setText("" + (count - 1));
			}
			pay_img_true.setImageResource(R.drawable.right02);
			pay_img_false.setImageResource(R.drawable.right02);
			isUsePoint = false;
			j_vj = 0;
			freeWayChanged();
			break;
		case R.id.pay_but_jia:
			count = Integer.parseInt(pay_count.getText().toString());
			pay_count.setText("" + (count + 1));
			pay_img_true.setImageResource(R.drawable.right02);
			pay_img_false.setImageResource(R.drawable.right02);
			isUsePoint = false;
			j_vj = 0;
			freeWayChanged();
			break;
		case R.id.pay_img_true:
			// Points can be used only when payGoodsByPoint is 1. Choosing points drops any voucher
			// code; tapping again goes back to state 0.
			if (AppEnu.g_dh1.svc_cfg.payGoodsByPoint == 1) {
				if (j_vj == 0 || j_vj == 1) {
					pay_img_true.setImageResource(R.drawable.right);
					pay_img_false.setImageResource(R.drawable.right02);
					j_vj = 2;
					isUsePoint = true;
					freeWayChanged();
					voucherCode = null;
				} else {
					pay_img_true.setImageResource(R.drawable.right02);
					j_vj = 0;
					isUsePoint = false;
					freeWayChanged();
					pay_price.setText("¥ " + payPrice);
				}
			} else {
				GuiUtil.showToast("实体卡积分不可用");
			}
			break;
		case R.id.pay_RL:
			selectVouchers();
			break;
		case R.id.pay_img_false:
			// Tapping again turns the voucher off; this branch does not call freeWayChanged, but
			// confirming recalculates before ordering.
			if (j_vj != 1) {
				pay_img_false.setImageResource(R.drawable.right);
				pay_img_true.setImageResource(R.drawable.right02);
				j_vj = 1;
				isUsePoint = false;
				freeWayChanged();
			} else {
				j_vj = 0;
				voucherCode = null;
				isUsePoint = false;
				pay_img_false.setImageResource(R.drawable.right02);
				pay_price.setText("¥ " + payPrice);
			}
			break;
		case R.id.pay_zhufubao:
			pay_zhufubao.showChk(true);
			pay_weixin.showChk(false);
			payType = 1;
			break;
		case R.id.pay_weixin:
			pay_zhufubao.showChk(false);
			pay_weixin.showChk(true);
			payType = 2;
			break;
		case R.id.pay_confirm:
			// isFastDoubleClick drops rapid repeat taps so one tap places one order.
			if (!GuiUtil.mainUi.isFastDoubleClick()) {
				// Recalculating here makes the amounts sent match the current toggles even where a
				// toggle only changed the label.
				freeWayChanged();
				doPay();
			}
			break;
		}
	}

	/**
	 * For WeChat, the installed app's supported API level must reach a fixed minimum, or no order
	 * is placed.
	 */
	protected void doPay() {

		if (payType == 2) {
			// 验证微信app是否可以支持支付
			boolean wxAppSupportApi = GuiUtil.mainUi.getWx_api().getWXAppSupportAPI() >= 570425345;
			if (!wxAppSupportApi) {
				GuiUtil.showToast("请安装较新版本的微信才能继续支付！");
				return;
			}
		}

		if (paying) {
			return;
		}
		paying = true;
		GuiUtil.showHud("请等待...");
		doPay_bg();
	}

	@Background
	protected void doPay_bg() {
		tradeNo = PayUtils.getOutTradeNo(1);
		int count = Integer.parseInt(pay_count.getText().toString()) ;
		String name = "";
		String addr = "";
		String phone = this.phone;
		// An Address object supplies name, address and phone; without one, name and address are
		// empty and the phone from setPhone is used.
		if (address != null) {
			name = address.name;
			addr = address.address;
			phone = address.phone;
		}
		String voucherCode1 = "";
		// The voucher code is sent only while a voucher is applied; otherwise an empty string is
		// sent.
		if (j_vj == 1) {
			voucherCode1 = voucherCode;
		}
		CallResult cr;
		// Without address2 the order is type 1 with recipient details; with it, type 2 sends the
		// goods name and address2 instead.
		if (address2 == null) {
			cr = ApiCall.order(AppEnu.roam2freeId, data.goods_id, paymentType, r2fPoint, rmb, tradeNo,1,name,addr,phone,count,voucherCode1);
		} else {
			cr = ApiCall.order(AppEnu.roam2freeId, data.goods_id, paymentType, r2fPoint, rmb, tradeNo,2,data.goods_name,address2,phone,count,voucherCode1);
		}
		System.out.println("tradeNo:"+tradeNo);
		doPay_res(cr);
	}

	/**
	 * Runs on the UI thread. A zero cash amount means points paid for everything, so the order is
	 * done without Alipay or WeChat.
	 */
	@UiThread
	protected void doPay_res(CallResult cr) {
		paying = false;
		GuiUtil.closeHud();
		if (cr.resultCode != 0) {
			GuiUtil.showToast(cr.resultStr);
		} else {
			if (rmb_price <= 0) {
				GuiUtil.showToast("支付成功");
				GuiUtil.mainUi.getHome().refreshPoint();
				GuiUtil.mainUi.popUi();
			} else {
				if (payType == 1) {
					doPay_zfb();
				} else if (payType == 2) {
					doPay_wx();
				}
			}
		}
	}

	/**
	 * PayTask.pay blocks until Alipay finishes, so it runs on its own thread and sends the result
	 * string to mHandler_zfb under SDK_PAY_FLAG.
	 */
	protected void doPay_zfb() {
		String subject = data.goods_name;
		String body = data.goods_name + "(" + Integer.parseInt(pay_count.getText().toString()) + "个)";
		String price = rmb;
		final String payInfo = PayUtils.getPayInfo(subject, body, price, tradeNo);

		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(GuiUtil.mainUi);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				System.out.println("zfb_reult:" + result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler_zfb.sendMessage(msg);
			}
		};
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private static final int SDK_PAY_FLAG = 1;

	/**
	 * Success refreshes the home screen's points and closes this screen, like the points-only path
	 * in doPay_res.
	 */
	private Handler mHandler_zfb = new Handler() {

		@SuppressWarnings("unused")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签
				String resultInfo = payResult.getResult();

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					GuiUtil.showToast("支付成功");
					GuiUtil.mainUi.getHome().refreshPoint();
					GuiUtil.mainUi.popUi();
				} else {
					// “8000”代表支付结果还在等待确认
					if (TextUtils.equals(resultStatus, "8000")) {
						GuiUtil.showToast("支付结果确认中");
					} else {
						GuiUtil.showToast("支付结果:" + payResult.getMemo());
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	protected void doPay_wx() {

		if (wxodring) {
			return;
		}
		wxodring = true;
		GuiUtil.showHud("请等待...");
		doPay_wx_bg();
	}

	@Background
	protected void doPay_wx_bg() {
		// total_fee is rmb2, the cash amount in cents.
		String body = data.goods_name + "(" + Integer.parseInt(pay_count.getText().toString()) + "个)";
		String out_trade_no = tradeNo;
		String total_fee = rmb2;
		WxOrderResult cr = ApiCall.create_weixin_order(body, out_trade_no, total_fee);
		doPay_wx_res(cr);
	}

	/**
	 * Builds a signed PayReq. The timestamp is the current time in milliseconds and the nonce is
	 * its MD5; the same six values go into signParams and the request, so the sign matches what is
	 * sent.
	 */
	@UiThread
	protected void doPay_wx_res(WxOrderResult cr) {
		wxodring = false;
		GuiUtil.closeHud();
		if (cr.resultCode != 0) {
			GuiUtil.showToast(cr.resultStr);
		} else {
			String timeStamp = "" + System.currentTimeMillis();
			String nonceStr = CyptoUtils.getMD5Str(timeStamp);
			// 暂填写固定值Sign=WXPay
			String packageValue = "Sign=WXPay";
			Map<String, String> signParams = new HashMap<String, String>();
			signParams.put("appid", "YOUR_WX_APP_ID");
			signParams.put("noncestr", nonceStr);
			signParams.put("package", packageValue);
			signParams.put("partnerid", "YOUR_WX_PARTNER_ID");
			signParams.put("timestamp", timeStamp);
			signParams.put("prepayid", cr.prepay_id);
			String sign = WxUtils.createMd5Sign(signParams);

			PayReq req = new PayReq();
			req.appId = "YOUR_WX_APP_ID";
			req.partnerId = "YOUR_WX_PARTNER_ID";
			req.prepayId = cr.prepay_id;
			req.nonceStr = nonceStr;
			req.timeStamp = timeStamp;
			req.packageValue = packageValue;
			req.sign = sign;
			// 发起微信支付
			GuiUtil.mainUi.getWx_api().sendReq(req);
		}
	}

	private Address address;

	String phone = null;
	String phone1 = null;
	/**
	 * When set, the order goes as type 2 and freeWayChanged adds no delivery fee.
	 */
	String address2 = null;

	/**
	 * Stores the recipient that doPay_bg reads for name, address and phone.
	 */
	public void setData1(Address address) {
		this.address = address;
	}

	public void setData(Product product) {
		this.data = product;
	}

	/**
	 * Result callback registered in uiShowed; on success it refreshes points and closes the screen
	 * like the other success paths.
	 */
	@Override
	public void onDone(int idx, boolean ok, String str) {
		if (ok) {
			GuiUtil.showToast("支付成功");
			GuiUtil.mainUi.getHome().refreshPoint();
			GuiUtil.mainUi.popUi();
		} else {
			GuiUtil.showToast("支付结果:" + str);
		}
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPhone1(String phone1) {
		this.phone1 = phone1;
	}

	public void setAddress(String address2) {
		this.address2 = address2;
	}
}
