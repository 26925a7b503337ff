/*
 * Handles clicks on two settings preferences, chosen by kind. Kind 0, on API 33 and later, opens
 * the system per-app language screen for this package, and falls back to the app details screen if
 * that launch throws. Any other kind builds a Material single-choice dialog with four theme
 * labels. It preselects one from the stored Themes values and hands selections to a
 * DialogClickListener. Both paths return true, so the click counts as handled.
 */
package app.ui.actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.preference.Preference;

import com.dalviren.opencalculator.activities.SettingsActivity;
import com.google.android.material.color.DynamicColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import kotlin.Pair;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import listeners.DialogClickListener;
import themes.Themes;

import java.util.Collection;
import java.util.HashMap;

public final class PreferenceClickHandler implements Preference.OnPreferenceClickListener {
   public final SettingsActivity.SettingsFragment fragment;
   // 0 opens the system language settings, 1 shows the theme chooser
   public final int kind;

   public PreferenceClickHandler(SettingsActivity.SettingsFragment fragment, int kind) {
      this.kind = kind;
      this.fragment = fragment;
   }

   /**
    * Kind 0 is checked first; any other value falls through to the theme dialog in the default
    * branch.
    */
   @Override
   public final boolean onPreferenceClick(Preference preference) {
      // checkedItem stays 3 only when the stored theme is 1. Theme 2 gives 0, and any other theme
      // maps night mode 1 to 1, night mode 2 to 2 and the rest to 0.
      int checkedItem = 3;
      SettingsActivity.SettingsFragment fragment = this.fragment;
      switch (this.kind) {
         case 0:
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            // Below API 33 nothing is launched, yet the click is still reported as handled.
            if (Build.VERSION.SDK_INT >= 33) {
               try {
                  Intent intent = new Intent("android.settings.APP_LOCALE_SETTINGS");
                  intent.setData(Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
                  fragment.startActivity(intent);
               } catch (Exception e) {
                  // fall back to the app details screen
                  try {
                     Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                     intent.setData(Uri.fromParts("package", fragment.requireContext().getPackageName(), null));
                     fragment.startActivity(intent);
                  } catch (Exception e1) {
                     // If the fallback also fails, the error is only printed to standard output
                     // and the user sees nothing.
                     System.out.println(e1);
                  }
               }
            }
            return true;
         default: {
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            Context context = fragment.requireContext();
            Themes themeSettings = new Themes(context);
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
            builder.setIcon(ContextCompat.getDrawable(context, 2131230989));
            String firstOption;
            // When dynamic color is available, a second string is appended in parentheses to the
            // first label.
            if (DynamicColors.isDynamicColorAvailable()) {
               firstOption = context.getString(2131820849) + " (" + context.getString(2131820848) + ")";
            } else {
               firstOption = context.getString(2131820849);
               Intrinsics.checkNotNullExpressionValue(firstOption, "getString(...)");
            }
            Pair option0 = new Pair(0, firstOption);
            Pair option1 = new Pair(1, context.getString(2131820847));
            Pair option2 = new Pair(2, context.getString(2131820846));
            Pair[] options = {option0, option1, option2, new Pair(3, context.getString(2131820845))};
            // The labels reach the dialog in the HashMap's value iteration order, which HashMap
            // does not promise to match insertion order; checkedItem is a position in that order.
            HashMap choices = new HashMap<>(MapsKt.mapCapacity(4));
            MapsKt.putAll(choices, options);
            // map the stored theme and night mode to the preselected entry
            int theme = themeSettings.theme;
            if (theme != 1) {
               if (theme != 2) {
                  int nightMode = themeSettings.nightMode;
                  if (nightMode == 1) {
                     checkedItem = 1;
                  } else if (nightMode == 2) {
                     checkedItem = 2;
                  } else {
                     checkedItem = 0;
                  }
               } else {
                  checkedItem = 0;
               }
            }
            Collection labels = choices.values();
            Intrinsics.checkNotNullExpressionValue(labels, "<get-values>(...)");
            // The listener gets the same Themes instance that was used for the preselection, plus
            // 1 and the context.
            builder.setSingleChoiceItems((CharSequence[]) labels.toArray(new String[0]), checkedItem, new DialogClickListener(themeSettings, 1, context));
            builder.create().show();
            return true;
         }
      }
   }
}
