/*
 * Holds two sets of public static final data and no methods: int constants whose values run from 0
 * to 64, and int arrays of much larger ID values, many of which recur in several arrays at
 * different positions. A constant used as a position is meant to be paired with one array and read
 * as array[constant], but nothing here records which array goes with which constant; only the
 * reading code does. The constants are compile-time constants copied into each class that reads
 * them. The arrays are created once, when this class is initialized, and every reader then shares
 * those same instances. No call order is needed.
 */
package app.ui.styles;

/** Styleable attribute arrays and the attribute indices within them. */
public final class ResourceIds {

    /**
     * Each int field set from a literal like this is a compile-time constant, so javac copies its
     * value into every class that reads it. Editing a value here therefore has no effect on such a
     * class until that class is recompiled. Reading one of these constants also does not trigger
     * initialization of this class, while reading any of the arrays below does. Values repeat
     * across names: 17 here is also indexG1, indexW4 and indexG_lower7. The value alone cannot
     * tell which constant was meant.
     */
    public static final int indexA0 = 17;
    public static final int indexA1 = 11;
    public static final int indexA2 = 2;
    public static final int indexA4 = 8;
    public static final int indexA6 = 1;
    /**
     * The names ending in 7 carry the largest values, up to 64. A value such as 37 is a valid
     * position only in an array of at least 38 entries. Against a one-entry array such as
     * styleableB it throws ArrayIndexOutOfBoundsException instead of returning anything.
     */
    public static final int indexA7 = 37;
    public static final int indexB0 = 18;
    public static final int indexB1 = 12;
    public static final int indexB3 = 0;
    public static final int indexB4 = 9;
    public static final int indexB6 = 2;
    public static final int indexB7 = 38;
    public static final int indexC0 = 19;
    public static final int indexC1 = 13;
    public static final int indexC3 = 1;
    public static final int indexC4 = 10;
    public static final int indexC6 = 3;
    public static final int indexC7 = 39;
    /**
     * The bare single-letter names run D to J as 0 to 6, restart at 0 for indexN, and restart
     * again for indexP to indexZ as 0 to 10. Because of these restarts, indexD, indexN and indexP
     * are all 0. Using one name in place of another compiles and runs without error, even when the
     * array being read is not the one that name was counted against.
     */
    public static final int indexD = 0;
    public static final int indexD0 = 20;
    public static final int indexD1 = 14;
    public static final int indexD3 = 2;
    public static final int indexD6 = 4;
    public static final int indexD7 = 40;
    public static final int indexE = 1;
    public static final int indexE0 = 21;
    public static final int indexE1 = 15;
    public static final int indexE3 = 3;
    public static final int indexE5 = 0;
    public static final int indexE6 = 5;
    public static final int indexE7 = 41;
    public static final int indexF = 2;
    public static final int indexF0 = 22;
    public static final int indexF1 = 16;
    public static final int indexF3 = 4;
    /**
     * The names ending in 4 from indexF4 to indexZ4 climb by exactly one per letter, from 0 to 20.
     * If an entry were inserted into the array these positions count through, every constant in
     * this run at or after the insertion point would need to rise by one to keep naming the same
     * entry.
     */
    public static final int indexF4 = 0;
    public static final int indexF5 = 1;
    public static final int indexF6 = 6;
    public static final int indexF7 = 42;
    public static final int indexG = 3;
    public static final int indexG0 = 23;
    public static final int indexG1 = 17;
    public static final int indexG3 = 5;
    public static final int indexG4 = 1;
    public static final int indexG5 = 2;
    public static final int indexG6 = 7;
    public static final int indexG7 = 43;
    public static final int indexH = 4;
    public static final int indexH0 = 24;
    public static final int indexH1 = 18;
    public static final int indexH3 = 6;
    public static final int indexH4 = 2;
    public static final int indexH5 = 3;
    public static final int indexH6 = 8;
    public static final int indexH7 = 44;
    public static final int indexI = 5;
    public static final int indexI0 = 25;
    public static final int indexI1 = 19;
    public static final int indexI3 = 7;
    public static final int indexI4 = 3;
    public static final int indexI5 = 4;
    public static final int indexI6 = 9;
    public static final int indexI7 = 45;
    public static final int indexJ = 6;
    public static final int indexJ0 = 26;
    public static final int indexJ3 = 8;
    public static final int indexJ4 = 4;
    public static final int indexJ5 = 5;
    public static final int indexJ6 = 10;
    public static final int indexJ7 = 46;
    public static final int indexK0 = 27;
    /**
     * The suffix-1 run drops from 19 at indexI1 back to 0 here, and again to 0 at indexY1. Neither
     * alphabetical order nor the suffix reliably groups the constants that count through the same
     * array.
     */
    public static final int indexK1 = 0;
    public static final int indexK3 = 9;
    public static final int indexK4 = 5;
    public static final int indexK5 = 6;
    public static final int indexK6 = 12;
    public static final int indexK7 = 47;
    public static final int indexL0 = 28;
    public static final int indexL1 = 1;
    public static final int indexL4 = 6;
    public static final int indexL5 = 7;
    public static final int indexL6 = 14;
    public static final int indexL7 = 48;
    public static final int indexM0 = 29;
    public static final int indexM4 = 7;
    public static final int indexM7 = 49;
    public static final int indexN = 0;
    public static final int indexN0 = 30;
    public static final int indexN3 = 0;
    public static final int indexN4 = 8;
    public static final int indexN6 = 0;
    public static final int indexN7 = 50;
    public static final int indexO0 = 31;
    public static final int indexO3 = 1;
    public static final int indexO4 = 9;
    public static final int indexO7 = 51;
    public static final int indexP = 0;
    public static final int indexP0 = 32;
    public static final int indexP4 = 10;
    public static final int indexP6 = 0;
    public static final int indexP7 = 52;
    public static final int indexQ = 1;
    public static final int indexQ0 = 33;
    public static final int indexQ3 = 0;
    public static final int indexQ4 = 11;
    public static final int indexQ6 = 1;
    public static final int indexQ7 = 53;
    public static final int indexR = 2;
    public static final int indexR0 = 34;
    public static final int indexR3 = 1;
    public static final int indexR4 = 12;
    public static final int indexR6 = 2;
    public static final int indexR7 = 54;
    public static final int indexS = 3;
    public static final int indexS0 = 35;
    /**
     * indexS2 and indexU2 are both 0, and the suffix-2 names from indexU2 to indexZ2 then step 0
     * to 5. A bare 0 read from any of them is indistinguishable from indexD, indexN and the others
     * that also hold 0.
     */
    public static final int indexS2 = 0;
    public static final int indexS4 = 13;
    public static final int indexS6 = 3;
    public static final int indexS7 = 57;
    public static final int indexT = 4;
    public static final int indexT0 = 36;
    public static final int indexT3 = 0;
    public static final int indexT4 = 14;
    public static final int indexT6 = 4;
    public static final int indexT7 = 58;
    public static final int indexU = 5;
    public static final int indexU0 = 37;
    public static final int indexU2 = 0;
    public static final int indexU3 = 1;
    public static final int indexU4 = 15;
    public static final int indexU5 = 0;
    public static final int indexU6 = 5;
    public static final int indexU7 = 59;
    public static final int indexV = 6;
    public static final int indexV0 = 39;
    public static final int indexV2 = 1;
    public static final int indexV4 = 16;
    public static final int indexV5 = 1;
    public static final int indexV6 = 6;
    public static final int indexV7 = 60;
    public static final int indexW = 7;
    public static final int indexW0 = 40;
    public static final int indexW2 = 2;
    public static final int indexW3 = 0;
    public static final int indexW4 = 17;
    public static final int indexW5 = 2;
    public static final int indexW6 = 7;
    public static final int indexW7 = 61;
    public static final int indexX = 8;
    public static final int indexX0 = 41;
    public static final int indexX2 = 3;
    public static final int indexX3 = 1;
    public static final int indexX4 = 18;
    public static final int indexX6 = 8;
    public static final int indexX7 = 62;
    public static final int indexY = 9;
    public static final int indexY1 = 0;
    public static final int indexY2 = 4;
    public static final int indexY3 = 2;
    public static final int indexY4 = 19;
    public static final int indexY5 = 0;
    public static final int indexY6 = 9;
    public static final int indexY7 = 63;
    public static final int indexZ = 10;
    public static final int indexZ0 = 0;
    public static final int indexZ1 = 1;
    public static final int indexZ2 = 5;
    public static final int indexZ4 = 20;
    public static final int indexZ5 = 1;
    public static final int indexZ6 = 10;
    public static final int indexZ7 = 64;
    /**
     * The _lower names are separate constants with their own values. indexA_lower0, indexA1 and
     * indexA_lower7 all equal 11, but changing one leaves the others untouched, and callers
     * compiled against the old value keep it until they are recompiled.
     */
    public static final int indexA_lower0 = 11;
    public static final int indexA_lower1 = 1;
    public static final int indexA_lower3 = 6;
    public static final int indexA_lower4 = 0;
    public static final int indexA_lower6 = 2;
    public static final int indexA_lower7 = 11;
    public static final int indexB_lower0 = 12;
    public static final int indexB_lower1 = 2;
    public static final int indexB_lower2 = 0;
    public static final int indexB_lower3 = 7;
    public static final int indexB_lower4 = 1;
    public static final int indexB_lower6 = 3;
    public static final int indexB_lower7 = 12;
    public static final int indexB_lower8 = 0;
    public static final int indexC_lower0 = 13;
    public static final int indexC_lower1 = 3;
    public static final int indexC_lower2 = 1;
    public static final int indexC_lower3 = 8;
    public static final int indexC_lower4 = 2;
    public static final int indexC_lower6 = 4;
    public static final int indexC_lower7 = 13;
    public static final int indexC_lower8 = 1;
    public static final int indexD_lower0 = 14;
    public static final int indexD_lower1 = 4;
    public static final int indexD_lower2 = 2;
    public static final int indexD_lower3 = 9;
    public static final int indexD_lower6 = 5;
    public static final int indexD_lower7 = 14;
    public static final int indexD_lower8 = 2;
    public static final int indexE_lower0 = 15;
    public static final int indexE_lower1 = 5;
    public static final int indexE_lower2 = 3;
    public static final int indexE_lower3 = 10;
    public static final int indexE_lower6 = 6;
    public static final int indexE_lower7 = 15;
    public static final int indexF_lower0 = 16;
    public static final int indexF_lower1 = 6;
    public static final int indexF_lower2 = 4;
    public static final int indexF_lower3 = 11;
    public static final int indexF_lower4 = 0;
    public static final int indexF_lower6 = 7;
    public static final int indexF_lower7 = 16;
    public static final int indexG_lower2 = 5;
    public static final int indexG_lower3 = 12;
    public static final int indexG_lower4 = 1;
    public static final int indexG_lower5 = 0;
    public static final int indexG_lower6 = 8;
    public static final int indexG_lower7 = 17;
    public static final int indexH_lower2 = 6;
    public static final int indexH_lower3 = 13;
    public static final int indexH_lower4 = 2;
    public static final int indexH_lower6 = 9;
    public static final int indexH_lower7 = 18;
    public static final int indexI_lower1 = 0;
    public static final int indexI_lower2 = 7;
    public static final int indexI_lower3 = 14;
    public static final int indexI_lower6 = 10;
    public static final int indexI_lower7 = 19;
    public static final int indexJ_lower0 = 0;
    public static final int indexJ_lower1 = 1;
    public static final int indexJ_lower2 = 8;
    public static final int indexJ_lower3 = 15;
    public static final int indexJ_lower6 = 11;
    public static final int indexJ_lower7 = 20;
    public static final int indexK_lower0 = 1;
    public static final int indexK_lower2 = 9;
    public static final int indexK_lower3 = 16;
    public static final int indexK_lower6 = 12;
    public static final int indexK_lower7 = 21;
    /**
     * The bare _lower names run L to S as 0 to 7, then restart at 0 for indexV_lower and 1 for
     * indexW_lower. This is one more restart of the same kind as the bare uppercase names.
     */
    public static final int indexL_lower = 0;
    public static final int indexL_lower0 = 2;
    public static final int indexL_lower1 = 0;
    public static final int indexL_lower2 = 10;
    public static final int indexL_lower3 = 19;
    public static final int indexL_lower5 = 0;
    public static final int indexL_lower6 = 13;
    public static final int indexL_lower7 = 22;
    public static final int indexM_lower = 1;
    public static final int indexM_lower0 = 3;
    public static final int indexM_lower1 = 1;
    public static final int indexM_lower2 = 11;
    public static final int indexM_lower3 = 20;
    public static final int indexM_lower6 = 14;
    public static final int indexM_lower7 = 23;
    public static final int indexN_lower = 2;
    public static final int indexN_lower0 = 4;
    public static final int indexN_lower1 = 2;
    public static final int indexN_lower2 = 12;
    public static final int indexN_lower5 = 0;
    public static final int indexN_lower6 = 15;
    public static final int indexN_lower7 = 24;
    public static final int indexO_lower = 3;
    public static final int indexO_lower0 = 5;
    public static final int indexO_lower2 = 15;
    public static final int indexO_lower3 = 0;
    public static final int indexO_lower6 = 16;
    public static final int indexO_lower7 = 25;
    public static final int indexP_lower = 4;
    public static final int indexP_lower0 = 6;
    public static final int indexP_lower1 = 0;
    public static final int indexP_lower2 = 16;
    public static final int indexP_lower3 = 1;
    public static final int indexP_lower6 = 17;
    public static final int indexP_lower7 = 26;
    public static final int indexQ_lower = 5;
    public static final int indexQ_lower0 = 7;
    public static final int indexQ_lower1 = 1;
    public static final int indexQ_lower3 = 2;
    public static final int indexQ_lower5 = 0;
    public static final int indexQ_lower6 = 18;
    public static final int indexQ_lower7 = 27;
    public static final int indexR_lower = 6;
    public static final int indexR_lower0 = 8;
    public static final int indexR_lower1 = 2;
    public static final int indexR_lower2 = 0;
    public static final int indexR_lower5 = 1;
    public static final int indexR_lower6 = 19;
    public static final int indexR_lower7 = 28;
    public static final int indexS_lower = 7;
    public static final int indexS_lower0 = 9;
    public static final int indexS_lower1 = 3;
    public static final int indexS_lower3 = 1;
    public static final int indexS_lower4 = 0;
    public static final int indexS_lower5 = 2;
    public static final int indexS_lower6 = 20;
    public static final int indexS_lower7 = 29;
    public static final int indexT_lower0 = 10;
    public static final int indexT_lower1 = 4;
    public static final int indexT_lower2 = 0;
    public static final int indexT_lower3 = 2;
    public static final int indexT_lower4 = 1;
    public static final int indexT_lower5 = 3;
    public static final int indexT_lower6 = 21;
    public static final int indexT_lower7 = 30;
    public static final int indexU_lower0 = 11;
    public static final int indexU_lower1 = 5;
    public static final int indexU_lower2 = 1;
    public static final int indexU_lower3 = 3;
    public static final int indexU_lower4 = 2;
    public static final int indexU_lower5 = 4;
    public static final int indexU_lower6 = 22;
    public static final int indexU_lower7 = 31;
    public static final int indexV_lower = 0;
    public static final int indexV_lower0 = 12;
    public static final int indexV_lower1 = 6;
    public static final int indexV_lower3 = 4;
    public static final int indexV_lower4 = 3;
    public static final int indexV_lower5 = 5;
    public static final int indexV_lower6 = 23;
    public static final int indexV_lower7 = 32;
    public static final int indexW_lower = 1;
    public static final int indexW_lower0 = 13;
    public static final int indexW_lower1 = 7;
    public static final int indexW_lower3 = 6;
    public static final int indexW_lower4 = 4;
    public static final int indexW_lower5 = 6;
    public static final int indexW_lower6 = 24;
    public static final int indexW_lower7 = 33;
    public static final int indexX_lower0 = 14;
    public static final int indexX_lower1 = 8;
    public static final int indexX_lower3 = 7;
    public static final int indexX_lower4 = 5;
    public static final int indexX_lower5 = 7;
    public static final int indexX_lower6 = 25;
    public static final int indexX_lower7 = 34;
    public static final int indexY_lower0 = 15;
    public static final int indexY_lower1 = 9;
    public static final int indexY_lower2 = 0;
    public static final int indexY_lower3 = 8;
    public static final int indexY_lower4 = 6;
    public static final int indexY_lower5 = 8;
    public static final int indexY_lower7 = 35;
    public static final int indexZ_lower0 = 16;
    public static final int indexZ_lower1 = 10;
    public static final int indexZ_lower2 = 1;
    public static final int indexZ_lower3 = 9;
    public static final int indexZ_lower4 = 7;
    public static final int indexZ_lower5 = 9;
    public static final int indexZ_lower6 = 0;
    /**
     * indexZ_lower7 closes the _lower suffix-7 run at 36, one below indexA7. Together the suffix-7
     * names climb from 11 to 64. Reading position 64 needs an array of at least 65 entries, and
     * only the longest arrays below, such as styleableBb, reach that length.
     */
    public static final int indexZ_lower7 = 36;

