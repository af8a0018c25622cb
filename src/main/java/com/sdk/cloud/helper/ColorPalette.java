package com.sdk.cloud.helper;

import java.util.ArrayList;
import java.util.Random;

/**
 * Static palettes of hex color strings. The secondary palette is handed out in shuffled order.
 */
public class ColorPalette {
    private static ArrayList<String> primaryColors    = new ArrayList<String>();
    private static ArrayList<String> secondaryColors  = new ArrayList<String>();
    private static int cursor = 0;

    // next color from the shuffled secondary palette
    public static String nextColor() {
        // Reshuffles once every secondary color has been used, so each of the seven appears once
        // per round.
        if (secondaryOrder == null || position >= secondaryColors.size() )  {
            secondaryOrder = shuffledIndices(0, secondaryColors.size()-1, secondaryColors.size());
            position = 0;
        }
        return secondaryColors.get(secondaryOrder[position++]);
    }

    static {
        primaryColors.add("#31b794");
        primaryColors.add("#f3b632");
        primaryColors.add("#ee8823");
        primaryColors.add("#00aac6");
        primaryColors.add("#9963c6");
        primaryColors.add("#ef5071");
        primaryColors.add("#ff5837");
        secondaryColors.add("#f44236");
        secondaryColors.add("#04b24b");
        secondaryColors.add("#ff5d52");
        secondaryColors.add("#e02cb9");
        secondaryColors.add("#a8bc00");
        secondaryColors.add("#deb700");
        secondaryColors.add("#d39ede");
    }

    private static int[] primaryOrder   = null;
    private static int[] secondaryOrder = null ;
    private static int position = 0;

    /**
     * Returns an array of N unique integers from the rang [min,max]
     * @param min inclusive lower limit of range
     * @param max inclusive upper limit of range
     * @param n number of random integers needed
     * @return the random integer array or null if n > (max-min+1)
     */
    public  static int[] shuffledIndices (int min, int max, int n) {
        int [] result   = null;

        int [] original ;
        // For example, min 0 and max 6 give 7 candidates.
        int rangeLength = max-min+1;
        // More values than the range holds cannot be drawn without repeats, so null is returned.
        if (max<min || n>rangeLength )
            return null;
        original = new int[rangeLength];
        for (int x=min, i=0; x<=max; x++) original[i++] = x;
        result = new int[n];
        Random generator = new Random();
        for (int i=0, slotsLeft=original.length; i<result.length; i++, slotsLeft--) {
            // Math.abs is needed because nextInt() % slotsLeft can be negative. The result falls
            // in [0, slotsLeft-1].
            int selected = Math.abs(generator.nextInt() % slotsLeft);
            result[i] = original[selected];
            // The picked slot is overwritten with the last live value, shrinking the pool so no
            // value is drawn twice.
            original[selected] = original[slotsLeft-1];
        }
        return result;
    }


}
