/*
 * Three mutable static ints matching the keys iterationsForAiKey takes: 0, 1 and 2.
 */
package com.galmemex.foxandgeese.ui;

/**
 * The computer's strengths, as the settings store them.
 */
public class AIStrengthBox {

    public static int AI_EASY = 0;
    public static int AI_MEDIUM = 1;
    public static int AI_HARD = 2;
}
