/*
 * Marker type returned by BeaconizerFactory; it declares no methods.
 */
package com.quarelor.sdk.beaconizer;

public interface Beaconizer  {
}
