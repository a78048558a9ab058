package com.beldalor.otomill.stub;

/**
 * Stand-in for a buffer's Arduino: EMPTY, FILLING from the first step, FULL after 5 steps.
 * Takes no commands.
 */
public class StubImplSimpleBuffer extends StubImpl {

	private int steps;

	public StubImplSimpleBuffer(int address) {
		super(address);
	}

	@Override
	protected void step() {
		if (state != 2) {
			// Reads 1 to 4 give FILLING, the 5th on FULL; steps stops counting once FULL.
			state = ++steps < 5 ? 1 : 2;
		}
	}

	@Override
	protected void command(int command) {
	}
}
