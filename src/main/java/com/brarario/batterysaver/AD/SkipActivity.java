/*
 * Reads Common.crossPlatformData only when the screen is created, so entries added later show up
 * only after it is created again. The action of the intent that started this screen is passed on
 * to StartActivity, which passes it on to ActivityMain.
 */
package com.brarario.batterysaver.AD;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.brarario.batterysaver.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cross-promotion entries of Common.crossPlatformData by app name; its Skip button opens
 * StartActivity with this intent's action.
 */
public class SkipActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skip_activity);
        // Names are taken in list order, so the rows follow the order of Common.crossPlatformData.
        List<String> names = new ArrayList<>();
        for (CrossPlatformDatum datum : Common.crossPlatformData) {
            names.add(datum.getAppName());
        }
        ListView list = findViewById(R.id.skip_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        findViewById(R.id.skip_button).setOnClickListener(v -> {
            // finish takes this screen off the back stack, so pressing Back on a later screen does
            // not come back here.
            startActivity(new Intent(this, StartActivity.class).setAction(getIntent().getAction()));
            finish();
        });
    }
}
