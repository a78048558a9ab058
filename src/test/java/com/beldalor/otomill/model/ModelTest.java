/*
 * Drives a load-cell model and a mixer model against stubs step by step, calling readStatus
 * directly instead of start's polling thread, which the shared package allows.
 */
package com.beldalor.otomill.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.beldalor.otomill.stub.StubI2CBus;
import com.beldalor.otomill.stub.StubImplLoadCell;
import com.beldalor.otomill.stub.StubImplMixer;

import java.io.IOException;

import org.junit.Test;

public class ModelTest {

	private static void read(Model model, int times) {
		for (int i = 0; i < times; i++) {
			model.readStatus();
		}
	}

	@Test
	public void loadCellAndMixerFollowTheirCommands()
			throws IOException {
		StubI2CBus bus = StubI2CBus.getInstance();
		bus.registerStub(0x21, new StubImplLoadCell(0x21));
		bus.registerStub(0x31, new StubImplMixer(0x31));
		ModelLoadCellMultiIn cell = new ModelLoadCellMultiIn(bus, 0x21);
		ModelMixer mixer = new ModelMixer(bus, 0x31);

		read(cell, 1);
		assertTrue(cell.isFilling());
		// The cell is FILLING at 50 kg; stop moves it to 0, and startEjecting is ignored because
		// the stub accepts command 3 only in state 2.
		cell.stopFilling();
		cell.startEjecting();
		read(cell, 1);
		assertTrue(cell.isReadyForFilling());
		assertEquals(50, cell.getCurrentWeight());
		cell.startFilling();
		// Nine more steps of 50 take 50 kg to 500, reaching the target and state READY_FOR_EJECT.
		read(cell, 9);
		assertTrue(cell.isReadyForEject());
		assertEquals(500, cell.getCurrentWeight());
		assertEquals(500, cell.getTargetWeight());

		cell.startEjecting();
		read(cell, 1);
		assertTrue(cell.isEjecting());
		cell.stopEjecting();
		// The steps between the stop and this read leave the weight at 450, since state 2 does not
		// step.
		read(cell, 1);
		assertTrue(cell.isReadyForEject());
		assertEquals("ModelLoadCellMultiIn-33 READY_FOR_EJECT 450/500 kg", cell.toString());
		cell.startEjecting();
		// From 450 kg, nine steps of 50 reach 0, and the stub goes back to FILLING.
		read(cell, 9);
		assertTrue(cell.isFilling());
		assertEquals(0, cell.getCurrentWeight());

		read(mixer, 1);
		assertTrue(mixer.isReadyForMixing());
		mixer.startMixing();
		// Four steps keep it MIXING; the fifth returns it to READY_FOR_MIXING.
		read(mixer, 4);
		assertEquals("ModelMixer-49 MIXING", mixer.toString());
		read(mixer, 1);
		assertTrue(mixer.isReadyForMixing());
	}
}
