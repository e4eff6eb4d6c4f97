/*
 * Reacts to two broadcast actions. For the other-place login action it acts only when the
 * package_name extra matches this app. It then logs out through PersonManager and opens
 * LoginActivity with MSG_LOGIN_IN_OTHER_PLACE set to true. The call-request action is received but
 * does nothing.
 */
package com.tg.chainstore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tg.chainstore.activity.LoginActivity;
import com.zentalix.yuanjian.family.Utils.PersonManager;

public class CommandReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// equals is called on getAction(), so the intent must carry an action.
		if (intent.getAction().equals("action_account_login_in_other_place")) {
			String pkgName=intent.getStringExtra("package_name");
			// Broadcasts naming another package are ignored, so only this app logs out.
			if(context.getPackageName().equals(pkgName)){
				PersonManager.getPersonManager().doLogout(null);
				Intent loginIntent = new Intent(context, LoginActivity.class);
				// NEW_TASK is needed to start an activity from a receiver, and CLEAR_TOP drops
				// screens above an existing LoginActivity.
				loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
				loginIntent.putExtra(Constants.MSG_LOGIN_IN_OTHER_PLACE, true);
				context.startActivity(loginIntent);
			}
		} else if (intent.getAction().equals("action_receive_call_request")) {

		}
	}
}
