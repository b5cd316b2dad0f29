/*
 * A small completion dialog that shows a required title and an amount freed, as a two-decimal
 * number with a unit, all read from its arguments. The close button pops it.
 */
package com.brarario.batterysaver.fragmentWrapper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarario.batterysaver.R;

import java.util.Locale;

public class CompletionModal extends FragmentWrapperCompletion {
    static final String TITLE = "ViewTitleExtra";
    static final String SIZE = "ViewSizeExtra";
    static final String MEASURE = "ViewMeasureExtra";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.completion_modal_view, container, false);
        setBackAction(BackAction.POP_BACK);

        root.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBack();
            }
        });

        String title = getArguments().getString(TITLE);

        // The title is required and throws when absent, just as in CompletionFragment.
        if (title == null) {
            throw new RuntimeException("Can't create completion activity. Title is not set");
        }

        ((TextView) root.findViewById(R.id.completionTitle)).setText(title);

        // getDouble gives 0.0 when SIZE is absent, which shows as 0.00. Locale.US keeps a dot as
        // the separator, so 3.14159 shows as 3.14 and 1.5 as 1.50.
        double size = getArguments().getDouble(SIZE);
        ((TextView) root.findViewById(R.id.completionSize)).setText(String.format(Locale.US, "%.2f", size));

        // A missing unit shows as empty text.
        String measure = getArguments().getString(MEASURE);
        ((TextView) root.findViewById(R.id.completionMeasure)).setText(measure == null ? "" : measure);

        return root;
    }
}
