/*
 * Formats a byte count as a count string plus a unit, choosing the precision by magnitude.
 */
package com.brarario.batterysaver.main;

import androidx.annotation.NonNull;

public class StringUtils {
    /**
     * Steps are powers of 1024. Sizes under 10 MB get two decimals, under 100 MB one, under 1 GB
     * none, and larger sizes are shown in GB with one decimal. For example, 1536 gives 1 KB by
     * integer division, 5242880 gives 5.00 MB and 1610612736 gives 1.5 GB. String.format uses the
     * default locale, so the separator may be a comma. Negative sizes fall into Bytes.
     */
    public static Unit convertFileSize(long size){
        String count = null, unit = null;
        if (size < 1024) {
            unit = "Bytes";
            count = size + "";
        } else if (size < 1024 * 1024) {
            unit = "KB";
            count = size / 1024 + "";
        } else if (size < 1024 * 1024 * 10) {
            unit = "MB";
            count = String.format("%.2f", size / (1024 * 1024.0));
        } else if (size < 1024 * 1024 * 100) {
            unit = "MB";
            count = String.format("%.1f", size / (1024 * 1024.0));
        } else if (size < 1024 * 1024 * 1024) {
            unit = "MB";
            count = size / 1024 / 1024 + "";
        } else {
            unit = "GB";
            count = String.format("%.1f", size / (1024 * 1024 * 1024.0));
        }
        return new Unit(count,unit);
    }

    public static class Unit{
        String count,unit;

        Unit(String count, String unit) {
            this.count = count;
            this.unit = unit;
        }

        @NonNull
        @Override
        public String toString() {
            // There is no space between count and unit, so 500 bytes prints as 500Bytes.
            return count+unit;
        }

        public String getCount() {
            return count;
        }

        public String getUnit() {
            return unit;
        }
    }
}
