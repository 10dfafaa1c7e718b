/* Stand-in for the processing library's entity model: an identifier scheme with a description. */
package com.elbeno.xbrl.dts;

import java.net.URI;
import java.util.Objects;

/** An entity identifier scheme (a URI) and a short description of it. */
public class Scheme {

	private URI scheme;
	private String description;

	public Scheme() {
	}

	public Scheme(URI scheme, String description) {
		this.scheme = scheme;
		this.description = description;
	}

	public URI getScheme() {
		return scheme;
	}

	public void setScheme(URI scheme) {
		this.scheme = scheme;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Scheme && Objects.equals(scheme, ((Scheme) o).scheme);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(scheme);
	}

	@Override
	public String toString() {
		return description == null || description.isEmpty() ? String.valueOf(scheme) : description + " (" + scheme + ")";
	}
}
