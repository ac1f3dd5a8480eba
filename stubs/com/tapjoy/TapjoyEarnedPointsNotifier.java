/*
 * Stand-in for the Tapjoy offer-wall and points service, an ad service that is not rebuilt here: told when points are earned.
 */
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
    void earnedTapPoints(int amount);
}
