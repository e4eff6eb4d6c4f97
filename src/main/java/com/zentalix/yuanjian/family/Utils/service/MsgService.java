/*
 * Android service that hosts the TGClientSDK session. onCreate initialises the SDK and the
 * callback holder, and onDestroy tears the SDK down. Bound clients reach the instance through
 * MyBinder to log in and to register a screen callback. Replies arrive in MsgCallbackImpl, which
 * reads the holder, the handler and loggedIn from here.
 */
package com.zentalix.yuanjian.family.Utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.zentalix.yuanjian.family.Utils.TGClientSDK;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;

public class MsgService extends Service {

    private final IBinder binder = new MyBinder();
    /**
     * doLogin sets this before the login starts, and MsgCallbackImpl checks it before broadcasting
     * a login-elsewhere notice.
     */
    boolean loggedIn = false;

    Handler handler = new ReconnectHandler(this);
    private TGClientSDK.MsgCallBack msgCallback = new MsgCallbackImpl(this);

    MainCallbackHolder callbackHolder;

    public void doLogin(LoginRequest req) {
        // MsgCallbackImpl is attached to the request before PersonManager starts the login.
        req.setCallback(msgCallback);
        loggedIn = true;
        PersonManager.getPersonManager().doLogin(req);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        callbackHolder = new MainCallbackHolder();
        TGClientSDK.getInstance().TGClient_Init();
    }

    @Override
    public void onDestroy() {
        TGClientSDK.getInstance().TGClient_Destroy();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks Android to recreate the service after it is killed.
        return START_STICKY;
    }

    public class MyBinder extends Binder {
        public MsgService getService() {
            return MsgService.this;
        }
    }

    /**
     * Clears the held callback only if it is the one passed in, so a newer screen's callback stays.
     */
    public void removeCallback(BaseCallback callback) {
        if (callbackHolder.callback == callback) {
            callbackHolder.setCallback(null);
        }
    }

    public void setCallback(BaseCallback callback) {
        // Creates the holder in case setCallback runs before onCreate has made one.
        if (callbackHolder == null) {
            callbackHolder = new MainCallbackHolder();
        }
        callbackHolder.setCallback(callback);
    }
}
