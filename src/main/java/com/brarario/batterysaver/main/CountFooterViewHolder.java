/*
 * View holder for a RecyclerView footer row; render puts the given message into the R.id.text view
 * found at construction.
 */
package com.brarario.batterysaver.main;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

public class CountFooterViewHolder extends RecyclerView.ViewHolder {

    TextView textView;

    public CountFooterViewHolder(View view) {
        super(view);
        textView = view.findViewById(R.id.text);
    }

    public void render(String msg) {
        textView.setText(msg);
    }
}
