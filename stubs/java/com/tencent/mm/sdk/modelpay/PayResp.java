// Stand-in for WeChat Pay (a billing service, not rebuilt): the answer to a payment order.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public String extData;
    /** WeChat's transaction id, set only when paid */
    public String transactionId;

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
