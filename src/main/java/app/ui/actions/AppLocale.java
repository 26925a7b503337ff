/*
 * Caches Locale.getDefault() once, when the class loads, so later changes to the default locale
 * are not seen here; also holds a shared static counter.
 */
package app.ui.actions;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

public abstract class AppLocale {
   public static Locale defaultLocale;
   public static int pendingCount;

   static {
      Locale locale = Locale.getDefault();
      Intrinsics.checkNotNullExpressionValue(locale, "getDefault(...)");
      defaultLocale = locale;
   }
}
