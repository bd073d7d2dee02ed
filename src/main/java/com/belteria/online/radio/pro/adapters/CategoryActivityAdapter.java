/*
 * Shows categories as rows, each with a name, a station count and an image loaded through Glide,
 * and narrows the rows by a name search. The adapter keeps two list references. fullList is never
 * reassigned, while arrayList is the list the rows read, and CategoryFilter swaps it for a
 * filtered list. Callers get the filter from getFilter and call its filter method. The results
 * come back through publishResults, which redraws all rows, and getID then maps a shown position
 * to that category's id.
 */
package com.belteria.online.radio.pro.adapters;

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
import com.belteria.online.radio.pro.item.ItemCategory;
import com.belteria.online.radio.pro.utils.JsonUtils;

import java.util.ArrayList;

public class CategoryActivityAdapter extends RecyclerView.Adapter<CategoryActivityAdapter.CategoryViewHolder> {

    /**
     * Starts as the same list object as arrayList. Because it is never reassigned, an empty search
     * can bring back every category.
     */
    private ArrayList<ItemCategory> fullList;
    /**
     * getItemCount, onBindViewHolder and getID all index into this list, so once a filter has run,
     * positions refer to the filtered rows.
     */
    private ArrayList<ItemCategory> arrayList;

    /**
     * Created the first time getFilter is called and reused after that.
     */
    private CategoryFilter filter;

    private Context context;
    private JsonUtils jsonUtils;

    public CategoryActivityAdapter(Context context, ArrayList<ItemCategory> arrayList) {
        this.context = context;
        this.arrayList = arrayList;
        this.fullList = arrayList;
        this.jsonUtils = new JsonUtils(context);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_activity_category_item, parent, false);


        return new CategoryViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, final int position) {
        final ItemCategory itemCategory = arrayList.get(position);

        holder.name.setText(itemCategory.getName());

        holder.totalStations.setText(itemCategory.getTotalStations());

        // Glide fades the image in over 700 ms, caches it on disk and shows gradient_7 if the load
        // fails.
        Glide.with(context)
                .load(itemCategory.getImage())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade(700)
                .centerCrop()
                .error(R.drawable.gradient_7)
                .into(holder.imageView);

    }


    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Reads from the shown list, so after a search the same position can name a different category
     * than before.
     */
    public String getID(int i) {
        return arrayList.get(i).getId();
    }

    public android.widget.Filter getFilter() {
        if (filter == null) {
            filter = new CategoryFilter();
        }
        return filter;
    }

    /**
     * The id is just the row position, so it changes whenever the filter changes the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    final class CategoryViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView totalStations;

        RoundedImageView imageView;

        LinearLayout cardView;
        LinearLayout categoryLayout;

        CategoryViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.tv_Name);
            totalStations = itemView.findViewById(R.id.tvTotalStations);
            imageView = itemView.findViewById(R.id.itemImage);
            cardView = itemView.findViewById(R.id.cv_main);
            categoryLayout = itemView.findViewById(R.id.ll_cat);
        }

    }

    final class CategoryFilter extends android.widget.Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The search text is lowercased once and each name is lowercased before the contains
            // check, so matching ignores case. For example, "ROCK" matches "Classic Rock" but not
            // "Pop", which gives count 1.
            constraint = constraint.toString().toLowerCase();
            FilterResults result = new FilterResults();
            if (constraint.toString().length() > 0) {
                ArrayList<ItemCategory> filteredItems = new ArrayList<ItemCategory>();

                // Android's Filter runs this on a worker thread, and it reads fullList, never the
                // shown list.
                for (int i = 0, l = fullList.size(); i < l; i++) {
                    if (fullList.get(i).getName().toLowerCase().contains(constraint)) {
                        filteredItems.add(fullList.get(i));
                    }
                }
                result.count = filteredItems.size();
                result.values = filteredItems;
            } else {
                // An empty search returns fullList itself, not a copy, so the shown list becomes
                // the original object again.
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

            // Filter delivers this on the UI thread. Only the shown reference is swapped and
            // fullList stays the same. Every row is redrawn because no per-item change is known.
            arrayList = (ArrayList<ItemCategory>) results.values;
            notifyDataSetChanged();
        }
    }
}
