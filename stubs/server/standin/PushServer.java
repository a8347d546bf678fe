// Stand-in for the app's push server (com.elderen.NotificationService connects to it): a plain TCP relay.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in push server for com.elderen.NotificationService: not the real push service, just a
 * plain TCP relay on loopback for runs and tests.
 *
 * Protocol (UTF-8 lines): a client sends its user name (login key or Wi-Fi MAC) as its first
 * line; the server then sends it one line per message, "id TAB stockCode TAB message".
 * Messages are handed in by send(user, code, message) in tests, or, when run with main, as stdin
 * lines "user code message..." (the message is the rest of the line). A message for a user who
 * is not connected waits until that user connects. Point the app at it with
 * -Dpush.host=127.0.0.1 -Dpush.port=PORT.
 *
 * Usage: java standin.PushServer [port]   (default 5223; 0 = a free port)
 */
public class PushServer {

    private ServerSocket serverSocket;

    private final Map<String, Socket> clients = new HashMap<String, Socket>();

    private final Map<String, List<String>> waiting = new HashMap<String, List<String>>();

    private int nextId = 1;

    public synchronized void start(int port) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread("PushServer-accept") {
            @Override
            public void run() {
                while (true) {
                    final Socket socket;
                    try {
                        socket = serverSocket.accept();
                    } catch (IOException e) {
                        return;  // stopped
                    }
                    Thread reader = new Thread("PushServer-client") {
                        @Override
                        public void run() {
                            serve(socket);
                        }
                    };
                    reader.setDaemon(true);
                    reader.start();
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        for (Socket socket : clients.values()) {
            close(socket);
        }
        clients.clear();
    }

    /**
     * Relays one message to user (now, or when user connects).
     */
    public synchronized void send(String user, String code, String message) {
        String line = (nextId++) + "\t" + code + "\t" + message.replace('\n', ' ') + "\n";
        Socket socket = clients.get(user);
        if (socket == null || !write(socket, line)) {
            List<String> lines = waiting.get(user);
            if (lines == null) {
                lines = new ArrayList<String>();
                waiting.put(user, lines);
            }
            lines.add(line);
        }
    }

    /** Reads the client's user name, hands it what waits, then holds it until it goes. */
    private void serve(Socket socket) {
        String user = null;
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), "UTF-8"));
            user = in.readLine();
            if (user == null) {
                return;
            }
            synchronized (this) {
                Socket old = clients.put(user, socket);
                if (old != null) {
                    close(old);
                }
                List<String> lines = waiting.remove(user);
                if (lines != null) {
                    for (String line : lines) {
                        write(socket, line);
                    }
                }
            }
            System.out.println("PushServer: " + user + " connected");
            while (in.readLine() != null) {
                // the client sends nothing more
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            synchronized (this) {
                if (user != null && clients.get(user) == socket) {
                    clients.remove(user);
                }
            }
            close(socket);
        }
    }

    private static boolean write(Socket socket, String line) {
        try {
            OutputStream out = socket.getOutputStream();
            out.write(line.getBytes("UTF-8"));
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public static void main(String[] args) throws IOException {
        PushServer server = new PushServer();
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 5223);
        System.out.println("PushServer listening on 127.0.0.1:" + server.port()
                + "; stdin lines: user code message");
        BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
        String line;
        while ((line = stdin.readLine()) != null) {
            String[] fields = line.trim().split(" +", 3);
            if (fields.length == 3) {
                server.send(fields[0], fields[1], fields[2]);
            } else if (line.trim().length() > 0) {
                System.out.println("PushServer: expected \"user code message\"");
            }
        }
        // stdin closed: keep serving the connected clients until killed
        while (true) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

}
