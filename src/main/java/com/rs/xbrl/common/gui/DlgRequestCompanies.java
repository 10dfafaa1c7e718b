/*
 * Concrete dialog that asks for the entity and fiscal year of a new report; it adds nothing of its
 * own and passes the owner and both providers straight to DlgRequestCompanies2.
 */
package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.SchemesProvider;

import java.awt.Frame;

/**
 * The dialog that asks for the entity and the fiscal year of a new report when the DTS names no
 * form of its own.
 */
public class DlgRequestCompanies extends DlgRequestCompanies2 {

	private static final long serialVersionUID = 1L;

	public DlgRequestCompanies(Frame owner, SchemesProvider schemesProvider, PaneDataProvider dataProvider) {
		super(owner, schemesProvider, dataProvider);
	}
}
