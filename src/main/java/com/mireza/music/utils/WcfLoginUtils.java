/*
 * Sends SOAP requests to a web service on a background AsyncTask and reports the reply to a
 * NetworkCallBack. GetString starts one new NetTask per request, so requests share only the
 * namespace and URL constants. NetTask builds the request from the method name and string map in
 * doInBackground, then calls the service. It keeps the reply body in its own result field. On the
 * UI thread, onPostExecute picks success or failure from that field and passes the first reply
 * property as text.
 */
package com.mireza.music.utils;

import android.os.AsyncTask;

import com.mireza.music.listener.NetworkCallBack;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * @Description: 访问webService工具类
 */

public class WcfLoginUtils {

    private static final String NameSpace = "http://tempuri.org/";

    private static final String URL = "http://203.0.113.10:8733/MobileAppService/?xsd=xsd0";

    /**
     * Created on the first getInstance call and reused after that. It holds no state of its own.
     */
    private static WcfLoginUtils webServiceUtil;

    public static WcfLoginUtils getInstance() {
        if (webServiceUtil == null) {
            webServiceUtil = new WcfLoginUtils();
        }
        return webServiceUtil;
    }

    /**
     * Each call builds and runs a separate NetTask. The catch only covers errors raised while
     * starting the task; later network errors reach the callback through onPostExecute instead.
     */
    public void GetString(String MethodName, Map<String, String> RequestDatas, NetworkCallBack networkCallBack) {
        try {
            NetTask netWorkThread = new NetTask(RequestDatas, MethodName, networkCallBack);
            netWorkThread.execute();
        } catch (Exception e) {
            networkCallBack.onFailure("[Http Exception] : " + e.getMessage());
        }
    }

    /**
     * A single-use task: AsyncTask allows execute only once per instance, which is why GetString
     * creates a new one each time.
     */
    class NetTask extends AsyncTask<Void, Void, String> {

        Map<String, String> map;
        String MethodName;

        NetworkCallBack networkCallBack;

        // 每个请求自己的响应，不与其他请求共用
        SoapObject result = null;

        public NetTask(Map<String, String> RequestDatas, String MethodName,
                       NetworkCallBack networkCallBack) {
            this.map = RequestDatas;
            this.networkCallBack = networkCallBack;
            this.MethodName = MethodName;
        }

        /**
         * Runs off the UI thread. It returns the text of the first reply property, or null when
         * the call throws or the reply has no properties.
         */
        @Override
        protected String doInBackground(Void... params) {
            // no response yet, so a failed call is reported as a failure
            result = null;

            // use SoapObject as request param
            SoapObject soapObject = new SoapObject(NameSpace, MethodName);

            // Each map entry becomes one request property, in the map's iteration order. A null or
            // empty map sends the method with no parameters.
            if (map != null && !map.isEmpty()) {
                Iterator iter = map.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry) iter.next();
                    soapObject.addProperty((String) entry.getKey(), (String) entry.getValue());
                }
            }
            // 110 is the ksoap2 version code for SOAP 1.1.
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);

            //.NET Web Service或JAX-WS Web Service
            //需要将SoapSerializationEnvelope的dotNet属性设置成true
            //Java的WebService可以不设置，当然设置了也没问题。
            envelope.dotNet = true;

            envelope.bodyOut = soapObject;
            envelope.setOutputSoapObject(soapObject);

            HttpTransportSE httpTransportSE = new HttpTransportSE(WebServiceUtil.serviceUrl(URL));
            String response = null;
            try {
                // The SOAP action is the namespace followed by "IMobileAppService/" and the method
                // name. On IOException or XmlPullParserException, result stays null, so
                // onPostExecute reports failure.
                httpTransportSE.call(NameSpace + "IMobileAppService/" + MethodName, envelope);
            } catch (IOException e) {
                e.printStackTrace();
                return response;
            } catch (XmlPullParserException e) {
                e.printStackTrace();
                return response;
            }
            result = (SoapObject) envelope.bodyIn;

            if (result != null && result.getPropertyCount() > 0) {
                response = result.getProperty(0).toString();
            }

            return response;
        }

        /**
         * Success is decided by result, not by response. A reply with zero properties therefore
         * calls onSuccess with null.
         */
        @Override
        protected void onPostExecute(String response) {
            super.onPostExecute(response);
            if (result != null) {
                networkCallBack.onSuccess(response);
            } else {
                networkCallBack.onFailure("request data err");
            }
        }

    }

}
