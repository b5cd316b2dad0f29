/*
 * Stateless dialog button listener that only dismisses its dialog, shared through the single
 * INSTANCE.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    public static final DismissDialogListener INSTANCE = new DismissDialogListener();

    private DismissDialogListener() {}

    @Override
    public final void onClick(DialogInterface dialog, int which) { dialog.dismiss(); }
}
