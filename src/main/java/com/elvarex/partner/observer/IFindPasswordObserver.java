/*
 * Callback pair for FindPasswordUtil: success receives a code or message, failure receives error
 * text.
 */
package com.elvarex.partner.observer;

public interface IFindPasswordObserver {
    public  void IFindPasswordObserver_onSuccess(String phoneCode);
    public  void IFindPasswordObserver_onFailed(String errorMsg);
}
