/*
 * Feeds FavouriteTool entries to a RecyclerView. Each row is inflated from favourite_tool_view and
 * bound to one tool's icon, title, description and click listener. Items arrive through setItems,
 * which asks the view to rebind every row.
 */
package com.brarario.batterysaver.favouriteTools;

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

public class FavouriteToolsAdapter extends RecyclerView.Adapter<FavouriteToolsAdapter.FavouriteToolViewHolder> {
    /**
     * Looks up the row's child views once per inflated row, so each rebinding skips findViewById.
     */
    class FavouriteToolViewHolder extends RecyclerView.ViewHolder {
        public final ImageView iconView ;
        public final TextView title ;
        public final TextView description ;
        private final ImageView button ;

        FavouriteToolViewHolder(View view) {
            super(view) ;
            iconView = view.findViewById(R.id.toolIcon) ;
            title = view.findViewById(R.id.toolTitle) ;
            description = view.findViewById(R.id.toolDescription) ;
            button = view.findViewById(R.id.toolButton) ;
        }
    }

    private List<FavouriteTool> toolsList = new ArrayList<>() ;

    @Override
    public FavouriteToolViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View viewItem = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.favourite_tool_view, viewGroup, false) ;
        return new FavouriteToolViewHolder(viewItem) ;
    }

    @Override
    public void onBindViewHolder(FavouriteToolViewHolder viewHolder, final int i) {
        viewHolder.iconView.setImageResource(toolsList.get(i).iconID);
        viewHolder.title.setText(toolsList.get(i).title);
        viewHolder.description.setText(toolsList.get(i).description);
        // The whole row receives the tool's listener, so a tap anywhere on it runs the tool and
        // saves its use time.
        viewHolder.itemView.setOnClickListener(toolsList.get(i).clickListener);
    }

    @Override
    public int getItemCount() {
        return toolsList.size() ;
    }
    public void setItems(Collection<FavouriteTool> favouriteToolsList) {
        // Appends to the current items without clearing them, so passing the same three tools
        // twice shows six rows.
        toolsList.addAll(favouriteToolsList) ;
        notifyDataSetChanged();
    }
}
