/*
 * Counts how many UTF-16 chars a prefix of UTF-8 bytes takes, rejecting malformed sequences and
 * control characters other than 10 and 13, and converts single hex digits to their values.
 * byteOffsetToCharIndex reads one code point per step. It checks the lead byte, the continuation
 * bytes and the value range, then adds one char, or two for values of 0x10000 and up. The other
 * methods are thin wrappers, a hex parser and accessors for shared tables.
 */
package app.buffer;

import o6.b_2;
import o6.e_2;

import q5.i_2;

public final class Utf8Hex {
   private static final char[] hexChars = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

   // Counts the chars taken by the first codePointCount code points of the UTF-8 bytes;
   // -1 for malformed input or control characters other than line breaks.
   private static final int byteOffsetToCharIndex(byte[] bytes, int codePointCount) {
      int length = bytes.length;
      int index = 0;
      int charCount = 0;
      int codePoints = 0;

      while (index < length) {
         byte first = bytes[index];
         // A non-negative byte is a one-byte code point. The inner loop then eats the following
         // run of such bytes without going back through the multi-byte checks.
         if (first >= 0) {
            int nextCodePoints = codePoints + 1;
            // The count is tested before the next code point is checked, so a bad byte just past
            // the wanted prefix does not cause -1.
            if (codePoints == codePointCount) {
               return charCount;
            }

            if (first != 10 && first != 13
                  && ((first >= 0 && first <= 31) || (127 <= first && first <= 159))
                  || first == 65533) {
               return -1;
            }

            charCount += first < 65536 ? 1 : 2;
            ++index;

            while (true) {
               codePoints = nextCodePoints;
               if (index >= length) {
                  break;
               }

               byte ascii = bytes[index];
               if (ascii < 0) {
                  break;
               }

               ++index;
               nextCodePoints = codePoints + 1;
               if (codePoints == codePointCount) {
                  return charCount;
               }

               if (ascii != 10 && ascii != 13
                     && ((ascii >= 0 && ascii <= 31) || (127 <= ascii && ascii <= 159))
                     || ascii == 65533) {
                  return -1;
               }

               charCount += ascii < 65536 ? 1 : 2;
            }
            continue;
         }

         int nextCodePoints;
         // This is an arithmetic shift of the signed byte: -2 means top bits 110, a two-byte lead.
         // The later branches test 1110 and 11110 the same way.
         if (first >> 5 == -2) {
            int last = index + 1;
            if (length <= last) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            byte second = bytes[last];
            // Every continuation byte must have the form 10xxxxxx.
            if ((second & 0xc0) != 128) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            // XOR with the shifted lead cancels the sign-extended and marker bits. For example,
            // bytes 0xC3 0xA9 (-61, -87) give 0xFFFFF029 ^ 0xFFFFF0C0 = 0xE9, which is 233.
            int codePoint = second ^ 0xf80 ^ first << 6;
            // A value under 128 is an overlong form of a one-byte code point and is rejected like
            // other malformed input.
            if (codePoint < 128) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            nextCodePoints = codePoints + 1;
            if (codePoints == codePointCount) {
               return charCount;
            }

            if (codePoint != 10 && codePoint != 13
                  && ((codePoint >= 0 && codePoint <= 31) || (127 <= codePoint && codePoint <= 159))
                  || codePoint == 65533) {
               return -1;
            }

            charCount += codePoint < 65536 ? 1 : 2;
            index += 2;
         } else if (first >> 4 == -2) {
            int last = index + 2;
            if (length <= last) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            byte second = bytes[index + 1];
            if ((second & 0xc0) != 128) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            byte third = bytes[last];
            if ((third & 0xc0) != 128) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            int codePoint = third ^ 0xfffe1f80 ^ second << 6 ^ first << 12;
            if (codePoint < 2048) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            // Surrogate values 0xD800 to 0xDFFF may not be encoded directly.
            if (55296 <= codePoint && codePoint <= 57343) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            nextCodePoints = codePoints + 1;
            if (codePoints == codePointCount) {
               return charCount;
            }

            if (codePoint != 10 && codePoint != 13
                  && ((codePoint >= 0 && codePoint <= 31) || (127 <= codePoint && codePoint <= 159))
                  || codePoint == 65533) {
               return -1;
            }

            charCount += codePoint < 65536 ? 1 : 2;
            index += 3;
         } else {
            if (first >> 3 != -2) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            int last = index + 3;
            if (length <= last) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            byte second = bytes[index + 1];
            if ((second & 0xc0) != 128) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            byte third = bytes[index + 2];
            if ((third & 0xc0) != 128) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            byte fourth = bytes[last];
            if ((fourth & 0xc0) != 128) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            int codePoint = fourth ^ 0x381f80 ^ third << 6 ^ second << 12 ^ first << 18;
            // Values above 0x10FFFF lie outside Unicode.
            if (codePoint > 1114111) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            if (55296 <= codePoint && codePoint <= 57343) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            // A four-byte form of a value under 0x10000 is overlong.
            if (codePoint < 65536) {
               if (codePoints == codePointCount) {
                  return charCount;
               }

               return -1;
            }

            nextCodePoints = codePoints + 1;
            if (codePoints == codePointCount) {
               return charCount;
            }

            if (codePoint != 10 && codePoint != 13
                  && ((codePoint >= 0 && codePoint <= 31) || (127 <= codePoint && codePoint <= 159))
                  || codePoint == 65533) {
               return -1;
            }

            // Every accepted four-byte value is 0x10000 or more, so here it always counts as two
            // chars, a surrogate pair.
            charCount += codePoint < 65536 ? 1 : 2;
            index += 4;
         }

         codePoints = nextCodePoints;
      }

      // Running out of bytes before codePointCount is reached returns the chars of the whole
      // array: {104, 105} with count 5 gives 2.
      return charCount;
   }

   public static final int getCharIndex(byte[] bytes, int codePointCount) {
      return byteOffsetToCharIndex(bytes, codePointCount);
   }

   public static final int hexDigitToInt(char digit) {
      return parseHexDigit(digit);
   }

   public static final void writeSegment(e_2 byteString, b_2 buffer, int offset, int byteCount) {
      i_2.e(byteString, "<this>");
      i_2.e(buffer, "buffer");
      // Hands the array from e(), with offset and byteCount unchanged, to buffer.write.
      buffer.write(byteString.e(), offset, byteCount);
   }

   /**
    * For letters, the case's base of 97 or 65 is taken away and 10 is added, so 'C' gives 67 - 65
    * + 10 = 12. Any char outside 0-9, a-f and A-F throws IllegalArgumentException naming that
    * char.
    */
   private static final int parseHexDigit(char digit) {
      int value;
      if ('0' <= digit && digit <= '9') {
         value = digit - 48;
      } else {
         int base = 97;
         if (!('a' <= digit && digit <= 'f')) {
            base = 65;
            if (!('A' <= digit && digit <= 'F')) {
               throw new IllegalArgumentException(i_2.j("Unexpected hex digit: ", Character.valueOf(digit)));
            }
         }

         value = digit - base + 10;
      }

      return value;
   }

   /**
    * Returns the shared table itself: digits then lowercase letters, so index 11 is 'b'.
    */
   public static final char[] getHexChars() {
      return hexChars;
   }
}
