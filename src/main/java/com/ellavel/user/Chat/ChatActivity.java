/*
 * Shows the chat for one ride between the signed-in user and a driver, using history from a local
 * chat database filtered by ride id. initialize reads the XMPP and user details from the session,
 * connects the shared XmppService.xmpp client, binds the views and registers a broadcast receiver.
 * Sending a message adds it to the on-screen list, sends it as a JSON string over XMPP, stores it
 * in the database and posts the same JSON to a chat API. The receiver reloads every stored chat on
 * each broadcast and rebuilds the ride's list. The static listView, adapter and ridechatList are
 * shared by the instance, the receiver and the static scroll helper, so initialize must run before
 * any of them is touched.
 */
package com.ellavel.user.Chat;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.ellavel.user.Chat.ChatDatabase.ChatDatabaseHelper;
import com.ellavel.user.Chat.CustomImageview.RoundedImageView;
import com.ellavel.user.Chat.adapter.ChatAdapter;
import com.ellavel.user.Chat.model.ChatPojo;
import com.ellavel.user.R;
import com.ellavel.user.booking.tracking.TrackingPage;
import com.ellavel.user.network.retrofit.RetrofitInstance;
import com.ellavel.user.session.SessionManager;
import com.ellavel.user.xmpp.MyXMPP;
import com.ellavel.user.xmpp.XmppService;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatActivity extends AppCompatActivity {

    /**
     * Set to the running instance in initialize, so code holding this static field reaches the
     * latest chat screen.
     */
    public static Activity chat_activity;
    public ChatDatabaseHelper db;
    /**
     * Twelve-hour clock with AM/PM marker: 14:05 is formatted as "02:05 PM"; only the send path
     * uses it.
     */
    static SimpleDateFormat df_time = new SimpleDateFormat("hh:mm a");
    private TextWatcher chatEditorWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        // Empty editor means a disabled, unfilled send icon. A message of only spaces still
        // enables the button; the click handler then drops it through its trim check.
        public void afterTextChanged(Editable s) {
            if (Et_message.getText().toString().length() == 0) {
                Iv_send.setImageResource(R.drawable.ic_chat_end_unfill);
                Iv_send.setEnabled(false);
            } else {
                Iv_send.setImageResource(R.drawable.chat_send_btn_dark);
                Iv_send.setEnabled(true);
            }
        }
    };
    private CardView Rl_back;
    private String ServiceName = "";
    private String HostAddress = "";
    private String USERNAME = "";
    private String PASSWORD = "";
    private String sUserID = "";
    private String sUserName = "";
    private String sUserImage = "";
    private TextView Tv_senderName;
    private RoundedImageView Iv_senderImage;
    private ImageView iv_videocall;
    private EditText Et_message;
    private ImageView Iv_send;
    private RelativeLayout Rl_deActiveChat, Rl_ActiveChat;
    private RelativeLayout chatPage_headerBar_back_layout;
    private String sRideID = "";
    private String Driver_name = "";
    private String Driver_id = "";
    private String Driver_image = "";
    /**
     * Built on every send as driver id + "@" + service name, e.g. "d1" and "host" give "d1@host".
     */
    private String sToID = "";
    private Call<ResponseBody> apicall;
    /**
     * Holds every stored chat row; ridechatList keeps only rows whose ride id equals sRideID. The
     * adapter is bound to ridechatList, so that list is changed in place with clear and add rather
     * than replaced.
     */
    private static ArrayList<ChatPojo> chatList;
    private static ArrayList<ChatPojo> ridechatList;
    private Receiver receiver;
    private static ListView listView;
    private static ChatAdapter adapter;
    private SessionManager session;
    private static TextView Tv_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initialize();
    }

    private void initialize() {
        session = new SessionManager(this);
        chatList = new ArrayList<>();
        ridechatList = new ArrayList<>();
        db = new ChatDatabaseHelper(this);
        chat_activity = ChatActivity.this;
        // Opening the screen marks chat as open and resets the session's chat count to "0".
        session.setChatActivityStatus("open");
        session.chatcount("0");
        HashMap<String, String> xmppDetails = session.getXmppDetails();
        HashMap<String, String> userDetails = session.getUserDetails();
        ServiceName = xmppDetails.get("xmppHostName");
        HostAddress = xmppDetails.get("xmppHostAddress");

        // The user id is used both as the XMPP login name and as sender_ID in outgoing messages.
        USERNAME = userDetails.get("userId");
        PASSWORD = session.getXmppCredentials().get("xmppPassword");
        sUserName = userDetails.get("userName");
        sUserImage = userDetails.get("userImage");
        sUserID = USERNAME;
        // A failed connect is only logged; the screen still opens, and each send calls getInstance
        // again.
        try {
            XmppService.xmpp = MyXMPP.getInstance(getApplicationContext(), ServiceName, HostAddress,
                    USERNAME, PASSWORD);
            XmppService.xmpp.connect("onCreate");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Tv_senderName = findViewById(R.id.chatPage_headerBar_senderName_textView);
        Iv_senderImage = findViewById(R.id.chatPage_header_senderImage);
        iv_videocall = findViewById(R.id.videocall);
        listView = findViewById(R.id.chatPage_listView);
        Tv_status = findViewById(R.id.chatPage_headerBar_senderName_status);
        Et_message = findViewById(R.id.chatPage_message_editText);
        Iv_send = findViewById(R.id.chatPage_send_imageView);
        Rl_ActiveChat = findViewById(R.id.chatPage_bottom_layout);
        Rl_deActiveChat = findViewById(R.id.chatPage_noChat_layout);
        chatPage_headerBar_back_layout = findViewById(R.id.chatPage_headerBar_back_layout);
        Et_message.addTextChangedListener(chatEditorWatcher);
        Intent intent = getIntent();
        // The image is loaded only for a non-empty URL; NO_CACHE skips Picasso's memory cache, so
        // the current driver photo is fetched each time.
        if (intent != null) {
            sRideID = intent.getStringExtra("Ride_id");
            Driver_id = intent.getStringExtra("driverid");
            Driver_name = intent.getStringExtra("drivername");
            Driver_image = intent.getStringExtra("driverimage");
            if (Driver_image != null && !Driver_image.equalsIgnoreCase("")) {
                Picasso.with(ChatActivity.this)
                        .load(Driver_image)
                        .error(R.drawable.ic_profile_placeholder)
                        .placeholder(R.drawable.ic_profile_placeholder)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(Iv_senderImage);
            }
            Tv_senderName.setText(Driver_name);
        }

        // Listens for the app's chat broadcast so incoming messages refresh this list while the
        // screen exists.
        receiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.app.conversation.chat.send");

        registerReceiver(receiver, intentFilter);
        chatList = db.getAllChat();


        // Keeps only this ride's rows: stored ride ids "A", "B", "A" with sRideID "A" leave two
        // rows, in database order.
        ridechatList.clear();
        for (int i = 0; i < chatList.size(); i++) {
            if (chatList.get(i).getRideid().equals(sRideID)) {
                ridechatList.add(chatList.get(i));
            }

        }

        adapter = new ChatAdapter(this, ridechatList);
        listView.setAdapter(adapter);
        // Opens at the newest message, since the last adapter row is the most recent one added.
        ChatActivity.scrollMyListViewToBottom();
        OnclickMethod();
    }

    /**************************
     * Onclick events
     *************************/
    private void OnclickMethod() {
        chatPage_headerBar_back_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                // The keyboard is hidden first so it does not stay up over the screen shown next.
                imm.hideSoftInputFromWindow(chatPage_headerBar_back_layout.getWindowToken(),
                        0);
                onBackPressed();
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        });
        Rl_ActiveChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the bottom input area jumps the list to the newest message.
                ChatActivity.scrollMyListViewToBottom();
            }
        });
        Iv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String sMsg = Et_message.getText().toString();
                // Rejects blank and whitespace-only text; the editor is cleared in both cases.
                if (!sMsg.trim().equalsIgnoreCase("") && sMsg.length() > 0) {
                    sendmessagetoxmpp(sMsg);
                }

                Et_message.getText().clear();
                Et_message.setText("");
                scrollMyListViewToBottom();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chatPage_headerBar_back_layout.getWindowToken(),
                        0);
            }

        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(chatPage_headerBar_back_layout.getWindowToken(),
                        0);
                // Returning false lets the list still scroll and handle item clicks after hiding
                // the keyboard.
                return false;
            }
        });


    }

    private static void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has laid out the new rows; ALWAYS_SCROLL
        // then keeps the list pinned to the bottom as rows are added.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adapter.getCount() - 1);
                listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

            }
        });
    }

    /**
     * sending message to xmpp server
     */

    private void sendmessagetoxmpp(String sMsg) {

        sToID = Driver_id + "@" + ServiceName;
        // Takes the shared client again; connect is called only when connectioncheck() returns
        // true.
        XmppService.xmpp = MyXMPP.getInstance(getApplicationContext(), ServiceName, HostAddress,
                USERNAME, PASSWORD);
        if (XmppService.xmpp.connectioncheck()) {
            XmppService.xmpp.connect("onCreate");
        }
        try {
            Calendar c = Calendar.getInstance();

            String cTime = df_time.format(c.getTime());

            // Whole seconds since the epoch, truncated: 5,999 ms gives "5". The same string is
            // sent as time_stamp and voice_timing.
            Long tsLong = System.currentTimeMillis() / 1000;
            String sTimestamp = tsLong.toString();

            // The message appears on screen with status "1" before it is sent; an exception later
            // in this block leaves it shown but neither sent nor stored.
            ChatPojo chatPojo = new ChatPojo();
            chatPojo.setMessage(sMsg);
            chatPojo.setType("SELF");
            chatPojo.setTime(cTime);
            chatPojo.setRideid(sRideID);
            chatPojo.setTimecheck("");
            chatPojo.setStatus("1");
            ridechatList.add(chatPojo);
            adapter.notifyDataSetChanged();

            // Payload read by the receiving side and forwarded unchanged as message_content to the
            // API; type "0" is sent with every message from this screen.
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("action", "dectar_chat");
            jsonobject.put("ride_id", sRideID);
            jsonobject.put("time_stamp", sTimestamp);
            jsonobject.put("type", "0");
            jsonobject.put("desc", sMsg);


            jsonobject.put("sender_ID", sUserID);
            jsonobject.put("username", sUserName);
            jsonobject.put("userimage", sUserImage);
            jsonobject.put("voice_timing", sTimestamp);


            try {
                URLEncoder.encode(jsonobject.toString(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // Order is send over XMPP, store locally with type "SELF", then post to the API, so an
            // XMPP exception skips both the database write and the API call.
            XmppService.xmpp.sendMessage(sToID, jsonobject.toString());
            db.addChat(new ChatPojo(sMsg, "SELF", cTime, "1", null, sRideID));
            getChatinform(jsonobject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Api for posting the sent chat message to the server
     *
     * @param jsonobject
     */
    private void getChatinform(JSONObject jsonobject) throws JSONException {
        // Maps the JSON fields to form parameters; every key read here is put by
        // sendmessagetoxmpp, and message_content carries the whole JSON text.
        HashMap<String, String> chatParams = new HashMap<>();
        chatParams.put("id", jsonobject.getString("sender_ID"));
        chatParams.put("user_type", "user");
        chatParams.put("message_type", "text");
        chatParams.put("ride_id", jsonobject.getString("ride_id"));
        chatParams.put("message", jsonobject.getString("desc"));
        chatParams.put("time_stamp", jsonobject.getString("time_stamp"));
        chatParams.put("message_content", jsonobject.toString());
        chatParams.put("voice_timing", jsonobject.getString("voice_timing"));

        // The request runs asynchronously; the callback only parses the reply, so the message on
        // screen stays the same whatever the server answers.
        apicall = RetrofitInstance.INSTANCE.getInstance().ChaturlApi(session.getApiHeader(), chatParams);
        apicall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                if (response.body() != null) {
                    try {

                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        String statuscode = jsonObject.getString("status");

                        jsonObject.getJSONObject("response");

                        statuscode.equalsIgnoreCase("1");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            }

            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, Throwable t) {


            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Chat status is "open" from start and resume and set to "close" on pause and destroy.
        session = new SessionManager(this);
        session.setChatActivityStatus("open");
    }

    @Override
    protected void onResume() {
        super.onResume();
        session = new SessionManager(this);
        session.setChatActivityStatus("open");
        NotificationManager notificationManager =
                (NotificationManager) this.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears every notification of the app once the chat is visible, not only chat ones.
        notificationManager.cancelAll();

        // enableChat is called only when a MyXMPP instance already exists; onPause mirrors this
        // with disableChat.
        if (MyXMPP.instance != null) {
            MyXMPP.enableChat();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        session.setChatActivityStatus("close");
        if (MyXMPP.instance != null)
            MyXMPP.disableChat();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initialize; the null check covers a destroy before
        // initialize got that far.
        if (receiver != null)
            unregisterReceiver(receiver);

        session.setChatActivityStatus("close");

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first; when getRunningTasks returns at most one task,
        // TrackingPage is opened for this ride with fromTimerPage "true" so the user lands on the
        // ride screen, otherwise the activity just finishes.
        super.onBackPressed();
        ActivityManager mngr = (ActivityManager) this.getSystemService( ACTIVITY_SERVICE );
        List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks( 10 );
        if (taskList.size() > 1) {
            finish();
        } else {
            Intent i = new Intent(this, TrackingPage.class);
            i.putExtra("fromTimerPage", "true");
            i.putExtra("rideId", sRideID);
            startActivity(i);
            finish();
        }
    }

    /**
     * Rebuilds this ride's rows from the database each time the chat broadcast arrives.
     */
    class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.app.conversation.chat.send")) {
                // A new helper replaces the db field, and the whole chat table is reloaded rather
                // than only the new row.
                db = new ChatDatabaseHelper(ChatActivity.this);
                chatList = db.getAllChat();
                if (intent != null) {
                    // The shown ride switches to the broadcast's chat_rideid, so the list may now
                    // show a different ride than the one the screen opened with.
                    sRideID = intent.getExtras().getString("chat_rideid");
                }

                ridechatList.clear();
                for (int i = 0; i < chatList.size(); i++) {
                    if (chatList.get(i).getRideid().equals(sRideID)) {
                        ridechatList.add(chatList.get(i));
                    }

                }
                // Runs after the rows are rebuilt, then the adapter is told and the list scrolls
                // to the newest row.
                db.updateStatus();
                adapter.notifyDataSetChanged();
                scrollMyListViewToBottom();
            }

        }
    }
}
