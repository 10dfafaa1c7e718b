/* Stand-in for the processing library's instance model: a non-numeric item fact. */
package com.elbeno.xbrl.om.instance;

import java.util.regex.Pattern;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;

import net.sf.saxon.om.Item;

/** A non-numeric item: text, date, boolean, QName, base64 or escaped HTML value in a context. */
public class XBRLFactNonNumeric extends XBRLFactItem {

	private static final QName XS_BASE64 = new QName(XBRLInstance.XS, "base64Binary");
	private static final QName XS_QNAME = new QName(XBRLInstance.XS, "QName");
	private static final Pattern HTML_TAG = Pattern.compile("<\\s*/?\\s*[a-zA-Z][a-zA-Z0-9]*(\\s[^>]*)?/?>");

	/**
	 * A non-numeric item with an empty value.
	 * @param add whether to append it to the list now (else the list is only remembered)
	 */
	public XBRLFactNonNumeric(XBRLFactsList parent, XBRLContext context, XBRLItem item, boolean add) {
		super(item.getContainer(), item.getQName(), item);
		this.context = context;
		setValue("");
		parentList = parent;
		if (add && parent != null)
			parent.add(this);
	}

	/** A fact read from a document; the rest is set by readFrom. */
	XBRLFactNonNumeric(DTSContainer container, XBRLItem item) {
		super(container, null, item);
	}

	/** A nil non-numeric item. */
	public static XBRLFactNonNumeric make(XBRLFactsList parent, XBRLContext context, XBRLItem item, boolean add) {
		XBRLFactNonNumeric f = new XBRLFactNonNumeric(parent, context, item, false);
		f.setNil(true);
		if (add && parent != null)
			parent.add(f);
		return f;
	}

	/** Sets the value from a Saxon atomic value. */
	public void setValue(Item value) {
		setValue(value == null ? null : value.getStringValue().toString());
	}

	private boolean typeDerivedFrom(QName... types) {
		XBRLItem i = getElementDefinition();
		if (i == null)
			return false;
		XBRLXSDTypeDefinition t = i.getType();
		for (QName q : types)
			if (t.isDerivedFrom(q))
				return true;
		return false;
	}

	public boolean isBase64() {
		return typeDerivedFrom(XBRLXSDTypeDefinition.base64BinaryItemType, XS_BASE64);
	}

	public boolean isQName() {
		return typeDerivedFrom(XBRLXSDTypeDefinition.QNameItemType, XS_QNAME);
	}

	/** Whether the value is escaped HTML: a text block type, or a value holding HTML tags. */
	public boolean isEncodedHTML() {
		if (typeDerivedFrom(XBRLXSDTypeDefinition.nonmumTextBlockItemType, XBRLXSDTypeDefinition.ITAescapedItemType,
				XBRLXSDTypeDefinition.ITATextBlockItemType2020))
			return true;
		return !isNil() && HTML_TAG.matcher(getStringValue()).find();
	}

	@Override
	public XBRLFact clone(DTSContainer dts) {
		XBRLFactNonNumeric f = new XBRLFactNonNumeric(dts, getElementDefinition());
		f.setNodeName(getNodeName());
		copyItemInto(f, dts);
		return f;
	}
}
