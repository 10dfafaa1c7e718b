package com.rs.xbrl.common.gui;

import com.elbeno.xbrl.dts.Dimension;
import com.elbeno.xbrl.dts.Member;
import com.elbeno.xbrl.util.RSStaticAndUser;
import com.elbeno.xbrl.util.XMLTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The view choices the user made per role, kept between runs in ViewPanelDatabase.properties in
 * the user settings folder: the preferred view mode of each role, the member last selected for
 * each dimension and the members hidden in each role. Every change is written at once.
 */
public class ViewPanelDatabase {

	private static final Logger log = LogManager.getLogger(ViewPanelDatabase.class);

	/**
	 * Every key is a prefix followed by its parts: "mode|" plus the role URI, "member|" plus the
	 * dimension name, "hidden|" plus the role URI, "|", the dimension name, "|" and the member,
	 * and "position|" plus a caller's key.
	 */
	private static final String FILE_NAME = "ViewPanelDatabase.properties"; //$NON-NLS-1$
	private static final String MODE_PREFIX = "mode|"; //$NON-NLS-1$
	private static final String MEMBER_PREFIX = "member|"; //$NON-NLS-1$
	private static final String HIDDEN_PREFIX = "hidden|"; //$NON-NLS-1$
	private static final String POSITION_PREFIX = "position|"; //$NON-NLS-1$

	/**
	 * One instance shared by all views, guarded by getInstance's lock.
	 */
	private static ViewPanelDatabase instance = null;

	private final File file;
	private final Properties data = new Properties();

	/**
	 * A missing file starts empty. A read error is logged, and whatever was loaded before the
	 * error is kept.
	 */
	private ViewPanelDatabase(File file) {
		this.file = file;
		if (file.exists()) {
			try (InputStream in = new FileInputStream(file)) {
				data.load(in);
			} catch (IOException e) {
				log.error("Cannot read " + file + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
	}

	/** The choices kept in the settings folder of the user (read again when that folder changes). */
	public static synchronized ViewPanelDatabase getInstance() {
		// The path is worked out on every call, so if the settings folder changes, a new instance
		// is read from the new file. Nothing is lost, because every change was already written.
		File f = new File(RSStaticAndUser.getUserPropertiesFileName(FILE_NAME));
		if (instance == null || !instance.file.equals(f))
			instance = new ViewPanelDatabase(f);
		return instance;
	}

	/** The mode stored for the role ("NonDim", "Dimensional", "Form"...), or null. */
	public synchronized String getPreferredRoleViewMode(String roleURI) {
		return data.getProperty(MODE_PREFIX + roleURI);
	}

	/** Stores the mode for the role; a null mode forgets it. */
	public synchronized void setPreferredRoleViewMode(String roleURI, String mode) {
		put(MODE_PREFIX + roleURI, mode);
	}

	/** The text of the member last selected for the dimension, or null. */
	public synchronized String getSelectedDimensionMember(Dimension<?> dimension) {
		// Dimensions are keyed by their name as XMLTools.jClarkNoPrefix renders it, so the key
		// does not depend on a prefix.
		return data.getProperty(MEMBER_PREFIX + XMLTools.jClarkNoPrefix(dimension.getName()));
	}

	/** Stores the text of the member selected for the dimension; null forgets it. */
	public synchronized void setSelectedDimensionMember(Dimension<?> dimension, String member) {
		put(MEMBER_PREFIX + XMLTools.jClarkNoPrefix(dimension.getName()), member);
	}

	/** Members are visible unless they were hidden in the role. */
	public synchronized boolean isDimensionMemberVisibleInRole(String roleURI, Member<?> member) {
		// Only the key's presence counts; the stored "true" is never read.
		return !data.containsKey(hiddenKey(roleURI, member));
	}

	public synchronized void setDimensionMemberVisibilityInRole(String roleURI, Member<?> member, boolean visible) {
		// Making a member visible removes its key, so the file holds only hidden members.
		put(hiddenKey(roleURI, member), visible ? null : "true"); //$NON-NLS-1$
	}

	/** A setting of the dimensional view (a preferred position) kept under its key, or null. */
	public synchronized String getDimensionPosition(String key) {
		return data.getProperty(POSITION_PREFIX + key);
	}

	/** Keeps a setting of the dimensional view under its key; null forgets it. */
	public synchronized void setDimensionPosition(String key, String value) {
		put(POSITION_PREFIX + key, value);
	}

	private static String hiddenKey(String roleURI, Member<?> member) {
		return HIDDEN_PREFIX + roleURI + "|" + XMLTools.jClarkNoPrefix(member.getDimension().getName()) + "|" //$NON-NLS-1$ //$NON-NLS-2$
				+ member.getMember();
	}

	/**
	 * A null value removes the key; any other value replaces it. The file is written only if that
	 * changed the data: removing an absent key, or putting "Form" over "Form", returns before the
	 * write.
	 */
	private void put(String key, String value) {
		if (value == null) {
			if (data.remove(key) == null)
				return;
		} else if (value.equals(data.put(key, value))) {
			return;
		}
		// The settings folder is created first, since the first write may happen before it exists.
		RSStaticAndUser.createRSPropertiesDir();
		// The whole file is rewritten on each change; a write error is logged and the value stays
		// in memory.
		try (OutputStream out = new FileOutputStream(file)) {
			data.store(out, "View choices per role"); //$NON-NLS-1$
		} catch (IOException e) {
			log.error("Cannot write " + file + ": " + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
