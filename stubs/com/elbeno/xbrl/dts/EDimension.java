/* Stand-in for the processing library's dimension model: an explicit or typed dimension of the DTS. */
package com.elbeno.xbrl.dts;

import javax.xml.namespace.QName;

import com.elbeno.xbrl.om.xdt.XDTDimension;
import com.elbeno.xbrl.om.xdt.XDTProcessor;

/**
 * An XDT dimension as a view dimension. Explicit dimensions have {@link MemberQName} members,
 * typed ones {@link XMLFragmentMember}s; the members are those added to it. The container is 5
 * (segment or scenario depending on the primary item) unless the dimension was read from a
 * segment (3) or a scenario (4).
 */
public class EDimension extends AbstractDimension<Object> implements XDimension {

	private final DimensionalInstanceExplorer explorer;
	private final XDTProcessor processor;
	private int container = 5;

	public EDimension(DimensionalInstanceExplorer explorer, QName name) {
		this(explorer, explorer == null ? null : explorer.getXDTProc(), name);
	}

	public EDimension(DimensionalInstanceExplorer explorer, Dimension<?> dimension) {
		this(explorer, dimension.getName());
	}

	EDimension(DimensionalInstanceExplorer explorer, XDTProcessor processor, QName name) {
		super(name, null);
		this.explorer = explorer;
		this.processor = processor;
		XDTDimension d = getDimension();
		if (d != null && d.getDefault() != null)
			defaultMember = new MemberQName(d.getDefault(), this);
	}

	public DimensionalInstanceExplorer getExplorer() {
		return explorer;
	}

	@Override
	public XDTDimension getDimension() {
		return processor == null ? null : processor.getDimension(name);
	}

	@Override
	public int getContainer() {
		return container;
	}

	public void setContainer(int container) {
		this.container = container;
	}

	@Override
	public String getDimensionName() {
		return LabelsProviderBasic.getLabel(processor == null ? null : processor.getContainer(), name);
	}

	@Override
	public DimensionType getType() {
		XDTDimension d = getDimension();
		if (d == null)
			return DimensionType.UNKNOWN;
		return d.getDimensionType() == XDTDimension.TYPED ? DimensionType.TYPED : DimensionType.EXPLICIT;
	}

	/** Typed dimensions are open: their values are not a closed list. */
	@Override
	public boolean isOpen() {
		return getType() == DimensionType.TYPED;
	}
}
