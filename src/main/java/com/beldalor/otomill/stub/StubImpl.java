/*
 * Abstract I2C device driven by the models' reads and writes. Each block read advances the stub
 * one step before it reports its status, so the model's polling rate acts as the stub's clock.
 * Each single-byte write is passed to the subclass as a command. Subclasses supply step, command
 * and, if needed, a longer status block, and change the shared state field.
 */
package com.beldalor.otomill.stub;

import com.pi4j.io.i2c.I2CDevice;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.logging.Logger;

/**
 * Stand-in for one Arduino: each status read advances it one step, each byte written is a command.
 */
public abstract class StubImpl implements I2CDevice {

	private static final Logger LOGGER = Logger.getLogger("DummySerial");

	private final int address;

	/**
	 * Set by subclasses; it becomes status byte 0, truncated to a byte.
	 */
	protected int state;

	protected StubImpl(int address) {
		this.address = address;
	}

	protected abstract void step();

	protected abstract void command(int command);

	/** The status block: byte 0 is the state. */
	protected byte[] status() {
		return new byte[] { (byte) state };
	}

	@Override
	public int getAddress() {
		return address;
	}

	/**
	 * Synchronized with write, so a step and a command never interleave.
	 */
	@Override
	public synchronized int read(byte[] buffer, int offset, int size) {
		step();
		byte[] status = status();
		// If the model asks for more bytes than the block has, the rest of its buffer stays
		// unchanged; a five-byte read of the one-byte default fills only byte 0.
		int length = Math.min(size, status.length);
		System.arraycopy(status, 0, buffer, offset, length);
		return length;
	}

	/**
	 * The byte is widened to int with its sign, so values above 127 reach command as negatives.
	 */
	@Override
	public synchronized void write(byte b) {
		LOGGER.info("0x" + Integer.toHexString(address) + " received command " + b);
		command(b);
	}

	/**
	 * Every other I2CDevice operation throws this IOException.
	 */
	private IOException unused() {
		return new IOException("Not used by the models, so not stood in for");
	}

	@Override
	public void write(byte[] buffer, int offset, int size) throws IOException { throw unused(); }
	@Override
	public void write(byte[] buffer) throws IOException { throw unused(); }
	@Override
	public void write(int register, byte b) throws IOException { throw unused(); }
	@Override
	public void write(int register, byte[] buffer, int offset, int size) throws IOException { throw unused(); }
	@Override
	public void write(int register, byte[] buffer) throws IOException { throw unused(); }
	@Override
	public int read() throws IOException { throw unused(); }
	@Override
	public int read(int register) throws IOException { throw unused(); }
	@Override
	public int read(int register, byte[] buffer, int offset, int size) throws IOException { throw unused(); }
	@Override
	public void ioctl(long request, int arg) throws IOException { throw unused(); }
	@Override
	public void ioctl(long request, ByteBuffer values, IntBuffer offsets) throws IOException { throw unused(); }
	@Override
	public int read(byte[] writeBuffer, int writeOffset, int writeSize, byte[] readBuffer, int readOffset, int readSize) throws IOException { throw unused(); }
}
