/*
 * Shows favourite stations as rows, and for each item picks one of three row kinds. The first is a
 * placeholder row that opens AddStationActivity. The second is a user-added station with an
 * options menu that can request its deletion through AsyncDelUserStation. The third is a regular
 * station with a rating and a view count. A setting read through SharedPref decides whether
 * regular rows show their track line, and taps on the last two kinds go to the
 * RecyclerClickListener with the holder's current position. Filtering works as in the category
 * list: fullList stays fixed while FavoriteFilter swaps arrayList and redraws.
 */
package com.belteria.online.radio.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.firebase.auth.FirebaseAuth;
import com.makeramen.roundedimageview.RoundedImageView;
import com.belteria.online.radio.pro.Constants;
import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.AddStationActivity;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.async.AsyncDelUserStation;
import com.belteria.online.radio.pro.interfaces.RecyclerClickListener;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.utils.SharedPref;

import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

public class FavoriteAdapter extends RecyclerView.Adapter<FavoriteAdapter.FavoriteViewHolder> {

    /**
     * Used in onBindViewHolder for the settings check.
     */
    public Context context;
    private ArrayList<ItemStation> fullList;
    /**
     * The list that the rows, getItemCount and getID read. It is replaced by each filter result.
     */
    private ArrayList<ItemStation> arrayList;
    private RecyclerClickListener recyclerClickListener;
    private FavoriteFilter filter;

    /**
     * The given list is stored, not copied, as both fullList and arrayList. Until a filter result
     * replaces arrayList, changes the caller makes to the list show up in the rows.
     */
    public FavoriteAdapter(Context context, ArrayList<ItemStation> arrayList, RecyclerClickListener recyclerClickListener, String categoryName) {

        this.arrayList = arrayList;
        this.fullList = arrayList;
        this.context = context;
        this.recyclerClickListener = recyclerClickListener;



    }


    @NonNull
    @Override
    public FavoriteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item, parent, false);


        return new FavoriteViewHolder(v);
    }


    @Override
    public void onBindViewHolder(@NonNull final FavoriteViewHolder holder, final int position) {

        final ItemStation itemStation = arrayList.get(position);

        // Every row first starts this icon load with gradient_5 as the fallback. The user-station
        // branches then start a second load into the same ImageView, and Glide drops the earlier
        // request for that view.
        Glide.with(MainActivity.thisA.getApplicationContext())
                .load(itemStation.getIconUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade(700)
                .centerCrop()
                .error(R.drawable.gradient_5)
                .into(holder.iconUrl);

        holder.name.setText(itemStation.getName());
        holder.track.setText(itemStation.getTrack());
        holder.cats.setText(itemStation.getCats());
        // rateAvg is stored as a string and parsed into a float on every bind.
        holder.ratingBar.setRating(Float.parseFloat(itemStation.rateAvg));
        holder.totalViews.setText(itemStation.getTotalViews());



        // The setting changes only regular rows: when it is on they show the track line, and when
        // it is off they hide it. The placeholder and user-station branches are the same in both
        // halves of this if.
        if (SharedPref.checkSettings(context, "tracks_for_stations")) {
            // The placeholder row is recognised by this exact id string, leading space included.
            if (itemStation.getId().equals(" add_user_station")) {
                // Every branch sets the visibility of all six optional views: rating bar, view
                // count, views icon, track, category and options button. Holders are recycled, so
                // any view left unset would keep the state from the row it showed last.
                holder.ratingBar.setVisibility(View.GONE);
                holder.totalViews.setVisibility(View.GONE);
                holder.viewsIcon.setVisibility(View.GONE);

                holder.track.setVisibility(View.VISIBLE);
                holder.cats.setVisibility(View.GONE);

                // The try covers both hiding the keyboard and starting the activity, so if either
                // fails the error is printed and the tap does nothing more. Unlike the other rows,
                // this tap never calls the RecyclerClickListener.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            MainActivity.hideKeyboard(MainActivity.thisA);
                            Intent intent = new Intent(MainActivity.thisA, AddStationActivity.class);
                            // The three extras send the application id, version code and version
                            // name as fixed values.
                            intent.putExtra("app_application_id", "com.belteria.online.radio.pro");
                            intent.putExtra("app_version_code", 107);
                            intent.putExtra("app_version_name", "2.4");
                            MainActivity.thisA.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                // The placeholder row has no options menu.
                holder.optionsButton.setVisibility(View.GONE);


            } else {


                // A user-added station is marked by lastUpdate holding "userstation".
                if (itemStation.getLastUpdate().equals("userstation")) {

                    // A second load into the same view that uses a different fallback image and no
                    // cross-fade.
                    Glide.with(MainActivity.thisA.getApplicationContext())
                            .load(itemStation.getIconUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .error(R.drawable.bg_default_album_art)
                            .into(holder.iconUrl);

                    holder.cats.setVisibility(View.VISIBLE);

                    holder.ratingBar.setVisibility(View.GONE);
                    holder.totalViews.setVisibility(View.GONE);
                    holder.viewsIcon.setVisibility(View.GONE);


                    // If hideKeyboard throws, the error is only printed, so the listener still
                    // gets called. The position is read at tap time, so it follows moves made
                    // since binding. It can be RecyclerView.NO_POSITION (-1) if the holder is no
                    // longer bound.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                MainActivity.hideKeyboard(MainActivity.thisA);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recyclerClickListener.onClick(holder.getAdapterPosition());
                        }
                    });

                    // A track of "default" hides the line. Any other track is shown in the
                    // asbestos colour, which a regular row resets later if it reuses this holder.
                    if (itemStation.getTrack().equals("default")) {
                        holder.track.setVisibility(View.GONE);
                    } else {
                        holder.track.setVisibility(View.VISIBLE);
                        holder.track.setTextColor(MainActivity.thisA.getApplicationContext().getResources().getColor(R.color.asbestos));
                    }


                    holder.optionsButton.setVisibility(View.VISIBLE);
                    // The options listener is set only in the branches that make the button
                    // visible.
                    holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The menu is built fresh on each tap. The theme wrapper applies the
                            // PopupMenu style to the popup.
                            ContextThemeWrapper ctw = new ContextThemeWrapper(holder.optionsButton.getContext(), R.style.PopupMenu);
                            PopupMenu popup = new PopupMenu(ctw, holder.optionsButton);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.fragment_fav_userstation, popup.getMenu());

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.popup_delUserStation:

                                            // Deletion is requested only when a Firebase user is
                                            // signed in, and without one this menu item does
                                            // nothing. The request string is built from the
                                            // station id and that user's uid. Constants.context is
                                            // assigned just before the task is started.
                                            FirebaseAuth mAuth = FirebaseAuth.getInstance();
                                            if (mAuth.getCurrentUser() != null) {

                                                Constants.context = MainActivity.thisA;
                                                new AsyncDelUserStation().execute("https://radio-apps.example/api/userstation?del=" + itemStation.getId() + "&token=" + mAuth.getCurrentUser().getUid());
                                            }
                                            break;

                                    }
                                    // Returns true for any menu item, which marks the click as
                                    // handled.
                                    return true;
                                }
                            });

                            popup.show();
                        }
                    });


