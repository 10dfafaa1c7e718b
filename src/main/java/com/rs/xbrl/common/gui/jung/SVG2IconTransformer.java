/*
 * Maps XBRL model fragments (concepts, facts, linkbase resources, filters, variables, assertions,
 * table nodes, result nodes) to icons and tooltip text. A static initializer runs once when the
 * class loads and fills three static maps under shared string keys. It renders each SVG resource
 * at a large and a small size, then binds localized tooltip strings to one or more of those keys.
 * getFragmentKey classifies a fragment into one key through instanceof checks and node-name or
 * namespace tests. transform, getIcon1, getIcon2 and getTooltip look that key up in the matching
 * map, while getIcon2(String) goes from tooltip text back to a small icon.
 */
package com.rs.xbrl.common.gui.jung;

import com.elbeno.xbrl.om.XBRLAttribute;
import com.elbeno.xbrl.om.XMLFragment;
import com.elbeno.xbrl.om.assertions.XBRLConsistencyAssertion;
import com.elbeno.xbrl.om.assertions.XBRLExistenceAssertion;
import com.elbeno.xbrl.om.assertions.XBRLValueAssertion;
import com.elbeno.xbrl.om.errors.XBRLAssertionResult;
import com.elbeno.xbrl.om.exLinks.GenericLinkbase;
import com.elbeno.xbrl.om.exLinks.LabelLinkbase;
import com.elbeno.xbrl.om.exLinks.ReferenceLinkbase;
import com.elbeno.xbrl.om.exLinks.XBRLLabelResource;
import com.elbeno.xbrl.om.exLinks.XBRLRelationship;
import com.elbeno.xbrl.om.exLinks.XBRLResource;
import com.elbeno.xbrl.om.formula.XBRLFormula;
import com.elbeno.xbrl.om.formula.XBRLVariableResource;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.table.Axis;
import com.elbeno.xbrl.om.table.XBRLBreakdownUse;
import com.elbeno.xbrl.om.table.XBRLTableProcessor;
import com.elbeno.xbrl.om.table.definition.XBRLBreakdown;
import com.elbeno.xbrl.om.table.definition.XBRLDefinitionNode;
import com.elbeno.xbrl.om.table.definition.XBRLTable;
import com.elbeno.xbrl.om.taxonomy.XBRLArcroleType;
import com.elbeno.xbrl.om.taxonomy.XBRLItem;
import com.elbeno.xbrl.om.taxonomy.XBRLTuple;
import com.elbeno.xbrl.om.taxonomy.XBRLXSDTypeDefinition;
import com.elbeno.xbrl.om.taxonomy.XMLElementDefinition;
import com.elbeno.xbrl.util.GeneralIterable;
import com.rs.xbrl.common.gui.DimensionElementsHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.xml.namespace.QName;

import org.apache.commons.collections15.Transformer;

/**
 * Loads a collection of SVG icons and associated tooltips, and returns
 * them for any XBRL fragment that's passed into the transformer via
 * the Apache Commons Collections Transformer interface.
 *
 */
public class SVG2IconTransformer extends DimensionElementsHandler implements Transformer<XMLFragment, Icon> {
    /**
     * Large icons, rendered from each SVG with the sizes 95 and 45 and keyed by the string
     * constants below; getIcon1 and transform read this map.
     */
    private static HashMap<String,Icon> indexedShapes = new HashMap<String, Icon>();
    /**
     * Small icons rendered from the same SVG files with the sizes 34 and 16, stored under the same
     * keys as indexedShapes.
     */
    private static HashMap<String,Icon> indexedShapes2 = new HashMap<String, Icon>();
    /**
     * Tooltip group for each icon key. Keys passed to one loadTooltip call all map to the same
     * MultiKeys object, so the four severity keys point at a single instance.
     */
    private static HashMap<String,MultiKeys> indexedTooltips = new HashMap<String, MultiKeys>();

    /**
     * Holds the icon keys that share one tooltip text, in the order they were passed to
     * loadTooltip. getIcon2(String) treats the first key in the list as the group's representative
     * icon.
     */
    private static class MultiKeys extends LinkedList<String> {
        private static final long serialVersionUID = -3454562618890354263L;
        /**
         * Localized tooltip text shared by every key in the list.
         */
        String value;
    }

