package com.beldalor.otomill.i2c;

import com.beldalor.otomill.stub.StubI2CBus;
import com.pi4j.io.i2c.I2CBus;
import com.pi4j.io.i2c.I2CFactory;
import com.pi4j.io.i2c.I2CFactory.UnsupportedBusNumberException;

import java.io.IOException;

/**
 * Chooses the bus: the stand-in with -Di2c.stub=true, else the Pi's I2C bus 1.
 */
public class UnitekI2CFactory {

	public static I2CBus getI2CBus()
			throws IOException {
		if ("true".equals(System.getProperty("i2c.stub"))) {
			return StubI2CBus.getInstance();
		}
		try {
			return I2CFactory.getInstance(I2CBus.BUS_1);
		} catch (UnsupportedBusNumberException e) {
			// Wrapped so callers deal with one checked exception type.
			throw new IOException(e);
		}
	}
}
