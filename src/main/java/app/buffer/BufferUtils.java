/*
 * Reads lines and matches options against a chain of segments linked through field f, where each
 * segment's a, b and c are used as its data array, start position and limit. select walks the
 * int-array trie from options.h() one byte at a time. It carries data, pos and limit across
 * segment boundaries and treats coming back to the head segment as the end of input. readUtf8Line
 * cuts a line at a newline index already found by the caller.
 */
package app.buffer;

import o6.b0_2;
import o6.b_2;
import o6.o_2;
import o6.s_2;

import q5.i_2;

public final class BufferUtils {
   private static final byte[] hexBytes = b0_2.a("0123456789abcdef");

   /**
    * If a 13 byte sits just before the newline, it is left out of the line and both bytes are
    * skipped. A newline index of 0 always takes the one-byte path.
    */
   public static final String readUtf8Line(b_2 buffer, long newline) {
      i_2.e(buffer, "<this>");
      String line;
      if (newline > 0L && buffer.g0(newline - 1L) == 13) {
         line = buffer.v0(newline - 1L);
         buffer.skip(2L);
      } else {
         line = buffer.v0(newline);
         buffer.skip(1L);
      }

      return line;
   }

   // Walks the trie of options over the buffer's segments and returns the index of the matched option.
   public static final int select(b_2 buffer, o_2 options, boolean selectTruncated) {
      i_2.e(buffer, "<this>");
      i_2.e(options, "options");
      s_2 head = buffer.n;
      if (head == null) {
         // An empty buffer matches nothing, so only the truncation flag decides between -2 and -1.
         return selectTruncated ? -2 : -1;
      }

      byte[] data = head.a;
      int pos = head.b;
      int limit = head.c;
      int[] trie = options.h();
      s_2 segment = head;
      int prefixIndex = -1;
      int triePos = 0;

      outer:
      while (true) {
         int next = triePos + 1;
         int scanOrSelect = trie[triePos];
         int childPos = next + 1;
         int possiblePrefixIndex = trie[next];
         if (possiblePrefixIndex != -1) {
            prefixIndex = possiblePrefixIndex;
         }

         if (segment == null) {
            break;
         }

         int nextStep;
         int nextPos;
         if (scanOrSelect < 0) {
            // a run of bytes that all have to match
            int scanEnd = childPos + scanOrSelect * -1;
            while (true) {
               nextPos = pos + 1;
               int value = data[pos] & 0xff;
               int afterChild = childPos + 1;
               if (value != trie[childPos]) {
                  return prefixIndex;
               }

               boolean scanComplete = afterChild == scanEnd;

               if (nextPos == limit) {
                  i_2.b(segment);
                  segment = segment.f;
                  i_2.b(segment);
                  nextPos = segment.b;
                  data = segment.a;
                  limit = segment.c;
                  // Reaching head again means the input is used up. An unfinished run leaves the
                  // outer loop so selectTruncated decides the result, while a finished run only
                  // clears segment so its next step can still be returned.
                  if (segment == head) {
                     if (!scanComplete) {
                        break outer;
                     }

                     segment = null;
                  }
               }

               if (scanComplete) {
                  nextStep = trie[afterChild];
                  break;
               }

               pos = nextPos;
               childPos = afterChild;
            }
         } else {
            // one byte chosen from a sorted list of alternatives
            nextPos = pos + 1;
            int value = data[pos] & 0xff;
            int selectEnd = childPos + scanOrSelect;

            while (true) {
               if (childPos == selectEnd) {
                  return prefixIndex;
               }

               if (value == trie[childPos]) {
                  nextStep = trie[childPos + scanOrSelect];
                  if (nextPos == limit) {
                     segment = segment.f;
                     i_2.b(segment);
                     nextPos = segment.b;
                     data = segment.a;
                     limit = segment.c;
                     if (segment == head) {
                        segment = null;
                     }
                  }
                  break;
               }

               ++childPos;
            }
         }

         if (nextStep >= 0) {
            return nextStep;
         }

         triePos = -nextStep;
         pos = nextPos;
      }

      if (selectTruncated) {
         return -2;
      }

      return prefixIndex;
   }

   public static int select(b_2 buffer, o_2 options, boolean selectTruncated, int mask, Object marker) {
      // Bit value 2 in mask turns truncation off, so mask 2 or 3 passes false whatever
      // selectTruncated is.
      return select(buffer, options, (mask & 2) != 0 ? false : selectTruncated);
   }

   /**
    * Returns the shared array itself, not a copy.
    */
   public static final byte[] getHexBytes() {
      return hexBytes;
   }
}
