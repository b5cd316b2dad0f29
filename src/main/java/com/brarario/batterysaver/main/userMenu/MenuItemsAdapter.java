/*
 * Shows the user menu as a RecyclerView list in which each row, inflated from user_menu_item_view,
 * displays a MenuItem's icon and title and passes taps to that item's own click listener. Items
 * arrive only through setItems, which appends them and redraws the whole list.
 */
package com.brarario.batterysaver.main.userMenu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MenuItemsAdapter extends RecyclerView.Adapter<MenuItemsAdapter.MenuItemsViewHolder> {

    private final List<MenuItem> items;

    public MenuItemsAdapter() {
        items = new ArrayList<>();
    }

    class MenuItemsViewHolder extends RecyclerView.ViewHolder{

        ImageView icon;
        TextView title;

        MenuItemsViewHolder(View itemView) {
            super(itemView);

            icon = itemView.findViewById(R.id.itemIcon);
            title = itemView.findViewById(R.id.itemTitle);
        }
    }


    @Override
    public MenuItemsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuItemsViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.user_menu_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(MenuItemsViewHolder holder, int position) {
        // Reads the item at the holder's current adapter position rather than the position
        // argument.
        final MenuItem item = items.get(holder.getAdapterPosition());

        holder.icon.setImageResource(item.icon);
        holder.title.setText(item.title);

        // Replaces any listener left on a recycled row, so a tap reaches the item now shown.
        holder.itemView.setOnClickListener(item.clickListener);
    }

    @Override
    public int getItemCount() { return items.size(); }

    /**
     * Adds to the existing items instead of replacing them: passing the same three items twice
     * gives six rows.
     */
    public void setItems(Collection<MenuItem> menuItems) {
        items.addAll(menuItems);
        notifyDataSetChanged();
    }
}
