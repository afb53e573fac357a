/*
 * A contract for turning a Calendar into display text, with the format left to each
 * implementation.
 */
package com.quanora.hobolink.util;

import java.util.Calendar;

public interface LatestConditionsDateFormatter {

    public String formatDate(Calendar cal);
}
