/*
 * Builds the user menu screen. On creation it loads and shows an interstitial, places a native ad
 * into two containers and fills a vertical RecyclerView with MenuItems built on the child fragment
 * manager. The back icon calls popBack, whose effect depends on backAction: it pops either one
 * back-stack entry or the whole stack.
 */
package com.brarario.batterysaver.main;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.AD.AllAdsKeyPlace;
import com.brarario.batterysaver.AD.CommonAds;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.BackAction;
import com.brarario.batterysaver.main.userMenu.MenuItems;
import com.brarario.batterysaver.main.userMenu.MenuItemsAdapter;

public class UserFragment extends Fragment {
    private TextView userNameView;
    private RecyclerView menuItemsView;
    ImageView back;
    /**
     * Defaults to POP_MAIN. The field is protected, so subclasses or code in the same package can
     * switch it to POP_BACK before the user presses back.
     */
    protected BackAction backAction = BackAction.POP_MAIN;
    AnimationDrawable animationDrawable;
    LinearLayout lin;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.user_fragment_view, container, false);

        // The interstitial is loaded before the call that shows it on creation, and both calls use
        // the fragment's current context.
        AllAdsKeyPlace.LoadInterstitialAds(getContext());
        AllAdsKeyPlace.ShowInterstitialAdsOnCreate(getContext());


        RelativeLayout ads_RL = rootView.findViewById(R.id.adsContainer);
        RelativeLayout rlBanner = rootView.findViewById(R.id.rlBanner);
        CommonAds.NativeAdd(getContext(), ads_RL, rlBanner);

        back = rootView.findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBack();
            }
        });

        userNameView = rootView.findViewById(R.id.userName);
        MenuItemsAdapter adapter = new MenuItemsAdapter();
        // Items receive the child fragment manager, so any fragment transactions they make are
        // nested in this fragment rather than in the activity.
        adapter.setItems(MenuItems.get(getContext(), getChildFragmentManager()));
        menuItemsView = rootView.findViewById(R.id.itemsView);
        menuItemsView.setLayoutManager(new LinearLayoutManager(getContext()));
        menuItemsView.setAdapter(adapter);
        lin = rootView.findViewById(R.id.me);
        return rootView;
    }
    /**
     * POP_BACK removes only the top entry. POP_MAIN passes a null name with
     * POP_BACK_STACK_INCLUSIVE, which pops every entry and returns to the base screen. Any other
     * BackAction value leaves the stack unchanged.
     */
    public void popBack() {
        switch (backAction) {
            case POP_BACK:
                getFragmentManager().popBackStack();
                break;
            case POP_MAIN:
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
        }
    }
}
