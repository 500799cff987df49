/*
 * Formats a byte count as a short readable size in powers of 1024, using the largest unit the
 * value reaches.
 */
package com.dralario.camerascanner.csjutils;

import java.text.DecimalFormat;

public class StringUtils {
    /**
     * Binary unit sizes, each 1024 times the one before, so T is 1024^4 bytes.
     */
    private static final long K = 1024;
    private static final long M = K * K;
    private static final long G = M * K;
    private static final long T = G * K;

    public static String bytesToHuman(final long size) {
        final long[] dividers = new long[] { T, G, M, K, 1 };
        final String[] units = new String[] { "TB", "GB", "MB", "KB", "B" };
        // Zero and negative sizes stop here, so the loop sees size >= 1 and its last divider of 1
        // always matches, which means the result is never null.
        if(size < 1){
            return "0 B";
        }
        String result = null;
        // Dividers run from largest to smallest and the first one not above size wins: 1536 skips
        // T, G and M, matches K, and gives 1536 / 1024 = 1.5, shown as "1.5 KB".
        for(int i = 0; i < dividers.length; i++){
            final long divider = dividers[i];
            if(size >= divider){
                result = format(size, divider, units[i]);
                break;
            }
        }
        return result;
    }

    private static String format(final long value,
                                 final long divider,
                                 final String unit){
        final double result =
                divider > 1 ? (double) value / (double) divider : (double) value;
        // Keeps at most two decimals and drops trailing zeros, so 2048 gives "2 KB". The decimal
        // separator follows the default locale.
        return new DecimalFormat("#.##").format(result) + " " + unit;
    }
}
