/*
 * Binds recently updated stations to item_latest rows, showing name, genres, time since the last
 * update, optional current track and icon. A tap on a card sends the holder's current adapter
 * position to the RecyclerClickListener from the constructor. getID lets the owner turn that
 * position into a station id. Icons load through the application context of MainActivity.thisA, so
 * that reference must be set before binding.
 */
package com.belteria.online.radio.pro.adapters.sectionitems;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.interfaces.RecyclerClickListener;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.SharedPref;
import com.belteria.online.radio.pro.utils.TimeAgo;

import java.util.ArrayList;

public class ListLatest extends RecyclerView.Adapter<ListLatest.SingleItemRowHolder> {

	private ArrayList<ItemStation> stations;
	public Context mContext;
	public RecyclerClickListener recyclerClickListener;


	public ListLatest(Context context, ArrayList<ItemStation> stations, RecyclerClickListener recyclerClickListener) {

		this.recyclerClickListener = recyclerClickListener;
		this.stations = stations;
		this.mContext = context;

	}

	@Override
	@NonNull
	public SingleItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_latest,null);
		return new SingleItemRowHolder(v);
	}

	@Override
	public void onBindViewHolder(final SingleItemRowHolder holder, int i) {


		final ItemStation SingleItem = stations.get(i);
		String track = SingleItem.getTrack();

		holder.name.setText(SingleItem.getName());
		holder.cats.setText(SingleItem.getCats());
		// The view held as totalViews shows the last-update time formatted by TimeAgo.getDate, not
		// a listen count.
		holder.totalViews.setText(TimeAgo.getDate(SingleItem.getLastUpdate()));

		// The track appears only when the "tracks_for_stations" setting is on and the track is not
		// a single space. Both branches set visibility, so a recycled holder never keeps the
		// previous station's state.
		if(SharedPref.checkSettings(mContext, "tracks_for_stations") && !track.equals(" ")) {
			holder.track.setText(SingleItem.getTrack());
			holder.track.setVisibility(View.VISIBLE);
		} else {
			holder.track.setVisibility(View.GONE);
		}

		Glide.with(MainActivity.thisA.getApplicationContext())
				.load(SingleItem.iconUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.crossFade(100)
				.centerCrop()
				.error(R.drawable.gradient_5)
				.into(holder.iconUrl);

		// getAdapterPosition is taken when the tap happens, so inserts or removals after binding
		// do not shift the reported index; it is -1 while the row is being removed.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				recyclerClickListener.onClick(holder.getAdapterPosition());
			}
		});

	}

	/**
	 * Looks up the station id at a position. A position outside the list throws
	 * IndexOutOfBoundsException, so callers should pass a current adapter position and not -1.
	 */
	public String getID(int position){
		return stations.get(position).getId();
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return (null != stations ? stations.size() : 0);
	}

	/**
	 * Caches lookups of the row's views so that each bind only sets text, visibility and images.
	 */
	public class SingleItemRowHolder extends RecyclerView.ViewHolder {

		protected TextView name;
		protected RoundedImageView iconUrl;
		protected TextView cats;
		protected LinearLayout cardView;
		protected TextView totalViews;
		protected TextView track;

		protected String streams;
		protected String[] catsId;
		protected TextView description;
		protected int id,rateAvg,totalRate;
		protected boolean isOnline;

		public SingleItemRowHolder(View view) {
			super(view);

			this.name = itemView.findViewById(R.id.tvTitle);
			this.iconUrl = itemView.findViewById(R.id.itemImage);
			this.cats = itemView.findViewById(R.id.tvGenre);
			this.cardView = itemView.findViewById(R.id.cv_main);
			this.totalViews = itemView.findViewById(R.id.tvTotalViews);
			this.track = itemView.findViewById(R.id.tvTrack);
		}
	}
}
