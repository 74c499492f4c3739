/*
 * Runs one Alipay payment and hands its resultStatus text to a callback. The constructor starts a
 * worker thread that builds the quoted order string from the map, signs it, appends the
 * URL-encoded signature, passes the whole string to PayTask, and pulls the status out of the
 * reply. The status always reaches the callback on the activity's UI thread, and any exception on
 * the way yields "4000" instead.
 */
package com.coder.alipay.sdk.pay;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.HashMap;

import android.app.Activity;
import android.util.Base64;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝支付：用服务器返回的订单信息拼订单串，用 rsa_private(PKCS8, Base64) 做 SHA1withRSA 签名，
 * 在子线程调起支付，在主线程回调支付结果码 resultStatus（签名失败时为 4000）
 */
public class ZhiFuAlipay {

	public interface PayStatusCallBack {
		void response(String resutStatus);
	}

	public ZhiFuAlipay(final Activity activity, final HashMap<String, String> zfbMap, final PayStatusCallBack callBack) {
		// PayTask.pay blocks until the payment screen returns, so the whole sequence runs off the
		// main thread and the constructor returns at once.
		new Thread() {
			public void run() {
				String status;
				try {
					String orderInfo = getOrderInfo(zfbMap);
					// The signature covers exactly orderInfo, so nothing may be added to orderInfo
					// after signing. The Base64 signature can hold '+', '/' and '=', so it is
					// URL-encoded and then quoted like the other fields.
					String payInfo = orderInfo + "&sign=\"" + URLEncoder.encode(sign(orderInfo, zfbMap.get("rsa_private")), "UTF-8")
							+ "\"&sign_type=\"RSA\"";
					String result = new PayTask(activity).pay(payInfo, true);
					// 14 is the length of "resultStatus={", so i points just past the brace. For a
					// reply like resultStatus={9000};memo={} the substring up to the next '}' is
					// "9000".
					int i = result.indexOf("resultStatus={") + 14;
					status = result.substring(i, result.indexOf("}", i));
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure in key decoding, signing, encoding, paying or parsing ends up
					// here, so the callback still receives a status.
					status = "4000";
				}
				final String resultStatus = status;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						callBack.response(resultStatus);
					}
				});
			}
		}.start();
	}

	/** 订单串 */
	private static String getOrderInfo(HashMap<String, String> m) {
		// Each value is wrapped in double quotes and inserted without escaping, and a missing key
		// becomes the text "null" by string concatenation. subject and body both take orderTitle,
		// and seller_id is filled from the seller_email entry.
		return "partner=\"" + m.get("partner") + "\"&seller_id=\"" + m.get("seller_email")
				+ "\"&out_trade_no=\"" + m.get("orderSn") + "\"&subject=\"" + m.get("orderTitle")
				+ "\"&body=\"" + m.get("orderTitle") + "\"&total_fee=\"" + m.get("orderAmount")
				+ "\"&notify_url=\"" + m.get("callbackUrl") + "\"";
	}

	/** SHA1withRSA 签名，结果 Base64 */
	private static String sign(String content, String privateKey) throws Exception {
		// rsa_private must be the Base64 text of a PKCS#8-encoded RSA private key. Anything else
		// makes decoding or generatePrivate throw, which the constructor turns into status 4000.
		PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(Base64.decode(privateKey, Base64.DEFAULT));
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(spec));
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP keeps the Base64 output on one line, so no newline lands inside payInfo.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
