/*
 * A horizontal LinearLayout whose segment buttons are added in code; the two-argument constructor
 * lets it be declared in layouts. Selection lives only in the backgrounds: the chosen segment gets
 * one drawable and all others another, and every tap repaints them all before telling the
 * listener.
 */
package proxima.easymoney.android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A row of buttons, one per title; the tapped one shows as selected and its index, counted from
 * 0, goes to the listener.
 */
public class SegmentedButton extends LinearLayout {

    public interface OnClickListenerSegmentedButton {
        void onClick(int index);
    }

    private OnClickListenerSegmentedButton listener;

    public SegmentedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void clearButtons() {
        removeAllViews();
    }

    public void addButtons(String... titles) {
        for (String title : titles) {
            // The index is the child count before adding, so a second addButtons call continues
            // the numbering; clearButtons makes it start again from 0.
            final int index = getChildCount();
            Button button = new Button(getContext());
            button.setText(title);
            button.setTextColor(getResources().getColor(android.R.color.white));
            // Only the segment at index 0 starts with the selected background.
            button.setBackgroundResource(index == 0 ? R.drawable.buttonroundedtwoblue : R.drawable.buttonroundedfour);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int i = 0; i < getChildCount(); i++) {
                        getChildAt(i).setBackgroundResource(i == index ? R.drawable.buttonroundedtwoblue : R.drawable.buttonroundedfour);
                    }
                    if (listener != null) {
                        listener.onClick(index);
                    }
                }
            });
            // Width 0 with weight 1 gives every segment an equal share of the row.
            addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    /**
     * An overload that takes the segment listener; taps report nothing until one is set.
     */
    public void setOnClickListener(OnClickListenerSegmentedButton listener) {
        this.listener = listener;
    }
}
