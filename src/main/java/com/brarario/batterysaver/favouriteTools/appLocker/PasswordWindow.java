/*
 * Full-screen, non-cancelable dialog showing the password_window layout, set up as a system
 * overlay so the service can display it over other apps.
 */
package com.brarario.batterysaver.favouriteTools.appLocker;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.brarario.batterysaver.R;

public class PasswordWindow extends Dialog {
    protected PasswordWindow(@NonNull Context context) {
        // Passing false means back presses and outside taps cannot cancel the dialog, and no
        // cancel listener is set.
        super(context, false, (OnCancelListener) null);
        setContentView(R.layout.password_window);
        // Shown from AppLockerService over another app, so it needs the overlay window type.
        getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
