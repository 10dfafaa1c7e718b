package com.elbeno.xbrl.gui.interfaces;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.util.LoadDTSInThread;

/**
 * Receives the events of a DTS loaded in a thread: the container once it exists, and the end of
 * the load. Both are called on the loading thread.
 */
public interface HasReceiveXBRLLoadingEvents {

	/** How a load ended. */
	public enum LoadingStatus {
		/** The documents were read; the validation report holds any findings. */
		LOADING_RESULT_SUCCESS,
		/** The entry point could not be read. */
		LOADING_RESULT_ERROR,
		/** The load was stopped or failed unexpectedly. */
		LOADING_RESULT_ERROR_MAYBE_INTERRUPTED
	}

	/** The container was created; nothing is loaded yet. */
	public void dtsCreated(DTSContainer dts);

	/** The load ended. */
	public void loadingFinished(LoadDTSInThread ldThread, LoadingStatus status);
}
