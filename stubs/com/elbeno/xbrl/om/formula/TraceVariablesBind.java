/* Stand-in for the processing library's formula part: the variable values of one evaluation. */
package com.elbeno.xbrl.om.formula;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import net.sf.saxon.s9api.XdmValue;

/** The variables bound in one evaluation of a variable set, in binding order. */
public class TraceVariablesBind implements Iterable<TraceVariablesBind.TraceVariable> {

	/** One bound variable: its name and the value it was bound to (the fact nodes for a fact variable). */
	public static class TraceVariable {

		private final QName name;
		private final XdmValue value;

		public TraceVariable(QName name, XdmValue value) {
			this.name = name;
			this.value = value;
		}

		public QName getName() {
			return name;
		}

		public XdmValue getEvaluatedValue() {
			return value;
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder("$").append(name.getLocalPart()).append(" =");
			for (int i = 0; value != null && i < value.size(); i++)
				sb.append(' ').append(value.itemAt(i).getStringValue());
			return sb.toString();
		}
	}

	private final List<TraceVariable> variables = new ArrayList<>();

	public void add(QName name, XdmValue value) {
		variables.add(new TraceVariable(name, value));
	}

	public int size() {
		return variables.size();
	}

	@Override
	public Iterator<TraceVariable> iterator() {
		return variables.iterator();
	}

	@Override
	public String toString() {
		return variables.toString();
	}
}