    /**
     * Each constant is the key used in all three maps. A new key needs a loadSVG call and a
     * loadTooltip call in the static block, plus a branch in getFragmentKey; without them its
     * lookups find no entry.
     */
    private static final String ANYCONCEPT = "anyConcept";
    private static final String ANYCONCEPTNUMERIC = "anyConceptNumeric";
    private static final String ANYCONCEPTBOOLEAN = "anyConceptBoolean";
    private static final String ANYCONCEPTSTRING = "anyConceptString";
    private static final String ANYCONCEPTTEXTBLOCK = "anyConceptTextBlock";
    private static final String ANYCONCEPTDATE = "anyConceptDate";
    private static final String ANYCONCEPTABSTRACT = "anyConceptAbstract";
    private static final String ANYTUPLE = "anyTuple";
    private static final String CONCEPTHYPERCUBE = "conceptHypercube";
    private static final String CONCEPTDIMENSION = "conceptDimension";
    private static final String ANYLABEL = "anyLabel";
    private static final String ANYRESOURCE = "anyResource";
    private static final String RESOURCEREFERENCE = "resourceReference";
    private static final String FILTERCONCEPT = "FilterConcept";
    private static final String FILTERDIMENSION = "FilterDimension";
    private static final String FILTERTIME = "FilterTime";
    private static final String FILTERMATCH = "FilterMatch";
    private static final String OTHERFILTER = "OtherFilter";
    private static final String VARIABLE = "Variable";
    private static final String VARIABLEONEBYONE = "VariableOnebyOne";
    private static final String VARIABLEASSEQUENCE = "VariableAsSequence";
    private static final String ANYASSERTION = "anyAssertion";
    private static final String ASSERTIONIMPLICIT = "anyAssertionImplicit";
    private static final String ASSERTIONIMPLICITCON = "anyAssertionImplicitCon";
    private static final String ASSERTIONIMPLICITEXI = "anyAssertionImplicitExi";
    private static final String ASSERTIONIMPLICITVAL = "anyAssertionImplicitVal";
    private static final String ASSERTIONNOIMPLICIT = "anyAssertionNoImplicit";
    private static final String ASSERTIONNOIMPLICITCON = "anyAssertionNoImplicitCon";
    private static final String ASSERTIONNOIMPLICITEXI = "anyAssertionNoImplicitExi";
    private static final String ASSERTIONNOIMPLICITVAL = "anyAssertionNoImplicitVal";
    private static final String RENDTABLE = "RendTableResource";
    private static final String RENDTABLEBREAKDOWNX = "RendTableResourceBreakdownX";
    private static final String RENDTABLEBREAKDOWNY = "RendTableResourceBreakdownY";
    private static final String RENDTABLEBREAKDOWNZ = "RendTableResourceBreakdownZ";
    private static final String RENDTABLEBREAKDOWNXYZ = "RendTableResourceBreakdownXYZ";
    private static final String RENDTABLERULENODE = "RendTableResourceRuleNode";
    private static final String SEVERITY = "SeverityBase";
    private static final String SEVERITYERROR = "SeverityError";
    private static final String SEVERITYWARNING = "SeverityWarning";
    private static final String SEVERITYMESSAGE = "SeverityMessage";
    private static final String RSERRORCODE = "RSErrorCode";
    private static final String ASSERTIONMSG = "AssertionBase";
    private static final String ASSERTIONMSGSATISFIED = "AssertionSatisfied";
    private static final String ASSERTIONMSGUNSATISFIED = "AssertionUnsatisfied";
    private static final String FORMULA = "Formula";

