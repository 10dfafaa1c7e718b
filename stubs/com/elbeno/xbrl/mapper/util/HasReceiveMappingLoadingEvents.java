/* Stand-in for the processing library's mapper: receives the end of a template loaded in a thread. */
package com.elbeno.xbrl.mapper.util;

/** Told when a {@link LoadMapperInThread} ends (on the loading thread). */
public interface HasReceiveMappingLoadingEvents {

	/** How a load ended. */
	public enum LoadingStatus {
		/** The template and its DTS were read. */
		LOADING_RESULT_SUCCESS,
		/** The template or its DTS could not be read; see {@link LoadMapperInThread#getException()}. */
		LOADING_RESULT_ERROR
	}

	void loadingFinished(LoadMapperInThread loadMapperInThread, LoadingStatus status);
}
