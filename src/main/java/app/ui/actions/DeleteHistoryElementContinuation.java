/*
 * Coroutine body that deletes one entry from the saved calculation history. It reads a JSON array
 * of HistoryItem from the activity's package-named preferences file, parses it into a mutable
 * list, removes the element at position and passes the list to HistoryStorage to save. create
 * copies activity and position into a new instance bound to the given continuation, and invoke
 * runs create and then invokeSuspend with Unit, so each launch works on its own instance.
 */
package app.ui.actions;

import android.content.Context;
import android.content.SharedPreferences;

import com.dalviren.opencalculator.activities.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.jvm.functions.Function2;
import com.google.gson.Gson;
import history.HistoryItem;
import storage.HistoryStorage;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;

public final class DeleteHistoryElementContinuation extends SuspendLambdaBase implements Function2 {
    public final MainActivity activity;
    public final int position;

    public DeleteHistoryElementContinuation(MainActivity mainActivity, int position, Continuation continuation) {
        super(continuation);
        this.activity = mainActivity;
        this.position = position;
    }

    @Override
    public final Continuation create(Continuation continuation, Object obj) {
        return new DeleteHistoryElementContinuation(this.activity, this.position, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        // obj is the coroutine receiver and obj2 the continuation, so the arguments are swapped
        // when they are handed to create.
        return ((DeleteHistoryElementContinuation) create((Continuation) obj2, obj)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        // Rethrows if the resumed result carries a failure. invoke passes Unit, so the body runs.
        ResultKt.throwOnFailure(obj);
        Context context = this.activity;
        // The name package plus "_preferences" is the file that Android's default shared
        // preferences use.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Settings are read here but their values are not used
        sharedPreferences.getInt("dalviren.opencalculator.THEME", -1);
        sharedPreferences.getInt("dalviren.opencalculator.FORCE_DAY_NIGHT", -100);
        sharedPreferences.getBoolean("dalviren.opencalculator.KEY_VIBRATION_STATUS", true);
        sharedPreferences.getBoolean("dalviren.opencalculator.SCIENTIFIC_MODE_ENABLED_BY_DEFAULT", false);
        sharedPreferences.getBoolean("dalviren.opencalculator.RADIANS_INSTEAD_OF_DEGREES_BY_DEFAULT", false);
        sharedPreferences.getString("dalviren.opencalculator.HISTORY_ELEMENTS", null);
        sharedPreferences.getBoolean("dalviren.opencalculator.PREVENT_PHONE_FROM_SLEEPING", false);
        sharedPreferences.getString("dalviren.opencalculator.HISTORY_SIZE", "50");
        sharedPreferences.getString("dalviren.opencalculator.NUMBER_PRECISION", "10");
        sharedPreferences.getBoolean("dalviren.opencalculator.WRITE_NUMBER_INTO_SCIENTIC_NOTATION", false);
        sharedPreferences.getBoolean("dalviren.opencalculator.LONG_CLICK_TO_COPY_VALUE", true);
        sharedPreferences.getBoolean("dalviren.opencalculator.ADD_MODULO_BUTTON", true);
        sharedPreferences.getBoolean("dalviren.opencalculator.SPLIT_PARENTHESIS_BUTTON", false);
        sharedPreferences.getBoolean("dalviren.opencalculator.DELETE_HISTORY_ELEMENT_ON_SWIPE", true);
        sharedPreferences.getBoolean("dalviren.opencalculator.AUTO_SAVE_CALCULATION_WITHOUT_EQUAL_BUTTON", true);
        Gson gson = new Gson();
        String historyJson = sharedPreferences.getString("sampledev.opencalculator.HISTORY_ELEMENTS", null);
        ArrayList history;
        // A null string means nothing is stored yet, so parsing is skipped and the list starts
        // empty.
        if (historyJson != null) {
            try {
                Object parsed = gson.fromJson(historyJson, HistoryItem[].class);
                List elements = Arrays.asList((Object[]) parsed);
                // Arrays.asList returns a fixed-size list whose remove throws, so it is copied
                // into an ArrayList before the element is deleted.
                history = new ArrayList<>(elements);
            } catch (Exception e) {
                history = new ArrayList<>();
            }
        } else {
            history = new ArrayList<>();
        }
        // Removes by index, because position is an int. The index must lie between 0 and size-1,
        // or IndexOutOfBoundsException is thrown. Example: with three items, position 1 drops the
        // middle one and leaves two.
        history.remove(this.position);
        new HistoryStorage(context).saveHistory(history);
        return Unit.INSTANCE;
    }
}
