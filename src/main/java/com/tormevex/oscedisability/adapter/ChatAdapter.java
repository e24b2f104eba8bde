/*
 * Feeds a support conversation into a sticky-header list view, where every message row shows
 * either the user's bubble or the admin's bubble, chosen by the message status. The rows come from
 * the SupportReplyResp results passed to the constructor, and count, item and id all index that
 * list directly. Every row reports the same header id, so the list has a single header.
 */
package com.tormevex.oscedisability.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.material.card.MaterialCardView;
import com.tormevex.oscedisability.Helper.MyInboxChatListHelper;
import com.tormevex.oscedisability.R;
import com.tormevex.oscedisability.webservice.responsepojo.SupportReplyResp;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ChatAdapter extends BaseAdapter implements StickyListHeadersAdapter {
    private final Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<MyInboxChatListHelper> data;
    private DisplayMetrics displaymetrics;
    int height,width;
    List<SupportReplyResp.Result> arrayList;
    /**
     * The context must be an Activity, because the constructor casts it to read the screen
     * metrics; any other Context throws ClassCastException here.
     */
    public ChatAdapter(Context mContext, ArrayList<MyInboxChatListHelper> data, List<SupportReplyResp.Result> mChatList) {
        this.mContext = mContext;
        // The list is stored by reference, so changes the caller makes to it show up once the list
        // view refreshes.
        arrayList = mChatList;
        mInflater = LayoutInflater.from(mContext);
        this.data = data;
        displaymetrics = new DisplayMetrics();
        ((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
    }

    @Override
    public int getCount() {
        return arrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no recycled row can
        // carry over the visibility of the other bubble.
        final ViewHolder holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.chat_list_item, parent, false);
        holder.txtAdminTime = convertView.findViewById(R.id.txtAdminTime);
        holder.txtAdmin = convertView.findViewById(R.id.txtAdmin);
        holder.txtUserTime = convertView.findViewById(R.id.txtUserTime);
        holder.txtUser = convertView.findViewById(R.id.txtUser);
        holder.cardUser = convertView.findViewById(R.id.cardUser);
        holder.cardAdmin = convertView.findViewById(R.id.cardAdmin);
        convertView.setTag(holder);

        // Status "0" is a message from the user, "1" a reply from the admin
        if (arrayList.get(position).getStatus().equals("0")){
            holder.cardUser.setVisibility(View.VISIBLE);
            holder.cardAdmin.setVisibility(View.GONE);
            holder.txtUser.setText(""+arrayList.get(position).getMessage());
            holder.txtUserTime.setText(""+arrayList.get(position).getCreatedDate());
        }
        if (arrayList.get(position).getStatus().equals("1")){
            holder.cardUser.setVisibility(View.GONE);
            holder.cardAdmin.setVisibility(View.VISIBLE);
            holder.txtAdmin.setText(""+arrayList.get(position).getMessage());
            holder.txtAdminTime.setText(""+arrayList.get(position).getCreatedDate());
        }
        return convertView;
    }
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = mInflater.inflate(R.layout.header, parent, false);
            holder.text = convertView.findViewById(R.id.text1);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }
        return convertView;
    }

    @Override
    public long getHeaderId(int position) {
        // A constant id places every message under one header; the header's text view is looked up
        // but never given text here.
        return 1212;
    }

    class ViewHolder{
        TextView txtAdminTime,txtAdmin,txtUserTime,txtUser;
        MaterialCardView cardUser,cardAdmin;
    }
    class HeaderViewHolder {
        TextView text;
    }
}
