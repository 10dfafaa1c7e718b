package com.elbeno.xbrl.uitools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Keeps a window centered over a parent component while the parent moves or resizes.
 */
public class KeepCenteredClass extends ComponentAdapter {

	private Window childComponent;
	private Component parentComponent;

	/**
	 * 
	 * @param parentcomponent The parent container who will serve as center reference for what I call the children
	 * @param childcomonent The component that will stay centered on our parent container.
	 */
	public KeepCenteredClass(Component parentcomponent, Window childcomonent) {
		// The instance registers itself on the parent immediately. The listener is removed once
		// the child window has been closed.
		this.childComponent = childcomonent;
		this.parentComponent = parentcomponent;
		parentcomponent.addComponentListener(this);
		childcomonent.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// getInstance() is used because "this" inside the WindowAdapter refers to the
				// adapter, not to this listener.
				parentcomponent.removeComponentListener(getInstance());
			}
		});
	}

	/**
	 * 
	 * @param parentcomponent The parent container who will serve as center reference for what I call the children
	 * @param childcomponent The component that will stay centered on our parent container.
	 * @returns KeepCenteredClass an instance of this help class
	 */
	public static KeepCenteredClass make(Component parentcomponent, Window childcomponent) {
		return new KeepCenteredClass(parentcomponent, childcomponent);
	}
	
	/**
	 * Example: a parent of 800x600 and a child of 400x300 put the child 200,150 from the parent's
	 * screen origin. A child larger than the parent gets a negative offset and overhangs both
	 * sides equally. Nothing moves while the parent is hidden.
	 */
	private void calculateNewLocation() {
		if(parentComponent != null && parentComponent.isVisible()) {
			Dimension parentSize = parentComponent.getSize();
			Dimension childSize = childComponent.getSize();
	
			int modX = (parentSize.width - childSize.width) / 2;
			int modY = (parentSize.height - childSize.height) / 2;
	
			Point point = parentComponent.getLocationOnScreen();
			childComponent.setLocation(point.x + modX, point.y + modY);
		}
	}

	protected KeepCenteredClass getInstance() {
		return this;
	}

	@Override
	public void componentMoved(ComponentEvent e) {
		calculateNewLocation();
	}

	@Override
	public void componentResized(ComponentEvent e) {
		calculateNewLocation();
	}
	
}
