/*
 * Process-wide in-memory I2C bus whose devices are the stub objects registered by address before
 * any model is built on it.
 */
package com.beldalor.otomill.stub;

import com.pi4j.io.i2c.I2CBus;
import com.pi4j.io.i2c.I2CDevice;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Pi's I2C bus: answers with the stand-in Arduinos registered on it.
 */
public class StubI2CBus implements I2CBus {

	private static final StubI2CBus INSTANCE = new StubI2CBus();

	/**
	 * Registrations last for the whole JVM; registering an address again replaces the earlier
	 * stub.
	 */
	private final Map<Integer, I2CDevice> stubs = new ConcurrentHashMap<>();

	public static StubI2CBus getInstance() {
		return INSTANCE;
	}

	public void registerStub(int address, I2CDevice stub) {
		stubs.put(address, stub);
	}

	@Override
	public I2CDevice getDevice(int address)
			throws IOException {
		I2CDevice stub = stubs.get(address);
		if (stub == null) {
			// Model's constructor calls getDevice, so building a model at an unregistered address
			// fails here; address 33 reads "0x21".
			throw new IOException("No device at 0x" + Integer.toHexString(address));
		}
		return stub;
	}

	@Override
	public int getBusNumber() {
		// Reports the same bus number that UnitekI2CFactory opens on the real hardware.
		return BUS_1;
	}

	@Override
	public void close() {
	}
}
