// Stand-in for WeChat Pay (a billing service, not rebuilt): a payment order sent to WeChat.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public static final int TYPE = 5;

    public String appId;
    /** the merchant's order number (out_trade_no) */
    public String extData;

    @Override
    public int getType() {
        return TYPE;
    }
}
