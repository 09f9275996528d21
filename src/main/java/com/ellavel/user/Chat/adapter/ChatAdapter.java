package com.ellavel.user.Chat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ellavel.user.Chat.model.ChatPojo;
import com.ellavel.user.R;

import java.util.ArrayList;

/**
 * Chat rows of one ride: messages of type "SELF" (sent by this user) on one side, any other type
 * (the driver's, "OTHER") on the other, each with its time.
 */
public class ChatAdapter extends BaseAdapter {

    private static final int TYPE_SELF = 0;
    private static final int TYPE_OTHER = 1;

    private ArrayList<ChatPojo> chatList;
    private LayoutInflater mInflater;

    public ChatAdapter(Context context, ArrayList<ChatPojo> chatList) {
        this.chatList = chatList;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return chatList.size();
    }

    @Override
    public Object getItem(int position) {
        return chatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return "SELF".equalsIgnoreCase(chatList.get(position).getType()) ? TYPE_SELF : TYPE_OTHER;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // A recycled view always comes from the same row type, so each side keeps its layout.
            int layout = getItemViewType(position) == TYPE_SELF ? R.layout.chat_list_item_self : R.layout.chat_list_item_other;
            convertView = mInflater.inflate(layout, parent, false);
            holder = new ViewHolder();
            holder.Tv_message = convertView.findViewById(R.id.chat_list_item_message);
            holder.Tv_time = convertView.findViewById(R.id.chat_list_item_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ChatPojo chatPojo = chatList.get(position);
        holder.Tv_message.setText(chatPojo.getMessage());
        holder.Tv_time.setText(chatPojo.getTime());
        return convertView;
    }

    private class ViewHolder {
        private TextView Tv_message, Tv_time;
    }
}
