/*
 * Callback pair where success receives a result string and failure receives a message.
 */
package com.elvarex.partner.observer;

public interface IResetPasswordObserver {
    public void IResetPasswordObserver_onSuccess(String result);
    public void IResetPasswordObserver_onFailed(String msg);
}
