/*
 * Builds the language setting's function view, a five-column grid of flag icons with one entry per
 * language. The stored image tag decides which flag gets the highlight colour. geFunctionView
 * fills the shared languages list and returns a RecyclerView whose adapter and view holders read
 * that list by position. Tapping a flag other than the current locale switches the locale through
 * LocaleHelper, stores the new code as the image tag, and offers to restart ActivityMain. The
 * setting has no action view.
 */
package com.brarario.batterysaver.main.userMenu.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.AppPrefs;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.main.ActivityMain;
import com.brarario.batterysaver.utils.LocaleHelper;
import com.brarario.batterysaver.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class LanguageSetting extends Setting<View, RecyclerView> {

    /**
     * Number of grid columns; with a span size of 1 per item, all five languages fit in one row.
     */
    private static final int ELEMENTS_COLUMN_COUNT = 5;
    /**
     * Read by position from both the adapter and the click handler, so its order is the on-screen
     * order.
     */
    public final List<Language> languages;


    private class Language {
        String code;
        /**
         * code is a language code compared against LocaleHelper.getCurrentLocale. color is a
         * colour resource that goes straight to setBackgroundResource on the icon.
         */
        int icon, color;
        Language(String code, int icon, int color) {
            this.code = code;
            this.icon = icon;
            this.color = color;
        }
    }

    /**
     * Creates the flag ImageView in code and adds it to the row made by
     * LanguagesAdapter.onCreateViewHolder; the cast on addView needs that row to be a
     * LinearLayout.
     */
    private class LanguagesViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final ImageView languageIcon;

        LanguagesViewHolder(View itemView) {
            super(itemView);

            // The height of 35 goes through Utils.convertDpToPixel, and the result is truncated
            // to int.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)Utils.convertDpToPixel(35, itemView.getContext()));
            layoutParams.gravity = Gravity.CENTER;

            languageIcon = new ImageView(itemView.getContext());
            languageIcon.setLayoutParams(layoutParams);

            // Puts 5 dp of left and right padding around the flag, converted to pixels for this
            // setting's context.
            setHorizontalPadding(languageIcon, 5);

            ((LinearLayout) itemView).addView(languageIcon);

            // The whole row, padding included, takes the tap, not only the icon.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Language language = languages.get(getAdapterPosition());

            // A tap on the language already in use does nothing, so no dialog and no restart
            // follow.
            if (language.code.equals(LocaleHelper.getCurrentLocale(getContext()))) {
                return;
            }

            // The locale and the stored tag change before the dialog is shown, so they stay
            // changed even if NO is chosen. Only the restart depends on OK.
            LocaleHelper.onChanged(getContext(), language.code);
            new AppPrefs(getContext()).setimagetag(language.code);

            // OK casts the context to ActivityMain to restart it, so this setting must be created
            // with that activity as its context; NO or cancelling only closes the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.languageAlertTitle)
                    .setMessage(R.string.languageAlertMessage)
                    .setCancelable(true)
                    .setPositiveButton(R.string.languageAlertButtonOK, (dialog, which) -> {
                        ((ActivityMain) getContext()).restart();
                    })
                    .setNegativeButton(R.string.languageAlertButtonNO, (dialog, which) -> dialog.dismiss()).create().show();
        }
    }

    private class LanguagesAdapter extends RecyclerView.Adapter<LanguagesViewHolder> {
        @Override
        public LanguagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each grid cell is a full-width LinearLayout with 10 dp padding on every side,
            // holding the flag added by the view holder.
            int padding = (int) Utils.convertDpToPixel(10, parent.getContext());
            LinearLayout language = new LinearLayout(parent.getContext());
            language.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            language.setPadding(padding, padding, padding, padding);
            return new LanguagesViewHolder(language);
        }

        @Override
        public void onBindViewHolder(LanguagesViewHolder holder, int position) {
            // The colour resource becomes the icon's background, so only the highlighted flag
            // shows a colour behind it.
            holder.languageIcon.setImageResource(languages.get(holder.getAdapterPosition()).icon);
            holder.languageIcon.setBackgroundResource(languages.get(holder.getAdapterPosition()).color);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }
    }

    /**
     * Highlight colour resource, set again on each geFunctionView call before the list is filled.
     */
    int selectedColor;

    LanguageSetting(Context context, String tag, String group, String title) {
        super(context, tag, group, title);
        languages= new ArrayList<>();
    }

    /**
     * Sets both left and right padding to the same value and keeps top and bottom as they are.
     */
    public void setHorizontalPadding(View view, int dpPadding) {
        // dpPadding is converted with this setting's context, then truncated to whole pixels.
        int padding = (int) Utils.convertDpToPixel(dpPadding, getContext());
        view.setPadding(padding, view.getPaddingTop(), padding, view.getPaddingBottom());
    }

    /**
     * Appends the five languages to languages in the fixed order English, Russian, Spanish,
     * French, Korean, highlighting only the one that matches the stored tag. It then returns a new
     * padded grid bound to them. Each call appends to the same list.
     */
    @Override
    public RecyclerView geFunctionView() {
        LanguagesAdapter languagesAdapter = new LanguagesAdapter();

        String imageTag=new AppPrefs(getContext()).getimagetag();
         selectedColor = R.color.appcolor1;

        // matches treats the tag as a pattern that must match the whole string, so "ru" matches
        // only the exact tag "ru". A tag of "fr" gives the fourth entry selectedColor and the rest
        // transparent. Any tag not listed here, such as "de", falls to the last branch and
        // highlights English. onClick stores these same codes, so a language picked earlier is the
        // one highlighted when the grid is next built.
        if(imageTag.matches("ru")){
            languages.add(new Language(Locale.ENGLISH.getLanguage(), R.drawable.united_kingdom_icon, android.R.color.transparent));
            languages.add(new Language("ru", R.drawable.russia_icon, selectedColor));
            languages.add(new Language("es", R.drawable.spain_icon, android.R.color.transparent));
            languages.add(new Language(Locale.FRANCE.getLanguage(), R.drawable.france_icon, android.R.color.transparent));
            languages.add(new Language(Locale.KOREA.getLanguage(), R.drawable.korea_icon, android.R.color.transparent));
        } else if (imageTag.matches("es")){
            languages.add(new Language(Locale.ENGLISH.getLanguage(), R.drawable.united_kingdom_icon, android.R.color.transparent));
            languages.add(new Language("ru", R.drawable.russia_icon, android.R.color.transparent));
            languages.add(new Language("es", R.drawable.spain_icon, selectedColor));
            languages.add(new Language(Locale.FRANCE.getLanguage(), R.drawable.france_icon, android.R.color.transparent));
            languages.add(new Language(Locale.KOREA.getLanguage(), R.drawable.korea_icon, android.R.color.transparent));
        } else if (imageTag.matches("fr")){
            languages.add(new Language(Locale.ENGLISH.getLanguage(), R.drawable.united_kingdom_icon, android.R.color.transparent));
            languages.add(new Language("ru", R.drawable.russia_icon, android.R.color.transparent));
            languages.add(new Language("es", R.drawable.spain_icon, android.R.color.transparent));
            languages.add(new Language(Locale.FRANCE.getLanguage(), R.drawable.france_icon, selectedColor));
            languages.add(new Language(Locale.KOREA.getLanguage(), R.drawable.korea_icon, android.R.color.transparent));
        } else if (imageTag.matches("ko")) {
            languages.add(new Language(Locale.ENGLISH.getLanguage(), R.drawable.united_kingdom_icon, android.R.color.transparent));
            languages.add(new Language("ru", R.drawable.russia_icon, android.R.color.transparent));
            languages.add(new Language("es", R.drawable.spain_icon, android.R.color.transparent));
            languages.add(new Language(Locale.FRANCE.getLanguage(), R.drawable.france_icon, android.R.color.transparent));
            languages.add(new Language(Locale.KOREA.getLanguage(), R.drawable.korea_icon, selectedColor));
        } else {
            languages.add(new Language(Locale.ENGLISH.getLanguage(), R.drawable.united_kingdom_icon, selectedColor));
            languages.add(new Language("ru", R.drawable.russia_icon, android.R.color.transparent));
            languages.add(new Language("es", R.drawable.spain_icon, android.R.color.transparent));
            languages.add(new Language(Locale.FRANCE.getLanguage(), R.drawable.france_icon, android.R.color.transparent));
            languages.add(new Language(Locale.KOREA.getLanguage(), R.drawable.korea_icon, android.R.color.transparent));
        }



        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), ELEMENTS_COLUMN_COUNT);
        // Every item spans one column, so the grid lays flags out five per row in list order.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return 1;
            }
        });

        int padding = (int) Utils.convertDpToPixel(10, getContext());
        RecyclerView languageList = new RecyclerView(getContext());
        languageList.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        languageList.setPadding(padding, padding, padding, padding);
        languageList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {

                // Adds 4 pixels, not dp, above every cell; the left, right and bottom offsets stay
                // zero.
                outRect.top = 4;
            }
        });
        languageList.setLayoutManager(layoutManager);
        languageList.setAdapter(languagesAdapter);

        return languageList;
    }

    /**
     * Returns null, so SettingAdapter adds no action view for this setting.
     */
    @Override
    public View getActionView() {
        return null;
    }
}
