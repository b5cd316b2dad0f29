/*
 * View holder for a grid cell that shows an image, a checkbox and a size label, with its rl_item
 * container forced into a square when constructed.
 */
package com.brarario.batterysaver.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

public class CountItemViewHolder extends RecyclerView.ViewHolder {

    public ImageView imageView;
    public CheckBox checkBox;
    public TextView txt_size;
    public int size;
    private View containerView;
    private RelativeLayout rl_item;

    public CountItemViewHolder(View view) {
        super(view);
        // The side is a third of the screen width minus 10. For example, a width of 1080 gives
        // 1080 / 3 - 10 = 350, which is set as both the height and the width of rl_item.
        size = (PlatformUtils.getScreenWidth(view.getContext()) / 3) - 10;

        rl_item = view.findViewById(R.id.rl_item);
        rl_item.getLayoutParams().height = size;
        rl_item.getLayoutParams().width = size;

        containerView = view;
        txt_size = view.findViewById(R.id.txt_size);
        imageView = view.findViewById(R.id.image);
        checkBox = view.findViewById(R.id.checkBox);
    }
}
