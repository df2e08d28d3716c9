/*
 * Callback pair LoginUtil calls once per login attempt, with failure carrying a message.
 */
package com.elvarex.partner.observer;

public interface ILoginObserver {
    public void ILoginObaserver_failed(String errorMsg);
    public void ILoginObserver_succeed();
}
