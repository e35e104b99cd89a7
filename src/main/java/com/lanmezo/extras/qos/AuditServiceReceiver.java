/*
 * Stops AuditService when a broadcast arrives whose action is exactly "STOP"; any other action, or
 * none, is ignored.
 */
package com.lanmezo.extras.qos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AuditServiceReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A missing action becomes empty, so the equals check below cannot throw.
        if(action == null) {
            action = "";
        }
        if(!action.equals("STOP")){
            return;
        }
        context.stopService(new Intent(context, AuditService.class));
    }

}
