/*
 * A coroutine body that writes a prepared text into the activity's input field and places the
 * cursor. When the insertion equals the decimal separator, it first inspects the live input around
 * the cursor. It takes the text after the last separator to the left and the text before the first
 * separator to the right, and returns without any change if either contains the separator.
 * Otherwise it sets newText and computes the selection from cursorAtEnd, the insertion length and
 * either oldTail or tail. Each read of activity.binding throws if binding is still unset.
 */
package app.ui.actions;

import android.widget.TextView;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.ResultKt;
import com.dalviren.opencalculator.databinding.ActivityMainBinding;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

import java.util.List;
import java.util.NoSuchElementException;

public final class InputUpdateAction extends SuspendLambdaBase implements Function2 {
   public final String insertion;
   public final MainActivity activity;
   public final int cursorPos;
   public final String newText;
   public final boolean cursorAtEnd;
   public final String oldTail;
   public final String tail;

   public InputUpdateAction(String insertion, MainActivity activity, int cursorPos, String newText, boolean cursorAtEnd, String oldTail, String tail, Continuation completion) {
      super(completion);
      this.insertion = insertion;
      this.activity = activity;
      this.cursorPos = cursorPos;
      this.newText = newText;
      this.cursorAtEnd = cursorAtEnd;
      this.oldTail = oldTail;
      this.tail = tail;
   }

   @Override
   public final Continuation create(Continuation completion, Object value) {
      return new InputUpdateAction(insertion, activity, cursorPos, newText, cursorAtEnd, this.oldTail, this.tail, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((InputUpdateAction)create((Continuation)completion, scope)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      ResultKt.throwOnFailure(result);
      String separator = activity.getDecimalSeparator();
      boolean isSeparator = Intrinsics.areEqual(insertion, separator);
      Unit unit = Unit.INSTANCE;
      int cursorPos = this.cursorPos;
      ActivityMainBinding binding;
      String rightResult;
      String leftResult;
      // a second decimal separator inside the same number is ignored
      if (isSeparator) {
         binding = activity.binding;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
         }

         // The separator check runs only when the current input already holds the separator and is
         // non-empty; otherwise the text is written straight away.
         if (StringsKt.contains(binding.input.getText().toString(), separator, false)) {
            binding = activity.binding;
            if (binding == null) {
               Intrinsics.throwUninitializedPropertyAccessException("binding");
               throw null;
            }

            if (binding.input.getText().toString().length() > 0) {
               // Until it is reassigned, leftResult holds the characters accepted just left of the
               // cursor: the digits, a backslash and the separator.
               leftResult = "0123456789\\" + separator;
               rightResult = "";
               // With the cursor at position 0 there is nothing to the left, so the left part
               // stays empty.
               if (cursorPos > 0) {
                  binding = activity.binding;
                  if (binding == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("binding");
                     throw null;
                  }

                  String beforeCursor = binding.input.getText().toString().substring(0, cursorPos);
                  Intrinsics.checkNotNullExpressionValue(beforeCursor, "substring(...)");
                  if (beforeCursor.length() == 0) {
                     throw new NoSuchElementException("Char sequence is empty.");
                  }

                  int lastIndex = StringsKt.getLastIndex(beforeCursor);
                  // If the character before the cursor is outside that set, the left part is taken
                  // as empty; otherwise it becomes the text after the last separator before the
                  // cursor.
                  if (StringsKt.contains(leftResult, beforeCursor.charAt(lastIndex), false)) {
                     ActivityMainBinding prefixBinding = activity.binding;
                     if (prefixBinding == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("binding");
                        throw null;
                     }

                     String prefix = prefixBinding.input.getText().toString().substring(0, cursorPos);
                     Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
                     // Example: input "12.5+3", cursor 6, separator ".": the last character is
                     // '3', so leftResult is the last piece of the split, "5+3".
                     leftResult = (String)CollectionsKt.last(StringsKt.split(prefix, new String[]{separator}, false, 0));
                  } else {
                     leftResult = "";
                  }
               } else {
                  leftResult = "";
               }

               binding = activity.binding;
               if (binding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  throw null;
               }

               char nextChar;
               // nextChar is the character at the cursor, or a space when the cursor sits at or
               // past the end of the text.
               if (cursorPos <= binding.input.getText().length() - 1) {
                  binding = activity.binding;
                  if (binding == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("binding");
                     throw null;
                  }

                  nextChar = binding.input.getText().charAt(cursorPos);
               } else {
                  nextChar = ' ';
               }

               binding = activity.binding;
               if (binding == null) {
                  Intrinsics.throwUninitializedPropertyAccessException("binding");
                  throw null;
               }

               // rightResult is the text from the cursor up to the first separator after it; with
               // the cursor at the end it stays empty.
               if (cursorPos <= binding.input.getText().length() - 1) {
                  binding = activity.binding;
                  if (binding == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("binding");
                     throw null;
                  }

                  String afterCursor = binding.input.getText().toString();
                  binding = activity.binding;
                  if (binding == null) {
                     Intrinsics.throwUninitializedPropertyAccessException("binding");
                     throw null;
                  }

                  afterCursor = afterCursor.substring(cursorPos, binding.input.getText().length());
                  Intrinsics.checkNotNullExpressionValue(afterCursor, "substring(...)");
                  List parts = StringsKt.split(afterCursor, new String[]{separator}, false, 0);
                  if (parts.isEmpty()) {
                     throw new NoSuchElementException("List is empty.");
                  }

                  rightResult = (String)parts.get(0);
                  // This compares with a literal '.', whatever the separator is: input "3.5" with
                  // cursor 1 splits into "" and "5", then rightResult becomes ".".
                  if (nextChar == '.') {
                     rightResult = String.valueOf(nextChar);
                  }
               }

               // Returning here leaves the input and cursor untouched; in the "3.5" case above,
               // with separator ".", rightResult "." matches and the insertion is dropped.
               if (StringsKt.contains(leftResult, separator, false) || StringsKt.contains(rightResult, separator, false)) {
                  return unit;
               }
            }
         }
      }

      binding = activity.binding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         throw null;
      }

      TextView input = binding.input;
      leftResult = newText;
      // The whole field is replaced by newText, not just the insertion, so the caller must have
      // built newText already.
      input.setText(leftResult);
      if (cursorAtEnd) {
         // Selection = insertion length + cursorPos + (newText length − oldTail length); for
         // example insertion "5", cursorPos 2 and lengths 6 and 5 give 4. This value is not
         // clamped, so the caller's numbers must keep it within the text.
         int lengthChange = leftResult.length() - this.oldTail.length();
         binding = activity.binding;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
         }

         int insertionLength = insertion.length();
         binding.input.setSelection(insertionLength + cursorPos + lengthChange);
      } else {
         // Here the target is tail length plus insertion length, clamped to the text length: tail
         // "45" and insertion "+" give 3, which is cut to 2 if the text is only 2 long.
         int tailLength = tail.length();
         int insertionLength = insertion.length();
         int target = tailLength + insertionLength;
         binding = activity.binding;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
         }

         int textLength = binding.input.getText().length();
         int selection = target;
         if (target > textLength) {
            selection = textLength;
         }

         binding = activity.binding;
         if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
         }

         binding.input.setSelection(selection);
      }

      return unit;
   }
}
