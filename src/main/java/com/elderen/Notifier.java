/*
 * Turns a pushed message into an Android status-bar notification, using user settings from the
 * private "client_preferences" SharedPreferences opened in the constructor. notify checks those
 * settings, may show a toast, and builds a Notification whose click opens HomeActivity with the
 * message fields as extras. It posts the notification under a static counter shared by all
 * instances. Messages with the alert tag also store the code in the static alertStockCode and set
 * an "isBlink" preference.
 */
package com.elderen;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.taltaza.HomeActivity;
import com.taltaza.UserInfo;

/**
 * This class is to notify the user of messages with NotificationManager.
 *
 */
public class Notifier extends Activity{

    private static final String LOGTAG = LogUtil.makeLogTag(Notifier.class);

    
    public static String alertStockCode = "alertStockCode";
    
    private Context context;

    private SharedPreferences sharedPrefs;

    private NotificationManager notificationManager;
    
    public Notifier(Context context) {
        this.context = context;
        sharedPrefs = context.getSharedPreferences(
                "client_preferences", Context.MODE_PRIVATE);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }


    /**
     * This is static, so successive Notifier instances keep counting. Each notification uses it
     * both as its id and as the PendingIntent request code, so a new one neither replaces an
     * earlier notification nor overwrites that notification's extras.
     */
    private static int pushID=0;
    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    public void notify(String notificationId, String apiKey,
            String uri,String notificationMessage,String codeString) {
        
        // Notifications count as enabled when the preference is absent. When they are disabled
        // nothing is shown and only a warning is logged.
        if (isNotificationEnabled()) {            
            // Show a toast message, if enabled

            
            if (isNotificationToastEnabled()) {
                Toast toast = Toast.makeText(context, notificationMessage,
                        Toast.LENGTH_LONG);
                toast.show();
            }
            
            // Show the notification

            Notification notification = new Notification();
            // Falls back to 0 if the icon preference was never stored.
            notification.icon = getNotificationIcon();
            notification.defaults = Notification.DEFAULT_LIGHTS;

            // Sound
            
            if (isNotificationSoundEnabled()) {
                // Defaults are bit flags combined with OR: with sound and vibrate both on,
                // defaults ends as DEFAULT_LIGHTS | DEFAULT_SOUND | DEFAULT_VIBRATE.
                notification.defaults |= Notification.DEFAULT_SOUND;
            }

            // Vibrate
            if (isNotificationVibrateEnabled()) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
            
            // Hide the notification after its selected
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notification.when = System.currentTimeMillis();
            notification.tickerText = "您有新的消息来自财库网！";
            
            
            Intent intent = new Intent(context,HomeActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("NOTIFICATION_ID", notificationId);
            bundle.putString("NOTIFICATION_API_KEY", apiKey);
            bundle.putString("NOTIFICATION_TITLE",codeString );
            bundle.putString("NOTIFICATION_MESSAGE", notificationMessage);
            Log.v("pushMeaasge.noti", notificationMessage);
    		UserInfo userInfo = UserInfo.getUserInfo(context);
    		String loginKey = userInfo.getUser().get("loginKey");
    		bundle.putBoolean("formNotification",true);
            bundle.putString("loginKey", loginKey); 
            intent.putExtras(bundle);
            
            
            // SINGLE_TOP delivers the intent to an existing HomeActivity at the top of the task
            // instead of stacking a second one.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            //创建PendingIntent
            PendingIntent contentIntent = PendingIntent.getActivity(context,pushID,intent, 
                            PendingIntent.FLAG_UPDATE_CURRENT);
            
            
            // Change the notification info
            notification.setLatestEventInfo(context,"财库网",
                    notificationMessage, contentIntent);            
            // Posts with the current counter value and then increments it, so the first call uses
            // id 0 and the log below prints 1.
            notificationManager.notify(pushID++, notification);    
            
            
            Log.v("pushid",String.valueOf(pushID));
            
            Log.v("pushid","ok");
            
            
            //用于自选股的信号灯闪烁，预警效果。
            if(notificationMessage.length()>5&&notificationMessage.substring(0, 4).equals("[预警]")){
                // Reached only when the message is longer than five characters and its first four
                // characters equal the four-character alert tag. The code is then kept in the
                // public static field, which every instance shares.
                this.alertStockCode = codeString;
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putBoolean("isBlink", true);
                // commit writes the flag synchronously, before notify returns.
                editor.commit();
            }
        } else {
            Log.w(LOGTAG, "Notificaitons disabled.");
        }
    }

    /**
     * Checks whether to show a toast as the notification alert.
     */
    private boolean isNotificationToastEnabled() {
        // Toasts stay off unless this preference was set, while sound and vibrate below default to
        // on.
        return sharedPrefs.getBoolean("SETTINGS_TOAST_ENABLED", false);
    }

    /**
     * Returns the icon to be shown for the notification.
     */
    private int getNotificationIcon() {
        return sharedPrefs.getInt("NOTIFICATION_ICON", 0);
    }

    /**
     * Checks whether the notification setting is enabled.
     * 
     * @return boolean
     */
    private boolean isNotificationEnabled() {
        return sharedPrefs.getBoolean("SETTINGS_NOTIFICATION_ENABLED",
                true);
    }

    /**
     * Checks whether to use the notification sound.
     */
    private boolean isNotificationSoundEnabled() {
        return sharedPrefs.getBoolean("SETTINGS_SOUND_ENABLED", true);
    }

    /**
     * Checks whether to vibrate notification.
     */
    private boolean isNotificationVibrateEnabled() {
        return sharedPrefs.getBoolean("SETTINGS_VIBRATE_ENABLED", true);
    }

}
