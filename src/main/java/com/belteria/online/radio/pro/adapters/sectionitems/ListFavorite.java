/*
 * Binds favourite stations to item_favorite rows, showing name, genres, a worded listen count,
 * average rating, optional current track and icon. Taps are not resolved here: each card reports
 * the holder's current adapter position to the RecyclerClickListener given to the constructor, and
 * the owner maps that position back to its own list. Icons load through the application context of
 * the shared MainActivity.thisA, which must be set before binding.
 */
package com.belteria.online.radio.pro.adapters.sectionitems;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.interfaces.RecyclerClickListener;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.JsonUtils;
import com.belteria.online.radio.pro.utils.SharedPref;

import java.util.ArrayList;

public class ListFavorite extends RecyclerView.Adapter<ListFavorite.SingleItemRowHolder> {

	private ArrayList<ItemStation> stations;
	public Context mContext;
	public RecyclerClickListener recyclerClickListener;


	public ListFavorite(Context context, ArrayList<ItemStation> stations, RecyclerClickListener recyclerClickListener) {

		this.recyclerClickListener = recyclerClickListener;
		this.stations = stations;
		this.mContext = context;
	}

	@Override
	@NonNull
	public SingleItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_favorite, null);
		return new SingleItemRowHolder(v);
	}

	@Override
	public void onBindViewHolder(final SingleItemRowHolder holder, int i) {


		final ItemStation SingleItem = stations.get(i);

		String track = SingleItem.getTrack();

		holder.name.setText(SingleItem.getName());
		holder.cats.setText(SingleItem.getCats());
		// totalViews must be a decimal integer string, or Long.parseLong throws
		// NumberFormatException. The count and three word forms are passed to
		// JsonUtils.choosePluralMerge, and its result is shown.
		holder.totalViews.setText(JsonUtils.choosePluralMerge(Long.parseLong(SingleItem.totalViews), "прослушивание", "прослушивания", "прослушиваний"));

		// A zero rating shows "-". Otherwise the decimal point becomes a comma, so 4.5 shows as
		// "4,5", and 4 shows as "4,0" because String.valueOf on a double keeps at least one
		// decimal place.
		double objectRate = Double.valueOf(SingleItem.getRateAvg());
		if (objectRate != 0) {
			holder.rateAvg.setText(String.valueOf(objectRate).replace(".", ","));
		} else {
			holder.rateAvg.setText("-");
		}

		// The track line shows only when the "tracks_for_stations" setting is on and the track is
		// not a single space; the setting is checked first, so the track string is read only when
		// it is on. Visibility is set in both branches because a holder is reused for other
		// stations.
		if(SharedPref.checkSettings(mContext, "tracks_for_stations") && !track.equals(" ")) {
			holder.track.setText(SingleItem.getTrack());
			holder.track.setVisibility(View.VISIBLE);
		} else {
			holder.track.setVisibility(View.GONE);
		}

		Glide.with(MainActivity.thisA.getApplicationContext())
				.load(SingleItem.iconUrl)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.crossFade(100)
				.error(R.drawable.gradient_5)
				.into(holder.iconUrl);

		// The position is read at tap time instead of using i, so it stays correct after items
		// move. It is NO_POSITION (-1) while the row is being removed.
		holder.cardView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				recyclerClickListener.onClick(holder.getAdapterPosition());
			}
		});

	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so no rows are created until a list is supplied.
		return (null != stations ? stations.size() : 0);
	}

	/**
	 * Caches the row's views once per inflation, so binding does not search the hierarchy again.
	 */
	public class SingleItemRowHolder extends RecyclerView.ViewHolder {

		protected TextView name;
		protected RoundedImageView iconUrl;
		protected TextView cats;
		protected LinearLayout cardView;
		protected TextView totalViews;
		protected TextView track;
		protected ImageView imgRate;
		protected TextView rateAvg;

		protected String streams;
		protected String[] catsId;
		protected TextView description;
		protected int id;
		protected TextView totalRate;
		protected boolean isOnline;

		public SingleItemRowHolder(View view) {
			super(view);

			this.name = itemView.findViewById(R.id.tvTitle);
			this.iconUrl = itemView.findViewById(R.id.itemImage);
			this.cats = itemView.findViewById(R.id.tvGenre);
			this.cardView = itemView.findViewById(R.id.cv_main);
			this.totalViews = itemView.findViewById(R.id.tvTotalViews);
			this.track = itemView.findViewById(R.id.tvTrack);
			this.imgRate = itemView.findViewById(R.id.imgRate);
			this.rateAvg = itemView.findViewById(R.id.tvTotalRate);

		}
	}
}
