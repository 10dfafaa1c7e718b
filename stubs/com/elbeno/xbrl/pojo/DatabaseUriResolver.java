/* Stand-in for the processing library's URI resolver that reads documents from the report database. */
package com.elbeno.xbrl.pojo;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

import org.hibernate.HibernateException;
import org.hibernate.Session;

/**
 * Serves the documents stored in the report database by the URI they were stored under (see
 * {@link XBRLDocument#getURI()}), so that a DTS can be loaded from the database when the
 * original location is gone or remote. The previous resolver is asked first, and a local file
 * that exists is left to be read from disk.
 */
public class DatabaseUriResolver implements URIResolver {

	private final URIResolver previous;
	private final Session session;

	/**
	 * @param previous the resolver asked first (may be null)
	 * @param session the session that reads the database
	 */
	public DatabaseUriResolver(URIResolver previous, Session session) {
		this.previous = previous;
		this.session = session;
	}

	@Override
	public Source resolve(String href, String base) throws TransformerException {
		Source s = previous == null ? null : previous.resolve(href, base);
		if (s != null)
			return s;
		URI u;
		try {
			u = base == null || base.isEmpty() ? new URI(href) : new URI(base).resolve(new URI(href));
		} catch (URISyntaxException e) {
			return null;
		}
		if ("file".equals(u.getScheme()) && new File(u).exists())
			return null;
		String content = getContent(u.toString());
		if (content == null)
			return null;
		return new StreamSource(new StringReader(content), u.toString());
	}

	/** The XML text last stored under the URI, or null. */
	private String getContent(String uri) throws TransformerException {
		boolean own = !session.getTransaction().isActive();
		try {
			if (own)
				session.beginTransaction();
			List<?> l = session.createQuery("select d.content from XBRLDocument d where d.URI=:u order by d.id desc").setParameter("u", uri)
					.setMaxResults(1).list();
			if (own)
				session.getTransaction().commit();
			return l.isEmpty() ? null : (String) l.get(0);
		} catch (HibernateException e) {
			if (own && session.getTransaction().isActive())
				session.getTransaction().rollback();
			throw new TransformerException("The database cannot be read: " + e.getMessage(), e);
		}
	}
}
