/*
 * Loads a module configuration document and builds the object model from it. Each constructor
 * reads the file or stream, during which the module and submodule constructors register themselves
 * through addModule and addSubModule. Both lists are then sorted by their keys. Dependencies are
 * resolved only after that, because the ID table must hold every module and submodule before any
 * reference is looked up.
 */
package com.elbeno.xbrl.uitools.itmm;

import com.elbeno.xbrl.util.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.TreeModel;
import net.sf.saxon.s9api.Processor;
import net.sf.saxon.s9api.QName;
import net.sf.saxon.s9api.SaxonApiException;
import net.sf.saxon.s9api.XPathCompiler;
import net.sf.saxon.s9api.XPathSelector;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmSequenceIterator;
import net.sf.saxon.tree.linked.DocumentImpl;

public class RSitmmProcessor {
	public static final String ITMMNamespace="http://www.iasb.org/xbrl/itmm/2.0";

	private XPathCompiler xp;
	/**
	 * Filled in document order by the Module and SubModule constructors, then reordered by sort
	 * key.
	 */
	private Vector<Module> modules = new Vector<Module>();
	private Vector<SubModule> subModules = new Vector<SubModule>();
	
	private URI baseURI;
	
	public RSitmmProcessor( URI fileURL ) throws RSitmmException
	{	
		readConfigFile( fileURL) ;
		resolveDependendies();
	}
	
	public RSitmmProcessor( InputStream is, String baseUrl ) throws RSitmmException
	{	
		readConfigFileIS(is, baseUrl);
		resolveDependendies();
	}
	
	/**
	 * Builds an ID table from every module and its submodules, then points each dependency of each
	 * module at its target. A later entry with the same ID replaces an earlier one, so a submodule
	 * reusing its module's ID wins. Hashtable.put throws NullPointerException for an element
	 * without an ID.
	 */
	private void resolveDependendies()
	{
		Hashtable<String,HasId> ht = new Hashtable<String,HasId>();
		addIdstoHt ( getModules(), ht);
			
		Iterator<Module> moduleIter=getModules();
		while (moduleIter.hasNext()) 
		{
			Module m=moduleIter.next();
			Iterator<SubModuleDependencies> iterSubModuleDependencies=m.getDependencies();
			while (iterSubModuleDependencies.hasNext())
			{
				SubModuleDependencies smdep=iterSubModuleDependencies.next();
				Iterator<Dependency> iterDep=smdep.getDependencies();
				while (iterDep.hasNext())
				{
					Dependency dep=iterDep.next();
					dep.resolve(ht);
				}
			}
		}
	}
	
	private void addIdstoHt(Iterator<Module> iter,Hashtable<String,HasId> ht) 
	{
		while (iter.hasNext()) {
			Module m=iter.next();
			ht.put(m.getId(), m);
			addIdsToHt2(m.getSubmodules(),ht);
		}
	}

	private void addIdsToHt2(Iterator<SubModule> iter,
			Hashtable<String, HasId> ht) {
		while (iter.hasNext()) {
			SubModule m=iter.next();
			ht.put(m.getId(), m);
		}
	}

	private void readConfigFileIS(InputStream is,String sysId) throws RSitmmException {
		StreamSource ss = new StreamSource(is);
		// The system ID gives the parser a base for relative references in the document.
		ss.setSystemId(sysId);
		readConfigFile(ss);
	}
	
	private void readConfigFile( URI xmlFileURL) throws RSitmmException 
	{
		 
		try 
		{
			// new File(URI) accepts only file-scheme URIs and throws IllegalArgumentException for
			// others.
			FileInputStream fis= new FileInputStream(new File(xmlFileURL));
			readConfigFileIS(fis, xmlFileURL.toString());
			try { fis.close(); } catch (IOException ioe ) { };
		} catch (FileNotFoundException fnfe)
		{
			throw new RSitmmException("File " + xmlFileURL +" cannot be found!", fnfe);
		}
	}
	
	private void readConfigFile(Source confFile) throws RSitmmException 
	{
		Processor p=XMLTools.newProcessor(true);
		xp=p.newXPathCompiler();
		
        xp.declareNamespace("i", ITMMNamespace);
        
        try 
        {

        	XdmNode xiCONFXmlModel=XMLTools.newDocumentBuilder(p, TreeModel.TINY_TREE, null).build(confFile);
        	NodeInfo ni=xiCONFXmlModel.getUnderlyingNode();
        	if (ni instanceof DocumentImpl)
        		XMLTools.removeLineNumbering((DocumentImpl)ni);
        	
        	XPathSelector xs=xp.compile("/i:configuration/i:taxonomyBaseURI").load();
	    	xs.setContextItem(xiCONFXmlModel);
	    	// The appended slash makes the base a directory: with a base ending in tax, resolving
	    	// an issueDate of x plus slash gives tax/x/ instead of replacing the tax segment.
	    	URI taxoBase = new URI(xs.evaluateSingle().getStringValue()+"/");
	
        	// Only the first taxonomy element is read; any later ones are ignored.
        	xs=xp.compile("/i:configuration/i:taxonomy[1]").load();
	    	xs.setContextItem(xiCONFXmlModel);
	    	XdmNode taxo=(XdmNode)xs.evaluateSingle();
	    	
	    	// Issue date directory
	    	String issueDate=taxo.getAttributeValue(new QName("issueDate"));
	    
	    	baseURI=taxoBase.resolve(issueDate+"/");
	
	    	xs=xp.compile("i:module").load();
	    	xs.setContextItem(taxo);
	    	XdmSequenceIterator iter = xs.evaluate().iterator(); 
	    	while (iter.hasNext()) 
	    	{
	    		// The returned module is not kept here, because its constructor has already added
	    		// it to modules.
	    		Module.make( (XdmNode)iter.next(),baseURI, this);
	    	};
	    	
	    	// Collections.sort is stable, so items with equal sort keys keep their document order.
	    	Collections.sort(this.modules, MODULESORTER);
	    	Collections.sort(this.subModules, SUBMODULESORTER);
		} 
        catch (SaxonApiException e) 
		{
        	throw new RSitmmException("Exception processing the configuration file", e);
		} catch (URISyntaxException e) 
		{
			throw new RSitmmException("Exception processing the configuration file", e);
		}
	}
	
	public URI getBaseURL() { return baseURI; }
	
	private  static final Comparator<? super Module> MODULESORTER=new ModulesSorterClass();
	private  static final Comparator<? super SubModule> SUBMODULESORTER=new SubModulesSorterClass();
	
	public Iterator<Module> getModules()
	{
		
		
		return modules.iterator();
	}
	
	public Iterator<SubModule> getSubModules()
	{
		return subModules.iterator();
	}
	
	/**
	 * The Module and SubModule constructors call these while the document is read.
	 */
	public void addModule( Module m ) { modules.add(m); }
	public void addSubModule( SubModule sm ) { subModules.add(sm); }

    private static class ModulesSorterClass implements Comparator<Module> 
    {  
        public int compare(Module a, Module b)   
        {
        	return a.getSort() - b.getSort();  
        }  
    }
      
    private static class SubModulesSorterClass implements Comparator<SubModule> 
    {  
        public int compare(SubModule a, SubModule b)   
        {
        	// The long difference is folded to -1, 0 or 1 because compare must return an int, and
        	// a plain cast could lose the sign for large gaps.
        	long diff=a.getSort() - b.getSort();
        	if (diff == 0)
        			return 0;
        	else if (diff > 0)
        			return 1;
        	else
        		return -1;  
        }  
    }  

}