    static {
        // Runs once when the class is loaded, so the maps are filled before any static lookup can
        // run. Every key that getFragmentKey can return has a loadSVG call here and a tooltip
        // entry below.
        loadSVG("AnyConcept.svg",ANYCONCEPT);
        loadSVG("AnyConceptBoolean.svg",ANYCONCEPTBOOLEAN);
        loadSVG("AnyConceptNumeric.svg",ANYCONCEPTNUMERIC);
        loadSVG("AnyConceptDate.svg",ANYCONCEPTDATE);
        loadSVG("AnyConceptString.svg",ANYCONCEPTSTRING);
        loadSVG("AnyConceptTextBlock.svg",ANYCONCEPTTEXTBLOCK);
        loadSVG("AnyConceptAbstract.svg",ANYCONCEPTABSTRACT);
        loadSVG("ConceptHypercube.svg",CONCEPTHYPERCUBE);
        loadSVG("ConceptDimension.svg",CONCEPTDIMENSION);
        loadSVG("AnyTuple.svg",ANYTUPLE);
        loadSVG("AnyLabel.svg", ANYLABEL);
        loadSVG("AnyResource.svg", ANYRESOURCE);
        loadSVG("ResourceReference.svg", RESOURCEREFERENCE);
        loadSVG("FilterConcept.svg", FILTERCONCEPT);
        loadSVG("FilterDimension.svg", FILTERDIMENSION);
        loadSVG("FilterTime.svg", FILTERTIME);
        loadSVG("FilterMatch.svg", FILTERMATCH);
        loadSVG("OtherFilter.svg", OTHERFILTER);
        loadSVG("VariableAsSequence.svg", VARIABLEASSEQUENCE);
        loadSVG("VariableOneByOne.svg", VARIABLEONEBYONE);
        loadSVG("Variable.svg", VARIABLE);
        loadSVG("Resource-AssertionBase.svg", ANYASSERTION);
        loadSVG("Resource-AssertionImplicitFiltering.svg", ASSERTIONIMPLICIT);
        loadSVG("Resource-AssertionImplicitFilteringConsistency.svg", ASSERTIONIMPLICITCON);
        loadSVG("Resource-AssertionImplicitFilteringExistency.svg", ASSERTIONIMPLICITEXI);
        loadSVG("Resource-AssertionImplicitFilteringValue.svg", ASSERTIONIMPLICITVAL);
        loadSVG("Resource-AssertionNoImplicitFiltering.svg", ASSERTIONNOIMPLICIT);
        loadSVG("Resource-AssertionNoImplicitFilteringConsistency.svg", ASSERTIONNOIMPLICITCON);
        loadSVG("Resource-AssertionNoImplicitFilteringExistency.svg", ASSERTIONNOIMPLICITEXI);
        loadSVG("Resource-AssertionNoImplicitFilteringValue.svg", ASSERTIONNOIMPLICITVAL);
        loadSVG("Resource-RendTable.svg", RENDTABLE);
        loadSVG("Resource-RendTableBreakdown-x.svg", RENDTABLEBREAKDOWNX);
        loadSVG("Resource-RendTableBreakdown-y.svg", RENDTABLEBREAKDOWNY);
        loadSVG("Resource-RendTableBreakdown-z.svg", RENDTABLEBREAKDOWNZ);
        loadSVG("Resource-RendTableBreakdown-xyz.svg", RENDTABLEBREAKDOWNXYZ);
        loadSVG("Resource-RendTableRuleNode.svg", RENDTABLERULENODE);
        loadSVG("SeverityBase.svg", SEVERITY);
        loadSVG("SeverityError.svg", SEVERITYERROR);
        loadSVG("SeverityWarning.svg", SEVERITYWARNING);
        loadSVG("SeverityMessage.svg", SEVERITYMESSAGE);
        loadSVG("RSErrorCode.svg", RSERRORCODE);
        loadSVG("AssertionBase.svg", ASSERTIONMSG);
        loadSVG("AssertionSatisfied.svg", ASSERTIONMSGSATISFIED);
        loadSVG("AssertionUnsatisfied.svg", ASSERTIONMSGUNSATISFIED);
        loadSVG("Resource-Formula.svg", FORMULA);

        // The first argument is the suffix of the message key. The remaining arguments are the
        // icon keys that will show that text.
        loadTooltip("AnyConcept",ANYCONCEPT);
        loadTooltip("AnyConceptBoolean",ANYCONCEPTBOOLEAN);
        loadTooltip("AnyConceptNumeric",ANYCONCEPTNUMERIC);
        loadTooltip("AnyConceptDate",ANYCONCEPTDATE);
        loadTooltip("AnyConceptString",ANYCONCEPTSTRING);
        loadTooltip("AnyConceptTextBlock",ANYCONCEPTTEXTBLOCK);
        loadTooltip("AnyConceptAbstract",ANYCONCEPTABSTRACT);
        loadTooltip("ConceptHypercube",CONCEPTHYPERCUBE);
        loadTooltip("ConceptDimension",CONCEPTDIMENSION);
        loadTooltip("AnyTuple",ANYTUPLE);
        loadTooltip("AnyLabel", ANYLABEL);
        loadTooltip("AnyResource", ANYRESOURCE);
        loadTooltip("ResourceReference", RESOURCEREFERENCE);
        loadTooltip("FilterConcept", FILTERCONCEPT);
        loadTooltip("FilterDimension", FILTERDIMENSION);
        loadTooltip("FilterTime", FILTERTIME);
        loadTooltip("FilterMatch", FILTERMATCH);
        loadTooltip("OtherFilter", OTHERFILTER);
        loadTooltip("VariableAsSequence", VARIABLEASSEQUENCE);
        loadTooltip("VariableOneByOne", VARIABLEONEBYONE);
        loadTooltip("Variable", VARIABLE);
        loadTooltip("Resource-AssertionBase", ANYASSERTION);
        loadTooltip("Resource-AssertionImplicitFiltering", ASSERTIONIMPLICIT);
        loadTooltip("Resource-AssertionImplicitFilteringConsistency",ASSERTIONIMPLICITCON);
        loadTooltip("Resource-AssertionImplicitFilteringExistency",ASSERTIONIMPLICITEXI);
        loadTooltip("Resource-AssertionImplicitFilteringValue",ASSERTIONIMPLICITVAL);
        loadTooltip("Resource-AssertionNoImplicitFiltering", ASSERTIONNOIMPLICIT);
        loadTooltip("Resource-AssertionNoImplicitFilteringConsistency", ASSERTIONNOIMPLICITCON);
        loadTooltip("Resource-AssertionNoImplicitFilteringExistency", ASSERTIONNOIMPLICITEXI);
        loadTooltip("Resource-AssertionNoImplicitFilteringValue",ASSERTIONNOIMPLICITVAL);
        loadTooltip("Resource-RendTable", RENDTABLE);
        loadTooltip("Resource-RendTableBreakdown-x", RENDTABLEBREAKDOWNX);
        loadTooltip("Resource-RendTableBreakdown-y", RENDTABLEBREAKDOWNY);
        loadTooltip("Resource-RendTableBreakdown-z", RENDTABLEBREAKDOWNZ);
        loadTooltip("Resource-RendTableBreakdown-xyz", RENDTABLEBREAKDOWNXYZ);
        loadTooltip("Resource-RendTableRuleNode", RENDTABLERULENODE);
        // One tooltip text is shared by the base severity icon and its three variants. A reverse
        // lookup of this text therefore yields the SeverityBase small icon, because that key is
        // first in the group.
        loadTooltip("SeverityBase", SEVERITY, SEVERITYERROR, SEVERITYWARNING, SEVERITYMESSAGE);
        loadTooltip("RSErrorCode", RSERRORCODE);
        // The message key suffix here differs from the constant names; only the icon keys that
        // follow tie the text to icons.
        loadTooltip("AssertionMessage", ASSERTIONMSG, ASSERTIONMSGSATISFIED, ASSERTIONMSGUNSATISFIED);
        loadTooltip("Resource-Formula", FORMULA);
    }

