/*
 * Writes the push settings and the user name into shared preferences for the push service, and
 * starts or stops that service through the given context. Each getServiceManager call builds a new
 * instance that reloads the raw properties and rewrites every setting, so the preferences reflect
 * the latest call. updateUserName later changes only the name and, if the service is alive,
 * restarts it so that it reconnects.
 */
package com.elderen;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.taltaza.R;

/**
 * Starts and stops the push service (NotificationService) for a user name: the login key, or the
 * Wi-Fi MAC when logged out. The push settings come from res/raw/elderen; a system property of
 * the same name (push.host, push.port, push.apiKey) overrides each one. Everything the service
 * and Notifier read is kept in the "client_preferences" SharedPreferences.
 */
public final class ServiceManager {

    private static final String LOGTAG = LogUtil.makeLogTag(ServiceManager.class);

    /**
     * The preference file and keys below are shared with NotificationService, which reads them
     * back under the same names.
     */
    public static final String SHARED_PREFERENCE_NAME = "client_preferences";

    public static final String API_KEY = "API_KEY";

    public static final String PUSH_HOST = "PUSH_HOST";

    public static final String PUSH_PORT = "PUSH_PORT";

    public static final String USERNAME = "USERNAME";

    public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

    private Context context;

    private SharedPreferences sharedPrefs;

    /**
     * Returns a fresh instance on every call; no instance is cached.
     */
    public static ServiceManager getServiceManager(Context context, String userName) {
        return new ServiceManager(context, userName);
    }

    private ServiceManager(Context context, String userName) {
        this.context = context;
        Properties props = new Properties();
        // A read error is only logged; settings that are missing from props then come from system
        // properties alone.
        try {
            InputStream in = context.getResources().openRawResource(R.raw.elderen);
            props.load(in);
            in.close();
        } catch (IOException e) {
            Log.e(LOGTAG, "Could not read res/raw/elderen", e);
        }
        sharedPrefs = context.getSharedPreferences(SHARED_PREFERENCE_NAME,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(API_KEY, setting(props, "push.apiKey"));
        editor.putString(PUSH_HOST, setting(props, "push.host"));
        // The port is stored as an int because NotificationService reads it with getInt.
        editor.putInt(PUSH_PORT, Integer.parseInt(setting(props, "push.port")));
        editor.putString(USERNAME, userName);
        // commit writes synchronously, so a service started afterwards reads these values.
        editor.commit();
    }

    private static String setting(Properties props, String name) {
        // The system property wins and the resource value is only the default, e.g. push.host set
        // as a system property replaces the one in the file.
        return System.getProperty(name, props.getProperty(name));
    }

    /**
     * Sets the user name the client connects as; a running service reconnects under it.
     */
    public void updateUserName(String userName) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(USERNAME, userName);
        editor.commit();
        // Only a live service is restarted; otherwise the new name is used at the next
        // startService.
        if (NotificationService.running) {
            // onStartCommand sees the changed name and replaces the connection.
            startService();
        }
    }

    public void setNotificationIcon(int iconId) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putInt(NOTIFICATION_ICON, iconId);
        editor.commit();
    }

    public void startService() {
        // Starting a service that is already running just delivers another onStartCommand.
        context.startService(new Intent(context, NotificationService.class));
    }

    public void stopService() {
        context.stopService(new Intent(context, NotificationService.class));
    }

}
