// Stand-in for WeChat Pay (a billing service, not rebuilt). No payment can be made here: every
// order is answered unpaid (ERR_USER_CANCEL). Only a test's own call to answerPaid(true) makes it
// answer paid.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class WXPayStandIn {

    private static boolean paid;
    private static int orders;

    /** For tests only. */
    public static void answerPaid(boolean answerPaid) {
        paid = answerPaid;
    }

    public static PayResp pay(PayReq req) {
        PayResp resp = new PayResp();
        resp.extData = req.extData;
        if (paid) {
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.transactionId = "42000" + System.currentTimeMillis() + (++orders);
        } else {
            resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        }
        return resp;
    }
}
