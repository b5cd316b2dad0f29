/*
 * Shows the result screen after a tool finishes. It loads and shows interstitial ads and fills the
 * native and banner ad slots. It then fills a back title, an icon and three optional text lines
 * from the fragment arguments, and lists the favourite tools below. TITLE and ICON are required
 * and checked, while the other three fall back to empty text. Back pops the fragment, and the
 * settings button opens UserFragment.
 */
package com.brarario.batterysaver.fragmentWrapper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.AD.AllAdsKeyPlace;
import com.brarario.batterysaver.AD.CommonAds;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.favouriteTools.FavouriteTools;
import com.brarario.batterysaver.favouriteTools.FavouriteToolsAdapter;
import com.brarario.batterysaver.main.UserFragment;

public class CompletionFragment extends FragmentWrapperCompletion {
    /**
     * Argument keys. TITLE has the same value as CompletionModal.TITLE.
     */
    static final String TITLE = "ViewTitleExtra";
    static final String ICON = "ViewIconExtra";
    static final String LARGE_TITLE = "ViewLargeTitleExtra";
    static final String MESSAGE = "ViewMessageExtra";
    static final String COMMENT = "ViewCommentExtra";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.completion_fragment_view, container, false);

        //This is For Interstitial Ads
        AllAdsKeyPlace.LoadInterstitialAds(getActivity());
        AllAdsKeyPlace.ShowInterstitialAdsOnCreate(getActivity());

        //This is For Native Ads
        CommonAds.NativeBannerAds(getActivity(), root.findViewById(R.id.adsContainer),root.findViewById(R.id.bannerLayout));

        //This is For banner Ads
        CommonAds.BannerAds(getActivity(),root.findViewById(R.id.bannerContainer));

        root.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBack();
            }
        });

        String title = getArguments().getString(TITLE);

        // A missing title is treated as a setup error and throws before any text is shown.
        if (title == null) {
            throw new RuntimeException("Can't create completion activity. Title is not set");
        }

        ((TextView) root.findViewById(R.id.backTitle)).setText(title);
        root.findViewById(R.id.settingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // UserFragment opens in this fragment's child fragment manager, and a short
                // Settings toast appears with it.
                FragmentWrapper.openFragment(getChildFragmentManager(), new UserFragment());
                Toast.makeText(getActivity(), "Settings", Toast.LENGTH_SHORT).show();
            }
        });

        // getInt returns 0 when ICON is absent, so a missing icon fails the check below just like
        // a negative one.
        int icon = getArguments().getInt(ICON);

        if (icon <= 0) {
            throw new RuntimeException("Can't create completion activity. Icon is not set");
        }

        ((ImageView) root.findViewById(R.id.completionIcon)).setImageResource(icon);

        // Absent optional texts are replaced by empty strings.
        String largeTitle = getArguments().getString(LARGE_TITLE);
        ((TextView) root.findViewById(R.id.completionLargeTitle)).setText(largeTitle == null ? "" : largeTitle);
        String message = getArguments().getString(MESSAGE);
        ((TextView) root.findViewById(R.id.completionMessage)).setText(message == null ? "" : message);

        String comment = getArguments().getString(COMMENT);
        ((TextView) root.findViewById(R.id.completionComment)).setText(comment == null ? "" : comment);

        FavouriteToolsAdapter adapter = new FavouriteToolsAdapter();
        // The favourite tools list is built with the child fragment manager, the same one the
        // settings button uses.
        adapter.setItems(FavouriteTools.get(getContext(), getChildFragmentManager()));

        RecyclerView toolsView = root.findViewById(R.id.favouriteToolsView);
        toolsView.setLayoutManager(new LinearLayoutManager(getActivity()));
        toolsView.setAdapter(adapter);

        return root;
    }

}
