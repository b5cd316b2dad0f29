/*
 * View holder for a section header row: render sets the R.id.text label, and the close and delete
 * icons are looked up here and exposed as package-visible fields.
 */
package com.brarario.batterysaver.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

public class CountHeaderViewHolder extends RecyclerView.ViewHolder {

    TextView textView;
    ImageView close_current_section, delete_current_section;

    public CountHeaderViewHolder(View view) {
        super(view);
        textView = view.findViewById(R.id.text);
        close_current_section = view.findViewById(R.id.close_current_section);
        delete_current_section = view.findViewById(R.id.del_current_section);
    }

    public void render(String msg) {
        textView.setText(msg);
    }
}
