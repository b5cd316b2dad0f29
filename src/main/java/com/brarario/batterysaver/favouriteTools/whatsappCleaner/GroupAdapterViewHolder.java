/*
 * Holds the five child views of one group card, looked up once per holder so each bind can set
 * them without searching the layout again.
 */
package com.brarario.batterysaver.favouriteTools.whatsappCleaner;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brarario.batterysaver.R;

class GroupAdapterViewHolder extends RecyclerView.ViewHolder {

    @NonNull
    ImageView groupLogo;
    @NonNull
    TextView groupTitle;
    @NonNull
    TextView elementsCountTitle;
    @NonNull
    TextView elementsSizeTitle;
    @NonNull
    ImageButton cleanButton;

    /**
     * Each id must exist in the row layout GroupAdapter inflates, because the fields are marked
     * non-null.
     */
    GroupAdapterViewHolder(@NonNull  View itemView) {
        super(itemView);

        this.groupLogo = itemView.findViewById(R.id.groupLogo);
        this.groupTitle = itemView.findViewById(R.id.groupTitle);
        this.elementsCountTitle = itemView.findViewById(R.id.groupFilesCountLabel);
        this.elementsSizeTitle = itemView.findViewById(R.id.groupFilesSizeLabel);
        this.cleanButton = itemView.findViewById(R.id.groupCleanButton);
    }
}
