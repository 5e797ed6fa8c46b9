/*
 * Runs SOAP calls on an AsyncTask and hands each result to a NetworkCallBack on the main thread.
 * When the system property is set, GetString first rewrites the fixed service URL with its
 * address. It then starts a NetTask, which posts the SoapObject, reads the first property of the
 * reply and reports either that value or an error message. One shared instance holds the logging
 * flags and the dotNet setting for every task.
 */
package com.mireza.music.utils;

import android.os.AsyncTask;
import android.util.Log;

import com.mireza.music.listener.NetworkCallBack;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * @Description: 访问WCF webService工具类，在后台线程请求，结果回到主线程
 */
public class WebServiceUtil {

    /**
     * 服务地址设置（系统属性，如 http://127.0.0.1:8733）：设置后代码中固定地址的协议、主机和端口换成它，未设置时用代码中的地址
     */
    public static final String SERVICE_ADDRESS = "mobileapp.service.address";

    private static WebServiceUtil webServiceUtil;

    private boolean isDebug;
    private boolean outLog;
    /**
     * Read when GetString creates a task. isDebug and outLog are instead read while a task runs,
     * so changing them also affects tasks already started.
     */
    private boolean isDotNet = true;

    public static WebServiceUtil getInstance() {
        if (webServiceUtil == null) {
            webServiceUtil = new WebServiceUtil();
        }
        return webServiceUtil;
    }

    public WebServiceUtil setIsDebug(boolean isDebug) {
        this.isDebug = isDebug;
        return this;
    }

    public WebServiceUtil setOutLog(boolean outLog) {
        this.outLog = outLog;
        return this;
    }

    public WebServiceUtil setIsDotNet(boolean isDotNet) {
        this.isDotNet = isDotNet;
        return this;
    }

    /**
     * 按服务地址设置换掉固定地址的协议、主机和端口
     */
    public static String serviceUrl(String url) {
        String address = System.getProperty(SERVICE_ADDRESS);
        if (address == null || address.isEmpty()) {
            return url;
        }
        // indexOf("//") + 2 skips the scheme separator, and the next '/' starts the path. The path
        // is kept and appended to the configured address, so a URL whose path is /svc/a becomes
        // that address followed by /svc/a. The URL must have a path after its host, or
        // substring(-1) throws.
        return address + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    public void GetString(String url, String nameSpace, String methodName, SoapObject soapObject, NetworkCallBack networkCallBack) {
        new NetTask(serviceUrl(url), nameSpace, methodName, soapObject, isDotNet, networkCallBack).execute();
    }

    private class NetTask extends AsyncTask<Void, Void, String> {
        private final String url;
        private final String nameSpace;
        private final String methodName;
        private final SoapObject soapObject;
        private final boolean dotNet;
        private final NetworkCallBack networkCallBack;
        private String error;

        NetTask(String url, String nameSpace, String methodName, SoapObject soapObject, boolean dotNet, NetworkCallBack networkCallBack) {
            this.url = url;
            this.nameSpace = nameSpace;
            this.methodName = methodName;
            this.soapObject = soapObject;
            this.dotNet = dotNet;
            this.networkCallBack = networkCallBack;
        }

        @Override
        protected String doInBackground(Void... params) {
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(110);
            envelope.dotNet = dotNet;
            envelope.bodyOut = soapObject;
            envelope.setOutputSoapObject(soapObject);
            if (outLog) {
                Log.d("WebServiceUtil", methodName + " -> " + soapObject);
            }
            try {
                // The SOAPAction is a plain concatenation of nameSpace, IMobileAppService/ and
                // methodName.
                new HttpTransportSE(url).call(nameSpace + "IMobileAppService/" + methodName, envelope);
                SoapObject result = (SoapObject) envelope.bodyIn;
                // Only the first property of the reply body is returned, as text; an empty or
                // missing body is reported as a failure.
                if (result != null && result.getPropertyCount() > 0) {
                    return result.getProperty(0).toString();
                }
                error = "request data err";
            } catch (Exception e) {
                error = "[Http Exception] : " + e.getMessage();
            }
            // null is the failure signal, and both failure paths set error first, so onPostExecute
            // always has a message when it gets null.
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            if (isDebug) {
                Log.d("WebServiceUtil", methodName + " <- " + (response != null ? response : error));
            }
            // Exactly one of the two callbacks runs for each request.
            if (response != null) {
                networkCallBack.onSuccess(response);
            } else {
                networkCallBack.onFailure(error);
            }
        }
    }
}
