// Stand-in for the WeChat SDK (a sign-in service, not rebuilt). No WeChat app is here: a sent
// request is only recorded, and the answer that the WeChat app would deliver to WXEntryActivity
// is read from the extras of the intent that opens it (EXTRA_TYPE, EXTRA_ERR_CODE, EXTRA_CODE).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.ArrayList;
import java.util.List;

public final class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandIn();
    }

    public static class StandIn implements IWXAPI {
        public static final String EXTRA_TYPE = "wx_standin_type";
        public static final String EXTRA_ERR_CODE = "wx_standin_err_code";
        public static final String EXTRA_CODE = "wx_standin_code";

        public final List<BaseReq> sentRequests = new ArrayList<>();

        @Override
        public boolean registerApp(String appId) {
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            sentRequests.add(req);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            handler.onResp(resp);
            return true;
        }
    }
}
