/*
 * Binds the shared static list MainActivity.audios to item_audio rows and lets that list be
 * reordered by dragging. The adapter keeps no list of its own: getItemCount, onBindViewHolder and
 * onItemMoved all read or reorder MainActivity.audios, and MainActivity.playlistMode decides
 * whether titles carry order numbers. The play, settings, ringtone, alarm and notification
 * controls of each row report the adapter position and the tapped view to the single
 * OnRingtoneActionListener. An ItemTouchCallback built with this adapter drives onItemMoved, which
 * moves an entry by adjacent swaps and renumbers the whole list from 1. Changes made to audios
 * elsewhere show only after this adapter is notified.
 */
package com.jalmenia.ringtone.clandestina_emma.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalmenia.ringtone.clandestina_emma.MainActivity;
import com.jalmenia.ringtone.clandestina_emma.R;
import com.jalmenia.ringtone.clandestina_emma.model.RingtoneItem;
import com.jalmenia.ringtone.clandestina_emma.touch.ItemTouchCallback;

import java.util.Collections;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder> implements ItemTouchCallback.ItemTouchListener {
    private OnRingtoneActionListener clickListener;
    private Context context;
    private Typeface typeface;

    public interface OnRingtoneActionListener {
        void onRingtoneAction(int position, View view);
    }

    public RingtoneAdapter(Context context) {
        this.context = context;
        // The font is read from assets once, here, and set on every title in onBindViewHolder.
        this.typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Mali-Medium.ttf");
    }

    @Override
    public int getItemCount() {
        return MainActivity.audios.size();
    }


    /**
     * Empty, because ItemTouchCallback turns swiping off, so no swipe reaches this method.
     */
    @Override
    public void onItemSwiped(int direction, int position) {
    }

    public void setOnRingtoneActionListener (OnRingtoneActionListener onRingtoneActionListener) {
        this.clickListener = onRingtoneActionListener;
    }

    @Override public void onBindViewHolder (RingtoneViewHolder ringtoneViewHolder, int adapterPosition) {
        // RecyclerView.NO_POSITION is skipped, and the view keeps whatever it showed before.
        if (adapterPosition != RecyclerView.NO_POSITION) {
            RingtoneItem ringtoneItem = MainActivity.audios.get(adapterPosition);
            ringtoneViewHolder.titleView.setTypeface(typeface);
            // In playlist mode an item with order number 3 and title Intro shows as "3. Intro".
            if (MainActivity.playlistMode) {
                ringtoneViewHolder.titleView.setText(String.format("%s. %s", ringtoneItem.getOrderNumber(), ringtoneItem.getTitle()));
            } else {
                ringtoneViewHolder.titleView.setText(ringtoneItem.getTitle());
            }
            // With no cover name the bundled cover_audio drawable is used; both branches set
            // VISIBLE so a recycled row always shows its cover.
            if (ringtoneItem.getCoverFileName() == null || ringtoneItem.getCoverFileName().equals("")) {
                ringtoneViewHolder.coverView.setVisibility(View.VISIBLE);
                Glide.with(this.context).load(R.drawable.cover_audio).into(ringtoneViewHolder.coverView);
            } else {
                ringtoneViewHolder.coverView.setVisibility(View.VISIBLE);
                Glide.with(this.context).load("file:///android_asset/images/" + ringtoneItem.getCoverFileName()).into(ringtoneViewHolder.coverView);
            }
            // A playing item gets the stop icon and the selected background, which takes the place
            // of the alternating even and odd colours.
            if (ringtoneItem.isPlaying()) {
                ringtoneViewHolder.playButton.setImageResource(R.drawable.ic_stop_24dp);
                ringtoneViewHolder.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.audio_card_selected_bg));
            } else {
                ringtoneViewHolder.playButton.setImageResource(R.drawable.ic_play_arrow_24dp);
                // colorIndex 4 picks the even colour and 5 the odd one; a negative odd index such
                // as -3 gives -1 here and also gets the odd colour.
                if (ringtoneItem.getColorIndex() % 2 == 0) {
                    ringtoneViewHolder.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.audio_card_even_bg));
                } else {
                    ringtoneViewHolder.card.setCardBackgroundColor(ContextCompat.getColor(this.context, R.color.audio_card_odd_bg));
                }
            }
            // GONE hides an empty author without leaving a gap; the else branch sets VISIBLE again
            // because a recycled row may still be GONE from an earlier item.
            if (ringtoneItem.getAuthor() == null || ringtoneItem.getAuthor().equals("")) {
                ringtoneViewHolder.authorView.setVisibility(View.GONE);
            } else {
                ringtoneViewHolder.authorView.setText(ringtoneItem.getAuthor());
                ringtoneViewHolder.authorView.setVisibility(View.VISIBLE);
            }
            // Each branch sets both the icon and the container, so a recycled row never keeps
            // another item's settings state; the return skips the closed-state lines below.
            if (ringtoneItem.isSettingsOpen()) {
                ringtoneViewHolder.settingsButton.setImageResource(R.drawable.ic_settings_24dp_selected);
                ringtoneViewHolder.settingsContainer.setVisibility(View.VISIBLE);
                return;
            }
            ringtoneViewHolder.settingsButton.setImageResource(R.drawable.ic_settings_16dp);
            ringtoneViewHolder.settingsContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public RingtoneViewHolder onCreateViewHolder (ViewGroup parent, int viewType) {
        return new RingtoneViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_audio, parent, false));
    }

    @Override
    public void onItemMoved (int fromPosition, int toPosition) {
        // Moving down is done with adjacent swaps. From 1 to 3, [A,B,C,D] becomes [A,C,B,D] and
        // then [A,C,D,B], the same as removing B and inserting it at 3, which matches what
        // notifyItemMoved describes.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(MainActivity.audios, i, i + 1);
            }
        } else {
            // Moving up works the same way in reverse; when both positions are equal, neither loop
            // runs and the list is left unchanged.
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(MainActivity.audios, i, i - 1);
            }
        }

        //reset order number
        int orderNumber = 0;
        // Every item is renumbered 1 to n in list order after each move, so four items get 1, 2, 3
        // and 4 whatever numbers they had before.
        for (RingtoneItem item : MainActivity.audios) {
            orderNumber++;
            item.setOrderNumber(orderNumber);
        }
        // This runs after the list has changed, so RecyclerView animates the row to the position
        // the data now holds.
        notifyItemMoved(fromPosition, toPosition);
    }

    public class RingtoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private CardView card;
        private ImageView coverView;
        private TextView authorView;
        private ImageButton playButton;
        private ImageButton settingsButton;
        private LinearLayout settingsContainer;
        private TextView titleView;

        RingtoneViewHolder(View view) {
            super(view);
            this.card = view.findViewById(R.id.containerAudio);
            this.coverView = view.findViewById(R.id.ivRingtone);
            this.titleView = view.findViewById(R.id.tvTitle);
            this.authorView = view.findViewById(R.id.tvAuthor);
            this.settingsButton = view.findViewById(R.id.ibSettings);
            this.playButton = view.findViewById(R.id.ibPlay);
            this.settingsContainer = view.findViewById(R.id.containerSettings);
            LinearLayout ringtoneContainer = view.findViewById(R.id.containerRingtone);
            LinearLayout alarmContainer = view.findViewById(R.id.containerAlarm);
            LinearLayout notificationContainer = view.findViewById(R.id.containerNotification);
            // All five controls share this holder's onClick, so the listener tells them apart by
            // the View it receives.
            this.playButton.setOnClickListener(this);
            this.settingsButton.setOnClickListener(this);
            ringtoneContainer.setOnClickListener(this);
            alarmContainer.setOnClickListener(this);
            notificationContainer.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition() can be RecyclerView.NO_POSITION (-1) while layout is changing,
            // and it is passed on unchecked.
            RingtoneAdapter.this.clickListener.onRingtoneAction(getAdapterPosition(), view);
        }
    }
}
