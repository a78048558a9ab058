/*
 * Model of a one-byte status device whose states 0 to 2 are EMPTY, FILLING and FULL.
 */
package com.beldalor.otomill.model;

import com.pi4j.io.i2c.I2CBus;

import java.io.IOException;

public class ModelSimpleBuffer extends Model {

	public ModelSimpleBuffer(I2CBus bus, int address)
			throws IOException {
		super(bus, address, 1, "EMPTY", "FILLING", "FULL");
	}
}
