/* Stand-in for the processing library's formula part: a resource whose messages can be evaluated. */
package com.elbeno.xbrl.om.formula.errors;

/** A formula resource (an assertion) that gives the context in which its messages are evaluated. */
public interface XBRLMessageContext {
}
