/*
 * Makes radio buttons spread across several table rows behave as one group. Each TableRow added
 * through either addView override has its direct RadioButton children wired to this layout's
 * onClick. onClick unchecks the previously active button, checks the clicked one and remembers it,
 * and getCheckedRadioButtonId reports that button's id.
 */
package com.ixranix.utils.camerafolders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class ToggleButtonGroupTableLayout extends TableLayout implements View.OnClickListener {
    private RadioButton activeRadioButton;
    private Context context;

    public ToggleButtonGroupTableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ToggleButtonGroupTableLayout(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        RadioButton rb = (RadioButton) view;
        // Null until the first click, so there is no previous button to uncheck.
        if ((activeRadioButton != null)) {
            activeRadioButton.setChecked(false);
        }

        rb.setChecked(true);
        activeRadioButton = rb;

        view.getRootView().requestFocus();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every child must be a TableRow, or this cast throws ClassCastException. Buttons nested
        // deeper than the row's direct children get no listener.
        assignOnClickListenerToRadioButtons((TableRow) child);
    }

    @Override
    public void addView(View child, android.view.ViewGroup.LayoutParams params) {
        super.addView(child, params);
        assignOnClickListenerToRadioButtons((TableRow) child);
    }

    private void assignOnClickListenerToRadioButtons(TableRow child) {
        int count = child.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = child.getChildAt(i);
            if (v instanceof RadioButton) {
                RadioButton rb = (RadioButton) v;
                rb.setOnClickListener(this);
            }
        }
    }

    public int getCheckedRadioButtonId() {
        if (activeRadioButton != null) {
            return activeRadioButton.getId();
        }
        // -1, the same value as View.NO_ID, means no button has been clicked yet;
        // MainActivity.save then finds no view and asks the user to pick a folder.
        return -1;
    }
}
