package app.ui.actions;

import android.view.View;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

/**
 * Appends the given string to the calculator input and returns Unit.INSTANCE. The window's
 * decor view is passed as the view argument.
 */
public final class HistoryItemListener implements Function1 {
    public final MainActivity activity;

    public HistoryItemListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object obj) {
        String str = (String) obj;
        MainActivity mainActivity = this.activity;
        View decorView = mainActivity.getWindow().getDecorView();
        mainActivity.appendToInput(decorView, str);
        return Unit.INSTANCE;
    }
}
