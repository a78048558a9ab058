/*
 * Mixer model with one state byte, 0 READY_FOR_MIXING or 1 MIXING; command 1 starts mixing.
 */
package com.beldalor.otomill.model;

import com.pi4j.io.i2c.I2CBus;

import java.io.IOException;

public class ModelMixer extends Model {

	public ModelMixer(I2CBus bus, int address)
			throws IOException {
		super(bus, address, 1, "READY_FOR_MIXING", "MIXING");
	}

	public boolean isReadyForMixing() {
		return getState() == 0;
	}

	public void startMixing() {
		command(1);
	}
}
