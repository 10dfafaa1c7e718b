/*
 * Gives a UI read access to XBRL data stored through Hibernate: company names, instance URIs and
 * whether a document URI exists. All queries share one session that getSession opens lazily and
 * keeps for the object's lifetime; the same session backs the DatabaseUriResolver installed into a
 * DTS container. The two parameterless lists are computed once and cached as scrollable results,
 * while the per-company query runs anew on each call. Query failures are shown in an
 * ExceptionDialog and turn into a null or false result.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.database.common.DatabaseManagerGUI;
import com.elbeno.xbrl.database.common.HasDatabaseManagerGUI;
import com.elbeno.xbrl.database.common.XBRLDatabaseAccessApp;
import com.elbeno.xbrl.gui.basic.ExceptionDialog;
import com.elbeno.xbrl.manage.DatabaseManager;
import com.elbeno.xbrl.manage.RegisterExtraClasses;
import com.elbeno.xbrl.om.DTSContainer;
import com.elbeno.xbrl.om.resolvers.HasCreateDTSUriResolver;
import com.elbeno.xbrl.pojo.DatabaseUriResolver;
import com.elbeno.xbrl.pojo.user.FriendlyCompanyName;
import com.elbeno.xbrl.pojo.user.RegisterUserObjects;

import java.awt.Component;
import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * A simple class containing database documents explore objects.
 * 
 */
public class DatabaseDocumentExplorer extends XBRLDatabaseAccessApp implements HasCreateDTSUriResolver, HasDatabaseManagerGUI
{
    private Session session = null;
    /**
     * Extra class registrations and Hibernate settings passed to the parent class, the database
     * manager and the settings dialog; the single entry registers the user object classes.
     */
    private static RegisterExtraClasses[] ext = new RegisterExtraClasses[1];
    private static Properties extraProperties = new Properties();
    
