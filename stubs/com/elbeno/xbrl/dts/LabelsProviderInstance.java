/* Stand-in for the processing library's label access: the labels provider of the application. */
package com.elbeno.xbrl.dts;

/** The labels provider the application has installed, shared by the model's texts. */
public class LabelsProviderInstance {

	private static LabelsProvider provider;

	private LabelsProviderInstance() {
	}

	/** The installed provider, or null. */
	public static LabelsProvider getLabelsProvider() {
		return provider;
	}

	public static void setLabelsProvider(LabelsProvider labelsProvider) {
		provider = labelsProvider;
	}
}
