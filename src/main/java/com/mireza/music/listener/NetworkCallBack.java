/*
 * Receives the outcome of a request: either the response text or an error message.
 */
package com.mireza.music.listener;

public interface NetworkCallBack {

    void onSuccess(String result);

    void onFailure(String errMsg);
}
