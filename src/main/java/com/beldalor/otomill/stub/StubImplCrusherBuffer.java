package com.beldalor.otomill.stub;

/**
 * Stand-in for the crusher buffer's Arduino; its state 1 is CRUSHING.
 */
public class StubImplCrusherBuffer extends StubImplSimpleBuffer {

	/**
	 * Behaves exactly as StubImplSimpleBuffer: FULL after 5 reads, no commands.
	 */
	public StubImplCrusherBuffer(int address) {
		super(address);
	}
}
