package com.ellavel.user.xmpp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.ellavel.user.fcm.PushNotificationDataHandler;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.filter.MessageWithBodiesFilter;
import org.jivesoftware.smack.filter.NotFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The app's one XMPP connection (user@serviceName, reached at hostAddress). Ride events and chat
 * messages arrive on it as JSON bodies with an "action" and are handled like pushes; chat
 * messages are sent on it to the driver.
 */
public class MyXMPP {

    private static final String TAG = "MyXMPP";
    private static final int PORT = 5222;

    public static MyXMPP instance;
    /**
     * True while the chat screen is in front; the user's presence then says "free to chat".
     */
    private static boolean isChatEnabled = false;

    private final Context context;
    private final String serviceName;
    private final String hostAddress;
    private final String userName;
    private final String password;
    private volatile XMPPTCPConnection connection;
    /**
     * Messages not sent yet because the connection was down; sent in order once logged in.
     * Only touched on the executor thread.
     */
    private final List<String[]> pendingMessages = new ArrayList<>();
    /**
     * Connecting, logging in and sending run one after another on this background thread.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, TAG);
            thread.setDaemon(true);
            return thread;
        }
    });
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MyXMPP(Context context, String serviceName, String hostAddress, String userName, String password) {
        this.context = context;
        this.serviceName = serviceName;
        this.hostAddress = hostAddress;
        this.userName = userName;
        this.password = password;
    }

    /**
     * Returns the connection of this user on this server, creating it on the first call or when
     * the account or server changes (the old connection is then closed).
     */
    public static synchronized MyXMPP getInstance(Context context, String serviceName, String hostAddress,
                                                  String user, String password) {
        if (instance == null || !TextUtils.equals(instance.serviceName, serviceName)
                || !TextUtils.equals(instance.hostAddress, hostAddress) || !TextUtils.equals(instance.userName, user)) {
            if (instance != null) {
                instance.disconnect();
            }
            instance = new MyXMPP(context.getApplicationContext(), serviceName, hostAddress, user, password);
        }
        return instance;
    }

    public static void enableChat() {
        isChatEnabled = true;
        if (instance != null) {
            instance.updatePresence();
        }
    }

    public static void disableChat() {
        isChatEnabled = false;
        if (instance != null) {
            instance.updatePresence();
        }
    }

    /**
     * Connects and logs in on the background thread, unless already logged in. Once logged in,
     * a lost connection is re-established and logged in again automatically.
     */
    public void connect(final String tag) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                login(tag);
            }
        });
    }

    /**
     * @return true when NOT connected and logged in
     */
    public boolean connectioncheck() {
        return connection == null || !connection.isConnected() || !connection.isAuthenticated();
    }

    /**
     * Sends a chat message; while the connection is down it is kept and sent after the next login.
     */
    public void sendMessage(final String toJid, final String body) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingMessages.add(new String[]{toJid, body});
                login("sendMessage");
                sendPendingMessages();
            }
        });
    }

    private void login(String tag) {
        try {
            if (connection == null) {
                connection = createConnection();
            }
            if (!connection.isConnected()) {
                connection.connect();
            }
            if (!connection.isAuthenticated()) {
                connection.login();
            }
        } catch (Exception e) {
            Log.e(TAG, tag + ": " + e);
        }
    }

    private XMPPTCPConnection createConnection() throws Exception {
        XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                .setXmppDomain(serviceName)
                .setHost(hostAddress)
                .setPort(PORT)
                .setUsernameAndPassword(userName, password)
                .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                .build();
        XMPPTCPConnection xmppConnection = new XMPPTCPConnection(config);
        ReconnectionManager.getInstanceFor(xmppConnection).enableAutomaticReconnection();
        xmppConnection.addConnectionListener(new ConnectionListener() {
            @Override
            public void authenticated(XMPPConnection xmppConnection, boolean resumed) {
                updatePresence();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        sendPendingMessages();
                    }
                });
            }
        });
        xmppConnection.addAsyncStanzaListener(new StanzaListener() {
            @Override
            public void processStanza(Stanza stanza) {
                final String body = ((Message) stanza).getBody();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleIncomingMessage(body);
                    }
                });
            }
        }, new AndFilter(StanzaTypeFilter.MESSAGE, MessageWithBodiesFilter.INSTANCE,
                new NotFilter(MessageTypeFilter.ERROR)));
        return xmppConnection;
    }

    /**
     * Ride events and chat messages carry an "action" and go the same way as pushes.
     */
    private void handleIncomingMessage(String body) {
        try {
            JSONObject response = new JSONObject(body);
            if (response.has("action")) {
                new PushNotificationDataHandler(context, response);
            }
        } catch (Exception e) {
            Log.e(TAG, "incoming message: " + e);
        }
    }

    private void sendPendingMessages() {
        while (!pendingMessages.isEmpty() && !connectioncheck()) {
            String[] pending = pendingMessages.remove(0);
            try {
                Message message = connection.getStanzaFactory().buildMessageStanza()
                        .to(pending[0])
                        .ofType(Message.Type.chat)
                        .setBody(pending[1])
                        .build();
                connection.sendStanza(message);
            } catch (SmackException.NotConnectedException | InterruptedException e) {
                // Kept for the next login.
                pendingMessages.add(0, pending);
                return;
            } catch (Exception e) {
                // A malformed address can never be sent, so the message is dropped.
                Log.e(TAG, "sendMessage: " + e);
            }
        }
    }

    private void updatePresence() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (connectioncheck()) {
                    return;
                }
                try {
                    Presence presence = connection.getStanzaFactory().buildPresenceStanza()
                            .ofType(Presence.Type.available)
                            .setMode(isChatEnabled ? Presence.Mode.chat : Presence.Mode.available)
                            .build();
                    connection.sendStanza(presence);
                } catch (Exception e) {
                    Log.e(TAG, "presence: " + e);
                }
            }
        });
    }

    private void disconnect() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                pendingMessages.clear();
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }
}
