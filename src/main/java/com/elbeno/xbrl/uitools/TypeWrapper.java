/*
 * Produces short display labels for XBRL schema types and element declarations through one shared
 * instance. A type label comes from a localized message keyed by the type's local name; failing
 * that, it is the local name without an "ItemType" suffix. Type labels are cached per type QName.
 * An element label is the type label for non-numeric items, "X" followed by the localized period
 * and balance for numeric items, and the substitution group's label for anything outside the item
 * group.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.TextTools;

import java.util.HashMap;

import javax.xml.namespace.QName;

/**
 * Builds the display text for schema types and element types.
 *
 */
public class TypeWrapper {

    /**
     * Cache keyed by type QName; entries are never removed, and access is not synchronized.
     */
    private HashMap<QName, String> htNames = new HashMap<QName, String>();
    private static TypeWrapper SINGLETON_INSTANCE = new TypeWrapper();

    private TypeWrapper() {}

    public static TypeWrapper getInstance() {
        return SINGLETON_INSTANCE;
    }

    public String parseType(XBRLXSDTypeDefinition td) {
        String t = htNames.get(td.getName());
        if (t != null) {
            return t;
        }
        if (t == null) {
            t = Messages.getString("TypeWrapper." + td.getName().getLocalPart());
            // A result starting with "!" is taken to mean that the message lookup has no entry for
            // this key.
            if (t.startsWith("!")) {
                t = null;
            }
        }
        if (t == null) {
            t = td.getName().getLocalPart();
            // For example, "monetaryItemType" becomes "monetary", while a name without the suffix
            // is kept whole.
            if (t.endsWith("ItemType")) {
                t = t.substring(0, t.length() - "ItemType".length());
            }
        }
        htNames.put(td.getName(), t);
        return t;
    }

    public String parseType(XMLElementDefinition el) {
        StringBuilder sb = new StringBuilder();
        XBRLXSDTypeDefinition td = el.getType();
        // Only elements whose substitution group local part is "item" get type-based labels.
        if ("item".equals(el.getSubstitutionGroup().getLocalPart())) {
            String type = parseType(td);
            if (el instanceof XBRLItem && ((XBRLItem) el).isNumeric()) {
                sb.append("X");
                if (el instanceof XBRLItem) {
                    XBRLItem itm = (XBRLItem) el;
                    // The localized period type and then the balance are appended to "X", using ",
                    // " as the spacer.
                    TextTools.addAfterSpacer(sb, XBRLItem.PeriodType.getPeriodTypeLocaliced(itm.getPeriodType()), ", ");
                    TextTools.addAfterSpacer(sb, XBRLItem.BalanceType.getBalanceLocaliced(itm.getBalance()), ", ");
                }
            } else {
                // Abstract items of stringItemType get the fixed localized "abstract" label
                // instead of their type label, and the result is not cached.
                if (("stringItemType".equals(td.getName().getLocalPart())) && (el.isAbstract())
                        && ("item".equals(el.getSubstitutionGroup().getLocalPart()))) {
                    return Messages.getString("TypeWrapper.abstract");
                }
                sb.append(type);
            }
        } else {
            sb.append(SubstitutionGroupWrapper.getInstance().parseSubstitutionGroup(el.getSubstitutionGroup()));
        }
        return sb.toString();
    }

}
