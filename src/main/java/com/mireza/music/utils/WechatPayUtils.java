/*
 * Starts a WeChat payment for one vehicle and returns the payment response.
 */
package com.mireza.music.utils;

import com.mireza.music.application.BaseApplication;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.modelpay.WXPayStandIn;

public class WechatPayUtils {

    /**
     * 微信支付所选车型。返回的结果中 extData 为本地订单号 out_trade_no，支付成功时 transactionId 为微信订单号
     */
    public static PayResp pay(int vehicleId) {
        PayReq req = new PayReq();
        req.appId = BaseApplication.APP_ID;
        // The local order number is the vehicle id, an underscore and the current milliseconds.
        // For example, vehicle 7 gives "7_" followed by the time.
        req.extData = vehicleId + "_" + System.currentTimeMillis();
        return WXPayStandIn.pay(req);
    }
}
