package com.ellavel.user.Utils;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.ellavel.user.extras.duplicateidservice;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hands an incoming "dectar_chat" message to duplicateidservice, which stores it, rebroadcasts it
 * and notifies.
 */
public class JavaUtils {

    /**
     * The job id of duplicateidservice (its JOB_ID).
     */
    private static final int CHAT_JOB_ID = 101;

    private Context mContext;

    public JavaUtils(Context context) {
        mContext = context;
    }

    /**
     * The message keys are those ChatActivity sends: ride_id, voice_timing, desc (the text).
     * Without ride_id the service only posts its plain notification.
     */
    public void onHandleChatMessage(JSONObject chatMessage) throws JSONException {
        Intent intent = new Intent();
        if (chatMessage.has("ride_id")) {
            intent.putExtra("ride_id", chatMessage.getString("ride_id"));
            intent.putExtra("voice_timing", chatMessage.getString("voice_timing"));
            intent.putExtra("message", chatMessage.getString("desc"));
            intent.putExtra("chat_msg", chatMessage.toString());
        }
        JobIntentService.enqueueWork(mContext, duplicateidservice.class, CHAT_JOB_ID, intent);
    }
}
