/*
 * Turns a byte count into a size string with a resource label, stepping units by powers of 1024.
 */
package ch.dorlevan.nxdroid.app.ui.util;

import android.content.Context;

import it.wind.windnet.R;

import java.text.DecimalFormat;

public final class ByteFormatter {
   public static String formatBytes(long bytes, Context context) {
      DecimalFormat format = new DecimalFormat("###,###.#");
      // Keeps at most one decimal and groups thousands. For example, 1536 gives 1.5 with the
      // kbytes label and 1048576 gives 1 with mbytes; anything below 1024, negatives included, is
      // printed raw with the bytes label.
      return bytes < 1024L?bytes + " " + context.getResources().getString(R.string.bytes):(bytes >= 1024L && bytes < 1048576L?format.format((double)bytes / 1024.0D) + " " + context.getResources().getString(R.string.kbytes):(bytes >= 1048576L && bytes < 1073741824L?format.format((double)bytes / 1048576.0D) + " " + context.getResources().getString(R.string.mbytes):format.format((double)bytes / 1.073741824E9D) + " " + context.getResources().getString(R.string.gbytes)));
   }
}
