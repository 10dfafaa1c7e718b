/*
 * Supplies 13-by-13 plus and minus images to Swing HTML documents, rendered once from plus.svg and
 * minus.svg on the context class path. prepareDocument stores both images in the document's
 * "imageCache" property under URLs of the localresource protocol. On its first call it also
 * registers a stream handler for that protocol, so HTML that refers to those URLs is shown with
 * the cached images instead of opening a connection.
 */
package com.elbeno.xbrl.uitools.errors;

import com.elbeno.xbrl.util.GeneralURLStreamHandlerFactory;
import com.rs.xbrl.common.gui.jung.SvgImage;

import java.awt.Image;
import java.io.IOException;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;
import java.util.Dictionary;
import java.util.Hashtable;

import javax.swing.text.Document;

class JPlusMinusImages
{

	/**
	 * These initializers run when the class loads. A missing resource or a render failure leaves
	 * the image null, and prepareDocument then skips that image.
	 */
	private static Image plusImage = createImage("plus");
	private static Image minusImage = createImage("minus");
	/**
	 * This static flag is shared by all documents, so the protocol handler is registered once per
	 * loaded class rather than once per document.
	 */
	private static boolean bAlreadyRegistered = false;

	private JPlusMinusImages() { }

	private static Image createImage(String name)
	{
		// The SVG files are looked up at the class-path root by the thread's context loader, not
		// relative to this package.
		URL svgIcon = Thread.currentThread().getContextClassLoader().getResource(name+".svg");
		if (svgIcon != null)
		{
			try
			{
				return(new SvgImage(svgIcon, 13, 13).getImage());
			}
			catch (IOException e)
			{
			}
		}
		
		return(null);
	}
	
	static Image getPlusImage() { return(plusImage); }
	static Image getMinusImage() { return(minusImage); }
	
	public static void prepareDocument(Document doc)
	{
		try {
            // An existing cache is reused, so entries already in it are kept unless they share one
            // of the two URLs below.
            @SuppressWarnings("unchecked")
			Dictionary<URL,Image> cache = (Dictionary<URL,Image>)doc.getProperty( "imageCache" );

            if ( cache == null ) {
                cache = new Hashtable<URL,Image>();
                
                doc.putProperty( "imageCache", cache);
            }

            // The URL constructor throws MalformedURLException for a protocol with no handler, so
            // registration must come before the URLs below are built.
            if (!bAlreadyRegistered)
            {
            	bAlreadyRegistered = true;
	            GeneralURLStreamHandlerFactory.getInstance().registerProtocol
	            (
	            	"localresource",
	            	    new URLStreamHandler()
	            	    {
	            	        @Override
	            	        protected URLConnection openConnection( URL u ) throws IOException
	            	        {
	            	            // images are served from the document's image cache
	            	            return null;
	            	        }
	
	            	        // URLStreamHandler's hashCode and equals call getHostAddress.
	            	        // Answering for the two image hosts here lets the URL-keyed cache hash
	            	        // and compare them without a name lookup.
	            	        @Override
	            	        protected synchronized InetAddress getHostAddress( URL u )
	            	        {
	            	            if ( "localresource".equals(u.getProtocol()) )
	            	            {
	            	            	if ( "plus.svg".equals(u.getHost()) )
	            	            	{
	            	            		try
	            	            		{
	            	            			// The plus and minus hosts get different fixed
	            	            			// addresses, so their URLs stay distinct when compared
	            	            			// by host address.
	            	            			return( InetAddress.getByAddress("plus.org",new byte[] { 0x7f,0x00,0x00,10}) );
	            	            			
	            	            		}
	            	            		catch (UnknownHostException e)
	            	            		{
	            	            			/*Nothing!*/
	            	            		}
	            	            	}
	            	            	
	            	            	else if ("minus.svg".equals(u.getHost()) )
	            	            	{
	            	            		try
	            	            		{
	            	            			return( InetAddress.getByAddress("minus.org",new byte[] { 0x7f,0x00,0x00,20}) );
	            	            			
	            	            		}
	            	            		catch (UnknownHostException e)
	            	            		{
	            	            			/*Nothing!*/
	            	            		}
	            	            	}
	            	            }
	            	            
	            	            // Any other host falls back to the default lookup.
	            	            return super.getHostAddress( u );
	            	        }
	            	    }
	            );
            }
            
            // An image that failed to load is never put in the cache.
            if (getPlusImage() != null) cache.put(new URL("localresource://plus.svg"), getPlusImage());
            if (getMinusImage() != null) cache.put( new URL("localresource://minus.svg"), getMinusImage());
        } catch ( MalformedURLException e ) {
            // Only a malformed URL is caught here; its stack trace is printed and the method
            // returns normally.
            e.printStackTrace();
        }

	}	
	
}
