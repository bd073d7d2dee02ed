/*
 * Shows popular station sections as rows, each a header title and subtitle over a horizontal
 * ListPopular strip of ItemStation entries. onBindViewHolder reads the section at the bound
 * position, builds the strip's adapter with a click callback, and wires the row's header to open
 * StationActivity with the fixed "popular" category. The stations and listAdapter fields are
 * shared by all rows and rewritten on each bind, so getID indexes into whichever section was bound
 * most recently. Taps rely on the static MainActivity.thisA and FragmentMain.itemPopularSection
 * being set.
 */
package com.belteria.online.radio.pro.adapters.sections;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belteria.online.radio.pro.R;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.activity.StationActivity;
import com.belteria.online.radio.pro.adapters.sectionitems.ListPopular;
import com.belteria.online.radio.pro.fragments.FragmentMain;
import com.belteria.online.radio.pro.interfaces.RecyclerClickListener;
import com.belteria.online.radio.pro.item.ItemStation;
import com.belteria.online.radio.pro.item.sectionitems.ItemPopularSection;

import java.util.ArrayList;

public class AdapterPopular extends RecyclerView.Adapter<AdapterPopular.ItemRowHolder> {

    private ArrayList<ItemPopularSection> sections;
	
	private ArrayList<ItemStation> stations;

    private Context mContext;
	
	private ListPopular listAdapter;
	
    public AdapterPopular(Context context, ArrayList<ItemPopularSection> sections) {
        this.sections = sections;
        this.mContext = context;
    }

    @Override
    @NonNull
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied;
        // ItemRowHolder then caches the child views.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_popular_section, null);
        return new ItemRowHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemRowHolder holder, int i) {
		
        final String name = sections.get(i).getHeaderTitle();
		
		final String total = sections.get(i).getHeaderSubTitle();

        // This field is overwritten on every bind, so it always holds the stations of the section
        // bound last; the row's own list is kept for its taps.
        stations = sections.get(i).getAllItemsInSection();
        // A final local is fixed at this bind; reading the field inside the listener would see a
        // later section instead.
        final ArrayList<ItemStation> rowStations = stations;
		

        holder.itemTitle.setText(name);
		
		holder.itemSubTitle.setText(total);

        // Tapping a station hands its position, the stations of this row and the "popular" tag to
        // MainActivity.thisA.showInter.
        listAdapter = new ListPopular(mContext, stations , new RecyclerClickListener() {
				@Override
				public void onClick(int position) {


					MainActivity.thisA.showInter(position,rowStations,"popular");
					
				}
			});
			
        // Fixed size tells the strip its own dimensions don't change with its adapter's contents;
        // nested scrolling is then turned off so it does not join the outer list's scroll.
        holder.recycler_view_list.setHasFixedSize(true);
        holder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.recycler_view_list.setAdapter(listAdapter);
        holder.recycler_view_list.setNestedScrollingEnabled(false);
		
		
        // The name extra comes from FragmentMain.itemPopularSection, not from the section at i, so
        // every row's header opens the same popular screen.
        holder.openPopular.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					
					Intent intent = new Intent(MainActivity.thisA, StationActivity.class);
					// The " ›" suffix of FragmentMain.itemPopularSection's header title is cut off before it
					// becomes the name extra.
					intent.putExtra("name", FragmentMain.itemPopularSection.getHeaderTitle().replace(" ›",""));
					intent.putExtra("cat_id", "popular");
					intent.putExtra("image", "popular");
					MainActivity.thisA.startActivity(intent);
					MainActivity.thisA.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					
				}
			});
		
    }
	
	/**
	 * Defers to the base adapter, giving the same ids as not overriding.
	 */
	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	/**
	 * Reads the shared stations field, so position refers to the last bound section; it throws if
	 * called before any bind or with a position outside 0..size-1, e.g. position 4 on a 4-station
	 * section.
	 */
	public String getID(int position)
	{
		return  stations.get(position).getId();
		
	}

    @Override
    public int getItemCount() {
        // A null section list counts as zero rows rather than throwing.
        return (null != sections ? sections.size() : 0);
    }
	
    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;

		protected TextView itemSubTitle;

        protected RecyclerView recycler_view_list;

		protected RelativeLayout openPopular;

        public ItemRowHolder(final View itemView) {
            super(itemView);

            this.itemTitle = itemView.findViewById(R.id.itemTitle);

			this.itemSubTitle = itemView.findViewById(R.id.itemSubTitle);
			
			this.recycler_view_list = itemView.findViewById(R.id.recycler_view_list);
			
			this.openPopular = itemView.findViewById(R.id.openPopularActivity);
			
        }
    }
	

}
