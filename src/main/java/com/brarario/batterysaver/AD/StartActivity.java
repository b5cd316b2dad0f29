package com.brarario.batterysaver.AD;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.brarario.batterysaver.main.ActivityMain;

/** The start screen after the splash: it opens ActivityMain with this intent's action. */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, ActivityMain.class).setAction(getIntent().getAction()));
        finish();
    }
}
