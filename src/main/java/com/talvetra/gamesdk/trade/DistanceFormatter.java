/*
 * Formats a distance as text with a fixed locale, so the result does not depend on the device's
 * locale.
 */
package com.talvetra.gamesdk.trade;

import java.util.Locale;

/**
 * 距离显示格式：保留两位小数，单位由调用方拼接，例如 1.5 → "1.50"
 */
class DistanceFormatter {

    static String format(double km) {
        return String.format(Locale.CHINA, "%.2f", km);
    }
}