    /**
     * Rasterizes one SVG file into both icon maps under indexKey. Any failure is printed, and the
     * key is then absent from one or both maps, so lookups of it return null.
     */
    private static void loadSVG(String filename, String indexKey) {
        // The file is resolved on the system class loader's classpath by its bare name, and the
        // URL is turned into text and then rebuilt below.
        String protocolAndPath = ClassLoader.getSystemResource(filename).toString();
        URL url;

        try {
            url = new URL(protocolAndPath);
            // The two numbers set the size of the large rendering used for graph vertices.
            SvgImage image = new SvgImage(url, 95, 45);
            ImageIcon imageIcon = new ImageIcon(image.getImage());
            indexedShapes.put(indexKey, imageIcon);

            // The same URL is rendered again at the smaller size, so both maps use the same key
            // for the same picture.
            SvgImage image2 =  new SvgImage(url,34,16);
            ImageIcon imageIcon2 = new ImageIcon(image2.getImage());
            indexedShapes2.put(indexKey, imageIcon2);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates one MultiKeys per call and maps each listed icon key to that same object. For
     * example, loadTooltip("SeverityBase", four keys) gives four map entries sharing a list of
     * those four keys. With no icon keys nothing is stored, and a key passed again in a later call
     * is remapped to the newer group.
     */
    private static void loadTooltip(String indexKey, String... icons) {
        MultiKeys k = new MultiKeys();
        // The message key is the class-name prefix plus indexKey, for example
        // "SVG2IconTransformer.AnyConcept".
        k.value = Messages.getString("SVG2IconTransformer." + indexKey);
        for (String icon: icons) {
            k.add(icon);
            // The group is stored once per key as the list grows, and every entry refers to the
            // same object.
            indexedTooltips.put(icon, k);
        }
    }

    /**
     * Small icon for a fragment, found through the same classification as the large icon.
     */
    public static Icon getIcon2(XMLFragment fragment) {
        return indexedShapes2.get(getFragmentKey(fragment));
    }

    /**
     * Large icon for a fragment; transform delegates here.
     */
    public static Icon getIcon1(XMLFragment fragment) {
        return indexedShapes.get(getFragmentKey(fragment));
    }

    /**
     * Reverse lookup from tooltip text to a small icon. It scans the tooltip map until it finds a
     * group whose text equals the argument, then takes that group's first key. Because every key
     * in a group refers to the same object, any hit in a group yields the same icon. If nothing
     * matches, hashKey stays null; the map holds no null key, so the result is null.
     */
    public static Icon getIcon2(String tooltip) {
        String hashKey = null;
        Iterator<String> iter = indexedTooltips.keySet().iterator();
        // The loop stops at the first match, so when two groups have equal text, HashMap iteration
        // order decides which one wins.
        while (hashKey == null && iter.hasNext()) {
            String key = iter.next();
            MultiKeys keys = indexedTooltips.get(key);
            if (keys.value.equals(tooltip)) {
                hashKey = keys.getFirst();
            }
        }
        return indexedShapes2.get(hashKey);
    }

    /**
     * Tooltip text for a fragment. It expects the fragment's key to have a tooltip entry, which
     * the static block provides for each key that getFragmentKey returns.
     */
    public static String getTooltip(XMLFragment fragment) {
        return indexedTooltips.get(getFragmentKey(fragment)).value;
    }

    /**
     * Implements the Transformer contract by returning the large icon for the fragment.
     */
    @Override
    public Icon transform(XMLFragment fragment) {
        return getIcon1(fragment);
    }

    /**
     * Chooses the icon and tooltip key for a fragment. It tests concepts, then resources, then
     * facts, and anything else, including null (which fails every instanceof test), keeps the
     * generic resource key. Within each group the first matching branch wins, so the order of the
     * tests decides the result.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static String getFragmentKey(XMLFragment fragment) {
        String hashKey = ANYRESOURCE;
        // A concept first gets the plain concept key or the tuple key from its model type. The
        // tests below then refine it from the definition's properties.
        if (fragment instanceof XMLElementDefinition) {
            hashKey = ANYCONCEPT;
            if (fragment instanceof XBRLItem) {
                hashKey = ANYCONCEPT;
            } else if (fragment instanceof XBRLTuple) {
                hashKey = ANYTUPLE;
            }
            XMLElementDefinition def = (XMLElementDefinition)fragment;
            // Abstractness is checked before the item and tuple split, so an abstract tuple also
            // gets the abstract key. Dimension membership is tested before hypercube membership.
            // When the handler has no dimension or hypercube element, the plain abstract key
            // stays.
            if (def.isAbstract()) {
                hashKey = ANYCONCEPTABSTRACT;
                // now we check a little further...
                if (getDimensionElement() != null && getDimensionElement().isInSubstitutionGroup(def)) {
                    hashKey = CONCEPTDIMENSION;
                } else if (getHypercubeElement() != null && getHypercubeElement().isInSubstitutionGroup(def)) {
                    hashKey = CONCEPTHYPERCUBE;
                }
            } else if (def instanceof XBRLItem) {
                // Non-abstract items: a numeric item is classified before its type is looked at.
                if (((XBRLItem)def).isNumeric()) {
                    hashKey = ANYCONCEPTNUMERIC;
                } else {
                    // The type name comes from the resolved type definition when there is one, or
                    // else from the element's raw type attribute as a QName. This lets items whose
                    // type did not resolve still be classified.
                    QName typeName;
                    XBRLXSDTypeDefinition type =((XBRLItem)def).getType();
                    if (type != null) {
                        typeName = type.getName();
                    } else {
                        typeName = ((XBRLItem)def).getAttributeQNameValue(XMLElementDefinition.type);
                    }
                    // Only the listed item types change the key. A date or dateTime item gets the
                    // date key, and any other non-numeric type keeps the plain concept key set
                    // above.
                    if (XBRLXSDTypeDefinition.stringItemType.equals(typeName)) {
                        hashKey = ANYCONCEPTSTRING;
                    } else if (XBRLXSDTypeDefinition.ITAescapedItemType.equals(typeName)) {
                        hashKey = ANYCONCEPTSTRING;
                    } else if (XBRLXSDTypeDefinition.nonmumTextBlockItemType.equals(typeName)) {
                        hashKey = ANYCONCEPTTEXTBLOCK;
                    } else if (XBRLXSDTypeDefinition.ITATextBlockItemType2020.equals(typeName)) {
                        hashKey = ANYCONCEPTTEXTBLOCK;
                    } else if (XBRLXSDTypeDefinition.ITAescapedItemType.equals(typeName)) {
                        hashKey = ANYCONCEPTSTRING;
                    } else if (XBRLXSDTypeDefinition.dateItemType.equals(typeName) || XBRLXSDTypeDefinition.dateTimeItemType.equals(typeName)) {
                        hashKey = ANYCONCEPTDATE;
                    } else if (XBRLXSDTypeDefinition.booleanItemType.equals(typeName)) {
                        hashKey = ANYCONCEPTBOOLEAN;
                    }
                }
            } else if (def instanceof XBRLTuple) {
                // A non-abstract tuple keeps the tuple key.
                hashKey = ANYTUPLE;
            }
        } else if (fragment instanceof XBRLResource) {
            // Label resources are matched first, by model type or by either label node name. Name
            // tests follow, and a resource matching none of the tests keeps the generic resource
            // key.
            hashKey = ANYRESOURCE;
            if (fragment instanceof XBRLLabelResource) {
                hashKey = ANYLABEL;
            } else if (LabelLinkbase.lbResource.equals(fragment.getNodeName())) {
                hashKey = ANYLABEL;
            } else if (GenericLinkbase.generic_label_resource.equals(fragment.getNodeName())) {
                hashKey = ANYLABEL;
            } else if ("http://xbrl.org/2008/filter/concept".equals(fragment.getNodeName().getNamespaceURI())) {
                // The concept, dimension, period and match filter namespaces are compared exactly
                // before the broader substring test. For example, a period filter never reaches
                // the other-filter branch.
                hashKey = FILTERCONCEPT;
            } else if ("http://xbrl.org/2008/filter/dimension".equals(fragment.getNodeName().getNamespaceURI())) {
                hashKey = FILTERDIMENSION;
            } else if ("http://xbrl.org/2008/filter/period".equals(fragment.getNodeName().getNamespaceURI())) {
                hashKey = FILTERTIME;
            } else if ("http://xbrl.org/2008/filter/match".equals(fragment.getNodeName().getNamespaceURI())) {
                hashKey = FILTERMATCH;
            } else if (fragment.getNodeName().getNamespaceURI().contains("/filter/")) {
                // Any namespace containing "/filter/" that was not matched above gets the
                // other-filter key. QName reports a missing namespace as an empty string, so names
                // without a namespace fall through these tests.
                hashKey = OTHERFILTER;
            } else if ("http://xbrl.org/2008/variable".equals(fragment.getNodeName().getNamespaceURI())) {
                // A node in the variable namespace gets the plain variable key. Only a variable
                // resource model object is refined by its bind-as-sequence flag.
                hashKey = VARIABLE;
                if (fragment instanceof XBRLVariableResource) {
                    if (((XBRLVariableResource)fragment).isBindAsSequence()) {
                        hashKey = VARIABLEASSEQUENCE;
                    } else {
                        hashKey = VARIABLEONEBYONE;
                    }
                }
            } else if (ReferenceLinkbase.lbResource.equals(fragment.getNodeName())) {
                hashKey = RESOURCEREFERENCE;
            } else if (GenericLinkbase.generic_reference_resource.equals(fragment.getNodeName())) {
                hashKey = RESOURCEREFERENCE;
            } else if (fragment instanceof XBRLValueAssertion) {
                // The generic assertion key is always replaced in both branches. The result
                // depends only on the implicit-filter flag, so a value assertion with implicit
                // filtering gets the implicit value key.
                hashKey = ANYASSERTION;
                if (((XBRLValueAssertion) fragment).isImplicitFilter()) {
                    hashKey = ASSERTIONIMPLICITVAL;
                } else {
                    hashKey = ASSERTIONNOIMPLICITVAL;
                }
            } else if (fragment instanceof XBRLConsistencyAssertion) {
                hashKey = ANYASSERTION;
                if (((XBRLConsistencyAssertion) fragment).isImplicitFilter()) {
                    hashKey = ASSERTIONIMPLICITCON;
                } else {
                    hashKey = ASSERTIONNOIMPLICITCON;
                }
            } else if (fragment instanceof XBRLExistenceAssertion) {
                hashKey = ANYASSERTION;
                if (((XBRLExistenceAssertion) fragment).isImplicitFilter()) {
                    hashKey = ASSERTIONIMPLICITEXI;
                } else {
                    hashKey = ASSERTIONNOIMPLICITEXI;
                }
            } else if (fragment instanceof XBRLTable) {
                // Table definitions match either as the table model type or by the table element
                // name.
                hashKey = RENDTABLE;
            } else if (new QName("http://xbrl.org/PWD/2013-05-17/table", "table").equals(fragment.getNodeName())) {
                hashKey = RENDTABLE;
            } else if (new QName("http://xbrl.org/PWD/2013-05-17/table", "table").equals(fragment.getNodeName())) {
                hashKey = RENDTABLE;
            } else if (fragment instanceof XBRLBreakdown) {
                // A breakdown starts with the multi-axis key. It narrows to one axis only when the
                // table processor is present and the incoming table-breakdown arcs carry exactly
                // one distinct axis value.
                hashKey = RENDTABLEBREAKDOWNXYZ;
                XBRLTableProcessor tp = (XBRLTableProcessor)fragment.getContainer().getProcessor("XBRLTable");
                if (tp != null) {
                    // The set removes duplicate axis values. For example, two tables both placing
                    // the breakdown on x give {"x"} and the x icon, while x and y give two entries
                    // and keep the multi-axis key. No arcs, or arcs with no axis attribute, leave
                    // the set empty and also keep it.
                    HashSet<String> AxisSet = new HashSet<String>();
                    for (XBRLRelationship tbrel: GeneralIterable.asIterator(fragment.getToRelationships(tp.getTableBreakdownArcroleType()))) {
                        XBRLAttribute axisAttr = tbrel.getAttribute(XBRLBreakdownUse.axis);
                        if (axisAttr != null) {
                            AxisSet.add(axisAttr.getStringValue());
                        }
                    }
                    if (AxisSet.size() == 1) {
                        // Only x, y and z pick a single-axis key; any other value keeps the
                        // multi-axis key.
                        switch (Axis.getValueFromString(AxisSet.iterator().next())) {
                            case x:
                                hashKey = RENDTABLEBREAKDOWNX;
                                break;
                            case y:
                                hashKey = RENDTABLEBREAKDOWNY;
                                break;
                            case z:
                                hashKey = RENDTABLEBREAKDOWNZ;
                                break;
                            default:
                                break;
                        }
                    }
                }
            } else if (new QName("http://xbrl.org/PWD/2013-05-17/table", "breakdown").equals(fragment.getNodeName())) {
                hashKey = RENDTABLEBREAKDOWNXYZ;
            } else if (new QName("http://xbrl.org/PWD/2013-05-17/table", "breakdown").equals(fragment.getNodeName())) {
                hashKey = RENDTABLEBREAKDOWNXYZ;
            } else if (fragment instanceof XBRLDefinitionNode) {
                // Definition nodes of the table model get the rule-node key, as do nodes named
                // ruleNode in the table namespace.
                hashKey = RENDTABLERULENODE;
            } else if (new QName("http://xbrl.org/PWD/2013-05-17/table", "ruleNode").equals(fragment.getNodeName())) {
                hashKey = RENDTABLERULENODE;
            } else if (new QName("http://xbrl.org/PWD/2013-05-17/table", "ruleNode").equals(fragment.getNodeName())) {
                hashKey = RENDTABLERULENODE;
            } else if (XBRLAssertionResult.SeverityError.equals(fragment.getNodeName())) {
                // Both naming sets for result severities map to the same three keys: error,
                // warning and OK (shown as message).
                hashKey = SEVERITYERROR;
            } else if (XBRLAssertionResult.SeverityWarning.equals(fragment.getNodeName())) {
                hashKey = SEVERITYWARNING;
            } else if (XBRLAssertionResult.SeverityOK.equals(fragment.getNodeName())) {
                hashKey = SEVERITYMESSAGE;
            } else if (XBRLAssertionResult.SeverityError2_0.equals(fragment.getNodeName())) {
                hashKey = SEVERITYERROR;
            } else if (XBRLAssertionResult.SeverityWarning2_0.equals(fragment.getNodeName())) {
                hashKey = SEVERITYWARNING;
            } else if (XBRLAssertionResult.SeverityOK2_0.equals(fragment.getNodeName())) {
                hashKey = SEVERITYMESSAGE;
            } else if (fragment.getNodeName().getNamespaceURI().equals("http://reportingstandard.com/2016/RSCustomRuleCodes")) {
                // Nodes in the custom rule-code namespace get the rule-code key.
                hashKey = RSERRORCODE;
            } else if (fragment.getNodeName().getNamespaceURI().equals("http://xbrl.org/2010/message")) {
                // Message kind is decided by the arcroles pointing to it
                for (@SuppressWarnings("unchecked")
                Iterator<XBRLRelationship> xrIter = fragment.getToRelationships(); xrIter.hasNext(); ) {
                    // The first incoming arc whose arcrole is the satisfied or unsatisfied message
                    // arcrole decides the key. If no such arc exists, the message keeps the
                    // generic resource key.
                    XBRLRelationship rel = xrIter.next();
                    XBRLArcroleType art = rel.getArcroleType();
                    if ("http://xbrl.org/arcrole/2010/assertion-satisfied-message".equals(art.getRoleAndArcroleURI())) {
                        hashKey = ASSERTIONMSGSATISFIED;
                        break;
                    } else if ("http://xbrl.org/arcrole/2010/assertion-unsatisfied-message".equals(art.getRoleAndArcroleURI())) {
                        hashKey = ASSERTIONMSGUNSATISFIED;
                        break;
                    }
                }
            } else if (XBRLFormula.formula.equals(fragment.getNodeName())) {
                // Formula elements are matched by their element name.
                hashKey = FORMULA;
            }
        } else if (fragment instanceof XBRLFact) {
            // use the icon of the element definition
            return getFragmentKey(((XBRLFact)fragment).getElementDefinition());
        }
        // Facts return early, taking the key of their concept through recursion, so a fact of a
        // numeric item shows the numeric icon. A fact with no element definition gets the generic
        // resource key, because null fails every instanceof test.
        return hashKey;
    }
}
