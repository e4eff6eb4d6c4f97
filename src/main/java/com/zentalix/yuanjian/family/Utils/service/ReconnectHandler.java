/*
 * Shows the reconnect status posted by MsgCallbackImpl as a short toast on the handler's thread.
 */
package com.zentalix.yuanjian.family.Utils.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ReconnectHandler extends Handler {

    final MsgService service;

    ReconnectHandler(MsgService service) {
        this.service = service;
    }

    @Override
    public final void handleMessage(Message msg) {

        switch (msg.what) {
            case 1:
                int status = msg.arg1;
                // arg1 holds ConnectStates; 1 shows true and any other value shows false, so for
                // example 0 gives "reconnect status : false".
                Toast.makeText(service, "reconnect status : " + (status == 1), Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
