/*
 * Shows equalizer presets as tiles and applies a preset when one is tapped. applyPreset works on
 * shared static state: the equalizer of the running PlayerService, and the switch, band sliders
 * and context of EqualizerActivity. The service must be started and the equalizer screen's views
 * created before a tap. When the service is missing or not started, the tap does nothing. Each
 * position is its own view type.
 */
package com.belteria.online.radio.pro.adapters.sectionitems;

import android.annotation.SuppressLint;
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
import com.belteria.online.radio.pro.equalizer.EqualizerActivity;
import com.belteria.online.radio.pro.equalizer.EqualizerController;
import com.belteria.online.radio.pro.item.ItemPreset;
import com.belteria.online.radio.pro.service.PlayerService;

import java.util.ArrayList;

public class ListPresets extends RecyclerView.Adapter<ListPresets.SingleItemRowHolder> {

	private ArrayList<ItemPreset> presets;
	private Context mContext;
	private EqualizerController equalizerController = new EqualizerController();


	public ListPresets(Context context, ArrayList<ItemPreset> presets) {

		this.presets = presets;
		mContext = context;

	}

	@Override
	@NonNull
	public SingleItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
		View v= LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_preset,null);
		return new SingleItemRowHolder(v);
	}

	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(SingleItemRowHolder holder, int i) {

		final ItemPreset SingleItem = presets.get(i);

		holder.name.setText(SingleItem.getName());

		// Unlike the station lists, images here load through the adapter's own context.
		Glide.with(mContext)
				.load(SingleItem.getImage())
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.centerCrop()
				.error(R.drawable.gradient_7)
				.into(holder.imageView);

		// The lambda captures the bound preset, so a tap applies the preset shown in that row.
		holder.cardView.setOnClickListener(view -> applyPreset(SingleItem, view));

	}

	/**
	 * Applies a preset only when PlayerService.playerService is set and getOnStarted is true. It
	 * then enables the equalizer if needed, switches to the preset, copies bands 0 to 4 onto the
	 * sliders and saves the levels.
	 */
	private void applyPreset(ItemPreset SingleItem, View v) {
		try {
			if (PlayerService.playerService != null) {
				if (PlayerService.getOnStarted()) {
					// Turning the equalizer on and ticking the switch together keeps the screen in
					// step with the effect.
					if (!PlayerService.mEqualizer.getEnabled()) {
						PlayerService.mEqualizer.setEnabled(true);
						EqualizerActivity.switchEnable.setChecked(true);
					}
					// The preset id must parse as a short. NumberFormatException is an
					// IllegalArgumentException, so a bad id is caught below and nothing changes.
					short presetIndex = Short.parseShort(SingleItem.getId());
					PlayerService.mEqualizer.usePreset(presetIndex);
					// Bands are read back only after usePreset, so the sliders show the preset's
					// levels. Each level passes through convertToSeekBarValue, and saveBandLevels
					// stores them afterwards.
					EqualizerActivity.eqSlider0.setProgress(EqualizerController.convertToSeekBarValue(PlayerService.mEqualizer.getBandLevel((short) 0)));
					EqualizerActivity.eqSlider1.setProgress(EqualizerController.convertToSeekBarValue(PlayerService.mEqualizer.getBandLevel((short) 1)));
					EqualizerActivity.eqSlider2.setProgress(EqualizerController.convertToSeekBarValue(PlayerService.mEqualizer.getBandLevel((short) 2)));
					EqualizerActivity.eqSlider3.setProgress(EqualizerController.convertToSeekBarValue(PlayerService.mEqualizer.getBandLevel((short) 3)));
					EqualizerActivity.eqSlider4.setProgress(EqualizerController.convertToSeekBarValue(PlayerService.mEqualizer.getBandLevel((short) 4)));
					EqualizerController.saveBandLevels(EqualizerActivity.context);
				} else return;
			}
		} catch (IllegalStateException e) {
			// Errors from these calls are printed and otherwise ignored, so a failure midway
			// leaves earlier sliders already updated.
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedOperationException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		// A null preset list shows no tiles.
		return (null != presets ? presets.size() : 0);
	}

	public class SingleItemRowHolder extends RecyclerView.ViewHolder {

		TextView name;
		LinearLayout cardView;
		RoundedImageView imageView, genreShadow;

		public SingleItemRowHolder(View view) {
			super(view);

			this.cardView = view.findViewById(R.id.cv_main);
			this.name = view.findViewById(R.id.tvTitle);
			this.imageView = view.findViewById(R.id.itemImage);
			this.genreShadow = view.findViewById(R.id.shadow_genre);

			// An empty listener makes the whole row clickable, while taps are applied only by the
			// card listener set at bind time.
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}
	}

	/**
	 * One view type per position means a holder is only reused for the same row.
	 */
	@Override
	public int getItemViewType(int position) {
		return position;
	}
}
