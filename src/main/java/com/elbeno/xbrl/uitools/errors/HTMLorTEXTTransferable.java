/*
 * Clipboard content that offers one HTML string in two flavors: as-is for the text/html flavor,
 * and converted to plain text by TextTools.htmlToText for the plain string flavor. The static
 * block builds the shared flavor list once. That list decides what isDataFlavorSupported and
 * getTransferDataFlavors report, while getTransferData picks the form by comparing the requested
 * flavor directly.
 */
package com.elbeno.xbrl.uitools.errors;

import com.elbeno.xbrl.util.TextTools;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HTMLorTEXTTransferable implements Transferable, ClipboardOwner 
{

	static final Logger logger = LogManager.getLogger(HTMLorTEXTTransferable.class);
	
	private static DataFlavor dataFlavorHTMLTEXT;
	private static final List<DataFlavor> flavors = new ArrayList<>();
	private String html;


	/**
	 * If the HTML flavor cannot be created, the error is logged before either flavor is added, so
	 * the list stays empty and no flavor is advertised.
	 */
	static 
	{
	    try 
	    {
	        dataFlavorHTMLTEXT = new DataFlavor("text/html;class=java.lang.String");
	        
	        flavors.add(dataFlavorHTMLTEXT);
	        // Listing HTML first makes getTransferDataFlavors return it first, which the
	        // Transferable contract treats as the preferred flavor.
	        flavors.add(DataFlavor.stringFlavor);
	    } 
	    catch (ClassNotFoundException ex) 
	    {
	    	logger.error("Couldn't create HTML_TEXT flavor", ex);
	    }
	}
	
	public HTMLorTEXTTransferable(String html) 
	{
	    this.html = html;
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) 
	{
		return flavors.contains(flavor);
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() 
	{
		return flavors.toArray(new DataFlavor[0]);
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws IOException, UnsupportedFlavorException 
	{
		if (flavor.equals(dataFlavorHTMLTEXT)) 
	    {
			return html;
	    }
	    else if (flavor.equals(DataFlavor.stringFlavor))
	    {
	        // The plain text is derived again on every request; only the HTML is stored.
	        return TextTools.htmlToText(html);
	    }
	    else 
	    {
	        throw new UnsupportedFlavorException(flavor);
	    }
	}

	@Override
	public void lostOwnership(Clipboard clipboard, Transferable contents) 
	{
		/* nothing */
	}

}
