/*
 * Load-cell model with a five-byte status block: the state byte, then the current and target
 * weights as big-endian 16-bit words.
 */
package com.beldalor.otomill.model;

import com.pi4j.io.i2c.I2CBus;

import java.io.IOException;

/**
 * A load cell: its status block adds the current and the target weight in kg.
 */
public abstract class ModelLoadCell extends Model implements MixerLoader {

	protected ModelLoadCell(I2CBus bus, int address)
			throws IOException {
		super(bus, address, 5, "READY_FOR_FILLING", "FILLING", "READY_FOR_EJECT", "EJECTING");
	}

	/**
	 * Commands 1 to 4 are single bytes that start filling, stop filling, start ejecting and stop
	 * ejecting.
	 */
	@Override
	public void startFilling() {
		command(1);
	}

	@Override
	public void stopFilling() {
		command(2);
	}

	@Override
	public void startEjecting() {
		command(3);
	}

	@Override
	public void stopEjecting() {
		command(4);
	}

	/**
	 * Before the first read getState returns -1, so all four checks are false.
	 */
	@Override
	public boolean isReadyForFilling() {
		return getState() == 0;
	}

	@Override
	public boolean isFilling() {
		return getState() == 1;
	}

	@Override
	public boolean isReadyForEject() {
		return getState() == 2;
	}

	@Override
	public boolean isEjecting() {
		return getState() == 3;
	}

	/**
	 * Bytes 1 and 2; for example 0x01 then 0xF4 give 500.
	 */
	public int getCurrentWeight() {
		return getWord(1);
	}

	public int getTargetWeight() {
		return getWord(3);
	}

	/**
	 * For example "ModelLoadCellMultiIn-33 READY_FOR_EJECT 450/500 kg"; both weights show 0 before
	 * the first read.
	 */
	@Override
	public String toString() {
		return super.toString() + " " + getCurrentWeight() + "/" + getTargetWeight() + " kg";
	}
}
