/* Stand-in for the processing library's finding that can show its message with links to the facts it names. */
package com.elbeno.xbrl.om.errors;

import com.elbeno.xbrl.dts.KeysForFactsProvider;
import com.elbeno.xbrl.dts.LabelsProvider;

/** A finding whose message can be rendered as HTML with links to the facts it concerns. */
public interface LinkableErrorMessage {

	/** The message as HTML; the facts are links made by the keys provider, concepts named by the labels provider. */
	String getLinkableMessage(KeysForFactsProvider keys, LabelsProvider labels, Object[] args);
}
