// Hand-written view binding of layout activity_main.
package com.dalviren.opencalculator.databinding;

import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalviren.opencalculator.R;

/**
 * Looks up every view of layout activity_main once, by id, so callers read fields instead of
 * searching the tree; a field is null when the inflated layout has no view with its id.
 */
public final class ActivityMainBinding {
    /**
     * The inflated tree every field was found in; getRoot hands it out.
     */
    private final RelativeLayout rootView;
    /**
     * Its text is the formatted expression that InputSyncCoroutine reads and evaluates.
     */
    public final EditText input;
    public final TextView resultDisplay;
    public final HorizontalScrollView inputScrollView;
    public final TableLayout tableLayout;
    public final TableRow scientificModeRow1;
    public final TableRow scientificModeRow2;
    public final RecyclerView historyRecyclerView;
    public final ImageButton pointButton;
    public final ImageButton scientistModeSwitchButton;
    public final Button backspaceButton;
    public final Button longClickButton;
    public final Button clearButton;
    public final Button parenthesesButton;
    public final Button leftParenthesisButton;
    public final Button rightParenthesisButton;
    public final Button sineButton;
    public final Button cosineButton;
    public final Button tangentButton;
    public final Button naturalLogarithmButton;
    public final Button logarithmButton;
    public final Button log2Button;
    public final Button squareButton;
    public final Button degreeButton;

    /**
     * Each lookup searches the whole tree under the root, so the ids must be unique within the
     * layout for a field to get the intended view.
     */
    private ActivityMainBinding(RelativeLayout rootView) {
        this.rootView = rootView;
        input = rootView.findViewById(R.id.input);
        resultDisplay = rootView.findViewById(R.id.resultDisplay);
        inputScrollView = rootView.findViewById(R.id.inputScrollView);
        tableLayout = rootView.findViewById(R.id.tableLayout);
        scientificModeRow1 = rootView.findViewById(R.id.scientificModeRow1);
        scientificModeRow2 = rootView.findViewById(R.id.scientificModeRow2);
        historyRecyclerView = rootView.findViewById(R.id.historyRecyclerView);
        pointButton = rootView.findViewById(R.id.pointButton);
        scientistModeSwitchButton = rootView.findViewById(R.id.scientistModeSwitchButton);
        backspaceButton = rootView.findViewById(R.id.backspaceButton);
        longClickButton = rootView.findViewById(R.id.longClickButton);
        clearButton = rootView.findViewById(R.id.clearButton);
        parenthesesButton = rootView.findViewById(R.id.parenthesesButton);
        leftParenthesisButton = rootView.findViewById(R.id.leftParenthesisButton);
        rightParenthesisButton = rootView.findViewById(R.id.rightParenthesisButton);
        sineButton = rootView.findViewById(R.id.sineButton);
        cosineButton = rootView.findViewById(R.id.cosineButton);
        tangentButton = rootView.findViewById(R.id.tangentButton);
        naturalLogarithmButton = rootView.findViewById(R.id.naturalLogarithmButton);
        logarithmButton = rootView.findViewById(R.id.logarithmButton);
        log2Button = rootView.findViewById(R.id.log2Button);
        squareButton = rootView.findViewById(R.id.squareButton);
        degreeButton = rootView.findViewById(R.id.degreeButton);
    }

    /**
     * The layout is inflated without a parent and not attached, so the caller places the root; the
     * cast throws ClassCastException if the layout's root is not a RelativeLayout.
     */
    public static ActivityMainBinding inflate(LayoutInflater inflater) {
        return new ActivityMainBinding((RelativeLayout) inflater.inflate(R.layout.activity_main, null, false));
    }

    /**
     * Returns the same instance on every call, for as long as this binding lives.
     */
    public RelativeLayout getRoot() {
        return rootView;
    }
}
