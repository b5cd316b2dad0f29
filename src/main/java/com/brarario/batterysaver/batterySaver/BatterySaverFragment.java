package com.brarario.batterysaver.batterySaver;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.AD.AllAdsKeyPlace;
import com.brarario.batterysaver.AD.CommonAds;
import com.brarario.batterysaver.R;
import com.brarario.batterysaver.fragmentWrapper.CompletionFragmentData;
import com.brarario.batterysaver.fragmentWrapper.FragmentExecutor;
import com.brarario.batterysaver.fragmentWrapper.FragmentWrapper;
import com.brarario.batterysaver.optimizableElements.IOptimizableElement;
import com.brarario.batterysaver.optimizableElements.OptimizableCollectionElementAdapter;
import com.brarario.batterysaver.optimizableElements.OptimizableElement;
import com.brarario.batterysaver.utils.Utils;

import java.util.Locale;

public class BatterySaverFragment extends FragmentWrapper<OptimizableCollectionElementAdapter> implements IOptimizableElement {
    /**
     * Five minutes (300000 ms). After an app is cleared, scan() leaves it out until this much time
     * has passed.
     */
    private final static int APP_CLEANED_STATE_TIMEOUT = 1000 * 60 * 5; // 5 минут в мсек.
    /**
     * Name of the preferences file. Each key is a package name and each value is the time, in ms,
     * when that package was last cleared.
     */
    private final static String CLEANED_PACKAGES = "com.brarario.batterysaver.battery_saver.cleared_elements";
    private final static int ELEMENTS_COLUMN_COUNT = 3;
    AnimationDrawable animationDrawable;

    LinearLayout lin;

    private TextView cleanupElementsLabel;

    // Создание View фрагмента.
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.battery_saver_fragment_view, container, false);
        AllAdsKeyPlace.LoadInterstitialAds(getActivity());
        AllAdsKeyPlace.ShowInterstitialAdsOnCreate(getActivity());
        CommonAds.NativeBannerAds(getActivity(), view.findViewById(R.id.adsContainer), view.findViewById(R.id.bannerLayout));
        CommonAds.BannerAds(getActivity(), view.findViewById(R.id.bannerContainer));
        lin = view.findViewById(R.id.btry);

        view.findViewById(R.id.backButton).setOnClickListener(v -> popBack());

        cleanupElementsLabel = view.findViewById(R.id.batterySaverSize);
        cleanupElementsLabel.setText("0");

        elementsAdapter = new OptimizableCollectionElementAdapter(this, 0);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), ELEMENTS_COLUMN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every item takes one span, so each row holds ELEMENTS_COLUMN_COUNT (3) items.
                return 1;
            }
        });
        elementsList = view.findViewById(R.id.elementsCollection);
        elementsList.addItemDecoration(new RecyclerView.ItemDecoration() {
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.top = 4;
            }
        });
        elementsList.setLayoutManager(layoutManager);
        elementsList.setAdapter(elementsAdapter);
        elementsView = elementsList;
        elementsEmptyView = view.findViewById(R.id.elementsEmptyView);
        loadingView = view.findViewById(R.id.loadingView);

        cleanButton = view.findViewById(R.id.cleanButton);
        cleanButton.setOnClickListener(v -> clean());
        // The button shows the number of checked items. It starts at 0 and is updated in
        // onElementCheckedStateChanged.
        cleanButton.setText(getString(R.string.batterySaverButtonText, 0));
        scan();


        onLoaded();

        return view;
    }
    @Override
    public String getBoostTitle(Context context) {
        return context.getString(R.string.batterySaverBoostTitle);
    }

    @Override
    public void onRuntimeModeSet(String mode) {

    }

    // Добавление элемента.
    @Override
    public void onElementAdded(OptimizableElement element) {
        // Items are added from the scanning executor, so the label is changed on the UI thread.
        // Locale.US keeps the digits ASCII.
        runOnUiThread(() -> cleanupElementsLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount())));
    }

    // Удаление элемента.
    @Override
    public void onElementRemoved(OptimizableElement element) {
        runOnUiThread(() -> cleanupElementsLabel.setText(String.format(Locale.US, "%d", elementsAdapter.getItemCount())));
    }

    // Изменение состояния флажка для элемента. При помощи флажка указываем, будет элемент включен в процесс обработки или нет.
    @Override
    public void onElementCheckedStateChanged(OptimizableElement element, boolean checked) {
        // The button counts only checked items, while the label above counts all items.
        runOnUiThread(() -> cleanButton.setText(getString(R.string.batterySaverButtonText, elementsAdapter.getCheckedItemsCount())));
    }

    @Override
    public void onElementClicked(OptimizableElement element) {

    }

    // Добавляю приложение по имени пакета в список очищенных ранее приложений.
    public void saveAsCleared(Context context, String packageName, long time) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(packageName);
        editor.putLong(packageName, time);
        editor.apply();
    }

    // Получение времени, когда приложение с данным именем пакета было отмечено как очищенное.
    public long getAsClearedTime(Context context, String packageName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(CLEANED_PACKAGES, Context.MODE_PRIVATE);
        // Returns 0 for a package that was never cleared, so its expiry time 0 + 300000 is always
        // in the past and the app is listed.
        return sharedPreferences.getLong(packageName, 0);
    }

    // Метод выполняет сканирование приложений в фоновом режиме.
    @Override
    public void scan() {
        scanningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // One timestamp is taken for the whole pass, so every app is compared against the
                // same moment.
                long time = System.currentTimeMillis();
                for (OptimizableElement element : Utils.getRunningApps(getContext())) {
                    // For example, an app cleared at 1000000 is listed again only when time is
                    // above 1300000. Because the test is strict, at exactly 1300000 it is still
                    // hidden.
                    if (getAsClearedTime(getContext(), element.packageName) + APP_CLEANED_STATE_TIMEOUT < time) {
                        elementsAdapter.addItem(element);
                    }

                    // The interrupt check runs after the add, so the current element is still
                    // handled before the loop stops.
                    if (isInterrupted()) {
                        break;
                    }
                }
            }
        };

        startScanning();
    }

    // Очистка элементов.
    @Override
    public void clean() {
        cleaningExecutor = new FragmentExecutor() {
            @Override
            public void onExecute() {
                // All selected apps share this timestamp, so they all show up again on the same
                // later scan.
                long time = System.currentTimeMillis();
                for (OptimizableElement element : elementsAdapter.getSelectedElements()) {
                    // Cleaning only records the time. The effect is that scan() hides these apps
                    // for APP_CLEANED_STATE_TIMEOUT.
                    saveAsCleared(getContext(), element.packageName, time);

                    // If the loop stops early, the remaining selected apps get no timestamp and
                    // are listed again on the next scan.
                    if (isInterrupted()) {
                        break;
                    }
                }
            }

            @Override
            public void onPostExecute() {
                showCompletionFragment(new CompletionFragmentData(R.drawable.battery_saver_complete_icon, getString(R.string.batterySaverTitle), getString(R.string.batterySaverCompleteTitle)));
            }
        };

        startCleaning();
    }
}
