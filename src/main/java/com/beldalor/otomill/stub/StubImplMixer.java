package com.beldalor.otomill.stub;

/**
 * Stand-in for the mixer's Arduino: command 1 mixes for 5 steps. States: 0 READY_FOR_MIXING, 1 MIXING.
 */
public class StubImplMixer extends StubImpl {

	private int mixingSteps;

	public StubImplMixer(int address) {
		super(address);
	}

	@Override
	protected void step() {
		// The 5th read after command 1 returns state 0; command 1 while mixing is ignored.
		if (state == 1 && ++mixingSteps == 5) {
			state = 0;
		}
	}

	@Override
	protected void command(int command) {
		if (command == 1 && state == 0) {
			state = 1;
			mixingSteps = 0;
		}
	}
}
