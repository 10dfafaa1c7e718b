package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.util.PasswordsVaultConfigurationManager;

/**
 * Ist auf Elterklasse, um authenticator-Methoden zum Erzeugen des {@link PasswordsVaultConfigurationManager} zu sein
 */
public interface HasPasswordVaultManagerAuthenticator {


	/**
	 * Liefert {@link PasswordsVaultConfigurationManager} fuer das Programm<br>
	 * Oeffnet die Passwortdatei und laesst (evtl.) das Masterpasswort eingeben<br>
	 * Laedt die Daten im Hintergrund
	 * @return Password Vault Manager
	 */
	public PasswordsVaultConfigurationManager getPasswordVaultManager();
}
