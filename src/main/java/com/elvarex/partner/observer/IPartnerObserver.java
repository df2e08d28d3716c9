/*
 * Success and failure callback pair, where failure carries an error message string.
 */
package com.elvarex.partner.observer;

public interface IPartnerObserver {
    public void IPartnerObserver_failed(String errorMsg);
    public void IPartnerObserver_success();
}
