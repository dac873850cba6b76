/*
 * Shows a list of AppItem entries in a RecyclerView, one item_app row each, with the title as text
 * and an icon that Glide loads from the item's image URL. Rows are drawn straight from the list
 * handed to the constructor. Taps on a row's containerApp layout go through the view holder to the
 * single OnAppClickListener, which receives the adapter position and the tapped view. onClick
 * calls that listener with no null check, so setOnAppClickListener must run before any row can be
 * tapped.
 */
package com.jalmenia.ringtone.clandestina_emma.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import com.jalmenia.ringtone.clandestina_emma.R;
import com.jalmenia.ringtone.clandestina_emma.model.AppItem;

import java.util.ArrayList;
import java.util.List;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    /**
     * Holds the caller's list object itself, so later changes to that list appear once the adapter
     * is notified.
     */
    private List<AppItem> apps;
    private OnAppClickListener clickListener;
    private Context context;

    public interface OnAppClickListener {
        void onAppClick(int position, View view);
    }

    public AppListAdapter(ArrayList<AppItem> apps, Context context) {
        this.apps = apps;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return this.apps.size();
    }

    public void setOnAppClickListener(OnAppClickListener onAppClickListener) {
        this.clickListener = onAppClickListener;
    }

    @Override
    public void onBindViewHolder(AppViewHolder appViewHolder, int position) {
        AppItem appItem = this.apps.get(position);
        appViewHolder.titleView.setText(appItem.getTitle());
        appViewHolder.titleView.setVisibility(View.VISIBLE);
        // A null URL and an empty URL both count as no image; equals is only reached when the URL
        // is non-null.
        if (appItem.getImageUrl() == null || appItem.getImageUrl().equals("")) {
            // no image: clear whatever the recycled view still shows
            Glide.with(this.context).clear(appViewHolder.iconView);
            return;
        }
        // The placeholder shows while loading, centerCrop fills the icon view, and into() replaces
        // any earlier load still bound to this recycled view.
        Glide.with(this.context).asBitmap().load(appItem.getImageUrl()).placeholder(R.drawable.no_image_thumbnail).centerCrop().into(appViewHolder.iconView);
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so every row uses AppViewHolder and onCreateViewHolder ignores
        // viewType.
        return 0;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new AppViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_app, viewGroup, false));
    }

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView titleView;

        AppViewHolder(View view) {
            super(view);
            this.iconView = view.findViewById(R.id.ivApp);
            RelativeLayout relativeLayout = view.findViewById(R.id.containerApp);
            this.titleView = view.findViewById(R.id.tvTitle);
            // Only the containerApp layout gets the click handler, so the View passed to the
            // listener is that layout.
            relativeLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The listener gets getAdapterPosition() together with the clicked view.
            AppListAdapter.this.clickListener.onAppClick(getAdapterPosition(), view);
        }
    }
}
