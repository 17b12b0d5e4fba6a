/*
 * Produces six-digit numeric passwords from a SecureRandom: nextInt(MAX) yields 0 to 999999 and
 * the 000000 pattern pads with leading zeros, so 42 becomes 000042.
 */
package com.zenvatix.screenmeet.utilities;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Random;

public class RandomPasswordGenerator {
    public static final String RANDOM_PASSWORD_CHANGED = "com.zenvatix.screenmeet.session.RandomPassword.changed";

    private static final int MAX = Integer.parseInt("1000000");
    private static final String FORMAT = "000000";
    private static final NumberFormat nf = new DecimalFormat(FORMAT);

    private static Random rnd = new SecureRandom();

    public static String randomPassword() {
        return nf.format(rnd.nextInt(MAX));
    }

}
