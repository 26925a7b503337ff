/*
 * Pairs a MainActivity with the resumable state inherited from ResumableBase, whose label is set
 * to -1 on construction.
 */
package app.ui.actions;

import com.dalviren.opencalculator.activities.MainActivity;

import base.ResumableBase;

public final class ActivityBoundState extends ResumableBase {
   public final MainActivity activity;

   public ActivityBoundState(MainActivity activity) {
      super();
      this.activity = activity;
      this.label = -1;
   }
}
