/*
 * Runs a background service that keeps a single push connection on a worker thread and turns each
 * line from the server into a notification broadcast. onStartCommand reads the host, port, API key
 * and user name that ServiceManager stored in shared preferences. It starts a PushClient only when
 * none exists or when the stored name has changed. The PushClient thread repeats connect, send
 * name, read lines, then pause and reconnect, until close sets its stop flag, interrupts it and
 * closes its socket from the caller's thread. The static running flag lets other classes tell
 * whether the service is alive.
 */
package com.elderen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

/**
 * Keeps one connection to the push server, as the user name in client_preferences, and turns
 * each message into a com.elderen.SHOW_NOTIFICATION broadcast for NotificationReceiver.
 *
 * Protocol (TCP, UTF-8 lines): the client sends its user name as one line; the server then sends
 * one line per message, "id TAB stockCode TAB message".
 */
public class NotificationService extends Service {

    private static final String LOGTAG = LogUtil
            .makeLogTag(NotificationService.class);

    /** Seconds between connection attempts while the server cannot be reached. */
    private static final int RETRY_SECONDS = 10;

    /**
     * Set in onCreate and cleared in onDestroy; ServiceManager.updateUserName reads it to decide
     * whether a restart is needed.
     */
    static volatile boolean running;

    /**
     * Only touched in onStartCommand and onDestroy, which the system calls on the main thread; it
     * is null before the first start command and after destroy.
     */
    private PushClient client;

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
    }

    /**
     * Connects as the stored user name; an existing connection under another name is replaced.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences(
                ServiceManager.SHARED_PREFERENCE_NAME, Context.MODE_PRIVATE);
        String userName = prefs.getString(ServiceManager.USERNAME, "");
        // Repeated start commands with an unchanged name keep the live connection instead of
        // reconnecting.
        if (client == null || !client.userName.equals(userName)) {
            if (client != null) {
                // The old thread gets its stop flag and loses its socket before the new one
                // starts, so it stops reading and never reconnects.
                client.close();
            }
            client = new PushClient(prefs.getString(ServiceManager.PUSH_HOST, ""),
                    prefs.getInt(ServiceManager.PUSH_PORT, 0),
                    prefs.getString(ServiceManager.API_KEY, ""), userName);
            client.start();
        }
        // START_STICKY asks the system to recreate a killed service; onStartCommand then runs
        // again with a null intent, which this code never reads, and reconnects from the stored
        // preferences.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (client != null) {
            client.close();
            client = null;
        }
        running = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }

    private class PushClient extends Thread {

        final String host;

        final int port;

        final String apiKey;

        final String userName;

        /**
         * Written by close on the caller's thread and read by the loop on the worker thread, hence
         * volatile.
         */
        private volatile boolean stopped;

        /**
         * Volatile so that close, called from the main thread, sees the socket the worker opened
         * and can close it to unblock a pending readLine.
         */
        private volatile Socket socket;

        PushClient(String host, int port, String apiKey, String userName) {
            super("PushClient");
            this.host = host;
            this.port = port;
            this.apiKey = apiKey;
            this.userName = userName;
        }

        @Override
        public void run() {
            while (!stopped) {
                try {
                    // Blocks until connected or failed; a failure goes to the catch and then to
                    // the retry pause.
                    socket = new Socket(host, port);
                    // close may have run while the connect was in progress, before socket was
                    // assigned, so that socket would not have been closed; this check lets finally
                    // close it instead of reading from it.
                    if (stopped) {
                        break;
                    }
                    Log.d(LOGTAG, "connected to " + host + ":" + port);
                    OutputStream out = socket.getOutputStream();
                    // The trailing newline ends the name line the server waits for.
                    out.write((userName + "\n").getBytes("UTF-8"));
                    out.flush();
                    BufferedReader in = new BufferedReader(new InputStreamReader(
                            socket.getInputStream(), "UTF-8"));
                    String line;
                    while ((line = in.readLine()) != null) {
                        // The limit of 3 keeps any further tabs inside the message, e.g.
                        // "7\t600000\tup\t5%" gives id 7, code 600000 and message "up\t5%".
                        String[] fields = line.split("\t", 3);
                        // Lines with fewer than two tabs are skipped without ending the
                        // connection.
                        if (fields.length < 3) {
                            continue;
                        }
                        Intent intent = new Intent("com.elderen.SHOW_NOTIFICATION");
                        intent.putExtra("NOTIFICATION_ID", fields[0]);
                        intent.putExtra("NOTIFICATION_API_KEY", apiKey);
                        // The stock code field travels as the notification title.
                        intent.putExtra("NOTIFICATION_TITLE", fields[1]);
                        intent.putExtra("NOTIFICATION_MESSAGE", fields[2]);
                        sendBroadcast(intent);
                    }
                } catch (IOException e) {
                    // When close shuts the socket, the resulting exception is expected and is not
                    // logged.
                    if (!stopped) {
                        Log.w(LOGTAG, "push connection to " + host + ":" + port + ": " + e);
                    }
                } finally {
                    // Runs after both a normal end of stream and an error, so each attempt's
                    // socket is closed before the next one.
                    closeSocket();
                }
                try {
                    if (!stopped) {
                        // The pause also follows a clean close by the server; close interrupts
                        // this sleep so the loop can exit at once.
                        Thread.sleep(RETRY_SECONDS * 1000L);
                    }
                } catch (InterruptedException e) {
                    // close() wakes the thread up
                }
            }
        }

        void close() {
            stopped = true;
            // The flag is set before waking the thread, so the loop sees it on waking; interrupt
            // ends the retry sleep and closeSocket unblocks a read in progress.
            interrupt();
            closeSocket();
        }

        private void closeSocket() {
            Socket s = socket;
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    // nothing to do
                }
            }
        }
    }

}
