/*
 * Model of a one-byte status device whose states 0 to 2 are EMPTY, CRUSHING and FULL.
 */
package com.beldalor.otomill.model;

import com.pi4j.io.i2c.I2CBus;

import java.io.IOException;

public class ModelCrusherBuffer extends Model {

	public ModelCrusherBuffer(I2CBus bus, int address)
			throws IOException {
		super(bus, address, 1, "EMPTY", "CRUSHING", "FULL");
	}
}
