/*
 * Runs a mill controller. At startup it sets up logging, registers stub devices on StubI2CBus,
 * starts an HTTP status server, and builds one model per I2C address on a shared bus, registering
 * each with MainController. mainLoop then repeats every sleepCycle milliseconds: it prints chosen
 * model states and decides when load cells eject into the mixer. The system properties
 * "ardstart.<address>" and "printstate.<address>" choose which models are started or polled and
 * which are printed, and "ardstart.all" or "printstate.all" set to "true" selects them all.
 * initI2CArduinos must succeed before the loop runs, because the loop dereferences the model
 * fields it fills.
 */
package com.beldalor.otomill.controller;

import com.pi4j.io.i2c.I2CBus;
import com.pi4j.io.i2c.impl.I2CBusImpl;
import com.sun.net.httpserver.HttpServer;
import com.beldalor.otomill.http.StatusStringHttpHandler;
import com.beldalor.otomill.i2c.UnitekI2CFactory;
import com.beldalor.otomill.model.ModelCrusherBuffer;
import com.beldalor.otomill.model.ModelLoadCell;
import com.beldalor.otomill.model.ModelLoadCellMultiIn;
import com.beldalor.otomill.model.ModelManualLoad;
import com.beldalor.otomill.model.ModelMixer;
import com.beldalor.otomill.model.ModelSimpleBuffer;
import com.beldalor.otomill.stub.StubI2CBus;
import com.beldalor.otomill.stub.StubImplCrusherBuffer;
import com.beldalor.otomill.stub.StubImplLoadCell;
import com.beldalor.otomill.stub.StubImplManualLoad;
import com.beldalor.otomill.stub.StubImplMixer;
import com.beldalor.otomill.stub.StubImplSimpleBuffer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;
import java.util.logging.StreamHandler;

public class Main {

	/**
	 * Pause between loop iterations in milliseconds, passed to Thread.sleep.
	 */
	long sleepCycle = 1000;

	/**
	 * Created lazily by getBus and reused, so every model shares one bus object.
	 */
	I2CBus theBus;

	ModelCrusherBuffer jagungSbmBuffer;
	ModelSimpleBuffer mbmKatulGritBuffer;
	ModelLoadCell jagungLoadCell;
	ModelManualLoad manualLoad;
	ModelMixer mixer;

	/**
	 * The factory is called only while theBus is still null, so the five getBus calls in
	 * initI2CArduinos return the same instance.
	 */
	public I2CBus getBus()
			throws IOException {
		if (theBus == null) {
			theBus = UnitekI2CFactory.getI2CBus();
		}

		return theBus;
	}

