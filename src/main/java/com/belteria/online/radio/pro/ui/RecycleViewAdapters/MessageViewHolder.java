/*
 * Caches the views of one chat list row so a RecyclerView adapter can bind the message text, an
 * image, the sender's name and the avatar without searching the layout on every bind.
 */
package com.belteria.online.radio.pro.ui.RecycleViewAdapters;

import android.support.annotation.Keep;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.R;

@Keep
public class MessageViewHolder extends RecyclerView.ViewHolder{

    public TextView messageTextView;
    public ImageView messageImageView;
    public TextView messengerTextView;
    public RoundedImageView messengerImageView;
    public CardView messageCardImageView;

    /**
     * Each lookup runs once per holder against the inflated row, and findViewById returns null for
     * an id that layout lacks, so v must contain all five ids.
     */
    public MessageViewHolder(View v) {
        super(v);
        messageTextView = itemView.findViewById(R.id.messageTextView);
        messageImageView = itemView.findViewById(R.id.messageImageView);
        messengerTextView = itemView.findViewById(R.id.messengerTextView);
        messengerImageView = itemView.findViewById(R.id.messengerImageView);
        messageCardImageView = itemView.findViewById(R.id.card_view_chat);
    }
}
