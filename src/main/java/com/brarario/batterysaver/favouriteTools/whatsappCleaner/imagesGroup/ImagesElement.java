/*
 * Holds one image file's path, size and creation time, plus a check state that keeps the user's
 * choice apart from bulk changes. setChecked records the user's choice. changeCheckingState can
 * only check an element the user last left checked, and unchecking through it keeps that memory.
 * The listener fires only when the check state actually changes.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner.imagesGroup;

import java.util.Date;

class ImagesElement
{
    final String path;
    final long size;
    final Date creationDate;

    private boolean isChecked;
    private boolean isCheckedByUser;
    private CheckedStateListener checkedStateListener;

    ImagesElement(String path, long size, long createdDate, boolean isChecked)
    {
        this.path = path;
        this.size = size;
        this.creationDate = new Date(createdDate);
        this.isChecked = isChecked;
        this.isCheckedByUser = isChecked;
    }

    public void setOnCheckedChangeListener(CheckedStateListener onCheckedChangeListener)
    {
        this.checkedStateListener = onCheckedChangeListener;
    }

    public void setChecked(boolean isChecked)
    {
        this.setChecked(isChecked, true);
    }

    /**
     * Example: the user checks an element, then a bulk false unchecks it but keeps isCheckedByUser
     * true, so a later bulk true checks it again. An element the user unchecked stays unchecked on
     * a bulk true.
     */
    public void changeCheckingState(boolean isChecked)
    {
        this.setChecked(isChecked && isCheckedByUser, false);
    }

    public boolean isChecked()
    {
        return this.isChecked;
    }

    private void setChecked(boolean isChecked, boolean isCheckedByUser)
    {
        if (this.isChecked != isChecked)
        {
            this.isChecked = isChecked;
            // Only user-originated calls rewrite the remembered choice; bulk calls leave it
            // untouched.
            this.isCheckedByUser = isCheckedByUser ? isChecked : this.isCheckedByUser;

            if (this.checkedStateListener != null)
            {
                this.checkedStateListener.onChanged(this, isChecked);
            }
        }
    }

    interface CheckedStateListener
    {
        void onChanged(ImagesElement element, boolean isChecked);
    }
}
