/*
 * Shows the favourite-tools screen: it inflates the layout, starts an animated background fade on
 * the container, and fills a vertical list with the items from FavouriteTools. The child fragment
 * manager is passed along, so items can open fragments nested inside this one.
 */
package com.brarario.batterysaver.main;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;
import com.brarario.batterysaver.favouriteTools.FavouriteTools;
import com.brarario.batterysaver.favouriteTools.FavouriteToolsAdapter;

public class FavouriteToolsFragment extends Fragment {

    private RecyclerView menuItemsView;

    private ImageView avatarView;

    private TextView userNameView;

    AnimationDrawable animationDrawable;
    LinearLayout lin;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.favourite_tools_fragment_view, container, false);

        lin=view.findViewById(R.id.fav);
         // The container's background must be an AnimationDrawable, otherwise this cast throws
         // ClassCastException when the view is created.
         animationDrawable=(AnimationDrawable)lin.getBackground();
        // Times are in milliseconds, so frames fade in over 2.5 seconds and fade out over 4.5
        // seconds.
        animationDrawable.setEnterFadeDuration(2500);
        animationDrawable.setExitFadeDuration(4500);
        animationDrawable.start();

        FavouriteToolsAdapter adapter = new FavouriteToolsAdapter();

        adapter.setItems(FavouriteTools.get(getContext(), getChildFragmentManager() , true));

        RecyclerView recyclerView = view.findViewById(R.id.favouritesView)  ;

        // A RecyclerView draws no rows until it has a layout manager; this one stacks items
        // vertically.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.setAdapter(adapter);

        return view;
    }
}
