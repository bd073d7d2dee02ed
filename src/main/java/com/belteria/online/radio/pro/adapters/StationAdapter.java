/*
 * Binds ItemStation entries to rows of R.layout.item. Each row shows an icon loaded through Glide,
 * the name, the genres, a rating bar, the play count and, if enabled, the current track. A tap
 * passes the row's current adapter position to the RecyclerClickListener the owner supplies. The
 * owner then resolves that position in the same list it handed in.
 */
package com.belteria.online.radio.pro.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.interfaces.RecyclerClickListener;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.SharedPref;

import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

/**
 * Список радиостанций (R.layout.item): название, жанр, прослушивания, рейтинг и трек.
 */
public class StationAdapter extends RecyclerView.Adapter<StationAdapter.StationViewHolder> {

    public Context context;
    private ArrayList<ItemStation> arrayList;
    private RecyclerClickListener recyclerClickListener;

    /**
     * Keeps the caller's list itself, not a copy. Items the owner adds to that list show up after
     * the owner notifies the adapter.
     */
    public StationAdapter(Context context, ArrayList<ItemStation> arrayList, RecyclerClickListener recyclerClickListener, String categoryName) {
        this.context = context;
        this.arrayList = arrayList;
        this.recyclerClickListener = recyclerClickListener;
    }

    @NonNull
    @Override
    public StationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item, parent, false);
        return new StationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final StationViewHolder holder, int position) {
        ItemStation itemStation = arrayList.get(position);

        // Loads through the application context, caches both source and resized images on disk,
        // and cross-fades over 700 ms. If the icon cannot be loaded, a gradient drawable is shown
        // instead.
        Glide.with(context.getApplicationContext())
                .load(itemStation.getIconUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade(700)
                .centerCrop()
                .error(R.drawable.gradient_5)
                .into(holder.iconUrl);

        holder.name.setText(itemStation.getName());
        holder.cats.setText(itemStation.getCats());
        // rateAvg and totalViews must be numeric text, because Float.parseFloat and Long.parseLong
        // throw on anything else.
        holder.ratingBar.setRating(Float.parseFloat(itemStation.getRateAvg()));
        holder.totalViews.setText(JsonUtils.choosePluralMerge(Long.parseLong(itemStation.getTotalViews()), "прослушивание", "прослушивания", "прослушиваний"));
        // The options button in the row layout is always hidden in this list.
        holder.optionsButton.setVisibility(View.GONE);

        String track = itemStation.getTrack();
        // The track line shows only when the "tracks_for_stations" setting is on and the track is
        // not a single space. Otherwise the row is collapsed.
        if (SharedPref.checkSettings(context, "tracks_for_stations") && !track.equals(" ")) {
            holder.track.setText(track);
            holder.track.setVisibility(View.VISIBLE);
        } else {
            holder.track.setVisibility(View.GONE);
        }

        // The position is read at tap time, not at bind time, so it stays right after rows move.
        // RecyclerView reports NO_POSITION (-1) for a row that is no longer in the adapter.
        holder.itemView.setOnClickListener(v -> recyclerClickListener.onClick(holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    final class StationViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView cats;
        TextView totalViews;
        TextView track;
        RoundedImageView iconUrl;
        ImageView optionsButton;
        MaterialRatingBar ratingBar;

        StationViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.textView_songname);
            cats = itemView.findViewById(R.id.textView_catname);
            totalViews = itemView.findViewById(R.id.textView_views);
            track = itemView.findViewById(R.id.textView_track);
            iconUrl = itemView.findViewById(R.id.imageView_songlist);
            optionsButton = itemView.findViewById(R.id.imageView_option_songlist);
            ratingBar = itemView.findViewById(R.id.ratingBar_songlist);
        }
    }
}
