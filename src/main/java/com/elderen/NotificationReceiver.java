/*
 * Receives broadcasts, and for the SHOW_NOTIFICATION action copies four string extras into fields
 * and hands them to a newly built Notifier, which posts the system notification. Any other action
 * is only logged.
 */
package com.elderen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public final class NotificationReceiver extends BroadcastReceiver {

    private static final String LOGTAG = LogUtil
            .makeLogTag(NotificationReceiver.class);

    private String notificationId;

    private String notificationApiKey;

    private String notificationCode;

    private String notificationMessage;
    
    private Notifier notifier;
    
    public NotificationReceiver() {
    }

    public void onReceive(Context context, Intent intent) {
        Log.d(LOGTAG, "NotificationReceiver.onReceive()...");
        String action = intent.getAction();
        Log.d(LOGTAG, "action=" + action);
        // The constant is on the left, so a null action simply fails the test. Any missing extra
        // comes back null from getStringExtra and is passed on as null.
        if ("com.elderen.SHOW_NOTIFICATION".equals(action)) {
            notificationId = intent
                    .getStringExtra("NOTIFICATION_ID");
            notificationApiKey = intent
                    .getStringExtra("NOTIFICATION_API_KEY");
            
            // The title extra is stored as the code and passed as the last argument, which
            // Notifier treats as the stock code.
            notificationCode = intent
              .getStringExtra("NOTIFICATION_TITLE");
            
            notificationMessage = intent
                    .getStringExtra("NOTIFICATION_MESSAGE");
            
            notifier = new Notifier(context);
            notifier.notify(notificationId, notificationApiKey, "111",                    
                    notificationMessage,notificationCode);
        }
    }

}
