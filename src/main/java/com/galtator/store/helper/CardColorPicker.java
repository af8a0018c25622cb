/*
 * Returns card background colors in shuffled rounds. Each nextCardColor call takes the next entry
 * of a random permutation of the color list, and a fresh permutation is drawn once the round is
 * used up, so no color repeats inside a round. The lists are filled from App resources in a static
 * initializer, so App must be ready when the class is first used. shuffledIndices is the partial
 * Fisher-Yates sampler behind the permutation.
 */
package com.galtator.store.helper;

import com.ddmnq.store.R;
import com.galtator.store.App;

import java.util.ArrayList;
import java.util.Random;

public class CardColorPicker {
    private static ArrayList<Integer> cardColors = new ArrayList<>();
    private static ArrayList<Integer> signColors = new ArrayList<>();


    static{//card 背景 色 循环使用
        cardColors.add(App.getInstance().getResources().getColor(R.color.card_green));
        cardColors.add(App.getInstance().getResources().getColor(R.color.card_yellow));
        cardColors.add(App.getInstance().getResources().getColor(R.color.card_ka));
        cardColors.add(App.getInstance().getResources().getColor(R.color.card_blue));
        cardColors.add(App.getInstance().getResources().getColor(R.color.card_zi));
        cardColors.add(App.getInstance().getResources().getColor(R.color.card_pink));
        cardColors.add(App.getInstance().getResources().getColor(R.color.card_hl));

        signColors.add(App.getInstance().getResources().getColor(R.color.sign_blue));
        signColors.add(App.getInstance().getResources().getColor(R.color.sign_cheng));
        signColors.add(App.getInstance().getResources().getColor(R.color.sign_green));
        signColors.add(App.getInstance().getResources().getColor(R.color.sign_pink));
        signColors.add(App.getInstance().getResources().getColor(R.color.sign_rosered));
        signColors.add(App.getInstance().getResources().getColor(R.color.sign_yellow));
        signColors.add(App.getInstance().getResources().getColor(R.color.sign_zi));
    }

    private static int cardIndex = 0;
    private static int signIndex = 0;

    private static int[] cardOrder = null;
    private static int[] signOrder = null;

    static public int nextCardColor() {
        // The order is null before the first call; with seven colors a new order is drawn on the
        // eighth call, when cardIndex has reached 7.
        if (cardOrder == null || cardIndex >= cardColors.size()) {
            cardOrder = shuffledIndices(0, cardColors.size() - 1, cardColors.size());
            cardIndex = 0;
        }

        return cardColors.get(cardOrder[cardIndex++]);
    }

    // range of numbers to shuffle: from to to, number of integers to output: n.
    // range is inclusive.
    static public int[] shuffledIndices(int from, int to, int n) {
        int len = to - from + 1;
        // Null when the range is reversed or when more values are requested than the range holds.
        if (to < from || n > len) {
            return null;
        }

        // use the Fisher-Yates shuffle
        int[] pool = new int[len];
        for (int i = from; i < from + len; i++) {
            pool[i - from] = i;
        }

        int[] output = new int[n];
        Random random = new Random();
        for (int i = 0; i < output.length; i++) {
            // The modulo uses len before the decrement, and the pool tail then moves into the
            // picked slot, so later draws see only unpicked values. For example, with from 0 and
            // to 6, the first r falls in 0..6; if r is 2, pool[2] takes 6 and the next draw falls
            // in 0..5.
            int r = Math.abs(random.nextInt() % len--);
            output[i] = pool[r];
            pool[r] = pool[len];
        }

        return output;
    }

}
