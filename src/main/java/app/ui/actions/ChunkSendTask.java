/*
 * Sends MainActivity's image bytes to onNewData in 2048-byte chunks, one chunk per timer run. A
 * cursor shared with the caller tracks progress, and the task cancels the timer once chunkCount
 * chunks have gone out.
 */
package app.ui.actions;

import android.util.Log;

import com.dalviren.opencalculator.activities.MainActivity;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

public final class ChunkSendTask extends TimerTask {
   /**
    * Shared with whoever scheduled the task; holds the index of the next chunk to send.
    */
   public final Ref.IntRef cursor;
   public final int chunkCount;
   public final MainActivity activity;
   public final Timer timer;

   public ChunkSendTask(Ref.IntRef cursor, int chunks, MainActivity activity, Timer timer) {
      this.cursor = cursor;
      this.chunkCount = chunks;
      this.activity = activity;
      this.timer = timer;
   }

   @Override
   public void run() {
      Log.e("TAG", "currentIndex " + cursor.element);
      int currentIndex = this.cursor.element;
      // chunkCount must not exceed the number of chunks the image holds, or startIndex passes the
      // end and copyOfRange throws.
      if (currentIndex < chunkCount) {
         // Example: cursor 3 gives bytes 6144 up to min(8192, length), so only the last chunk can
         // be shorter than 2048.
         int startIndex = currentIndex * 2048;
         Log.e("TAG", "startIndex " + startIndex);
         int endIndex = Math.min(startIndex + 2048, activity.getImageBytes().length);
         byte[] imageBytes = activity.getImageBytes();
         ArraysKt.copyOfRangeToIndexCheck(endIndex, imageBytes.length);
         byte[] chunk = Arrays.copyOfRange(imageBytes, startIndex, endIndex);
         Intrinsics.checkNotNullExpressionValue(chunk, "copyOfRange(...)");
         activity.onNewData(chunk);
         // The cursor advances only after onNewData returns, so the next run sends the following
         // chunk.
         cursor.element++;
      } else {
         timer.cancel();
      }

   }
}
