/*
 * Holds fixed integer tables that are read by position. Each STYLEABLE_N array lists int values in
 * a set order. Each STYLEABLE_N_INDEX_K constant holds the position K inside STYLEABLE_N, so
 * STYLEABLE_N[STYLEABLE_N_INDEX_K] reads one entry. There are no methods, and the only state is
 * the static arrays, which are built when the class initializes. An index is meaningful only with
 * the array named in its own prefix and must stay below that array's length, and nothing at
 * runtime checks that the two stay in step.
 */
package app.resources;

/**
 * Attribute id arrays and the index constants that point into them.
 */
public final class ResourceIds {

    /**
     * Each index constant's value equals the number after INDEX_ in its name, written as eight hex
     * digits. For example 0x00000041 is 4×16+1 = 65. Used as STYLEABLE_77[STYLEABLE_77_INDEX_0],
     * this one reads 16843191, the first of the ten entries in STYLEABLE_77.
     */
    public static final int STYLEABLE_77_INDEX_0 = 0x00000000;
    /**
     * Index constants are static final ints with literal initializers, so they are compile-time
     * constants and javac copies their values into every class that reads them. After a value here
     * changes, those classes must be recompiled, or they keep the old number. This one reads
     * STYLEABLE_127[2], which is 2130969600.
     */
    public static final int STYLEABLE_127_INDEX_2 = 0x00000002;
    /**
     * STYLEABLE_130 has 67 entries, at positions 0 to 66, and this constant reads
     * STYLEABLE_130[11] = 2130968692. Any position of 67 or more makes the array read throw
     * ArrayIndexOutOfBoundsException, and a negative one does the same.
     */
    public static final int STYLEABLE_130_INDEX_11 = 0x0000000b;
    /**
     * 0x41 is 65, so this reads STYLEABLE_130[65] = 2130969583, the next-to-last entry. If an
     * element is inserted into STYLEABLE_130 before position 65, this constant and every later
     * STYLEABLE_130 index must grow by one. Otherwise each would read the entry that used to sit
     * one place earlier.
     */
    public static final int STYLEABLE_130_INDEX_65 = 0x00000041;
    /**
     * Declarations for different arrays are interleaved here rather than grouped. Every
     * initializer is a literal, so the order of these lines has no effect on any value, and the
     * constants for one array can be found by searching for its STYLEABLE_N_INDEX_ prefix.
     */
    public static final int STYLEABLE_77_INDEX_1 = 0x00000001;
    /**
     * Equal index values from different families cannot be swapped for each other.
     * STYLEABLE_127_INDEX_3 and STYLEABLE_77_INDEX_3 are both 3, yet STYLEABLE_127[3] is
     * 2130969601 while STYLEABLE_77[3] is 16843194.
     */
    public static final int STYLEABLE_127_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_130_INDEX_12 = 0x0000000c;
    /**
     * 0x42 is 66, the last valid position of STYLEABLE_130, so it reads 2130969584. If the array
     * ever shrinks below 67 entries, any read through this constant throws instead of returning a
     * value.
     */
    public static final int STYLEABLE_130_INDEX_66 = 0x00000042;
    public static final int STYLEABLE_77_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_127_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_130_INDEX_13 = 0x0000000d;
    /**
     * STYLEABLE_29 has 42 entries, so its valid positions run from 0 to 41. This constant reads
     * STYLEABLE_29[0] = 16842804.
     */
    public static final int STYLEABLE_29_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_77_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_127_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_130_INDEX_14 = 0x0000000e;
    /**
     * STYLEABLE_131 has exactly three entries, and its index constants 0, 1 and 2 reach all of
     * them. Position 0 holds 16842804, the same int found at position 0 of STYLEABLE_17,
     * STYLEABLE_18, STYLEABLE_29, STYLEABLE_86 and STYLEABLE_133, so a value alone does not tell
     * which array it came from.
     */
    public static final int STYLEABLE_131_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_29_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_77_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_127_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_130_INDEX_15 = 0x0000000f;
    public static final int STYLEABLE_131_INDEX_1 = 0x00000001;
    /**
     * STYLEABLE_20 has twelve entries, and constants STYLEABLE_20_INDEX_0 through
     * STYLEABLE_20_INDEX_11 name each position in turn. Position 0 reads 2130968649 and position
     * 11 reads 2130969762.
     */
    public static final int STYLEABLE_20_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_29_INDEX_3 = 0x00000003;
    /**
     * STYLEABLE_69 is the two-element array {2130969104, 2130969108}, so this index reads
     * 2130969104 and STYLEABLE_69_INDEX_1 reads 2130969108. No third position exists.
     */
    public static final int STYLEABLE_69_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_77_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_127_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_130_INDEX_16 = 0x00000010;
    public static final int STYLEABLE_131_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_20_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_29_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_69_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_77_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_127_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_130_INDEX_17 = 0x00000011;
    public static final int STYLEABLE_20_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_29_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_77_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_127_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_130_INDEX_18 = 0x00000012;
    public static final int STYLEABLE_20_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_29_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_77_INDEX_8 = 0x00000008;
    /**
     * STYLEABLE_107 holds the single value 2130969295, which is also STYLEABLE_33[1].
     * STYLEABLE_107[STYLEABLE_107_INDEX_0] and STYLEABLE_33[STYLEABLE_33_INDEX_1] therefore yield
     * equal ints even though their index constants are 0 and 1.
     */
    public static final int STYLEABLE_107_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_127_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_130_INDEX_19 = 0x00000013;
    public static final int STYLEABLE_20_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_29_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_77_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_127_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_130_INDEX_20 = 0x00000014;
    public static final int STYLEABLE_20_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_29_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_127_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_130_INDEX_21 = 0x00000015;
    public static final int STYLEABLE_20_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_29_INDEX_9 = 0x00000009;
    /**
     * STYLEABLE_73 has six entries, and its constants 0 to 5 cover every position. Index 0 reads
     * 16843296 and index 5 reads 2130969528.
     */
    public static final int STYLEABLE_73_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_127_INDEX_13 = 0x0000000d;
    public static final int STYLEABLE_130_INDEX_22 = 0x00000016;
    public static final int STYLEABLE_20_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_29_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_73_INDEX_1 = 0x00000001;
    /**
     * STYLEABLE_79 has eleven entries, and this constant reads 16843015 at position 0. Its index
     * 10 reads 2130969756, the same int stored at STYLEABLE_82[1] and STYLEABLE_125[0].
     */
    public static final int STYLEABLE_79_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_127_INDEX_14 = 0x0000000e;
    public static final int STYLEABLE_130_INDEX_23 = 0x00000017;
    public static final int STYLEABLE_20_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_29_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_73_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_79_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_127_INDEX_15 = 0x0000000f;
    public static final int STYLEABLE_130_INDEX_24 = 0x00000018;
    public static final int STYLEABLE_20_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_29_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_73_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_79_INDEX_2 = 0x00000002;
    /**
     * STYLEABLE_112 has a single entry, 2130968676. Zero is therefore its only valid position, and
     * any other index throws ArrayIndexOutOfBoundsException.
     */
    public static final int STYLEABLE_112_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_127_INDEX_16 = 0x00000010;
    public static final int STYLEABLE_130_INDEX_25 = 0x00000019;
    public static final int STYLEABLE_20_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_29_INDEX_13 = 0x0000000d;
    /**
     * STYLEABLE_48 is {2130968669, 2130968670}, and STYLEABLE_50 is {2130968669}.
     * STYLEABLE_48_INDEX_0 and STYLEABLE_50_INDEX_0 both equal 0 and happen to read the same int,
     * but STYLEABLE_48_INDEX_1 has no counterpart in the one-element STYLEABLE_50.
     */
    public static final int STYLEABLE_48_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_73_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_79_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_127_INDEX_17 = 0x00000011;
    public static final int STYLEABLE_130_INDEX_26 = 0x0000001a;
    public static final int STYLEABLE_20_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_29_INDEX_14 = 0x0000000e;
    public static final int STYLEABLE_48_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_73_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_79_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_127_INDEX_18 = 0x00000012;
    public static final int STYLEABLE_130_INDEX_27 = 0x0000001b;
    public static final int STYLEABLE_29_INDEX_15 = 0x0000000f;
    public static final int STYLEABLE_79_INDEX_6 = 0x00000006;
    /**
     * STYLEABLE_114 has ten ascending entries starting at 2130968859, with a gap between positions
     * 4 (2130968863) and 5 (2130968865). A position cannot be derived by subtracting the first
     * value: index 5 reads a value 6 above index 0, not 5.
     */
    public static final int STYLEABLE_114_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_127_INDEX_19 = 0x00000013;
    public static final int STYLEABLE_130_INDEX_28 = 0x0000001c;
    /**
     * STYLEABLE_21 has nine entries. This constant reads STYLEABLE_21[1] = 2130969075, and
     * STYLEABLE_21_INDEX_8 reads the last entry, 2130969742.
     */
    public static final int STYLEABLE_21_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_29_INDEX_16 = 0x00000010;
    /**
     * STYLEABLE_49 has 17 entries. Index 0 reads 16842766, and STYLEABLE_49_INDEX_16 (0x10) reads
     * the last entry, 2130969755.
     */
    public static final int STYLEABLE_49_INDEX_0 = 0x00000000;
    /**
     * STYLEABLE_74 has 22 entries. Index 0 reads 16842964, and STYLEABLE_74_INDEX_21 (0x15) reads
     * the final entry, 2130969720.
     */
    public static final int STYLEABLE_74_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_79_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_114_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_127_INDEX_20 = 0x00000014;
    public static final int STYLEABLE_130_INDEX_29 = 0x0000001d;
    public static final int STYLEABLE_21_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_29_INDEX_17 = 0x00000011;
    public static final int STYLEABLE_49_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_74_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_79_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_114_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_127_INDEX_21 = 0x00000015;
    public static final int STYLEABLE_130_INDEX_30 = 0x0000001e;
    public static final int STYLEABLE_21_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_29_INDEX_18 = 0x00000012;
    public static final int STYLEABLE_49_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_74_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_79_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_114_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_127_INDEX_22 = 0x00000016;
    public static final int STYLEABLE_130_INDEX_31 = 0x0000001f;
    public static final int STYLEABLE_21_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_29_INDEX_19 = 0x00000013;
    public static final int STYLEABLE_49_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_74_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_79_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_114_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_127_INDEX_23 = 0x00000017;
    public static final int STYLEABLE_130_INDEX_32 = 0x00000020;
    public static final int STYLEABLE_21_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_29_INDEX_20 = 0x00000014;
    public static final int STYLEABLE_49_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_74_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_114_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_127_INDEX_24 = 0x00000018;
    public static final int STYLEABLE_130_INDEX_33 = 0x00000021;
    public static final int STYLEABLE_21_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_29_INDEX_21 = 0x00000015;
    public static final int STYLEABLE_49_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_74_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_114_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_127_INDEX_25 = 0x00000019;
    public static final int STYLEABLE_130_INDEX_34 = 0x00000022;
    public static final int STYLEABLE_21_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_29_INDEX_22 = 0x00000016;
    public static final int STYLEABLE_49_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_74_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_114_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_130_INDEX_35 = 0x00000023;
    public static final int STYLEABLE_21_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_29_INDEX_23 = 0x00000017;
    public static final int STYLEABLE_49_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_74_INDEX_7 = 0x00000007;
    /**
     * STYLEABLE_82 is {2130968715, 2130969756}. Both values also appear in STYLEABLE_79, at
     * positions 5 and 10, which shows that the same int can sit under a different index in each
     * array.
     */
    public static final int STYLEABLE_82_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_114_INDEX_8 = 0x00000008;
    /**
     * STYLEABLE_128 has 16 entries. This constant reads 16842901, and STYLEABLE_128_INDEX_14
     * (0x0e) reads 2130969630, the next-to-last entry.
     */
    public static final int STYLEABLE_128_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_130_INDEX_36 = 0x00000024;
    public static final int STYLEABLE_29_INDEX_24 = 0x00000018;
    public static final int STYLEABLE_49_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_74_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_82_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_114_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_128_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_130_INDEX_37 = 0x00000025;
    public static final int STYLEABLE_29_INDEX_25 = 0x00000019;
    public static final int STYLEABLE_49_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_74_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_128_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_130_INDEX_38 = 0x00000026;
    public static final int STYLEABLE_29_INDEX_26 = 0x0000001a;
    public static final int STYLEABLE_49_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_74_INDEX_10 = 0x0000000a;
    /**
     * STYLEABLE_83 is {2130969502, 2130969510}. That same adjacent pair sits at positions 20–21 of
     * STYLEABLE_24, 37–38 of STYLEABLE_29, 13–14 of STYLEABLE_49 and 57–58 of STYLEABLE_130, so
     * each family needs its own index constants for the same ints.
     */
    public static final int STYLEABLE_83_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_128_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_130_INDEX_39 = 0x00000027;
    /**
     * STYLEABLE_24 has 22 entries. Index 0 reads 16843039, and STYLEABLE_24_INDEX_20 (0x14) reads
     * 2130969502.
     */
    public static final int STYLEABLE_24_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_29_INDEX_27 = 0x0000001b;
    public static final int STYLEABLE_49_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_74_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_83_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_128_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_130_INDEX_40 = 0x00000028;
    public static final int STYLEABLE_24_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_29_INDEX_28 = 0x0000001c;
    public static final int STYLEABLE_49_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_74_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_128_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_130_INDEX_41 = 0x00000029;
    public static final int STYLEABLE_24_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_29_INDEX_29 = 0x0000001d;
    public static final int STYLEABLE_49_INDEX_15 = 0x0000000f;
    public static final int STYLEABLE_74_INDEX_13 = 0x0000000d;
    /**
     * STYLEABLE_118 has ten entries, covered by constants 0 to 9. Position 0 holds 16843039, the
     * same int as STYLEABLE_24[0], and position 9 holds 2130969510.
     */
    public static final int STYLEABLE_118_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_128_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_130_INDEX_42 = 0x0000002a;
    public static final int STYLEABLE_24_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_29_INDEX_30 = 0x0000001e;
    public static final int STYLEABLE_49_INDEX_16 = 0x00000010;
    public static final int STYLEABLE_74_INDEX_14 = 0x0000000e;
    /**
     * STYLEABLE_85 and STYLEABLE_86 differ only at position 0 (16843958 against 16842804). Indexes
     * 1 and 2 therefore read 16844159 and 2130969239 from either array.
     */
    public static final int STYLEABLE_85_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_118_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_128_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_130_INDEX_43 = 0x0000002b;
    public static final int STYLEABLE_24_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_29_INDEX_31 = 0x0000001f;
    public static final int STYLEABLE_74_INDEX_15 = 0x0000000f;
    public static final int STYLEABLE_85_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_118_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_128_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_130_INDEX_44 = 0x0000002c;
    public static final int STYLEABLE_24_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_29_INDEX_32 = 0x00000020;
    /**
     * STYLEABLE_50 has one entry, so only this zero index is valid for it.
     */
    public static final int STYLEABLE_50_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_74_INDEX_16 = 0x00000010;
    public static final int STYLEABLE_85_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_118_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_128_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_130_INDEX_45 = 0x0000002d;
    public static final int STYLEABLE_24_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_29_INDEX_33 = 0x00000021;
    public static final int STYLEABLE_74_INDEX_19 = 0x00000013;
    public static final int STYLEABLE_118_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_128_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_130_INDEX_46 = 0x0000002e;
    public static final int STYLEABLE_24_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_29_INDEX_34 = 0x00000022;
    public static final int STYLEABLE_74_INDEX_20 = 0x00000014;
    public static final int STYLEABLE_86_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_118_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_128_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_130_INDEX_47 = 0x0000002f;
    /**
     * STYLEABLE_11 has eight entries, named by constants 0 to 7. STYLEABLE_11_INDEX_3 reads
     * 2130968944, an int that also sits at STYLEABLE_1[12], STYLEABLE_46[0], STYLEABLE_47[1] and
     * STYLEABLE_49[4].
     */
    public static final int STYLEABLE_11_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_24_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_29_INDEX_35 = 0x00000023;
    public static final int STYLEABLE_74_INDEX_21 = 0x00000015;
    public static final int STYLEABLE_86_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_118_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_128_INDEX_14 = 0x0000000e;
    public static final int STYLEABLE_130_INDEX_48 = 0x00000030;
    public static final int STYLEABLE_11_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_24_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_29_INDEX_36 = 0x00000024;
    public static final int STYLEABLE_86_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_118_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_130_INDEX_49 = 0x00000031;
    public static final int STYLEABLE_11_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_24_INDEX_10 = 0x0000000a;
    public static final int STYLEABLE_29_INDEX_37 = 0x00000025;
    /**
     * STYLEABLE_54 has three entries: 16843017, 16843264 and 2130969057, reached by indexes 0, 1
     * and 2.
     */
    public static final int STYLEABLE_54_INDEX_0 = 0x00000000;
    /**
     * STYLEABLE_75 has three entries, and this constant reads 2130968732 at position 0.
     */
    public static final int STYLEABLE_75_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_118_INDEX_8 = 0x00000008;
    /**
     * STYLEABLE_129 holds only 2130969675, so index 0 is its single valid position.
     */
    public static final int STYLEABLE_129_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_130_INDEX_50 = 0x00000032;
    public static final int STYLEABLE_11_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_24_INDEX_11 = 0x0000000b;
    public static final int STYLEABLE_29_INDEX_39 = 0x00000027;
    public static final int STYLEABLE_54_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_75_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_118_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_130_INDEX_51 = 0x00000033;
    public static final int STYLEABLE_11_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_24_INDEX_12 = 0x0000000c;
    public static final int STYLEABLE_29_INDEX_40 = 0x00000028;
    public static final int STYLEABLE_54_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_75_INDEX_2 = 0x00000002;
    /**
     * STYLEABLE_130[0] is 16842766. The same int begins STYLEABLE_49, STYLEABLE_89 and
     * STYLEABLE_116.
     */
    public static final int STYLEABLE_130_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_130_INDEX_52 = 0x00000034;
    public static final int STYLEABLE_11_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_24_INDEX_13 = 0x0000000d;
    public static final int STYLEABLE_29_INDEX_41 = 0x00000029;
    public static final int STYLEABLE_130_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_130_INDEX_53 = 0x00000035;
    public static final int STYLEABLE_11_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_24_INDEX_14 = 0x0000000e;
    /**
     * STYLEABLE_76 has ten entries. This constant reads 2130968888, and STYLEABLE_76_INDEX_9 reads
     * 2130969785.
     */
    public static final int STYLEABLE_76_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_130_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_130_INDEX_54 = 0x00000036;
    public static final int STYLEABLE_11_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_24_INDEX_15 = 0x0000000f;
    public static final int STYLEABLE_76_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_130_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_130_INDEX_55 = 0x00000037;
    public static final int STYLEABLE_24_INDEX_16 = 0x00000010;
    public static final int STYLEABLE_76_INDEX_3 = 0x00000003;
    public static final int STYLEABLE_130_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_130_INDEX_56 = 0x00000038;
    public static final int STYLEABLE_24_INDEX_17 = 0x00000011;
    /**
     * STYLEABLE_32 is {2130968768, 2130968771}, so indexes 0 and 1 read those two values in that
     * order.
     */
    public static final int STYLEABLE_32_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_76_INDEX_4 = 0x00000004;
    public static final int STYLEABLE_130_INDEX_5 = 0x00000005;
    public static final int STYLEABLE_130_INDEX_59 = 0x0000003b;
    /**
     * STYLEABLE_13 holds the three consecutive ints 2130969233 to 2130969235, so here index equals
     * value minus 2130969233. That holds only for this array's contents, and arrays such as
     * STYLEABLE_114 break the pattern.
     */
    public static final int STYLEABLE_13_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_24_INDEX_18 = 0x00000012;
    public static final int STYLEABLE_32_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_76_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_130_INDEX_6 = 0x00000006;
    public static final int STYLEABLE_130_INDEX_60 = 0x0000003c;
    public static final int STYLEABLE_13_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_24_INDEX_19 = 0x00000013;
    public static final int STYLEABLE_76_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_130_INDEX_7 = 0x00000007;
    public static final int STYLEABLE_130_INDEX_61 = 0x0000003d;
    public static final int STYLEABLE_13_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_24_INDEX_20 = 0x00000014;
    /**
     * STYLEABLE_33 is {2130968769, 2130969295, 2130969498}, and this constant reads the first
     * entry.
     */
    public static final int STYLEABLE_33_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_76_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_130_INDEX_8 = 0x00000008;
    public static final int STYLEABLE_130_INDEX_62 = 0x0000003e;
    public static final int STYLEABLE_33_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_76_INDEX_9 = 0x00000009;
    /**
     * STYLEABLE_127 has 26 ascending entries starting at 2130969598. Value minus 2130969598
     * matches the position only up to index 21 (2130969619), because index 22 reads 2130969621.
     */
    public static final int STYLEABLE_127_INDEX_0 = 0x00000000;
    public static final int STYLEABLE_130_INDEX_9 = 0x00000009;
    public static final int STYLEABLE_130_INDEX_63 = 0x0000003f;
    public static final int STYLEABLE_33_INDEX_2 = 0x00000002;
    public static final int STYLEABLE_127_INDEX_1 = 0x00000001;
    public static final int STYLEABLE_130_INDEX_10 = 0x0000000a;
    /**
     * STYLEABLE_130_INDEX_64 reads 2130969582. Between positions 63 (2130969554) and 64 the values
     * jump by 28, so positions in this array cannot be worked out from the values.
     */
    public static final int STYLEABLE_130_INDEX_64 = 0x00000040;
    /**
     * STYLEABLE_1 holds 29 entries in ascending order. The arrays are built by the static
     * initializer the first time the class initializes. Reading an index constant alone does not
     * trigger that, because its value is inlined at compile time. Final fixes only the array
     * reference, so every reader shares the same elements, and a write to an element through one
     * reference is seen through all of them.
     */
    public static final int[] STYLEABLE_1 =
            {
                    2130968648,
                    2130968655,
                    2130968656,
                    2130968841,
                    2130968842,
                    2130968843,
                    2130968844,
                    2130968845,
                    2130968846,
                    2130968885,
                    2130968909,
                    2130968910,
                    2130968944,
                    2130969070,
                    2130969077,
                    2130969085,
                    2130969086,
                    2130969091,
                    2130969105,
                    2130969130,
                    2130969258,
                    2130969384,
                    2130969439,
                    2130969459,
                    2130969460,
                    2130969577,
                    2130969581,
                    2130969705,
                    2130969719
            };
    /**
     * The one entry, 16842931, also appears at position 0 of STYLEABLE_43, STYLEABLE_68 and
     * STYLEABLE_101.
     */
    public static final int[] STYLEABLE_2 =
            {
                    16842931
            };
    /**
     * The single value 16843071 also sits at STYLEABLE_27[0] and STYLEABLE_130[3].
     */
    public static final int[] STYLEABLE_3 =
            {
                    16843071
            };
    /**
     * The empty initializer gives an array of length 0. A loop over it runs zero times, and
     * reading any index throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] STYLEABLE_4 = {};
    /**
     * The first two entries equal STYLEABLE_1[0] and STYLEABLE_1[1], and the last equals
     * STYLEABLE_1's last, but the others do not line up. For example, 2130969581 is STYLEABLE_5[4]
     * but STYLEABLE_1[26], so index constants for one cannot be used on the other.
     */
    public static final int[] STYLEABLE_5 =
            {
                    2130968648,
                    2130968655,
                    2130968779,
                    2130969070,
                    2130969581,
                    2130969719
            };
    /**
     * Written on one line. Layout does not affect the array, which holds two entries at positions
     * 0 and 1.
     */
    public static final int[] STYLEABLE_6 = {2130968973, 2130969111};
    /**
     * Eight ascending entries: one lower value, 16842994, then seven values from 2130968708 up to
     * 2130969529.
     */
    public static final int[] STYLEABLE_7 =
            {
                    16842994,
                    2130968708,
                    2130968711,
                    2130969247,
                    2130969248,
                    2130969379,
                    2130969523,
                    2130969529
            };
    /**
     * The contents are identical to STYLEABLE_121, element for element. They are still two
     * separate array objects: STYLEABLE_8 == STYLEABLE_121 is false while Arrays.equals returns
     * true, and a write into one leaves the other unchanged.
     */
    public static final int[] STYLEABLE_8 =
            {
                    16843036,
                    16843156,
                    16843157,
                    16843158,
                    16843532,
                    16843533
            };
    /**
     * 16843161 at position 1 here is also the first entry of STYLEABLE_10 and the only entry of
     * STYLEABLE_122.
     */
    public static final int[] STYLEABLE_9 = {16842960, 16843161};
    public static final int[] STYLEABLE_10 = {16843161, 16843849, 16843850, 16843851};
    /**
     * Eight entries, with positions 0 to 7 named by the STYLEABLE_11_INDEX_ constants. Three lower
     * values come before five larger ones, and the whole list ascends.
     */
    public static final int[] STYLEABLE_11 =
            {
                    16842964,
                    16843919,
                    16844096,
                    2130968944,
                    2130968974,
                    2130969236,
                    2130969237,
                    2130969565
            };
    /**
     * Four entries in two adjacent pairs, 2130969556–2130969557 and 2130969561–2130969562.
     */
    public static final int[] STYLEABLE_12 =
            {
                    2130969556,
                    2130969557,
                    2130969561,
                    2130969562
            };
    /**
     * Three consecutive values, written on one line. See STYLEABLE_13_INDEX_0 for why their
     * positions track the values here.
     */
    public static final int[] STYLEABLE_13 = {2130969233, 2130969234, 2130969235};
    /**
     * A second empty array. It is a different object from STYLEABLE_4, so STYLEABLE_4 ==
     * STYLEABLE_14 is false even though both have length 0.
     */
    public static final int[] STYLEABLE_14 = {};
    /**
     * Four ascending entries: one lower value, 16843033, followed by three larger ones.
     */
    public static final int[] STYLEABLE_15 =
            {
                    16843033,
                    2130969547,
                    2130969703,
                    2130969704
            };
    /**
     * Four ascending entries, again one lower value first, 16843074, then 2130969699 to 2130969701
     * in sequence.
     */
    public static final int[] STYLEABLE_16 =
            {
                    16843074,
                    2130969699,
                    2130969700,
                    2130969701
            };
    /**
     * Seven entries, all in the lower range from 16842804 to 16843667, listed in ascending order.
     */
    public static final int[] STYLEABLE_17 =
            {
                    16842804,
                    16843117,
                    16843118,
                    16843119,
                    16843120,
                    16843666,
                    16843667
            };
    /**
     * 22 entries. Position 0 holds 16842804, as in STYLEABLE_17, but the remaining 21 entries
     * differ from that array, so only index 0 reads the same value in both.
     */
    public static final int[] STYLEABLE_18 =
            {
                    16842804,
                    2130968642,
                    2130968643,
                    2130968644,
                    2130968645,
                    2130968646,
                    2130968922,
                    2130968923,
                    2130968924,
                    2130968925,
                    2130968927,
                    2130968928,
                    2130968929,
                    2130968930,
                    2130968948,
                    2130969008,
                    2130969045,
                    2130969054,
                    2130969168,
                    2130969239,
                    2130969630,
                    2130969680
            };
    /**
     * The longest table in the class, with 127 entries at positions 0 to 126. The first two values
     * are in the lower range and the rest run ascending from 2130968577 to 2130969782.
     */
    public static final int[] STYLEABLE_19 =
            {
                    16842839,
                    16842926,
                    2130968577,
                    2130968578,
                    2130968579,
                    2130968580,
                    2130968581,
                    2130968582,
                    2130968583,
                    2130968584,
                    2130968585,
                    2130968586,
                    2130968587,
                    2130968588,
                    2130968589,
                    2130968591,
                    2130968592,
                    2130968593,
                    2130968594,
                    2130968595,
                    2130968596,
                    2130968597,
                    2130968598,
                    2130968599,
                    2130968600,
                    2130968601,
                    2130968602,
                    2130968603,
                    2130968604,
                    2130968605,
                    2130968606,
                    2130968607,
                    2130968608,
                    2130968609,
                    2130968615,
                    2130968621,
                    2130968622,
                    2130968623,
                    2130968624,
                    2130968641,
                    2130968681,
                    2130968700,
                    2130968701,
                    2130968702,
                    2130968703,
                    2130968704,
                    2130968713,
                    2130968714,
                    2130968731,
                    2130968742,
                    2130968792,
                    2130968793,
                    2130968794,
                    2130968796,
                    2130968797,
                    2130968798,
                    2130968799,
                    2130968817,
                    2130968819,
                    2130968830,
                    2130968856,
                    2130968900,
                    2130968905,
                    2130968906,
                    2130968912,
                    2130968917,
                    2130968934,
                    2130968935,
                    2130968940,
                    2130968941,
                    2130968943,
                    2130969085,
                    2130969103,
                    2130969243,
                    2130969244,
                    2130969245,
                    2130969246,
                    2130969249,
                    2130969250,
                    2130969251,
                    2130969252,
                    2130969253,
                    2130969254,
                    2130969255,
                    2130969256,
                    2130969257,
                    2130969412,
                    2130969414,
                    2130969415,
                    2130969438,
                    2130969440,
                    2130969464,
                    2130969466,
                    2130969467,
                    2130969468,
                    2130969488,
                    2130969493,
                    2130969495,
                    2130969496,
                    2130969540,
                    2130969541,
                    2130969593,
                    2130969653,
                    2130969655,
                    2130969656,
                    2130969657,
                    2130969659,
                    2130969660,
                    2130969661,
                    2130969662,
                    2130969669,
                    2130969670,
                    2130969722,
                    2130969723,
                    2130969725,
                    2130969726,
                    2130969763,
                    2130969773,
                    2130969774,
                    2130969775,
                    2130969776,
                    2130969777,
                    2130969778,
                    2130969779,
                    2130969780,
                    2130969781,
                    2130969782
            };
    /**
     * Twelve ascending entries from 2130968649 to 2130969762, all reachable through
     * STYLEABLE_20_INDEX_0 to STYLEABLE_20_INDEX_11.
     */
    public static final int[] STYLEABLE_20 =
            {
                    2130968649,
                    2130968659,
                    2130968660,
                    2130968662,
                    2130968663,
                    2130968664,
                    2130969088,
                    2130969089,
                    2130969313,
                    2130969391,
                    2130969761,
                    2130969762
            };
    /**
     * Nine entries. 16843065 at position 0 is followed by eight larger ascending values ending in
     * 2130969742.
     */
    public static final int[] STYLEABLE_21 =
            {
                    16843065,
                    2130969075,
                    2130969106,
                    2130969328,
                    2130969515,
                    2130969517,
                    2130969734,
                    2130969737,
                    2130969742
            };
    /**
     * 16 entries. 2130969405, 2130969407 and 2130969408 here sit at positions 12 to 14, while the
     * same ints are at positions 16 to 18 of STYLEABLE_24.
     */
    public static final int[] STYLEABLE_22 =
            {
                    2130968657,
                    2130968944,
                    2130968991,
                    2130968992,
                    2130968993,
                    2130968994,
                    2130968995,
                    2130968996,
                    2130968997,
                    2130969078,
                    2130969324,
                    2130969383,
                    2130969405,
                    2130969407,
                    2130969408,
                    2130969474
            };
    public static final int[] STYLEABLE_23 =
            {
                    16843072,
                    2130969124
            };
    /**
     * 22 entries. Positions 13 through 19 hold exactly the contents of STYLEABLE_60 in the same
     * order, so STYLEABLE_60[k] equals STYLEABLE_24[k + 13] for k from 0 to 6. For example, k = 3
     * gives 2130969405 in both.
     */
    public static final int[] STYLEABLE_24 =
            {
                    16843039,
                    16843040,
                    16843840,
                    2130968657,
                    2130968671,
                    2130968672,
                    2130968673,
                    2130968674,
                    2130968675,
                    2130968677,
                    2130968678,
                    2130968679,
                    2130969062,
                    2130969264,
                    2130969265,
                    2130969266,
                    2130969405,
                    2130969407,
                    2130969408,
                    2130969411,
                    2130969502,
                    2130969510
            };
    /**
     * A single entry, so index 0 is its only valid position.
     */
    public static final int[] STYLEABLE_25 =
            {
                    2130968628
            };
    /**
     * Two entries, 2130969463 and 2130969513, at positions 0 and 1.
     */
    public static final int[] STYLEABLE_26 =
            {
                    2130969463,
                    2130969513
            };
    /**
     * 13 entries. Positions 8 to 12 hold 2130968847, 848, 850, 851 and 853. In STYLEABLE_115 the
     * same ints sit at positions 0, 1, 3, 4 and 6, because that array also carries 2130968849 and
     * 2130968852 between them.
     */
    public static final int[] STYLEABLE_27 =
            {
                    16843071,
                    16843072,
                    2130968717,
                    2130968718,
                    2130968719,
                    2130968721,
                    2130968722,
                    2130968723,
                    2130968847,
                    2130968848,
                    2130968850,
                    2130968851,
                    2130968853
            };
    /**
     * Four entries, one lower value followed by three consecutive larger ones, 2130968728 to
     * 2130968730.
     */
    public static final int[] STYLEABLE_28 =
            {
                    16843016,
                    2130968728,
                    2130968729,
                    2130968730
            };
    /**
     * 42 entries in ascending order, at positions 0 to 41. For example STYLEABLE_29_INDEX_41
     * (0x29) reads 2130969682, and STYLEABLE_29_INDEX_37 (0x25) reads 2130969502.
     */
    public static final int[] STYLEABLE_29 =
            {
                    16842804,
                    16842901,
                    16842904,
                    16842923,
                    16843039,
                    16843087,
                    16843237,
                    2130968734,
                    2130968735,
                    2130968739,
                    2130968740,
                    2130968743,
                    2130968744,
                    2130968745,
                    2130968747,
                    2130968748,
                    2130968749,
                    2130968750,
                    2130968751,
                    2130968752,
                    2130968753,
                    2130968758,
                    2130968759,
                    2130968760,
                    2130968762,
                    2130968772,
                    2130968773,
                    2130968774,
                    2130968775,
                    2130968776,
                    2130968777,
                    2130968778,
                    2130968960,
                    2130969076,
                    2130969092,
                    2130969097,
                    2130969476,
                    2130969502,
                    2130969510,
                    2130969519,
                    2130969671,
                    2130969682
            };
    /**
     * Seven ascending entries, all in the upper range, from 2130968733 to 2130969532.
     */
    public static final int[] STYLEABLE_30 =
            {
                    2130968733,
                    2130968754,
                    2130968755,
                    2130968756,
                    2130969497,
                    2130969530,
                    2130969532
            };
    /**
     * Three entries, 2130969107, 2130969109 and 2130969110.
     */
    public static final int[] STYLEABLE_31 =
            {
                    2130969107,
                    2130969109,
                    2130969110
            };
    /**
     * Two entries, both reachable through the STYLEABLE_32_INDEX_ constants.
     */
    public static final int[] STYLEABLE_32 =
            {
                    2130968768,
                    2130968771
            };
    /**
     * Three entries. 2130969295 at position 1 is also the lone entry of STYLEABLE_107.
     */
    public static final int[] STYLEABLE_33 =
            {
                    2130968769,
                    2130969295,
                    2130969498
            };
    /**
     * 24 ascending entries, all from the upper range, from 2130968783 to 2130969721.
     */
    public static final int[] STYLEABLE_34 =
            {
                    2130968783,
                    2130968784,
                    2130968785,
                    2130968854,
                    2130968976,
                    2130968977,
                    2130968978,
                    2130968979,
                    2130968980,
                    2130968981,
                    2130968982,
                    2130968983,
                    2130968990,
                    2130969056,
                    2130969317,
                    2130969483,
                    2130969485,
                    2130969566,
                    2130969705,
                    2130969707,
                    2130969708,
                    2130969715,
                    2130969718,
                    2130969721
            };
    /**
     * Two consecutive values, 2130969177 and 2130969178.
     */
    public static final int[] STYLEABLE_35 =
            {
                    2130969177,
                    2130969178
            };
    /**
     * Five entries. Its first value, 16843173, also opens STYLEABLE_58 and appears at position 2
     * of STYLEABLE_98.
     */
    public static final int[] STYLEABLE_36 =
            {
                    16843173,
                    16843551,
                    16844359,
                    2130968629,
                    2130969163
            };
    /**
     * Four entries. 16843015 at position 0 is also STYLEABLE_79[0], and 2130968705 and 2130968715
     * also appear in STYLEABLE_79, at positions 1 and 5.
     */
    public static final int[] STYLEABLE_37 =
            {
                    16843015,
                    2130968705,
                    2130968715,
                    2130968716
            };
    /**
     * 109 entries: 27 lower values at positions 0 to 26, then upper values starting with
     * 2130968633 at position 27. Much of this list recurs in STYLEABLE_39, STYLEABLE_41 and
     * STYLEABLE_66, but at shifted positions.
     */
    public static final int[] STYLEABLE_38 =
            {
                    16842948,
                    16842960,
                    16842972,
                    16842996,
                    16842997,
                    16842999,
                    16843000,
                    16843001,
                    16843002,
                    16843039,
                    16843040,
                    16843071,
                    16843072,
                    16843551,
                    16843552,
                    16843553,
                    16843554,
                    16843555,
                    16843556,
                    16843557,
                    16843558,
                    16843559,
                    16843560,
                    16843701,
                    16843702,
                    16843770,
                    16843840,
                    2130968633,
                    2130968666,
                    2130968667,
                    2130968668,
                    2130968726,
                    2130968837,
                    2130968921,
                    2130969024,
                    2130969025,
                    2130969026,
                    2130969027,
                    2130969028,
                    2130969029,
                    2130969030,
                    2130969031,
                    2130969032,
                    2130969033,
                    2130969034,
                    2130969035,
                    2130969036,
                    2130969038,
                    2130969039,
                    2130969040,
                    2130969041,
                    2130969042,
                    2130969179,
                    2130969180,
                    2130969181,
                    2130969182,
                    2130969183,
                    2130969184,
                    2130969185,
                    2130969186,
                    2130969187,
                    2130969188,
                    2130969189,
                    2130969190,
                    2130969191,
                    2130969192,
                    2130969193,
                    2130969194,
                    2130969195,
                    2130969196,
                    2130969197,
                    2130969198,
                    2130969199,
                    2130969200,
                    2130969201,
                    2130969202,
                    2130969203,
                    2130969204,
                    2130969205,
                    2130969206,
                    2130969207,
                    2130969208,
                    2130969209,
                    2130969210,
                    2130969211,
                    2130969212,
                    2130969213,
                    2130969214,
                    2130969215,
                    2130969216,
                    2130969217,
                    2130969218,
                    2130969219,
                    2130969220,
                    2130969222,
                    2130969223,
                    2130969224,
                    2130969225,
                    2130969226,
                    2130969227,
                    2130969228,
                    2130969229,
                    2130969372,
                    2130969373,
                    2130969422,
                    2130969430,
                    2130969746,
                    2130969748,
                    2130969764
            };
    /**
     * 90 ascending entries ending with 2130969232. The long run from 2130969179 onward matches the
     * one in STYLEABLE_38, but it starts at a different position because the leading lower values
     * differ.
     */
    public static final int[] STYLEABLE_39 =
            {
                    16842948,
                    16842965,
                    16842966,
                    16842967,
                    16842968,
                    16842969,
                    16842972,
                    16843039,
                    16843040,
                    16843071,
                    16843072,
                    16843699,
                    16843700,
                    16843840,
                    2130968666,
                    2130968667,
                    2130968668,
                    2130968726,
                    2130968834,
                    2130968837,
                    2130969024,
                    2130969025,
                    2130969026,
                    2130969027,
                    2130969028,
                    2130969029,
                    2130969030,
                    2130969031,
                    2130969032,
                    2130969033,
                    2130969034,
                    2130969035,
                    2130969036,
                    2130969038,
                    2130969039,
                    2130969040,
                    2130969041,
                    2130969042,
                    2130969171,
                    2130969179,
                    2130969180,
                    2130969181,
                    2130969182,
                    2130969183,
                    2130969184,
                    2130969185,
                    2130969186,
                    2130969187,
                    2130969188,
                    2130969189,
                    2130969190,
                    2130969191,
                    2130969192,
                    2130969193,
                    2130969194,
                    2130969195,
                    2130969196,
                    2130969197,
                    2130969198,
                    2130969199,
                    2130969200,
                    2130969201,
                    2130969202,
                    2130969203,
                    2130969204,
                    2130969205,
                    2130969206,
                    2130969207,
                    2130969208,
                    2130969209,
                    2130969210,
                    2130969211,
                    2130969212,
                    2130969213,
                    2130969214,
                    2130969215,
                    2130969216,
                    2130969217,
                    2130969218,
                    2130969219,
                    2130969220,
                    2130969222,
                    2130969223,
                    2130969224,
                    2130969225,
                    2130969226,
                    2130969227,
                    2130969228,
                    2130969229,
                    2130969232
            };
    /**
     * Two entries, 2130968839 and 2130969435.
     */
    public static final int[] STYLEABLE_40 =
            {
                    2130968839,
                    2130969435
            };
    /**
     * 111 entries that follow STYLEABLE_38 closely. 16843189 and 16843190 come after position 12,
     * so 2130968633 lands at position 29 here instead of 27, and 2130968899 is also added. Every
     * shared value after position 12 therefore has a higher index in this array.
     */
    public static final int[] STYLEABLE_41 =
            {
                    16842948,
                    16842960,
                    16842972,
                    16842996,
                    16842997,
                    16842999,
                    16843000,
                    16843001,
                    16843002,
                    16843039,
                    16843040,
                    16843071,
                    16843072,
                    16843189,
                    16843190,
                    16843551,
                    16843552,
                    16843553,
                    16843554,
                    16843555,
                    16843556,
                    16843557,
                    16843558,
                    16843559,
                    16843560,
                    16843701,
                    16843702,
                    16843770,
                    16843840,
                    2130968633,
                    2130968666,
                    2130968667,
                    2130968668,
                    2130968726,
                    2130968837,
                    2130968899,
                    2130968921,
                    2130969024,
                    2130969025,
                    2130969026,
                    2130969027,
                    2130969028,
                    2130969029,
                    2130969030,
                    2130969031,
                    2130969032,
                    2130969033,
                    2130969034,
                    2130969035,
                    2130969036,
                    2130969038,
                    2130969039,
                    2130969040,
                    2130969041,
                    2130969042,
                    2130969179,
                    2130969180,
                    2130969181,
                    2130969182,
                    2130969183,
                    2130969184,
                    2130969185,
                    2130969186,
                    2130969187,
                    2130969188,
                    2130969189,
                    2130969190,
                    2130969191,
                    2130969192,
                    2130969193,
                    2130969194,
                    2130969195,
                    2130969196,
                    2130969197,
                    2130969198,
                    2130969199,
                    2130969200,
                    2130969201,
                    2130969202,
                    2130969203,
                    2130969204,
                    2130969205,
                    2130969206,
                    2130969207,
                    2130969208,
                    2130969209,
                    2130969210,
                    2130969211,
                    2130969212,
                    2130969213,
                    2130969214,
                    2130969215,
                    2130969216,
                    2130969217,
                    2130969218,
                    2130969219,
                    2130969220,
                    2130969222,
                    2130969223,
                    2130969224,
                    2130969225,
                    2130969226,
                    2130969227,
                    2130969228,
                    2130969229,
                    2130969372,
                    2130969373,
                    2130969422,
                    2130969430,
                    2130969746,
                    2130969748
            };
    /**
     * Two entries, 2130969162 and 2130969564.
     */
    public static final int[] STYLEABLE_42 =
            {
                    2130969162,
                    2130969564
            };
    /**
     * Seven entries. 16842931 at position 0 matches STYLEABLE_2[0].
     */
    public static final int[] STYLEABLE_43 =
            {
                    16842931,
                    2130969174,
                    2130969175,
                    2130969176,
                    2130969221,
                    2130969230,
                    2130969231
            };
    /**
     * Nine ascending entries from 2130968640 to 2130968887.
     */
    public static final int[] STYLEABLE_44 =
            {
                    2130968640,
                    2130968879,
                    2130968880,
                    2130968881,
                    2130968882,
                    2130968883,
                    2130968884,
                    2130968886,
                    2130968887
            };
    /**
     * Eight ascending entries, all from the upper range.
     */
    public static final int[] STYLEABLE_45 =
            {
                    2130968638,
                    2130968639,
                    2130968665,
                    2130968791,
                    2130968926,
                    2130969061,
                    2130969539,
                    2130969684
            };
    /**
     * The single entry 2130968944 is one of the ints shared across many arrays; here it is at
     * position 0.
     */
    public static final int[] STYLEABLE_46 =
            {
                    2130968944
            };
    /**
     * Six entries. 2130968944 is at position 1 here, against position 12 in STYLEABLE_1.
     */
    public static final int[] STYLEABLE_47 =
            {
                    2130968782,
                    2130968944,
                    2130968984,
                    2130969076,
                    2130969519,
                    2130969524
            };
    /**
     * Two consecutive values. See STYLEABLE_48_INDEX_0 for how its first entry is shared with
     * STYLEABLE_50.
     */
    public static final int[] STYLEABLE_48 =
            {
                    2130968669,
                    2130968670
            };
    /**
     * 17 entries at positions 0 to 16. 2130969502 and 2130969510 sit at 13 and 14, and 2130969755
     * is last.
     */
    public static final int[] STYLEABLE_49 =
            {
                    16842766,
                    2130968657,
                    2130968658,
                    2130968680,
                    2130968944,
                    2130968960,
                    2130968998,
                    2130968999,
                    2130969076,
                    2130969090,
                    2130969315,
                    2130969457,
                    2130969476,
                    2130969502,
                    2130969510,
                    2130969519,
                    2130969755
            };
    /**
     * A single entry equal to STYLEABLE_48[0].
     */
    public static final int[] STYLEABLE_50 =
            {
                    2130968669
            };
    /**
     * Two entries, 2130969141 and 2130969240.
     */
    public static final int[] STYLEABLE_51 =
            {
                    2130969141,
                    2130969240
            };
    /**
     * Seven consecutive values from 2130969046 to 2130969052, so position k holds 2130969046 + k.
     */
    public static final int[] STYLEABLE_52 =
            {
                    2130969046,
                    2130969047,
                    2130969048,
                    2130969049,
                    2130969050,
                    2130969051,
                    2130969052
            };
    /**
     * Ten entries: five lower values from 16844082 to 16844144, then five upper values from
     * 2130969044.
     */
    public static final int[] STYLEABLE_53 =
            {
                    16844082,
                    16844083,
                    16844095,
                    16844143,
                    16844144,
                    2130969044,
                    2130969053,
                    2130969054,
                    2130969055,
                    2130969753
            };
    /**
     * Three entries, 16843017, 16843264 and 2130969057, named by the STYLEABLE_54_INDEX_
     * constants.
     */
    public static final int[] STYLEABLE_54 =
            {
                    16843017,
                    16843264,
                    2130969057
            };
    /**
     * Three entries. STYLEABLE_56 holds the same list without the middle value, so 16842961 is at
     * position 2 here and at position 1 there.
     */
    public static final int[] STYLEABLE_55 =
            {
                    16842755,
                    16842960,
                    16842961
            };
    /**
     * Two entries, both also in STYLEABLE_55; see that array for the shifted position.
     */
    public static final int[] STYLEABLE_56 =
            {
                    16842755,
                    16842961
            };
    /**
     * Twelve ascending entries, all in the lower range.
     */
    public static final int[] STYLEABLE_57 =
            {
                    16843165,
                    16843166,
                    16843169,
                    16843170,
                    16843171,
                    16843172,
                    16843265,
                    16843275,
                    16844048,
                    16844049,
                    16844050,
                    16844051
            };
    /**
     * Two entries. 16843173 at position 0 also opens STYLEABLE_36.
     */
    public static final int[] STYLEABLE_58 =
            {
                    16843173,
                    16844052
            };
    /**
     * Nine ascending entries, all from the upper range, ending at 2130969766.
     */
    public static final int[] STYLEABLE_59 =
            {
                    2130968631,
                    2130968699,
                    2130968855,
                    2130968876,
                    2130969403,
                    2130969477,
                    2130969478,
                    2130969480,
                    2130969766
            };
    /**
     * Seven entries, identical in value and order to positions 13 to 19 of STYLEABLE_24.
     */
    public static final int[] STYLEABLE_60 =
            {
                    2130969264,
                    2130969265,
                    2130969266,
                    2130969405,
                    2130969407,
                    2130969408,
                    2130969411
            };
    /**
     * 18 entries. Positions 1 to 11 match STYLEABLE_134 element for element, so STYLEABLE_134[k]
     * equals STYLEABLE_61[k + 1].
     */
    public static final int[] STYLEABLE_61 =
            {
                    16843551,
                    16843552,
                    16843553,
                    16843554,
                    16843555,
                    16843556,
                    16843557,
                    16843558,
                    16843559,
                    16843560,
                    16843770,
                    16843840,
                    2130968878,
                    2130969060,
                    2130969372,
                    2130969374,
                    2130969746,
                    2130969748
            };
    /**
     * 20 entries sharing positions 0 to 15 with STYLEABLE_64. After that this array holds
     * 2130969768 to 2130969771 while STYLEABLE_64 holds 2130969767 to 2130969770, so 2130969768 is
     * at position 16 here but 17 there.
     */
    public static final int[] STYLEABLE_62 =
            {
                    16843551,
                    16843554,
                    16843555,
                    16843556,
                    16843557,
                    16843558,
                    16843559,
                    16843560,
                    16843770,
                    16843840,
                    2130968878,
                    2130969060,
                    2130969372,
                    2130969374,
                    2130969746,
                    2130969748,
                    2130969768,
                    2130969769,
                    2130969770,
                    2130969771
            };
    /**
     * Twelve ascending entries from 2130968878 to 2130969746.
     */
    public static final int[] STYLEABLE_63 =
            {
                    2130968878,
                    2130968921,
                    2130969060,
                    2130969154,
                    2130969374,
                    2130969422,
                    2130969424,
                    2130969425,
                    2130969426,
                    2130969427,
                    2130969533,
                    2130969746
            };
    /**
     * 20 entries. It matches STYLEABLE_62 up to position 15 and then differs; see that array for
     * the offset.
     */
    public static final int[] STYLEABLE_64 =
            {
                    16843551,
                    16843554,
                    16843555,
                    16843556,
                    16843557,
                    16843558,
                    16843559,
                    16843560,
                    16843770,
                    16843840,
                    2130968878,
                    2130969060,
                    2130969372,
                    2130969374,
                    2130969746,
                    2130969748,
                    2130969767,
                    2130969768,
                    2130969769,
                    2130969770
            };
    /**
     * Ten ascending entries from 2130969060 to 2130969752.
     */
    public static final int[] STYLEABLE_65 =
            {
                    2130969060,
                    2130969374,
                    2130969375,
                    2130969376,
                    2130969393,
                    2130969395,
                    2130969396,
                    2130969750,
                    2130969751,
                    2130969752
            };
    /**
     * 67 entries: nine lower values, then upper values including the long run from 2130969179 that
     * also appears in STYLEABLE_38 and STYLEABLE_39, ending with 2130969332.
     */
    public static final int[] STYLEABLE_66 =
            {
                    16842948,
                    16842996,
                    16842997,
                    16842999,
                    16843000,
                    16843001,
                    16843002,
                    16843701,
                    16843702,
                    2130968666,
                    2130968667,
                    2130968668,
                    2130968726,
                    2130968837,
                    2130969179,
                    2130969180,
                    2130969181,
                    2130969182,
                    2130969183,
                    2130969184,
                    2130969185,
                    2130969186,
                    2130969187,
                    2130969188,
                    2130969189,
                    2130969190,
                    2130969191,
                    2130969192,
                    2130969193,
                    2130969194,
                    2130969195,
                    2130969196,
                    2130969197,
                    2130969198,
                    2130969199,
                    2130969200,
                    2130969201,
                    2130969202,
                    2130969203,
                    2130969204,
                    2130969205,
                    2130969206,
                    2130969207,
                    2130969208,
                    2130969209,
                    2130969211,
                    2130969212,
                    2130969213,
                    2130969214,
                    2130969215,
                    2130969216,
                    2130969217,
                    2130969218,
                    2130969219,
                    2130969220,
                    2130969222,
                    2130969223,
                    2130969224,
                    2130969225,
                    2130969226,
                    2130969227,
                    2130969228,
                    2130969229,
                    2130969314,
                    2130969320,
                    2130969327,
                    2130969332
            };
    /**
     * Nine entries, five lower values before four upper ones.
     */
    public static final int[] STYLEABLE_67 =
            {
                    16842927,
                    16842948,
                    16843046,
                    16843047,
                    16843048,
                    2130968910,
                    2130968915,
                    2130969322,
                    2130969518
            };
    /**
     * Four entries, all in the lower range, starting with 16842931 like STYLEABLE_2.
     */
    public static final int[] STYLEABLE_68 =
            {
                    16842931,
                    16842996,
                    16842997,
                    16843137
            };
    /**
     * Two entries, reachable through STYLEABLE_69_INDEX_0 and STYLEABLE_69_INDEX_1.
     */
    public static final int[] STYLEABLE_69 =
            {
                    2130969104,
                    2130969108
            };
    /**
     * Two consecutive lower values, 16843436 and 16843437.
     */
    public static final int[] STYLEABLE_70 =
            {
                    16843436,
                    16843437
            };
    /**
     * Four consecutive values from 2130968650 to 2130968653.
     */
    public static final int[] STYLEABLE_71 =
            {
                    2130968650,
                    2130968651,
                    2130968652,
                    2130968653
            };
    /**
     * Six consecutive values from 2130969267 to 2130969272, so position k holds 2130969267 + k.
     */
    public static final int[] STYLEABLE_72 =
            {
                    2130969267,
                    2130969268,
                    2130969269,
                    2130969270,
                    2130969271,
                    2130969272
            };
    /**
     * Six entries: two lower values followed by the four consecutive values 2130969525 to
     * 2130969528.
     */
    public static final int[] STYLEABLE_73 =
            {
                    16843296,
                    16843916,
                    2130969525,
                    2130969526,
                    2130969527,
                    2130969528
            };
    /**
     * 22 entries, all named by the STYLEABLE_74_INDEX_ constants. For example STYLEABLE_74_INDEX_9
     * reads 2130968944 and STYLEABLE_74_INDEX_21 reads 2130969720.
     */
    public static final int[] STYLEABLE_74 =
            {
                    16842964,
                    16843191,
                    16843192,
                    16843193,
                    16843194,
                    16843237,
                    2130968657,
                    2130968658,
                    2130968864,
                    2130968944,
                    2130969091,
                    2130969093,
                    2130969094,
                    2130969095,
                    2130969098,
                    2130969099,
                    2130969476,
                    2130969502,
                    2130969510,
                    2130969568,
                    2130969569,
                    2130969720
            };
    /**
     * Three entries, 2130968732, 2130969497 and 2130969532.
     */
    public static final int[] STYLEABLE_75 =
            {
                    2130968732,
                    2130969497,
                    2130969532
            };
    /**
     * Ten entries. One lower value, 16843277, is at position 0, and 2130969783 to 2130969785 fill
     * the last three positions.
     */
    public static final int[] STYLEABLE_76 =
            {
                    16843277,
                    2130968888,
                    2130968889,
                    2130968890,
                    2130968891,
                    2130969390,
                    2130969465,
                    2130969783,
                    2130969784,
                    2130969785
            };
    /**
     * Ten entries: the four consecutive lower values 16843191 to 16843194, then six upper values
     * from 2130969122 to 2130969147.
     */
    public static final int[] STYLEABLE_77 =
            {
                    16843191,
                    16843192,
                    16843193,
                    16843194,
                    2130969122,
                    2130969134,
                    2130969135,
                    2130969142,
                    2130969143,
                    2130969147
            };
    /**
     * 13 ascending entries. The pair 2130969502 and 2130969510 sits at positions 8 and 9 here.
     */
    public static final int[] STYLEABLE_78 =
            {
                    16843237,
                    2130968720,
                    2130968734,
                    2130968736,
                    2130968737,
                    2130968738,
                    2130968739,
                    2130969476,
                    2130969502,
                    2130969510,
                    2130969558,
                    2130969568,
                    2130969569
            };
    /**
     * Eleven entries at positions 0 to 10, with 2130969756 last.
     */
    public static final int[] STYLEABLE_79 =
            {
                    16843015,
                    2130968705,
                    2130968707,
                    2130968709,
                    2130968710,
                    2130968715,
                    2130968725,
                    2130968741,
                    2130968963,
                    2130968970,
                    2130969756
            };
    /**
     * Two consecutive values, 2130969559 and 2130969560.
     */
    public static final int[] STYLEABLE_80 =
            {
                    2130969559,
                    2130969560
            };
    /**
     * Five ascending entries ending at 2130969169.
     */
    public static final int[] STYLEABLE_81 =
            {
                    2130968911,
                    2130968913,
                    2130968914,
                    2130968916,
                    2130969169
            };
    /**
     * Two entries; both also occur in STYLEABLE_79.
     */
    public static final int[] STYLEABLE_82 =
            {
                    2130968715,
                    2130969756
            };
    /**
     * Two entries. See STYLEABLE_83_INDEX_0 for where the same pair appears in other arrays.
     */
    public static final int[] STYLEABLE_83 =
            {
                    2130969502,
                    2130969510
            };
    /**
     * Six entries in two consecutive runs, 2130969687 to 2130969689 and 2130969738 to 2130969740.
     */
    public static final int[] STYLEABLE_84 =
            {
                    2130969687,
                    2130969688,
                    2130969689,
                    2130969738,
                    2130969739,
                    2130969740
            };
    /**
     * Three entries. Positions 1 and 2 match STYLEABLE_86.
     */
    public static final int[] STYLEABLE_85 =
            {
                    16843958,
                    16844159,
                    2130969239
            };
    /**
     * Three entries that differ from STYLEABLE_85 only at position 0.
     */
    public static final int[] STYLEABLE_86 =
            {
                    16842804,
                    16844159,
                    2130969239
            };
    /**
     * Two entries, 2130968770 and 2130969161.
     */
    public static final int[] STYLEABLE_87 =
            {
                    2130968770,
                    2130969161
            };
    /**
     * Five ascending entries from 2130969259 to 2130969706.
     */
    public static final int[] STYLEABLE_88 =
            {
                    2130969259,
                    2130969261,
                    2130969383,
                    2130969578,
                    2130969706
            };
    /**
     * Six entries, all in the lower range, in ascending order.
     */
    public static final int[] STYLEABLE_89 =
            {
                    16842766,
                    16842960,
                    16843156,
                    16843230,
                    16843231,
                    16843232
            };
    /**
     * 23 entries: 13 lower values, then ten upper values from 2130968590 to 2130969728.
     */
    public static final int[] STYLEABLE_90 =
            {
                    16842754,
                    16842766,
                    16842960,
                    16843014,
                    16843156,
                    16843230,
                    16843231,
                    16843233,
                    16843234,
                    16843235,
                    16843236,
                    16843237,
                    16843375,
                    2130968590,
                    2130968610,
                    2130968612,
                    2130968630,
                    2130968840,
                    2130969098,
                    2130969099,
                    2130969392,
                    2130969516,
                    2130969728
            };
    /**
     * Nine entries. Positions 1 to 6 hold the consecutive values 16843052 to 16843057.
     */
    public static final int[] STYLEABLE_91 =
            {
                    16842926,
                    16843052,
                    16843053,
                    16843054,
                    16843055,
                    16843056,
                    16843057,
                    2130969456,
                    2130969571
            };
    /**
     * Six consecutive values from 2130969334 to 2130969339.
     */
    public static final int[] STYLEABLE_92 =
            {
                    2130969334,
                    2130969335,
                    2130969336,
                    2130969337,
                    2130969338,
                    2130969339
            };
    /**
     * Six ascending entries from 2130968633 to 2130969746.
     */
    public static final int[] STYLEABLE_93 =
            {
                    2130968633,
                    2130968921,
                    2130969371,
                    2130969373,
                    2130969422,
                    2130969746
            };
    /**
     * Two entries, 2130969394 and 2130969397.
     */
    public static final int[] STYLEABLE_94 =
            {
                    2130969394,
                    2130969397
            };
    /**
     * Six ascending entries from 2130968636 to 2130969520.
     */
    public static final int[] STYLEABLE_95 =
            {
                    2130968636,
                    2130968877,
                    2130969171,
                    2130969340,
                    2130969372,
                    2130969520
            };
    /**
     * Two entries, 2130968892 and 2130969172.
     */
    public static final int[] STYLEABLE_96 =
            {
                    2130968892,
                    2130969172
            };
    /**
     * Three consecutive values from 2130969627 to 2130969629.
     */
    public static final int[] STYLEABLE_97 =
            {
                    2130969627,
                    2130969628,
                    2130969629
            };
    /**
     * Five entries, three lower values before two upper ones.
     */
    public static final int[] STYLEABLE_98 =
            {
                    16843093,
                    16843097,
                    16843173,
                    2130969263,
                    2130969502
            };
    /**
     * 14 ascending entries. 2130968944 sits at position 1.
     */
    public static final int[] STYLEABLE_99 =
            {
                    2130968657,
                    2130968944,
                    2130969120,
                    2130969121,
                    2130969126,
                    2130969127,
                    2130969131,
                    2130969132,
                    2130969133,
                    2130969145,
                    2130969146,
                    2130969147,
                    2130969166,
                    2130969323
            };
    /**
     * Five ascending entries from 2130969069 to 2130969411.
     */
    public static final int[] STYLEABLE_100 =
            {
                    2130969069,
                    2130969129,
                    2130969325,
                    2130969405,
                    2130969411
            };
    /**
     * 35 entries. 16842931 is at position 0, as in STYLEABLE_2, and 2130968944 is at position 8.
     */
    public static final int[] STYLEABLE_101 =
            {
                    16842931,
                    16842964,
                    16842973,
                    16843039,
                    2130968683,
                    2130968913,
                    2130968914,
                    2130968932,
                    2130968944,
                    2130969069,
                    2130969121,
                    2130969123,
                    2130969125,
                    2130969126,
                    2130969127,
                    2130969128,
                    2130969133,
                    2130969134,
                    2130969135,
                    2130969136,
                    2130969137,
                    2130969138,
                    2130969139,
                    2130969140,
                    2130969144,
                    2130969147,
                    2130969148,
                    2130969323,
                    2130969502,
                    2130969510,
                    2130969572,
                    2130969573,
                    2130969574,
                    2130969575,
                    2130969729
            };
    /**
     * Two entries, 2130968767 and 2130969626.
     */
    public static final int[] STYLEABLE_102 =
            {
                    2130968767,
                    2130969626
            };
    /**
     * Twelve ascending entries from 2130968918 to 2130969732.
     */
    public static final int[] STYLEABLE_103 =
            {
                    2130968918,
                    2130968919,
                    2130968920,
                    2130969238,
                    2130969310,
                    2130969319,
                    2130969378,
                    2130969388,
                    2130969398,
                    2130969730,
                    2130969731,
                    2130969732
            };
    /**
     * Three entries, two lower values and then 2130969402.
     */
    public static final int[] STYLEABLE_104 =
            {
                    16843126,
                    16843465,
                    2130969402
            };
    /**
     * A single entry, 2130969555.
     */
    public static final int[] STYLEABLE_105 =
            {
                    2130969555
            };
    /**
     * Five entries, two lower values followed by three upper ones.
     */
    public static final int[] STYLEABLE_106 =
            {
                    16842972,
                    16843551,
                    2130969210,
                    2130969372,
                    2130969764
            };
    /**
     * A single entry, the same int as STYLEABLE_33[1].
     */
    public static final int[] STYLEABLE_107 =
            {
                    2130969295
            };
    /**
     * Two entries, 2130969329 and 2130969758.
     */
    public static final int[] STYLEABLE_108 =
            {
                    2130969329,
                    2130969758
            };
    /**
     * Two entries, 2130969404 and 2130969410.
     */
    public static final int[] STYLEABLE_109 =
            {
                    2130969404,
                    2130969410
            };
    /**
     * Twelve entries: three lower values, then the five consecutive values 2130969000 to
     * 2130969004, then four more.
     */
    public static final int[] STYLEABLE_110 =
            {
                    16842948,
                    16842987,
                    16842993,
                    2130969000,
                    2130969001,
                    2130969002,
                    2130969003,
                    2130969004,
                    2130969173,
                    2130969475,
                    2130969538,
                    2130969548
            };
    /**
     * A single entry, 2130969113.
     */
    public static final int[] STYLEABLE_111 =
            {
                    2130969113
            };
    /**
     * A single entry, reachable only through STYLEABLE_112_INDEX_0.
     */
    public static final int[] STYLEABLE_112 =
            {
                    2130968676
            };
    /**
     * 17 ascending entries: four lower values, then thirteen upper ones ending at 2130969765.
     */
    public static final int[] STYLEABLE_113 =
            {
                    16842970,
                    16843039,
                    16843296,
                    16843364,
                    2130968772,
                    2130968833,
                    2130968893,
                    2130969063,
                    2130969100,
                    2130969170,
                    2130969461,
                    2130969462,
                    2130969486,
                    2130969487,
                    2130969576,
                    2130969585,
                    2130969765
            };
    /**
     * Ten ascending entries. See STYLEABLE_114_INDEX_0 for the gap between positions 4 and 5.
     */
    public static final int[] STYLEABLE_114 =
            {
                    2130968859,
                    2130968860,
                    2130968861,
                    2130968862,
                    2130968863,
                    2130968865,
                    2130968866,
                    2130968867,
                    2130968868,
                    2130968869
            };
    /**
     * Eleven entries. The first seven are the consecutive values 2130968847 to 2130968853, and
     * they are followed by 2130969502, 2130969510, 2130969568 and 2130969569.
     */
    public static final int[] STYLEABLE_115 =
            {
                    2130968847,
                    2130968848,
                    2130968849,
                    2130968850,
                    2130968851,
                    2130968852,
                    2130968853,
                    2130969502,
                    2130969510,
                    2130969568,
                    2130969569
            };
    /**
     * 22 entries: five lower values, then seventeen upper ones from 2130969067 to 2130969741.
     */
    public static final int[] STYLEABLE_116 =
            {
                    16842766,
                    16842788,
                    16843078,
                    16843486,
                    16843487,
                    2130969067,
                    2130969068,
                    2130969164,
                    2130969165,
                    2130969685,
                    2130969686,
                    2130969690,
                    2130969691,
                    2130969692,
                    2130969696,
                    2130969697,
                    2130969698,
                    2130969702,
                    2130969734,
                    2130969735,
                    2130969736,
                    2130969741
            };
    /**
     * Three consecutive values from 2130969535 to 2130969537.
     */
    public static final int[] STYLEABLE_117 =
            {
                    2130969535,
                    2130969536,
                    2130969537
            };
    /**
     * Ten entries, all named by STYLEABLE_118_INDEX_0 to STYLEABLE_118_INDEX_9.
     */
    public static final int[] STYLEABLE_118 =
            {
                    16843039,
                    2130968611,
                    2130968634,
                    2130968654,
                    2130968657,
                    2130968658,
                    2130968944,
                    2130969311,
                    2130969502,
                    2130969510
            };
    /**
     * Five entries, four lower values and then 2130969439.
     */
    public static final int[] STYLEABLE_119 =
            {
                    16842930,
                    16843126,
                    16843131,
                    16843362,
                    2130969439
            };
    /**
     * Two entries. 2130968838 at position 1 also opens STYLEABLE_136.
     */
    public static final int[] STYLEABLE_120 =
            {
                    16842960,
                    2130968838
            };
    /**
     * Same values and order as STYLEABLE_8, but a separate object; see that array.
     */
    public static final int[] STYLEABLE_121 =
            {
                    16843036,
                    16843156,
                    16843157,
                    16843158,
                    16843532,
                    16843533
            };
    /**
     * A single entry, the same int as STYLEABLE_9[1] and STYLEABLE_10[0].
     */
    public static final int[] STYLEABLE_122 =
            {
                    16843161
            };
    /**
     * A single entry, 2130968894.
     */
    public static final int[] STYLEABLE_123 =
            {
                    2130968894
            };
    /**
     * 14 entries: three lower values, then eleven upper values from 2130969522 to 2130969744.
     */
    public static final int[] STYLEABLE_124 =
            {
                    16843044,
                    16843045,
                    16843074,
                    2130969522,
                    2130969546,
                    2130969589,
                    2130969590,
                    2130969594,
                    2130969693,
                    2130969694,
                    2130969695,
                    2130969733,
                    2130969743,
                    2130969744
            };
    /**
     * A single entry equal to STYLEABLE_79[10] and STYLEABLE_82[1].
     */
    public static final int[] STYLEABLE_125 =
            {
                    2130969756
            };
    /**
     * Three entries, all in the lower range.
     */
    public static final int[] STYLEABLE_126 =
            {
                    16842754,
                    16842994,
                    16843087
            };
    /**
     * 26 ascending entries at positions 0 to 25. See STYLEABLE_127_INDEX_0 for where the run of
     * consecutive values breaks.
     */
    public static final int[] STYLEABLE_127 =
            {
                    2130969598,
                    2130969599,
                    2130969600,
                    2130969601,
                    2130969602,
                    2130969603,
                    2130969604,
                    2130969605,
                    2130969606,
                    2130969607,
                    2130969608,
                    2130969609,
                    2130969610,
                    2130969611,
                    2130969612,
                    2130969613,
                    2130969614,
                    2130969615,
                    2130969616,
                    2130969617,
                    2130969618,
                    2130969619,
                    2130969621,
                    2130969623,
                    2130969624,
                    2130969625
            };
    /**
     * 16 entries: twelve lower values, then 2130969045, 2130969054, 2130969630 and 2130969680.
     */
    public static final int[] STYLEABLE_128 =
            {
                    16842901,
                    16842902,
                    16842903,
                    16842904,
                    16842906,
                    16842907,
                    16843105,
                    16843106,
                    16843107,
                    16843108,
                    16843692,
                    16844165,
                    2130969045,
                    2130969054,
                    2130969630,
                    2130969680
            };
    /**
     * A single entry, 2130969675, reachable through STYLEABLE_129_INDEX_0.
     */
    public static final int[] STYLEABLE_129 =
            {
                    2130969675
            };
    /**
     * 67 entries at positions 0 to 66, each named by a STYLEABLE_130_INDEX_ constant. Inserting or
     * removing an element here means renumbering every STYLEABLE_130 index past that point.
     */
    public static final int[] STYLEABLE_130 =
            {
                    16842766,
                    16842906,
                    16843039,
                    16843071,
                    16843088,
                    16843095,
                    16843098,
                    2130968688,
                    2130968689,
                    2130968690,
                    2130968691,
                    2130968692,
                    2130968693,
                    2130968694,
                    2130968695,
                    2130968696,
                    2130968697,
                    2130968698,
                    2130968870,
                    2130968871,
                    2130968872,
                    2130968873,
                    2130968874,
                    2130968875,
                    2130968952,
                    2130968953,
                    2130968954,
                    2130968955,
                    2130968956,
                    2130968957,
                    2130968965,
                    2130968966,
                    2130968967,
                    2130968968,
                    2130968969,
                    2130968971,
                    2130968972,
                    2130968975,
                    2130969071,
                    2130969072,
                    2130969073,
                    2130969074,
                    2130969080,
                    2130969081,
                    2130969082,
                    2130969083,
                    2130969417,
                    2130969418,
                    2130969419,
                    2130969420,
                    2130969421,
                    2130969432,
                    2130969433,
                    2130969434,
                    2130969453,
                    2130969454,
                    2130969455,
                    2130969502,
                    2130969510,
                    2130969550,
                    2130969551,
                    2130969552,
                    2130969553,
                    2130969554,
                    2130969582,
                    2130969583,
                    2130969584
            };
    /**
     * Three entries at positions 0 to 2, one lower value and then 2130968958 and 2130968959.
     */
    public static final int[] STYLEABLE_131 =
            {
                    16842804,
                    2130968958,
                    2130968959
            };
    /**
     * 30 entries. 2130968841 to 2130968846 sit at positions 5 to 10 here and at positions 3 to 8
     * of STYLEABLE_1.
     */
    public static final int[] STYLEABLE_132 =
            {
                    16842927,
                    16843072,
                    2130968706,
                    2130968780,
                    2130968781,
                    2130968841,
                    2130968842,
                    2130968843,
                    2130968844,
                    2130968845,
                    2130968846,
                    2130969258,
                    2130969260,
                    2130969312,
                    2130969323,
                    2130969381,
                    2130969382,
                    2130969439,
                    2130969577,
                    2130969579,
                    2130969580,
                    2130969705,
                    2130969709,
                    2130969710,
                    2130969711,
                    2130969712,
                    2130969713,
                    2130969714,
                    2130969716,
                    2130969717
            };
    /**
     * Eight entries: seven lower values and then 2130968657.
     */
    public static final int[] STYLEABLE_133 =
            {
                    16842804,
                    16842904,
                    16842965,
                    16842998,
                    16843071,
                    16843072,
                    16843087,
                    2130968657
            };
    /**
     * Eleven entries, all in the lower range, equal to positions 1 to 11 of STYLEABLE_61.
     */
    public static final int[] STYLEABLE_134 =
            {
                    16843552,
                    16843553,
                    16843554,
                    16843555,
                    16843556,
                    16843557,
                    16843558,
                    16843559,
                    16843560,
                    16843770,
                    16843840
            };
    /**
     * Eleven entries, one lower value and then ten upper ones from 2130968647 to 2130969747.
     */
    public static final int[] STYLEABLE_135 =
            {
                    16842960,
                    2130968647,
                    2130968835,
                    2130968836,
                    2130968937,
                    2130969172,
                    2130969369,
                    2130969422,
                    2130969549,
                    2130969745,
                    2130969747
            };
    /**
     * Five entries. The first, 2130968838, is followed by the four consecutive values 2130969470
     * to 2130969473.
     */
    public static final int[] STYLEABLE_136 =
            {
                    2130968838,
                    2130969470,
                    2130969471,
                    2130969472,
                    2130969473
            };
    /**
     * Five entries, two lower values and then three upper ones.
     */
    public static final int[] STYLEABLE_137 =
            {
                    16842752,
                    16842970,
                    2130969406,
                    2130969409,
                    2130969683
            };
    /**
     * Three entries, 16842964 followed by the consecutive pair 2130968657 and 2130968658.
     */
    public static final int[] STYLEABLE_138 =
            {
                    16842964,
                    2130968657,
                    2130968658
            };
    /**
     * A single lower-range entry, 16842948.
     */
    public static final int[] STYLEABLE_139 =
            {
                    16842948
            };
    /**
     * Three lower-range entries, 16842960, 16842994 and 16842995. No value in the class comes
     * within about 16.5 million of Integer.MAX_VALUE (2147483647), so all of them fit as plain int
     * literals, while a literal above that bound would not compile.
     */
    public static final int[] STYLEABLE_140 =
            {
                    16842960,
                    16842994,
                    16842995
            };
}
