/*
 * Stand-in for the Amazon Mobile Ads targeting options (com.amazon.device.ads). It carries no
 * options, as the stand-in AdLayout loads no ads.
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