    /**
     * Cached by the first successful call; a failed query leaves them null, so the next call runs
     * the query again.
     */
    private ScrollableResults srCompanyNames = null;
    private ScrollableResults srInstances = null;
    
    
    static // must be set up before the constructor hands them to the parent class
    {
        ext[0] = new RegisterUserObjects();  
        extraProperties.setProperty("hibernate.hbm2ddl.auto", "update"); //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    
    /**
     * Creates a database document explorer.
     * @param rvForDatabasePasswordSetup rvForDatabasePasswordSetup can be null
     */
    public DatabaseDocumentExplorer(Runnable rvForDatabasePasswordSetup)
    {
        super(ext, extraProperties, false, true, false);
        
        // Without a password-setup callback, initialize is not called here.
        if(rvForDatabasePasswordSetup != null)
        {
            initialize(ext, false, true, rvForDatabasePasswordSetup);
        }
    }
          
    
    public ScrollableResults getCompanyNames()
    {
        if(srCompanyNames == null)
        {
            try
            {
                // The scroll is opened inside a short transaction that the finally block commits
                // while it is still active. After a rollback the transaction is no longer active,
                // so it is not committed.
                getSession().beginTransaction();
                srCompanyNames = getSession().createQuery("from FriendlyCompanyName order by friendlyName")
                        .setReadOnly(true)
                        .scroll(ScrollMode.SCROLL_INSENSITIVE);
            }
            catch(HibernateException exception)
            {
                if(getSession() != null)
                {
                    getSession().getTransaction().rollback();
                }
                ExceptionDialog.showMessage(exception);
            }
            finally
            {
                if(getSession().getTransaction().isActive())
                {
                    getSession().getTransaction().commit();
                }
            }
        }
        
        return srCompanyNames;
    }


    public ScrollableResults getInstances()
    {
        if(srInstances == null)
        {
            if(getSession() != null)
            {
                Transaction tx = getSession().beginTransaction();
                
                try
                {
                    // Capped at 25 URIs, with no ordering.
                    Query q = getSession().createQuery("select URI from XBRLInstance").setReadOnly(true);
                    q.setMaxResults(25);
                    srInstances = q.scroll(ScrollMode.SCROLL_INSENSITIVE);
                }
                catch(HibernateException exception)
                {
                    if(tx != null)
                    {
                        tx.rollback();
                        // Cleared so the finally block does not commit a rolled-back transaction.
                        tx = null;
                    }
                    
                    ExceptionDialog.showMessage(exception);
                }
                finally
                {
                    if(tx != null)
                    {
                        tx.commit();
                    }
                }
            }
        }
        
        return srInstances;
    }


    public ScrollableResults getInstances(FriendlyCompanyName fcn)
    {
        ScrollableResults ret = null;
        
        try
        {
            getSession().beginTransaction();
            
            // Finds the distinct instance URIs whose contexts name the company's entity identifier
            // and scheme, sorted by URI; unlike the other lists, the result is not cached.
            Query q = getSession().createQuery("select distinct c.instance.URI from XBRLContext c " +  //$NON-NLS-1$
                    "where c.entity.identifier=:i and c.entity.scheme=:s order by c.instance.URI"); //$NON-NLS-1$
            q.setString("i", fcn.getIdentifier()); //$NON-NLS-1$
            q.setString("s", fcn.getScheme());     //$NON-NLS-1$
            
            ret = q.scroll(ScrollMode.SCROLL_INSENSITIVE);
        }
        catch(HibernateException exception)
        {
            if(getSession() != null)
            {
                getSession().getTransaction().rollback();
            }
            ExceptionDialog.showMessage(exception);
        }
        finally
        {
            if(getSession().getTransaction().isActive())
            {
                getSession().getTransaction().commit();
            }
        }
        
        return ret;
    }
    
    
    public boolean isDocumentStored(String uri)
    {
        long tmp = 0;
        // Joins a transaction the caller already has open and leaves it open; only a transaction
        // begun here is committed or rolled back here.
        boolean commitNeeded = !getSession().getTransaction().isActive();
        
        try
        {
            if(commitNeeded)
            {
                getSession().beginTransaction();
            }

            // count returns a Long, so an unknown URI yields 0 and the method returns false.
            tmp = (Long)getSession().createQuery("select count(id) from XBRLDocument where URI=:u") //$NON-NLS-1$
                                                        .setParameter("u", uri).uniqueResult(); //$NON-NLS-1$

            if(commitNeeded)
            {
                getSession().getTransaction().commit();
            }
        }
        catch(HibernateException exception)
        {
            ExceptionDialog.showMessage(exception);

            if(getSession() != null && commitNeeded)
            {
                getSession().getTransaction().rollback();
            }
            // Errors are reported and then treated as not stored.
            return false;
        }

        return tmp > 0;
    }
    
    
    public Session getSession()
    {
        if(session == null)
        {
            // One session for the lifetime of this object; nothing in this class closes it, and
            // all queries and the installed URI resolver share it.
            session = getDbUtil().getSessionFactory(null).openSession();
        }
    
        return session;
    }


    /* (non-Javadoc)
     * @see com.elbeno.xbrl.om.resolvers.HasCreateDTSUriResolver#createAndRegisterDTSUriResolver(com.elbeno.xbrl.om.DTSContainer)
     */
    @Override
    public void createAndRegisterDTSUriResolver(DTSContainer container)
    {
        // The new resolver is given the container's current resolver and the shared session.
        container.installDTSURIResolver(new DatabaseUriResolver(container.getDTSURIResolver(), getSession()));
    }


    /* (non-Javadoc)
     * @see com.elbeno.xbrl.database.common.HasDatabaseManagerGUI#getGuiClass()
     */
    @Override
    public DatabaseManagerGUI getGuiClass()
    {
        // A new manager is built on each call from the same extra registrations.
        return new DatabaseManager(ext, dbmb);
    }


    public void showDbSettings(Component parent)
    {
        // Delegates to the inherited overload with this explorer and the extra registrations.
        showDbSettings(this, parent, ext);
    }
}
