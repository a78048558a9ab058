package com.beldalor.otomill.model;

import com.pi4j.io.i2c.I2CBus;
import com.pi4j.io.i2c.I2CDevice;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The model of one Arduino: reads its status block (byte 0 the state) and sends it one-byte commands.
 */
public abstract class Model {

	/**
	 * Milliseconds the reader thread sleeps between reads; read afresh on every pass.
	 */
	long sleepCycle = 1000;

	private final I2CDevice device;
	private final Logger logger;
	private final int statusLength;
	private final String[] stateNames;

	/** The last status block read; null until the first read. */
	private volatile byte[] status;

	protected Model(I2CBus bus, int address, int statusLength, String... stateNames)
			throws IOException {
		this.device = bus.getDevice(address);
		// The name, e.g. "ModelMixer-49" for address 0x31, is also the thread name and the start
		// of toString().
		this.logger = Logger.getLogger(getClass().getSimpleName() + "-" + address);
		this.statusLength = statusLength;
		this.stateNames = stateNames;
	}

	/** Starts a daemon thread that reads the status block every sleepCycle ms. */
	public void start() {
		Thread reader = new Thread(() -> {
			while (true) {
				readStatus();
				try {
					Thread.sleep(sleepCycle);
				} catch (InterruptedException e) {
					// An interrupt ends the loop; the thread is a daemon so it never keeps the JVM
					// alive.
					return;
				}
			}
		}, logger.getName());
		reader.setDaemon(true);
		reader.start();
	}

	void readStatus() {
		// A fresh buffer each read, so readers of status never see a half-filled array.
		byte[] buffer = new byte[statusLength];
		try {
			device.read(buffer, 0, statusLength);
		} catch (IOException e) {
			logger.log(Level.WARNING, logger.getName() + " status read failed", e);
			// On failure the previous block stays, so the last good state keeps showing.
			return;
		}
		// The name is taken before the new block is published so a change is logged exactly once.
		String before = getStateName();
		status = buffer;
		if (!getStateName().equals(before)) {
			logger.info("State " + this);
		}
	}

	protected void command(int command) {
		try {
			device.write((byte) command);
			logger.info(logger.getName() + " command " + command);
		} catch (IOException e) {
			logger.log(Level.WARNING, logger.getName() + " command " + command + " failed", e);
		}
	}

	/** The state byte, or -1 before the first read. */
	protected int getState() {
		byte[] current = status;
		// & 0xFF gives 0..255, so a state byte 0x80 reads as 128, not -128.
		return current == null ? -1 : current[0] & 0xFF;
	}

	/** The unsigned 16-bit big-endian value at index and index + 1, or 0 before the first read. */
	protected int getWord(int index) {
		byte[] current = status;
		// Example: bytes 0x01, 0xF4 give 500.
		return current == null ? 0 : (current[index] & 0xFF) << 8 | current[index + 1] & 0xFF;
	}

	private String getStateName() {
		int state = getState();
		// The -1 before the first read and any unnamed state both show as UNKNOWN.
		return state >= 0 && state < stateNames.length ? stateNames[state] : "UNKNOWN";
	}

	@Override
	public String toString() {
		return logger.getName() + " " + getStateName();
	}
}
