package com.beldalor.otomill.stub;

/**
 * Stand-in for a load cell's Arduino: fills itself 50 kg a step to 500 kg, ejects 50 kg a step.
 * States: 0 READY_FOR_FILLING, 1 FILLING, 2 READY_FOR_EJECT, 3 EJECTING.
 */
public class StubImplLoadCell extends StubImpl {

	private final int targetWeight = 500;

	private int currentWeight;

	public StubImplLoadCell(int address) {
		super(address);
		// Starts FILLING, so the cycle runs without any command.
		state = 1;
	}

	@Override
	protected void step() {
		if (state == 1) {
			currentWeight += 50;
			// Ten steps from 0 reach 500.
			if (currentWeight >= targetWeight) {
				state = 2;
			}
		} else if (state == 3) {
			currentWeight -= 50;
			if (currentWeight <= 0) {
				// Back to FILLING rather than READY_FOR_FILLING, so the cycle repeats unattended.
				state = 1;
			}
		}
	}

	/** Command n acts in state n - 1 only: 1 and 3 start filling and ejecting, 2 and 4 stop them. */
	@Override
	protected void command(int command) {
		// Example: command 3 in state 2 gives state 3; in any other state it is ignored.
		int[] next = { 1, 0, 3, 2 };
		if (command >= 1 && command <= 4 && state == command - 1) {
			state = next[command - 1];
		}
	}

	@Override
	protected byte[] status() {
		// Big-endian pairs as Model.getWord() reads them: 500 goes out as 0x01, 0xF4.
		return new byte[] { (byte) state, (byte) (currentWeight >> 8), (byte) currentWeight,
				(byte) (targetWeight >> 8), (byte) targetWeight };
	}
}