// если это эфир - то названием трека у него будет " "
                } else {
                    // Only a track that is exactly one space is replaced with the fixed label. Any
                    // other track keeps the text set at the top of this method.
                    if (itemStation.getTrack().equals(" ")) {
                        holder.track.setText("Эфир радиостанции");
                    }

                    holder.track.setVisibility(View.VISIBLE);
                    // A row used before for a user station keeps its grey track colour otherwise.
                    holder.track.setTextColor(holder.trackColors);

                    // Regular stations have no options menu.
                    holder.optionsButton.setVisibility(View.GONE);
                    holder.cats.setVisibility(View.VISIBLE);

                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.totalViews.setVisibility(View.VISIBLE);
                    holder.viewsIcon.setVisibility(View.VISIBLE);

                    // The tap goes to the listener in the same way as for user stations.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                MainActivity.hideKeyboard(MainActivity.thisA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recyclerClickListener.onClick(holder.getAdapterPosition());
                        }
                    });

                }
            }



        } else {


            // With the setting off, the placeholder branch and the user-station branch repeat the
            // ones above line for line. Only the regular-row branch at the end differs.
            if (itemStation.getId().equals(" add_user_station")) {

                holder.ratingBar.setVisibility(View.GONE);
                holder.totalViews.setVisibility(View.GONE);
                holder.viewsIcon.setVisibility(View.GONE);

                holder.track.setVisibility(View.VISIBLE);
                holder.cats.setVisibility(View.GONE);

                // As in the setting-on half, this tap only opens AddStationActivity, and any
                // failure is printed.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            MainActivity.hideKeyboard(MainActivity.thisA);
                            Intent intent = new Intent(MainActivity.thisA, AddStationActivity.class);
                            intent.putExtra("app_application_id", "com.belteria.online.radio.pro");
                            intent.putExtra("app_version_code", 107);
                            intent.putExtra("app_version_name", "2.4");
                            MainActivity.thisA.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });

                holder.optionsButton.setVisibility(View.GONE);


            } else {


                // Identical handling for user-added stations: second icon load, hidden rating and
                // views, menu with delete.
                if (itemStation.getLastUpdate().equals("userstation")) {

                    Glide.with(MainActivity.thisA.getApplicationContext())
                            .load(itemStation.getIconUrl())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .centerCrop()
                            .error(R.drawable.bg_default_album_art)
                            .into(holder.iconUrl);

                    holder.cats.setVisibility(View.VISIBLE);

                    holder.ratingBar.setVisibility(View.GONE);
                    holder.totalViews.setVisibility(View.GONE);
                    holder.viewsIcon.setVisibility(View.GONE);


                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                MainActivity.hideKeyboard(MainActivity.thisA);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recyclerClickListener.onClick(holder.getAdapterPosition());
                        }
                    });

                    if (itemStation.getTrack().equals("default")) {
                        holder.track.setVisibility(View.GONE);
                    } else {
                        holder.track.setVisibility(View.VISIBLE);
                        holder.track.setTextColor(MainActivity.thisA.getApplicationContext().getResources().getColor(R.color.asbestos));
                    }


                    holder.optionsButton.setVisibility(View.VISIBLE);
                    holder.optionsButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ContextThemeWrapper ctw = new ContextThemeWrapper(holder.optionsButton.getContext(), R.style.PopupMenu);
                            PopupMenu popup = new PopupMenu(ctw, holder.optionsButton);
                            MenuInflater inflater = popup.getMenuInflater();
                            inflater.inflate(R.menu.fragment_fav_userstation, popup.getMenu());

                            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                @Override
                                public boolean onMenuItemClick(MenuItem item) {
                                    switch (item.getItemId()) {
                                        case R.id.popup_delUserStation:

                                            // The deletion is skipped when no Firebase user is
                                            // signed in, as above.
                                            FirebaseAuth mAuth = FirebaseAuth.getInstance();
                                            if (mAuth.getCurrentUser() != null) {

                                                Constants.context = MainActivity.thisA;
                                                new AsyncDelUserStation().execute("https://radio-apps.example/api/userstation?del=" + itemStation.getId() + "&token=" + mAuth.getCurrentUser().getUid());
                                            }
                                            break;

                                    }
                                    return true;
                                }
                            });

                            popup.show();
                        }
                    });


                } else {

                    // With the setting off, regular rows hide the track line, so its text colour
                    // is not reset here.
                    holder.optionsButton.setVisibility(View.GONE);
                    holder.track.setVisibility(View.GONE);
                    holder.cats.setVisibility(View.VISIBLE);

                    holder.ratingBar.setVisibility(View.VISIBLE);
                    holder.totalViews.setVisibility(View.VISIBLE);
                    holder.viewsIcon.setVisibility(View.VISIBLE);

                    // Same tap handling as the other station rows: errors from hideKeyboard are
                    // printed and the current position is passed on.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                MainActivity.hideKeyboard(MainActivity.thisA);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            recyclerClickListener.onClick(holder.getAdapterPosition());
                        }
                    });

                }

            }
        }
    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Reads from the shown list, so the id matches what the user sees at that position after
     * filtering.
     */
    public String getID(int i) {
        return arrayList.get(i).getId();
    }

    /**
     * Created on the first call and reused after that.
     */
    public android.widget.Filter getFilter() {
        if (filter == null) {
            filter = new FavoriteFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    final class FavoriteViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView totalRate;
        TextView cats;
        protected ImageView viewsIcon;
        TextView totalViews;
        RoundedImageView iconUrl;
        ImageView optionsButton;
        MaterialRatingBar ratingBar;
        protected TextView track;
        /**
         * The track's text colours, read from the layout when the holder is created. A regular row
         * uses them to undo the asbestos colour that a user-station row may have set on the same
         * recycled view.
         */
        ColorStateList trackColors;


        FavoriteViewHolder(View itemView) {
            super(itemView);

            viewsIcon = itemView.findViewById(R.id.iv_totalViews);
            name = itemView.findViewById(R.id.textView_songname);
            totalRate = itemView.findViewById(R.id.textView_totalrate_songlist);
            cats = itemView.findViewById(R.id.textView_catname);
            iconUrl = itemView.findViewById(R.id.imageView_songlist);
            optionsButton = itemView.findViewById(R.id.imageView_option_songlist);
            ratingBar = itemView.findViewById(R.id.ratingBar_songlist);
            totalViews = itemView.findViewById(R.id.textView_views);
            track = itemView.findViewById(R.id.textView_track);
            // This has to run after track is looked up and before any bind changes its colour, so
            // it holds the layout's own colours.
            trackColors = track.getTextColors();
        }

    }


    /**
     * Matches rows of all three kinds by name in the same way, so the placeholder row drops out of
     * the results whenever its name does not contain the search text.
     */
    final class FavoriteFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Lowercasing both sides makes the match ignore case. For example, "JAZZ" keeps
            // "Smooth Jazz" and drops "News", which gives count 1.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<ItemStation> filteredItems = new ArrayList<ItemStation>();

                // Runs on Filter's worker thread and scans fullList, so each search starts from
                // every favourite, not from the previous result.
                for (int i = 0, l = fullList.size(); i < l; i++) {
                    if (fullList.get(i).getName().toLowerCase().contains(constraint)) {
                        filteredItems.add(fullList.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty search hands back fullList itself, which makes arrayList the original
                // list object again.
                synchronized (this) {
                    result.values = fullList;
                    result.count = fullList.size();
                }
            }
            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            // Filter delivers this on the UI thread. Only the shown reference changes, and every
            // row is rebound. Because rows are rebound, the per-row visibility choices in
            // onBindViewHolder are made again for each visible item.
            arrayList = (ArrayList<ItemStation>) results.values;
            notifyDataSetChanged();
        }
    }
}
