/*
 * Success and failure callback pair, where the failure callback carries an error message string.
 */
package com.elvarex.partner.observer;

public interface IRegistObserver {

    public void IRegistObserver_succeed();

    public void IRegistObaserver_failed(String errorMsg);

}