	public void initI2CArduinos()
			throws IOException {
		// Each model gets the shared bus and its device address; 0x11 is 17 in decimal, the suffix
		// of the "ModelCrusherBuffer-17" logger set up in initLogger.
		jagungSbmBuffer = new ModelCrusherBuffer(getBus(), 0x11);
		mbmKatulGritBuffer = new ModelSimpleBuffer(getBus(), 0x12);

		// The field is typed as ModelLoadCell but holds the multi-input variant; 0x21 is 33,
		// matching "ModelLoadCellMultiIn-33".
		jagungLoadCell = new ModelLoadCellMultiIn(getBus(), 0x21);
		// insert other LoadCell objects here...

		manualLoad = new ModelManualLoad(getBus(), 0x26);

		mixer = new ModelMixer(getBus(), 0x31);

		// Every model is constructed, but start() runs only when its property equals "true".
		// Calling equals on the constant means a missing property (null) does not throw and counts
		// as not started.
		final String strTrue = "true";

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x11"))) {
			jagungSbmBuffer.start();
		}

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x12"))) {
			mbmKatulGritBuffer.start();
		}

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x21"))) {
			jagungLoadCell.start();
		}

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x26"))) {
			manualLoad.start();
		}

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x31"))) {
			mixer.start();
		}

		// All five models are registered whether or not they were started.
		MainController.getInstance().registerModel(jagungSbmBuffer);
		MainController.getInstance().registerModel(mbmKatulGritBuffer);
		MainController.getInstance().registerModel(jagungLoadCell);
		MainController.getInstance().registerModel(manualLoad);
		MainController.getInstance().registerModel(mixer);
	}

	/**
	 * Has no body, but mainLoop still calls it once per iteration.
	 */
	public void refreshAll() {
	}

	public boolean isAllLoadCellReadyForEject() {
		// Starts at true, so if no load cell is selected the result is true. For example, with
		// only ardstart.0x26=true the result is just manualLoad.isReadyForEject().
		boolean readyForEject = true;
		
		final String strTrue = "true";

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x21"))) {
			// The && short-circuits, so once a model reports not ready, later models are not
			// queried.
			readyForEject = readyForEject && jagungLoadCell.isReadyForEject();
		}

		// no load cell model exists yet for addresses 0x22 to 0x25
		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x22"))) {
		}

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x23"))) {
		}

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x24"))) {
		}

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x25"))) {
		}

		if (strTrue.equals(System.getProperty("ardstart.all")) || strTrue.equals(System.getProperty("ardstart.0x26"))) {
			readyForEject = readyForEject && manualLoad.isReadyForEject();
		}

		return readyForEject;
	}

	public void initLogger() {
		// Sets the line layout to date, time, level, source, message, then any throwable and a
		// newline. This is set before the formatters below are created so that they pick it up.
		System.setProperty("java.util.logging.SimpleFormatter.format", "%1$tF %1$tT %4$s %2$s %5$s%6$s%n");
		// One stdout handler is shared by every logger below and accepts all levels, so each
		// logger's own level does the filtering.
		StreamHandler sysoutLogHandler = new StreamHandler(System.out, new SimpleFormatter());
		sysoutLogHandler.setLevel(Level.ALL);

		FileHandler file0x11 = null;
		FileHandler file0x12 = null;
		FileHandler file0x21 = null;
		FileHandler file0x26 = null;
		FileHandler file0x31 = null;
		try {
			// Each file rotates at 1 MiB (1,048,576 bytes) across 10 files, with %g as the
			// generation number 0 to 9, and appends to existing files. A failure in any
			// constructor is only printed.
			file0x11 = new FileHandler("Model-0x11.%g.log", 1 * 1024 * 1024, 10, true);
			file0x12 = new FileHandler("Model-0x12.%g.log", 1 * 1024 * 1024, 10, true);
			file0x21 = new FileHandler("Model-0x21.%g.log", 1 * 1024 * 1024, 10, true);
			file0x26 = new FileHandler("Model-0x26.%g.log", 1 * 1024 * 1024, 10, true);
			file0x31 = new FileHandler("Model-0x31.%g.log", 1 * 1024 * 1024, 10, true);

			file0x11.setFormatter(new SimpleFormatter());
			file0x12.setFormatter(new SimpleFormatter());
			file0x21.setFormatter(new SimpleFormatter());
			file0x26.setFormatter(new SimpleFormatter());
			file0x31.setFormatter(new SimpleFormatter());

			file0x11.setLevel(Level.ALL);
			file0x12.setLevel(Level.ALL);
			file0x21.setLevel(Level.ALL);
			file0x26.setLevel(Level.ALL);
			file0x31.setLevel(Level.ALL);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		Logger i2cBusLogger = Logger.getLogger(I2CBusImpl.class.getCanonicalName());
		// FINER lets the bus implementation's detailed messages through to stdout.
		i2cBusLogger.setLevel(Level.FINER);
		i2cBusLogger.addHandler(sysoutLogHandler);

		Logger logger0x11 = Logger.getLogger("ModelCrusherBuffer-17");
		// INFO means FINE and lower messages from this model are dropped, even though both of its
		// handlers accept ALL.
		logger0x11.setLevel(Level.INFO);
		logger0x11.addHandler(sysoutLogHandler);
		logger0x11.addHandler(file0x11);

		Logger logger0x12 = Logger.getLogger("ModelSimpleBuffer-18");
		logger0x12.setLevel(Level.INFO);
		logger0x12.addHandler(sysoutLogHandler);
		logger0x12.addHandler(file0x12);

		Logger logger0x21 = Logger.getLogger("ModelLoadCellMultiIn-33");
		logger0x21.setLevel(Level.INFO);
		logger0x21.addHandler(sysoutLogHandler);
		logger0x21.addHandler(file0x21);

		Logger logger0x26 = Logger.getLogger("ModelManualLoad-38");
		logger0x26.setLevel(Level.INFO);
		logger0x26.addHandler(sysoutLogHandler);
		logger0x26.addHandler(file0x26);

		Logger logger0x31 = Logger.getLogger("ModelMixer-49");
		logger0x31.setLevel(Level.INFO);
		logger0x31.addHandler(sysoutLogHandler);
		logger0x31.addHandler(file0x31);
		
		// Goes to stdout only; no file handler is attached.
		Logger loggerDummySerial = Logger.getLogger("DummySerial");
		loggerDummySerial.setLevel(Level.INFO);
		loggerDummySerial.addHandler(sysoutLogHandler);
	}

	public void initDummies() {
		// Registers one stub under each address that initI2CArduinos uses, keyed the same way.
		StubImplCrusherBuffer cbb = new StubImplCrusherBuffer(0x11);
		StubI2CBus.getInstance().registerStub(0x11, cbb);

		StubImplSimpleBuffer sb = new StubImplSimpleBuffer(0x12);
		StubI2CBus.getInstance().registerStub(0x12, sb);

		StubImplLoadCell lc = new StubImplLoadCell(0x21);
		StubI2CBus.getInstance().registerStub(0x21, lc);
		
		StubImplManualLoad ml = new StubImplManualLoad(0x26);
		StubI2CBus.getInstance().registerStub(0x26, ml);
		
		StubImplMixer mx = new StubImplMixer(0x31);
		StubI2CBus.getInstance().registerStub(0x31, mx);
	}

	/**
	 * Prints each selected model's toString followed by a blank line, then one more blank line
	 * after all of them.
	 */
	public void printStates() {
		System.out.println("Printing States: ");
		
		final String strTrue = "true";
		
		if (strTrue.equals(System.getProperty("printstate.all")) || strTrue.equals(System.getProperty("printstate.0x11"))) {
			System.out.println(jagungSbmBuffer);
			System.out.println();
		}

		if (strTrue.equals(System.getProperty("printstate.all")) || strTrue.equals(System.getProperty("printstate.0x12"))) {
			System.out.println(mbmKatulGritBuffer);
			System.out.println();
		}

		if (strTrue.equals(System.getProperty("printstate.all")) || strTrue.equals(System.getProperty("printstate.0x21"))) {
			System.out.println(jagungLoadCell);
			System.out.println();
		}

		if (strTrue.equals(System.getProperty("printstate.all")) || strTrue.equals(System.getProperty("printstate.0x26"))) {
			System.out.println(manualLoad);
			System.out.println();
		}

		if (strTrue.equals(System.getProperty("printstate.all")) || strTrue.equals(System.getProperty("printstate.0x31"))) {
			System.out.println(mixer);
			System.out.println();
		}
		System.out.println();
	}

	public void startHttpServer()
			throws IOException {
		// Listens on port 8000 on all interfaces; a backlog of 0 means the system default.
		HttpServer server = HttpServer.create(new InetSocketAddress(8000), 0);
	    // The "/" context matches every request path.
	    server.createContext("/", new StatusStringHttpHandler());
	    // A null executor makes the server use its default executor.
	    server.setExecutor(null);
	    server.start();
	}

	public void mainLoop(String[] args)
			throws IOException {
		// Logging is set up first so that the loggers have handlers before any model is created or
		// started.
		initLogger();

		initDummies();

		startHttpServer();
		
		try {
			initI2CArduinos();
		} catch (IOException e) {
			System.err.println("ERROR on Inits. Exiting.");
			e.printStackTrace();
			// Exits with status 1, after the HTTP server on port 8000 is already running.
			System.exit(1);
		}

		while (true) {
			System.out.println("main() - main loop.");

			refreshAll();

			printStates();

			// While the main load cell is ejecting, manualLoad is told to start ejecting on every
			// iteration where the current weight is at or below the target. For example, with a
			// target of 500 and a current weight of 480, the second feed starts.
			if (jagungLoadCell.isEjecting()) {
				if (jagungLoadCell.getCurrentWeight() <= 1 * jagungLoadCell.getTargetWeight()) {
					manualLoad.startEjecting();
				}
			} else {
				// When it is not ejecting, mixing starts only if every selected load cell is ready
				// and the mixer is ready. Ejecting then begins from the main load cell if it is
				// selected, and otherwise from manualLoad.
				if (isAllLoadCellReadyForEject()) {
					if (mixer.isReadyForMixing()) {
						mixer.startMixing();
						if ("true".equals(System.getProperty("ardstart.all")) || "true".equals(System.getProperty("ardstart.0x21"))) {
							jagungLoadCell.startEjecting();
						} else {
							manualLoad.startEjecting();
						}
					}
				}
			}

			try {
				Thread.sleep(sleepCycle);
				System.out.println("main() - main loop.");
			} catch (InterruptedException e) {
				System.out.println("Sleep cycle interrupted");
			}
		}
	}

	public static void main(String[] args)
			throws IOException {
		// Never returns normally, because mainLoop loops forever or exits the process.
		new Main().mainLoop(args);
	}
}
