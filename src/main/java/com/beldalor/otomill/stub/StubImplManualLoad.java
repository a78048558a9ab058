package com.beldalor.otomill.stub;

/**
 * Stand-in for the manual load's Arduino, a load cell too.
 */
public class StubImplManualLoad extends StubImplLoadCell {

	public StubImplManualLoad(int address) {
		// Same behaviour as StubImplLoadCell.
		super(address);
	}
}
