/*
 * Binary-searches sorted int arrays and uses the result to pick which segment holds a byte
 * position.
 */
package app.buffer;

import o6.u_2;

import q5.i_2;

public final class SearchUtils {
   public static final int binarySearchIndex(int[] array, int value, int fromIndex, int toIndex) {
      i_2.e(array, "<this>");
      int low = fromIndex;
      int high = toIndex - 1;

      while (low <= high) {
         // The unsigned shift keeps the midpoint right even when low + high overflows.
         int mid = low + high >>> 1;
         int midValue = array[mid];
         if (midValue < value) {
            low = mid + 1;
         } else {
            if (midValue <= value) {
               return mid;
            }

            high = mid - 1;
         }
      }

      return -low - 1;
   }

   public static final int getSegmentIndex(u_2 segmented, int pos) {
      i_2.e(segmented, "<this>");
      int index = binarySearchIndex(segmented.x(), pos + 1, 0, segmented.y().length);
      // A miss gives the insertion point: with x() {3, 7}, pos 4 searches for 5, gets -2, and
      // yields 1.
      return index < 0 ? ~index : index;
   }
}
