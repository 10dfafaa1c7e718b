/*
 * Log4j appender that shows log messages in a Swing text component, either a JTextArea or a
 * JTextPane, chosen by the constructor used. Each accepted event's formatted message is appended
 * with a trailing newline; in the pane it is also styled and coloured by level. Filtering runs
 * through one ThresholdFilter that setLevel replaces and getLevel reads, and both constructors
 * start it at INFO.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.util.XMLTools;

import java.awt.Color;

import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.filter.ThresholdFilter;

/**
 * Handler, um Log-Informationen in einem UI darzustellen
 *
 */
public class FpLogHandler extends AbstractAppender {

	/**
	 * UI zur Darstellung der Informationen
	 */
	private JTextArea txtResult;

	/**
	 * UI zur Darstellung der Informationen
	 */
	private JTextPane paneResult;

	/**
	 * Konstruktor
	 * @param txtResult Textelement, zu dem die Ausgaben umgeleitet werden
	 */
	public FpLogHandler(JTextArea txtResult) {
		// No filter is passed here, so the setLevel call below installs the only filter that
		// append consults.
		super("UILogHandler", null , null, false, null); //$NON-NLS-1$
		this.txtResult = txtResult;
		this.paneResult = null;
		setLevel(Level.INFO);
	}

	/**
	 * Konstruktor
	 * @param paneResult Textelement, zu dem die Ausgaben umgeleitet werden
	 */
	public FpLogHandler(JTextPane paneResult) {
		super("UILogHandler", null , null, false, null); //$NON-NLS-1$
		this.paneResult = paneResult;
		this.txtResult = null;
		setLevel(Level.INFO);
	}

	@Override
	public void stop(){
		// After stopping, the target component is repainted so the last appended text becomes
		// visible.
		super.stop();
		if(txtResult != null){
			txtResult.repaint();
		}
		if(paneResult != null){
			paneResult.repaint();
		}
	}

	@Override
	public void append(LogEvent event) {
		// The appender checks its threshold filter itself; events below the set level yield DENY
		// and are dropped.
		if(getFilter().filter(event).equals(Filter.Result.DENY)){
			return;
		}
		String line;
		try {
			// If formatting the message throws, the event is skipped entirely.
			line = event.getMessage().getFormattedMessage();
		} catch (Exception e) {
			XMLTools.noopExceptionIgnored(e);
			return;
		}
		StringBuilder b = new StringBuilder();
		try {
			b.append(line);
			b.append("\n");
		} catch (Exception e) {
			XMLTools.noopExceptionIgnored(e);
		}
		if(txtResult != null){
			txtResult.append(b.toString());
		}
		if(paneResult != null){
			Document doc = paneResult.getDocument();
			try {
				// Attributset für die HTML-Elemente anlegen
				SimpleAttributeSet bSet = new SimpleAttributeSet();
				StyleConstants.setFontFamily(bSet, "Lucida Console"); //$NON-NLS-1$
				StyleConstants.setFontSize(bSet, 11);
				StyleConstants.setAlignment(bSet, StyleConstants.ALIGN_LEFT);
				bSet.addAttribute(StyleConstants.NameAttribute, HTML.Tag.CONTENT);
				// Farbe setzen
				Color color = Color.BLACK;
				// Level colours: DEBUG and TRACE blue, ERROR red, WARN orange (0xFF, 0x66, 0x00);
				// INFO and any other level stay black.
				if(Level.DEBUG.equals(event.getLevel())){
					color = Color.BLUE;
				}
				if(Level.TRACE.equals(event.getLevel())){
					color = Color.BLUE;
				}
				if(Level.ERROR.equals(event.getLevel())){
					color = Color.RED;
				}
				if(Level.WARN.equals(event.getLevel())){
					color = new Color(0xFF, 0x66,00);
				}
				StyleConstants.setForeground(bSet, color);
				// Absatz hinzufuegen
				doc.insertString(doc.getLength(), b.toString(), bSet);
			} catch (BadLocationException e) {
			}
		}
	}

	public Level getLevel(){
		Filter f = getFilter();
		if(f instanceof ThresholdFilter){
			return ((ThresholdFilter)f).getLevel();
		}
		// Fails whenever the current filter is not a ThresholdFilter, including when no filter is
		// set.
		throw new RuntimeException("no level"); //$NON-NLS-1$
	}

	public void setLevel(Level level){
		// The old filter is removed first so only one threshold stays active; after
		// setLevel(Level.WARN), INFO events are denied in append.
		Filter f = getFilter();
		if(f != null){
			removeFilter(f);
		}
		addFilter(ThresholdFilter.createFilter(level, Filter.Result.ACCEPT, Filter.Result.DENY));
	}

}
