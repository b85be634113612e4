/*
 * Forwards call-state changes from the telephony listener to a MyPhoneStateListener given at
 * construction, so the owner can react to calls without subclassing the platform listener.
 */
package ru.selreren.livetv_beta1.customcomponents;

import android.telephony.PhoneStateListener;

public class PhoneState extends PhoneStateListener {
    private MyPhoneStateListener listener;

    public PhoneState(MyPhoneStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        listener.onCallStateChanged(state, incomingNumber);
    }

    public interface MyPhoneStateListener {
        void onCallStateChanged(int state, String incomingNumber);
    }
}
