package com.brarario.batterysaver.favouriteTools.appLocker;

import android.app.Dialog;
import android.content.Context;

import androidx.annotation.NonNull;

public class PasswordWindow extends Dialog {
    protected PasswordWindow(@NonNull Context context) {
        // Not cancelable: the back key cannot dismiss it, and no cancel listener is set.
        super(context, false, (OnCancelListener) null);
    }
}
