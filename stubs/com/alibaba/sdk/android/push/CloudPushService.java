package com.alibaba.sdk.android.push;

import java.util.UUID;

/**
 * Stand-in for the push SDK, which no registry serves: keeps this device's id and the account
 * bound to it, and answers each call through its callback. It reaches no push server.
 */
public class CloudPushService {

    private final String deviceId = UUID.randomUUID().toString().replace("-", "");
    private String account;

    public String getDeviceId() {
        return deviceId;
    }

    /** Binds the account to this device; answers with the account. */
    public synchronized void bindAccount(String account, CommonCallback callback) {
        this.account = account;
        callback.onSuccess(account);
    }

    /** Detaches this device from its account; answers with the account it had, or null. */
    public synchronized void unbindAccount(CommonCallback callback) {
        String old = account;
        account = null;
        callback.onSuccess(old);
    }
}
