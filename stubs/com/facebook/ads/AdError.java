/*
 * Stand-in for the ad network's SDK, which is not rebuilt here: no ad ever loads.
 */
package com.facebook.ads;

public class AdError {
}
