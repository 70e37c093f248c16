/*
 * Holds one process-wide flag, false until some code sets it.
 */
package com.daltalor.market;

public final class MarketConfig {
    public static boolean kaleidoEnabled;
}
