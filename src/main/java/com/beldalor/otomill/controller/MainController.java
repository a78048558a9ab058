package com.beldalor.otomill.controller;

import com.beldalor.otomill.model.Model;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the registered models; the status page reads them while Main registers them.
 */
public class MainController {

	private static final MainController INSTANCE = new MainController();

	/**
	 * CopyOnWriteArrayList lets the status page iterate while models are still being registered,
	 * without locking or ConcurrentModificationException.
	 */
	private final List<Model> models = new CopyOnWriteArrayList<>();

	public static MainController getInstance() {
		return INSTANCE;
	}

	public void registerModel(Model model) {
		models.add(model);
	}

	/** One line a registered model. */
	public String getStatusString() {
		// With no model registered the status is the empty string.
		StringBuilder status = new StringBuilder();
		for (Model model : models) {
			status.append(model).append('\n');
		}
		return status.toString();
	}
}
