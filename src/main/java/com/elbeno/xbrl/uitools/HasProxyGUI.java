package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.util.ProxyConfigurationManager;

import java.net.Authenticator;

/**
 * Liefert Methoden, um sich mit dem "Vater" ueber die Proxy-Einstellungen zu unterhalten
 *
 */
public interface HasProxyGUI {

	/**
	 * Liefert den Dialog fuer die Proxy-Einstellungen
	 * @return Dialogbox
	 */
	public DlgProxySettings getDlgProxySettings();

	/**
	 * Liefert den Proxy Configuration Manager fuer das Programm
	 * @return Proxy Manager
	 */
	public ProxyConfigurationManager getProxyConfigurationManager();

	/**
	 * Liefert den Authenticator, um den Zugriff bei direktem Zugriff zu unterstuetzen
	 * @return Authenticator
	 */
	public Authenticator getAuthenticator();
}
