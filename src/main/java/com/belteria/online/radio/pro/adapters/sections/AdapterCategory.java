/*
 * Shows a list of category sections, each row a header title and subtitle over a horizontal strip
 * of that section's ItemCategory entries. onCreateViewHolder inflates item_category_section and
 * ItemRowHolder looks up its views once; onBindViewHolder reads the section at the bound position,
 * fills the texts and gives the strip a new ListCategory adapter. The section list is kept by
 * reference, not copied, so getItemCount and binding read the caller's list as it stands.
 */
package com.belteria.online.radio.pro.adapters.sections;

import android.annotation.SuppressLint;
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
import com.belteria.online.radio.pro.activity.CategoryActivity;
import com.belteria.online.radio.pro.activity.MainActivity;
import com.belteria.online.radio.pro.adapters.sectionitems.ListCategory;
import com.belteria.online.radio.pro.item.ItemCategory;
import com.belteria.online.radio.pro.item.sectionitems.ItemCategorySection;

import java.util.ArrayList;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ItemRowHolder> {
	
	public static String totalSize = "";

    private ArrayList<ItemCategorySection> sections;
    private Context mContext;

    public AdapterCategory(Context context, ArrayList<ItemCategorySection> sections) {
        this.sections = sections;
        this.mContext = context;
    }

    @Override
    @NonNull
    public ItemRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so layout_ attributes on the layout's root are not applied.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_category_section, null);
        return new ItemRowHolder(v);
    }

	@SuppressLint("SetTextI18n")
	@Override
    public void onBindViewHolder(@NonNull ItemRowHolder holder, int i) {
		
        final String name = sections.get(i).getHeaderTitle();
		final String total = sections.get(i).getHeaderSubTitle();

        final ArrayList<ItemCategory> singleSectionItems = sections.get(i).getAllItemsInSection();

		

        holder.itemTitle.setText(name);

		holder.itemSubTitle.setText(total );

        // A new inner adapter and layout manager on every bind means a recycled holder drops the
        // previous section's strip entirely.
        ListCategory itemListDataAdapter = new ListCategory(mContext, singleSectionItems );

        holder.recycler_view_list.setHasFixedSize(true);
        holder.recycler_view_list.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        holder.recycler_view_list.setAdapter(itemListDataAdapter);
        // Off, so the horizontal strip does not take part in the outer list's nested scrolling.
        holder.recycler_view_list.setNestedScrollingEnabled(false);
		
        // Position i is not used here, so every row opens the same CategoryActivity with no
        // extras; MainActivity.thisA must be non-null when the row is tapped.
        holder.openCategory.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					
					Intent intent = new Intent(MainActivity.thisA, CategoryActivity.class);
					MainActivity.thisA.startActivity(intent);
					MainActivity.thisA.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					
				}
			});
		
		 
        
    }

    @Override
    public int getItemCount() {
        // A null section list counts as zero rows rather than throwing.
        return (null != sections ? sections.size() : 0);
    }

    public class ItemRowHolder extends RecyclerView.ViewHolder {

        protected TextView itemTitle;
		protected TextView itemSubTitle;
		
		protected TextView totalCats;
		
        protected RecyclerView recycler_view_list;
		protected RelativeLayout openCategory;
		
        public ItemRowHolder(View itemView) {
            super(itemView);
			

            this.itemTitle = itemView.findViewById(R.id.itemTitle);
			this.itemSubTitle = itemView.findViewById(R.id.itemSubTitle);
			
			this.recycler_view_list = itemView.findViewById(R.id.recycler_view_list);
			
			this.openCategory = itemView.findViewById(R.id.openCategoryActivity);
			
			this.totalCats = itemView.findViewById(R.id.totalCats);
			
        }
    }

	/**
	 * Returns its argument as given, e.g. getTotal("12") is "12".
	 */
	public static String getTotal(String total) {
		return total;
	}
}
