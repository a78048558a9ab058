/*
 * Declares the fill and eject commands and state queries for a device that loads a mixer.
 */
package com.beldalor.otomill.model;

public interface MixerLoader {
	void startFilling();
	void stopFilling();
	void startEjecting();
	void stopEjecting();
	
	boolean isReadyForFilling();
	boolean isFilling();
	boolean isReadyForEject();
	boolean isEjecting();
}