    /**
     * styleableA holds 29 entries in ascending order, so its valid positions are 0 to 28, and a
     * read at 29 throws ArrayIndexOutOfBoundsException. For example, its entry 2130968950 is at
     * position 12. The final modifier fixes only the array reference; the elements can still be
     * written. Every reader holds the same instance, so a write through any reference is seen by
     * all of them.
     */
    public static final int[] styleableA = {2130968653, 2130968660, 2130968661, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130968888, 2130968921, 2130968922, 2130968950, 2130969047, 2130969054, 2130969060, 2130969061, 2130969064, 2130969085, 2130969108, 2130969233, 2130969337, 2130969403, 2130969420, 2130969421, 2130969537, 2130969541, 2130969653, 2130969665};
    /**
     * A single entry, so 0 is its only valid position. The same value 16842931 also opens
     * styleableT1 and styleableM2, each at position 0, but those are separate array objects.
     */
    public static final int[] styleableB = {16842931};
    /**
     * A single entry. The value 16842931's neighbour here, 16843071, also opens styleableH0, and
     * it sits at position 3 in both styleableF8 and styleableO6. Its position therefore depends on
     * which array is read.
     */
    public static final int[] styleableC = {16843071};
    /**
     * Empty, with length 0. A loop over it runs zero times, and any indexed read, even at 0,
     * throws ArrayIndexOutOfBoundsException. Code that takes a position from a constant must check
     * the length before reading this array.
     */
    public static final int[] styleableD = {};
    /**
     * The six entries here all occur in styleableA, but at different positions. 2130968653 and
     * 2130968660 are at 0 and 1 in both arrays. After that they diverge: 2130969047 is at position
     * 3 here but 13 in styleableA, and 2130969665 is at 5 here but 28 there. A position worked out
     * for one array cannot be reused for the other.
     */
    public static final int[] styleableE = {2130968653, 2130968660, 2130968796, 2130969047, 2130969541, 2130969665};
    public static final int[] styleableF = {2130968976, 2130969092};
    /**
     * Eight entries, with the smaller value first. 16842994 at position 0 here is at position 1 in
     * both styleableT5 and styleableM8.
     */
    public static final int[] styleableG = {16842994, 2130968711, 2130968712, 2130969221, 2130969222, 2130969332, 2130969491, 2130969493};
    /**
     * Holds the same six values in the same order as styleableO5b, but the two fields are distinct
     * objects. Comparing them with == gives false, while java.util.Arrays.equals gives true.
     * Writing into one does not change the other.
     */
    public static final int[] styleableH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * 16843161 is at position 1 here, but at position 0 in styleableJ and in the one-entry
     * styleableP5b.
     */
    public static final int[] styleableI = {16842960, 16843161};
    public static final int[] styleableJ = {16843161, 16843849, 16843850, 16843851};
    /**
     * Eight entries. 2130968950 is at position 3 here, against 12 in styleableA and 1 in
     * styleableLl and styleableW1. Each read must use the position counted for this particular
     * array.
     */
    public static final int[] styleableK = {16842964, 16843919, 16844096, 2130968950, 2130968977, 2130969209, 2130969210, 2130969530};
    /**
     * Four entries with a step missing: positions 0 and 1 hold 2130969524 and 2130969525, but
     * position 2 holds 2130969527, not 2130969526. The value 2130969526 appears instead at
     * position 9 of styleableL3.
     */
    public static final int[] styleableT = {2130969524, 2130969525, 2130969527, 2130969528};
    public static final int[] styleableU = {2130969206, 2130969207};
    public static final int[] styleableX = {16843033, 2130969514, 2130969651, 2130969652};
    /**
     * Four entries. The leading 16843074 reappears at position 2 of styleableR5.
     */
    public static final int[] styleableY = {16843074, 2130969647, 2130969648, 2130969649};
    /**
     * Seven entries opening with 16842804. The same value also opens styleableAa, styleableI0,
     * styleableA8, styleableZ3 and styleableF8, so position 0 holds the same value in all of these
     * arrays.
     */
    public static final int[] styleableZ = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * 21 entries, with valid positions 0 to 20. Its last values 2130969589 and 2130969623, at
     * positions 19 and 20, are also the last two entries of styleableY6, at positions 14 and 15
     * there. For example, styleableAa[19] and styleableY6[14] are equal.
     */
    public static final int[] styleableAa = {16842804, 2130968647, 2130968648, 2130968649, 2130968650, 2130968651, 2130968931, 2130968932, 2130968933, 2130968934, 2130968936, 2130968937, 2130968938, 2130968939, 2130969002, 2130969024, 2130969033, 2130969131, 2130969214, 2130969589, 2130969623};
    /**
     * More than a hundred entries, ascending throughout, with the two smaller values first. It is
     * long enough that every index constant in this class, up to 64, is a readable position in it.
     * Because the entries sit in order, inserting a value partway through shifts the position of
     * every entry after it.
     */
    public static final int[] styleableBb = {16842839, 16842926, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968591, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968611, 2130968615, 2130968620, 2130968621, 2130968622, 2130968623, 2130968646, 2130968687, 2130968704, 2130968705, 2130968706, 2130968707, 2130968708, 2130968714, 2130968715, 2130968745, 2130968754, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808, 2130968809, 2130968810, 2130968817, 2130968818, 2130968825, 2130968858, 2130968912, 2130968917, 2130968918, 2130968923, 2130968925, 2130968942, 2130968943, 2130968946, 2130968947, 2130968949, 2130969060, 2130969078, 2130969217, 2130969218, 2130969219, 2130969220, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969367, 2130969368, 2130969369, 2130969402, 2130969404, 2130969428, 2130969430, 2130969431, 2130969432, 2130969459, 2130969467, 2130969469, 2130969470, 2130969506, 2130969507, 2130969553, 2130969600, 2130969602, 2130969603, 2130969604, 2130969606, 2130969607, 2130969608, 2130969609, 2130969617, 2130969618, 2130969668, 2130969669, 2130969670, 2130969671, 2130969717, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742};
    public static final int[] styleableCc = {2130968654, 2130968664, 2130968666, 2130969062, 2130969267, 2130969346, 2130969716};
    public static final int[] styleableKk = {16843065, 2130969052, 2130969087, 2130969280, 2130969483, 2130969485, 2130969678, 2130969681, 2130969683};
    public static final int[] styleableLl = {2130968662, 2130968950, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130969055, 2130969360, 2130969362, 2130969363};
    public static final int[] styleableMm = {2130969103};
    /**
     * 18 entries. 2130969360, 2130969362, 2130969363 and 2130969366 are at positions 12 to 15
     * here, while the same four values fill positions 0 to 3 of styleableE2. The first three of
     * them also end styleableLl, at positions 8 to 10. The closing pair at positions 16 and 17 is
     * the whole of styleableS3.
     */
    public static final int[] styleableOo = {16843039, 16843840, 2130968662, 2130968673, 2130968674, 2130968675, 2130968676, 2130968677, 2130968679, 2130968680, 2130968681, 2130969040, 2130969360, 2130969362, 2130969363, 2130969366, 2130969476, 2130969479};
    public static final int[] styleableG0 = {2130968628};
    /**
     * 13 entries. 2130968851 is at position 10 here but 3 in styleableA5b, because this array
     * omits 2130968850 and 2130968853 and places six other values ahead of the run.
     */
    public static final int[] styleableH0 = {16843071, 16843072, 2130968725, 2130968726, 2130968727, 2130968729, 2130968730, 2130968731, 2130968848, 2130968849, 2130968851, 2130968852, 2130968854};
    public static final int[] styleableI0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968748, 2130968749, 2130968752, 2130968753, 2130968755, 2130968756, 2130968757, 2130968759, 2130968760, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968770, 2130968771, 2130968772, 2130968774, 2130968789, 2130968790, 2130968791, 2130968792, 2130968793, 2130968794, 2130968795, 2130968964, 2130969053, 2130969065, 2130969070, 2130969443, 2130969476, 2130969479, 2130969487, 2130969619, 2130969628};
    public static final int[] styleableY0 = {2130968747, 2130968766, 2130968767, 2130968768, 2130969471, 2130969494, 2130969496};
    public static final int[] styleableG1 = {2130969088, 2130969090, 2130969091};
    public static final int[] styleableH1 = {2130968785, 2130968788};
    public static final int[] styleableK1 = {2130968786, 2130969259, 2130969472};
    public static final int[] styleableO1 = {2130968800, 2130968801, 2130968856, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968988, 2130969035, 2130969270, 2130969452, 2130969454, 2130969531, 2130969653, 2130969655, 2130969656, 2130969667};
    public static final int[] styleableJ1 = {2130969144, 2130969145};
    public static final int[] styleableM1 = {16843173, 16843551, 2130968629};
    public static final int[] styleableN1 = {16843015, 2130968709, 2130968716, 2130968717};
    /**
     * Long, and built largely from the run 2130969146 to 2130969201. styleableR1 repeats most of
     * that run but lacks 2130969164 and 2130969187, and it adds different leading values. A
     * position counted in one of these arrays therefore does not carry over to the other, even
     * where long stretches match.
     */
    public static final int[] styleableO1b = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968635, 2130968636, 2130968668, 2130968669, 2130968670, 2130968743, 2130968837, 2130968838, 2130968930, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969043, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969204, 2130969208, 2130969313, 2130969314, 2130969377, 2130969391, 2130969396, 2130969422, 2130969423, 2130969424, 2130969686, 2130969688, 2130969690, 2130969722};
    /**
     * Close to styleableO1b in content, but it includes 2130969205, which styleableO1b lacks, and
     * it leads with a different set of smaller values. Matching tails still sit at different
     * positions in the two arrays.
     */
    public static final int[] styleableP1 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968668, 2130968669, 2130968670, 2130968743, 2130968778, 2130968779, 2130968780, 2130968781, 2130968782, 2130968834, 2130968837, 2130968838, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969043, 2130969138, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969204, 2130969205, 2130969208};
    public static final int[] styleableQ1 = {2130968840, 2130969395};
    public static final int[] styleableR1 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968635, 2130968636, 2130968668, 2130968669, 2130968670, 2130968743, 2130968833, 2130968837, 2130968838, 2130968910, 2130968930, 2130969004, 2130969005, 2130969006, 2130969007, 2130969008, 2130969009, 2130969010, 2130969011, 2130969012, 2130969013, 2130969014, 2130969015, 2130969016, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969043, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969180, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969188, 2130969189, 2130969190, 2130969191, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969204, 2130969208, 2130969313, 2130969314, 2130969377, 2130969391, 2130969396, 2130969424, 2130969688, 2130969690};
    public static final int[] styleableS1 = {2130969127, 2130969529};
    public static final int[] styleableT1 = {16842931, 2130969141, 2130969142, 2130969143, 2130969192, 2130969202, 2130969203};
    public static final int[] styleableU1 = {2130968644, 2130968882, 2130968883, 2130968884, 2130968885, 2130968886, 2130968887, 2130968889, 2130968890, 2130968891, 2130969276};
    public static final int[] styleableV1 = {2130968642, 2130968643, 2130968667, 2130968803, 2130968935, 2130969039, 2130969505, 2130969635};
    public static final int[] styleableW1 = {2130968799, 2130968950, 2130968986, 2130969053, 2130969487, 2130969492};
    public static final int[] styleableX1 = {2130968671, 2130968672};
    public static final int[] styleableA2 = {16842766, 2130968662, 2130968663, 2130968686, 2130968950, 2130968964, 2130968994, 2130968995, 2130969053, 2130969063, 2130969269, 2130969419, 2130969443, 2130969476, 2130969479, 2130969487, 2130969708};
    /**
     * Holds only the first entry of styleableX1, so position 0 gives 2130968671 in both arrays.
     * Position 1 exists only in styleableX1.
     */
    public static final int[] styleableQ2 = {2130968671};
    public static final int[] styleableS2 = {2130969117, 2130969215};
    public static final int[] styleableV2 = {2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031};
    public static final int[] styleableW2 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969023, 2130969032, 2130969033, 2130969034, 2130969696};
    public static final int[] styleableX2 = {16843017, 16843264, 2130969036};
    public static final int[] styleableB2 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] styleableC2 = {16843173, 16844052};
    public static final int[] styleableD2 = {2130968633, 2130968682, 2130968703, 2130968857, 2130968879, 2130969079, 2130969080, 2130969081, 2130969082, 2130969358, 2130969445, 2130969446, 2130969447, 2130969724};
    public static final int[] styleableE2 = {2130969360, 2130969362, 2130969363, 2130969366};
    public static final int[] styleableF2 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968881, 2130969038, 2130969313, 2130969315, 2130969686, 2130969688, 2130969690};
    /**
     * The first 16 entries here match styleableI2 one for one, and both arrays have 21 entries.
     * They diverge at position 16: here it holds 2130969726, whereas in styleableI2 position 16
     * holds 2130969725 and 2130969726 moves to position 17.
     */
    public static final int[] styleableG2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968881, 2130969038, 2130969313, 2130969315, 2130969688, 2130969690, 2130969726, 2130969727, 2130969728, 2130969729, 2130969730};
    public static final int[] styleableH2 = {2130968881, 2130968930, 2130969038, 2130969125, 2130969315, 2130969377, 2130969380, 2130969381, 2130969382, 2130969383, 2130969497, 2130969688};
    public static final int[] styleableI2 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968881, 2130969038, 2130969313, 2130969315, 2130969688, 2130969690, 2130969725, 2130969726, 2130969727, 2130969728, 2130969729};
    public static final int[] styleableJ2 = {2130969038, 2130969315, 2130969316, 2130969317, 2130969348, 2130969350, 2130969351, 2130969692, 2130969693, 2130969694, 2130969719, 2130969720, 2130969721};
    /**
     * The 2130969146 run in this array skips 2130969180. That value appears instead at position 2
     * of styleableE5.
     */
    public static final int[] styleableK2 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968668, 2130968669, 2130968670, 2130968743, 2130968837, 2130968838, 2130969043, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155, 2130969156, 2130969157, 2130969158, 2130969159, 2130969160, 2130969161, 2130969162, 2130969163, 2130969164, 2130969165, 2130969166, 2130969167, 2130969168, 2130969169, 2130969170, 2130969171, 2130969172, 2130969173, 2130969174, 2130969175, 2130969176, 2130969177, 2130969178, 2130969179, 2130969181, 2130969182, 2130969183, 2130969184, 2130969185, 2130969186, 2130969187, 2130969188, 2130969189, 2130969190, 2130969191, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197, 2130969198, 2130969199, 2130969200, 2130969201, 2130969204, 2130969208, 2130969268, 2130969272, 2130969279, 2130969283};
    public static final int[] styleableL2 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130968922, 2130968924, 2130969273, 2130969486};
    public static final int[] styleableM2 = {16842931, 16842996, 16842997, 16843137};
    public static final int[] styleableN2 = {2130969084, 2130969089};
    public static final int[] styleableO2 = {16843436, 16843437};
    public static final int[] styleableP2 = {2130968655, 2130968656, 2130968657, 2130968658};
    public static final int[] styleableQ2b = {2130969236, 2130969237, 2130969238, 2130969239, 2130969240};
    public static final int[] styleableR2 = {16843296};
    public static final int[] styleableT2 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968662, 2130968663, 2130968865, 2130968950, 2130969064, 2130969066, 2130969067, 2130969068, 2130969071, 2130969072, 2130969443, 2130969476, 2130969479, 2130969532, 2130969533};
    /**
     * The last two entries, 2130969471 and 2130969496, are at positions 1 and 2 here but at 4 and
     * 6 in styleableY0.
     */
    public static final int[] styleableN3 = {2130968746, 2130969471, 2130969496};
    public static final int[] styleableR3 = {16843277, 2130968894, 2130968895, 2130968896, 2130968897, 2130969343, 2130969429, 2130969743, 2130969744, 2130969745};
    public static final int[] styleableA3 = {16843191, 16843192, 16843193, 16843194, 2130969101, 2130969110, 2130969111, 2130969118, 2130969119, 2130969123};
    public static final int[] styleableL3 = {16843237, 2130968728, 2130968748, 2130968750, 2130968751, 2130968752, 2130969443, 2130969476, 2130969479, 2130969526, 2130969532, 2130969533};
    /**
     * Same two values in the same order as styleableP3, but a separate object. == is false between
     * them, and writes to one are not seen through the other.
     */
    public static final int[] styleableM3 = {2130968716, 2130969709};
    public static final int[] styleableP3 = {2130968716, 2130969709};
    /**
     * This two-value pair also occurs inside styleableA2, styleableOo, styleableI0, styleableT2,
     * styleableL3, styleableE4b, styleableA5b and styleableO6, always with 2130969476 directly
     * before 2130969479.
     */
    public static final int[] styleableS3 = {2130969476, 2130969479};
    /**
     * Differs from styleableZ3 only at position 0. Positions 1 and 2 hold 16844159 and 2130969214
     * in both arrays.
     */
    public static final int[] styleableV3 = {16843958, 16844159, 2130969214};
    public static final int[] styleableZ3 = {16842804, 16844159, 2130969214};
    public static final int[] styleableD4 = {2130968787, 2130969126};
    public static final int[] styleableE4 = {2130969336, 2130969538, 2130969654};
    public static final int[] styleableI4 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    public static final int[] styleableJ4 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968592, 2130968612, 2130968614, 2130968632, 2130968841, 2130969071, 2130969072, 2130969347, 2130969484, 2130969673};
    public static final int[] styleableK4 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969418, 2130969534};
    /**
     * Six consecutive values, so the entry at position p equals 2130969284 + p. For example,
     * position 3 holds 2130969287.
     */
    public static final int[] styleableL4 = {2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289};
    public static final int[] styleableM4 = {2130968635, 2130968636, 2130968930, 2130969312, 2130969314, 2130969377, 2130969422, 2130969423, 2130969424, 2130969688};
    public static final int[] styleableN4 = {2130969349, 2130969352};
    public static final int[] styleableO4 = {2130968639, 2130968880, 2130969138, 2130969290, 2130969313, 2130969488};
    public static final int[] styleableP4 = {2130968898, 2130969139};
    public static final int[] styleableQ4 = {2130969586, 2130969587, 2130969588};
    public static final int[] styleableR4 = {2130968662, 2130968950, 2130969100, 2130969105, 2130969106, 2130969109, 2130969121, 2130969122, 2130969123, 2130969130, 2130969274};
    /**
     * 2130969046 is at position 0 here and at position 4 in styleableE4b.
     */
    public static final int[] styleableD4b = {2130969046, 2130969275};
    public static final int[] styleableE4b = {16842964, 16842973, 16843039, 2130968950, 2130969046, 2130969100, 2130969102, 2130969104, 2130969105, 2130969106, 2130969107, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969120, 2130969123, 2130969274, 2130969476, 2130969479};
    public static final int[] styleableA5 = {2130968784, 2130969584};
    public static final int[] styleableB5 = {2130968645, 2130968927, 2130968928, 2130968929, 2130969213, 2130969264, 2130969271, 2130969318, 2130969341, 2130969354, 2130969444, 2130969509, 2130969510, 2130969511, 2130969512, 2130969513, 2130969674, 2130969675, 2130969676};
    public static final int[] styleableC5 = {16843126, 16843465, 2130969357};
    public static final int[] styleableD5 = {2130969523};
    public static final int[] styleableE5 = {16842972, 16843551, 2130969180, 2130969313, 2130969722};
    public static final int[] styleableF5 = {2130969259};
    public static final int[] styleableH5 = {2130969281, 2130969715};
    public static final int[] styleableI5 = {2130969359, 2130969365};
    public static final int[] styleableJ5 = {16842948, 16842987, 16842993, 2130968996, 2130968997, 2130968998, 2130968999, 2130969000, 2130969140, 2130969442, 2130969504, 2130969515};
    public static final int[] styleableK5 = {2130969096};
    public static final int[] styleableM5 = {2130968678};
    public static final int[] styleableO5 = {16842970, 16843039, 16843296, 16843364, 2130968789, 2130968832, 2130968903, 2130969041, 2130969073, 2130969137, 2130969425, 2130969426, 2130969456, 2130969457, 2130969535, 2130969545, 2130969723};
    /**
     * Ten entries, where position p holds 2130968860 + p only up to position 4, which holds
     * 2130968864. Position 5 holds 2130968866 because 2130968865 is absent from this array.
     */
    public static final int[] styleableP5 = {2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968866, 2130968867, 2130968868, 2130968869, 2130968870};
    public static final int[] styleableA5b = {2130968848, 2130968849, 2130968850, 2130968851, 2130968852, 2130968853, 2130968854, 2130969476, 2130969479, 2130969532, 2130969533};
    public static final int[] styleableB5b = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969044, 2130969045, 2130969128, 2130969129, 2130969636, 2130969637, 2130969638, 2130969639, 2130969640, 2130969644, 2130969645, 2130969646, 2130969650, 2130969678, 2130969679, 2130969680, 2130969682};
    public static final int[] styleableC5b = {2130969499, 2130969500, 2130969501};
    public static final int[] styleableD5b = {16843039, 2130968613, 2130968637, 2130968659, 2130968662, 2130968663, 2130968950, 2130969265};
    public static final int[] styleableM5b = {16842930, 16843126, 16843131, 16843362, 2130969403};
    public static final int[] styleableN5 = {16842960, 2130968839};
    /**
     * Identical in content to styleableH, so a position gives the same value in either array. For
     * example, 16843532 is at position 4 in both.
     */
    public static final int[] styleableO5b = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static final int[] styleableP5b = {16843161};
    public static final int[] styleableQ5 = {2130968904};
    public static final int[] styleableR5 = {16843044, 16843045, 16843074, 2130969490, 2130969508, 2130969549, 2130969550, 2130969554, 2130969641, 2130969642, 2130969643, 2130969677, 2130969684, 2130969685};
    public static final int[] styleableS5 = {2130969709};
    public static final int[] styleableT5 = {16842754, 16842994, 16843087};
    /**
     * 26 entries. Position p holds 2130969557 + p for p from 0 to 22, ending at 2130969579. Then
     * 2130969580 is skipped, so position 23 holds 2130969581 and the last position, 25, holds
     * 2130969583.
     */
    public static final int[] styleableX5 = {2130969557, 2130969558, 2130969559, 2130969560, 2130969561, 2130969562, 2130969563, 2130969564, 2130969565, 2130969566, 2130969567, 2130969568, 2130969569, 2130969570, 2130969571, 2130969572, 2130969573, 2130969574, 2130969575, 2130969576, 2130969577, 2130969578, 2130969579, 2130969581, 2130969582, 2130969583};
    /**
     * 16 entries: twelve smaller values, then the four larger ones it shares with the end of
     * styleableAa. 16842906 is at position 4 here but at position 1 of styleableO6.
     */
    public static final int[] styleableY6 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969024, 2130969033, 2130969589, 2130969623};
    public static final int[] styleableM6 = {2130969621};
    public static final int[] styleableO6 = {16842766, 16842906, 16843039, 16843071, 16843088, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968699, 2130968700, 2130968701, 2130968702, 2130968873, 2130968874, 2130968875, 2130968876, 2130968877, 2130968878, 2130968956, 2130968957, 2130968958, 2130968959, 2130968960, 2130968961, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968978, 2130969048, 2130969049, 2130969050, 2130969051, 2130969056, 2130969057, 2130969058, 2130969059, 2130969372, 2130969373, 2130969374, 2130969375, 2130969376, 2130969392, 2130969393, 2130969394, 2130969415, 2130969416, 2130969417, 2130969476, 2130969479, 2130969518, 2130969519, 2130969520, 2130969521, 2130969522, 2130969542, 2130969543, 2130969544};
    public static final int[] styleableA8 = {16842804, 2130968962, 2130968963};
    /**
     * The run 2130968842 to 2130968847 fills positions 5 to 10 here and positions 3 to 8 in
     * styleableA. Within this run a position here is the styleableA position plus 2; for example,
     * 2130968845 is styleableA[6] and styleableE8[8].
     */
    public static final int[] styleableE8 = {16842927, 16843072, 2130968710, 2130968797, 2130968798, 2130968842, 2130968843, 2130968844, 2130968845, 2130968846, 2130968847, 2130969233, 2130969234, 2130969266, 2130969274, 2130969334, 2130969335, 2130969403, 2130969537, 2130969539, 2130969540, 2130969653, 2130969657, 2130969658, 2130969659, 2130969660, 2130969661, 2130969662, 2130969663, 2130969664};
    public static final int[] styleableF8 = {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968662};
    /**
     * 16843552 opens this array at position 0, while styleableF2 places 16843551 before it, moving
     * 16843552 to position 1 there.
     */
    public static final int[] styleableG8 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969686};
    public static final int[] styleableH8 = {16842960, 2130968652, 2130968835, 2130968836, 2130968945, 2130969139, 2130969310, 2130969377, 2130969516, 2130969687, 2130969689};
    public static final int[] styleableI8 = {2130968839, 2130969438, 2130969439, 2130969440, 2130969441};
    public static final int[] styleableJ8 = {16842752, 16842970, 2130969361, 2130969364, 2130969633};
    public static final int[] styleableK8 = {16842964, 2130968662, 2130968663};
    /**
     * A single entry. 16842948 is also at position 0 in styleableO1b, styleableP1, styleableR1,
     * styleableK2 and styleableJ5, but at position 1 in styleableL2.
     */
    public static final int[] styleableL8 = {16842948};
    /**
     * Three entries in ascending order. 16842960 at position 0 here is at position 1 in
     * styleableI, styleableI4, styleableO1b and styleableR1, and at position 2 in styleableJ4.
     * This shows once more that a position is meaningful only together with its array.
     */
    public static final int[] styleableM8 = {16842960, 16842994, 16842995};
}
