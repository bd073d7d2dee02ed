/*
 * Binds a list of categories to tiles in a RecyclerView, and the bind step picks one of two looks
 * by the item's name: a normal category tile, or a sentinel tile whose name equals a fixed label.
 * Taps go through two static helpers that start activities from the shared MainActivity.thisA.
 * That reference must be set before any row is bound or tapped, because image loading also uses
 * its application context. The view type equals the position, which ties each holder to a single
 * row.
 */
package com.belteria.online.radio.pro.adapters.sectionitems;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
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
import com.belteria.online.radio.pro.activity.CategoryActivity;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.StationActivity;
import com.belteria.online.radio.pro.item.ItemCategory;

import java.util.ArrayList;

public class ListCategory extends RecyclerView.Adapter<ListCategory.SingleItemRowHolder> {

	private ArrayList<ItemCategory> categories;
	private Context mContext;


	public ListCategory(Context context, ArrayList<ItemCategory> categories) {

		this.categories = categories;
		mContext = context;

	}

	@Override
	@NonNull
	public SingleItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category,null);
		return new SingleItemRowHolder(v);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(SingleItemRowHolder holder, int i) {

		final ItemCategory SingleItem = categories.get(i);

		// An item whose name equals the fixed label becomes the open-all tile. Every other item is
		// shown as a category with its station count and picture, and falls back to gradient_7 if
		// the image fails to load.
		if (!SingleItem.getName().equals("Посмотреть всё")) {

			holder.name.setText(SingleItem.getName());
			holder.totalStations.setText(SingleItem.getTotalStations());

			Glide.with(MainActivity.thisA.getApplicationContext())
					.load(SingleItem.getImage())
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.crossFade(300)
					.centerCrop()
					.error(R.drawable.gradient_7)
					.into(holder.imageView);

			// The lambda captures the item bound here, so a tap opens the stations of the category
			// shown at bind time.
			holder.cardView.setOnClickListener(view -> openStations(SingleItem, view));

		} else {

			// The sentinel tile hides the count and the shadow, sets 15 sp black text and paints
			// the image white. The normal branch never restores these settings, which works only
			// because each position has its own view type.
			holder.totalStations.setVisibility(View.GONE);
			holder.genreShadow.setVisibility(View.GONE);
			holder.name.setText("Посмотреть всё");
			holder.name.setTextSize(15);
			holder.name.setTextColor(MainActivity.thisA
					.getApplicationContext()
					.getResources()
					.getColor(R.color.black));

			holder.cardView.setOnClickListener(view -> openCategoryList(view));

			Glide.with(MainActivity.thisA.getApplicationContext())
					.load(R.color.white)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.error(R.color.white)
					.into(holder.imageView);
		}

	}

	/**
	 * Starts StationActivity for one category, passing its name, its id under "cat_id" and its
	 * image as extras, then plays a slide-to-the-left transition; the view argument is not read.
	 */
	private static void openStations(ItemCategory SingleItem, View v) {

		Intent intent = new Intent(MainActivity.thisA, StationActivity.class);
		intent.putExtra("name", SingleItem.getName());
		intent.putExtra("cat_id", SingleItem.getId());
		intent.putExtra("image", SingleItem.getImage());

		MainActivity.thisA.startActivity(intent);
		MainActivity.thisA.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/**
	 * Opens the full category screen without extras, using the same slide transition as the
	 * station screen.
	 */
	private static void openCategoryList(View v) {

		Intent intent = new Intent(MainActivity.thisA, CategoryActivity.class);
		MainActivity.thisA.startActivity(intent);
		MainActivity.thisA.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public int getItemCount() {
		// A null list counts as empty, so the adapter can be attached before data arrives.
		return (null != categories ? categories.size() : 0);
	}

	public class SingleItemRowHolder extends RecyclerView.ViewHolder {

		TextView name, totalStations;
		LinearLayout cardView;
		RoundedImageView imageView, genreShadow;

		public SingleItemRowHolder(View view) {
			super(view);

			this.cardView = view.findViewById(R.id.cv_main);
			this.name = view.findViewById(R.id.tvTitle);
			this.imageView = view.findViewById(R.id.itemImage);
			this.totalStations = view.findViewById(R.id.tvTotalStations);
			this.genreShadow = view.findViewById(R.id.shadow_genre);

			// This do-nothing listener makes the whole row clickable, while the real handling
			// stays in the card listener set during binding.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * Returning the position gives every row its own view type. RecyclerView then only reuses a
	 * holder for the same position, so the sentinel's styling cannot leak into another row.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
}
