/*
 * Edits a numeric XBRL fact in a Swing formatted field. The field draws a small marker at the
 * digit where the fact's precision or decimals stop. The user can drag that marker to change the
 * exactitude, or click it to switch between precision and decimals mode. initialize swaps the
 * inherited mouse listeners for wrappers that forward to them unless the marker takes the gesture.
 * On every text change, a document listener rebuilds the hit strips in rects, and a second
 * listener commits valid edits. State is shared between calls: paintComponent sets rPoint, and the
 * mouse handlers read it. A press on the marker sets bDragDecPrec, and the release clears it.
 */
package com.rs.xbrl.instance;

import com.elbeno.xbrl.gui.basic.AppContext;
import com.elbeno.xbrl.om.instance.XBRLFact;
import com.elbeno.xbrl.om.instance.XBRLFactNumeric;
import com.elbeno.xbrl.om.instance.XBRLNumber;
import com.rs.xbrl.common.actions.HasNumericFactHelper;
import com.rs.xbrl.common.gui.jung.SvgImage;
import com.rs.xbrl.common.gui.numericfactsoptions.NumericFactHelper;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.math.BigDecimal;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Deque;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JFormattedTextField;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.DefaultFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.Document;

import net.sf.saxon.trans.XPathException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Overrides initialize, commitEdit, getTextForCommit and createPopupMenuSubItems from the
 * key-binding base field to add the exactitude handling.
 */
public class XBRLNumericTextField extends JFormattedTextFieldWithKeyBindings {

	private static final long serialVersionUID = -7723128266027789170L;

	private static Logger log = LogManager.getLogger(XBRLNumericTextField.class);

	/**
	 * These icons stay null if the SVG resource is missing or fails to render. getFormat then
	 * returns null and no marker is painted.
	 */
	private static Icon decimalsIcon;
	private static Icon precisionIcon;
	private static Icon decimalsIconLock;
	private static Icon precisionIconLock;

	/**
	 * View pattern with grouping, up to 32 fraction digits and negatives in parentheses; for
	 * example, -1234.5 shows as (1,234.5).
	 */
	private static final DecimalFormat dispFormat = new DecimalFormat("#,##0.################################;(#,##0.################################)",
			DecimalFormatSymbols.getInstance());

	/**
	 * Edit pattern with no grouping and a leading minus; for example, -1234.5 shows as -1234.5.
	 */
	private static final DecimalFormat editFormat = new DecimalFormat(
			"###############################0.################################;-###############################0.################################",
			DecimalFormatSymbols.getInstance());

	private static final String ICON_GENERATION_FAILED = "SVG icon generation failed for: ";

	static {
		// Each of the four icons loads the same way: it is looked up on the context class loader
		// and rendered at 10x8. A failure is only logged at debug level.
		URL decimalsURL = Thread.currentThread().getContextClassLoader().getResource("decimals.svg");
		if (decimalsURL != null) {
			try {
				SvgImage svgImg = new SvgImage(decimalsURL, 10, 8);
				decimalsIcon = new ImageIcon(svgImg.getImage());
			} catch (Exception e) {
				log.debug(ICON_GENERATION_FAILED + decimalsURL, e);
			}
		}
		URL decimalsLockURL = Thread.currentThread().getContextClassLoader().getResource("decimalsLock.svg");
		if (decimalsLockURL != null) {
			try {
				SvgImage svgImg = new SvgImage(decimalsLockURL, 10, 8);
				decimalsIconLock = new ImageIcon(svgImg.getImage());
			} catch (Exception e) {
				log.debug(ICON_GENERATION_FAILED + decimalsLockURL, e);
			}
		}
		URL precisionURL = Thread.currentThread().getContextClassLoader().getResource("precision.svg");
		if (precisionURL != null) {
			try {
				SvgImage svgImg = new SvgImage(precisionURL, 10, 8);
				precisionIcon = new ImageIcon(svgImg.getImage());
			} catch (Exception e) {
				log.debug(ICON_GENERATION_FAILED + precisionURL, e);
			}
		}
		URL precisionLockURL = Thread.currentThread().getContextClassLoader().getResource("precisionLock.svg");
		if (precisionLockURL != null) {
			try {
				SvgImage svgImg = new SvgImage(precisionLockURL, 10, 8);
				precisionIconLock = new ImageIcon(svgImg.getImage());
			} catch (Exception e) {
				log.debug(ICON_GENERATION_FAILED + precisionLockURL, e);
			}
		}
	}

	/**
	 * Hit area of the marker: 4 px wide and full height, rebuilt on each paint. Until the first
	 * paint it has zero size, so contains is false.
	 */
	private Rectangle rPoint = new Rectangle(0, 0, 0, 0);

	/**
	 * True from a left press on the marker until the next release; while it is set, drags change
	 * the exactitude instead of selecting text.
	 */
	private boolean bDragDecPrec = false;

	/**
	 * Vertical strips ordered from right to left, built by createRectangles. Index 0 is the 2 px
	 * strip at the right edge, and the last filled slot is everything left of the digits. Unfilled
	 * trailing slots stay null.
	 */
	private transient Rectangle2D[] rects = new Rectangle2D[0];

	/**
	 * Mouse listeners the component had before initialize replaced them; the wrappers forward
	 * events to these.
	 */
	private transient MouseListener lis[]=null;

	private transient MouseMotionListener mlis[]=null;

	/**
	 * Last numeric value reported or set; firePropertyChange drops value events whose number
	 * equals it.
	 */
	private transient XBRLNumber localCurrentValueCopy = null;

	private transient NumericValueValidadorDocumentListener numericValidator = new NumericValueValidadorDocumentListener();

	private ResetExactitudeAction resetExactitudeAction = null;
	private EnableAction enableAction = null;

	public XBRLNumericTextField() {
		// No element definition is available for a field created without a fact.
		super(null);
		initialize();
	}

	/**
	 * f must be non-null, since its element definition is read before anything else.
	 */
	public XBRLNumericTextField(XBRLFactNumeric f) {
		super(f.getElementDefinition());
		initialize();
		setValue(f);
	}

	@Override
	protected void initialize() {
		super.initialize();
		this.setHorizontalAlignment(SwingConstants.TRAILING);

		// The inherited motion listeners must be captured before removal and before the wrapper is
		// added, or the wrapper would forward to itself.
		mlis = this.getMouseMotionListeners();

		for (MouseMotionListener m:mlis)
			this.removeMouseMotionListener(m);

		this.addFocusListener(getFocusListener());

		this.addMouseMotionListener(getMouseMotionAdapter());

		lis = this.getMouseListeners();

		for (MouseListener m:lis)
			this.removeMouseListener(m);

		this.addMouseListener(getMouseListener());

		// Listener order matters: the strips are rebuilt first, then the validator may commit the
		// new text.
		this.getDocument().addDocumentListener(getDocumentListener());

		this.getDocument().addDocumentListener(numericValidator);

		// Sizes are probably zero here, so these strips are provisional until a press rebuilds
		// them.
		createRectangles(getText());

	}

	private FocusListener getFocusListener() {
		return new FocusListener() {

			@Override
			public void focusLost(FocusEvent pfocusEvent) {
				// do Nothing
			}

			@Override
			public void focusGained(FocusEvent pfocusEvent) {
				// Deferred until the current focus event has been processed, so the caret lands at
				// the end of the text then shown.
				SwingUtilities.invokeLater(() -> {
					// move the caret to the end of the text
					Document doc = getDocument();
					if (doc != null)
						setCaretPosition(doc.getLength());
				});
			}
		};
	}

	private MouseMotionAdapter getMouseMotionAdapter() {
		return new MouseMotionAdapter() {
			@Override
			public void mouseDragged(MouseEvent e) {
				// Marker drag: finds the strip under the pointer and sets the matching exactitude.
				// It returns without forwarding, so the inherited handler does not extend a text
				// selection.
				if (bDragDecPrec && rects != null && !isUserLockEditExactitude()) {
					Point p = e.getPoint();
					for (int i = 0; i < rects.length; i++) {
						if (rects[i] != null && rects[i].contains(p)) {
							// The value equals the number of strips to the right of this one. For
							// "123.45" there are 7 strips. The strip between the midpoints of 4
							// and 5 (i=2) gives 4, the left remainder (i=6) gives 0, and i=0 gives
							// INF.
							int value = rects.length - i - 1;
							// the right-most strip selects the special exactitude value
							if (i == 0) {
								value = XBRLFactNumeric.INF;
							}
							XBRLFactNumeric fn = (XBRLFactNumeric) getValue();
							if (!fn.isNil()) {
								if (fn.getFormat() == XBRLNumber.ExactitudeMode.PRECISION) {
									setPrecision(value);
								} else if (fn.getFormat() == XBRLNumber.ExactitudeMode.DECIMALS) {
									// The strip count is a number of significant digits, so in
									// decimals mode it is converted to decimals against the fact's
									// current string.
									setDecimals(XBRLFactNumeric.inferredDecimals(value, fn.getStringValue()));
								}
							}
							break;
						}
					}
					return;
				}

				for (MouseMotionListener m:mlis)
					m.mouseDragged(e);
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				// Both branches forward the move, so inherited behaviour is kept; only the cursor
				// differs: a hand over the marker when editing is not locked.
				if (rPoint != null && rPoint.contains(e.getPoint()) && !isUserLockEditExactitude()) {
					for (MouseMotionListener m:mlis)
						m.mouseMoved(e);
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				} else {
					for (MouseMotionListener m:mlis)
						m.mouseMoved(e);
					setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
				}
			}
		};
	}

	private MouseListener getMouseListener() {
		return new MouseListener() {
			private Point storedPosition;

			@Override
			public void mouseReleased(MouseEvent e) {
				bDragDecPrec = false;

				// A release exactly where the marker press happened counts as a click. It toggles
				// PRECISION and DECIMALS, while any other release goes to the inherited listeners.
				if (e.getPoint().equals(storedPosition) && e.getButton() == MouseEvent.BUTTON1) {
					XBRLFactNumeric fn = (XBRLFactNumeric) getValue();

					if (fn != null && XBRLFactNumberFormatter.isValidText(getText()) && !fn.isNil()) {
						try {
							String s = fn.getStringValue();
							// Re-setting the value from its own string before changing the mode.
							// new BigDecimal throws on non-numeric text, and that case is skipped
							// silently.
							fn.setValue(new BigDecimal(s), s);
							fn.setFormat(
									fn.getFormat() == XBRLNumber.ExactitudeMode.PRECISION ? XBRLNumber.ExactitudeMode.DECIMALS : XBRLNumber.ExactitudeMode.PRECISION);
							repaint();
						} catch (NumberFormatException nfe) {
							// ignored, the text is not a valid number
						}
					}
				} else {
					for (MouseListener m:lis)
						m.mouseReleased(e);
				}
			}

			@Override
			public void mousePressed(MouseEvent e) {
				// A marker press needs the left button, an already focused field, a point inside
				// rPoint and no user lock. Otherwise the press goes to the inherited listeners.
				if (e.getID() == MouseEvent.MOUSE_PRESSED 
						&& e.getButton() == MouseEvent.BUTTON1 
						&& e.getComponent().hasFocus() 
						&& rPoint != null
						&& rPoint.contains(e.getPoint()) 
						&& !isUserLockEditExactitude()) {
					storedPosition = e.getPoint();
					bDragDecPrec = true;
					// Rebuilt at press time so the strips match the field's current width and font
					// before dragging starts.
					createRectangles(getText());
				} else {
					for (MouseListener m:lis)
						m.mousePressed(e);
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				for (MouseListener m:lis)
					m.mouseClicked(e);
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				for (MouseListener m:lis)
					m.mouseEntered(e);
			}

			@Override
			public void mouseExited(MouseEvent e) {
				for (MouseListener m:lis)
					m.mouseExited(e);
			}
		};
	}

	private DocumentListener getDocumentListener() {
		return new DocumentListener() {

			@Override
			public void changedUpdate(DocumentEvent e) {
				createRectangles(getText());
			}

			@Override
			public void insertUpdate(DocumentEvent e) {
				createRectangles(getText());
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				createRectangles(getText());
			}

		};
	}

	/**
	 * False unless the running application exposes the numeric-fact helper and that helper reports
	 * the lock. It is queried on every mouse move, press and paint.
	 */
	private boolean isUserLockEditExactitude() {
		boolean bLockEditPrecision = false;
		Object app = AppContext.getApplication();
		if (app instanceof HasNumericFactHelper) {
			bLockEditPrecision = ((HasNumericFactHelper) app).getNewNumericFactsHelper().isLockEditExactitude();
		}
		return bLockEditPrecision;
	}

	/**
	 * Counts digits from the first non-zero digit or the first non-digit onward. "007" gives 1,
	 * "-0.050" gives 4 because the minus ends the skipping, and "0.05" gives 2.
	 */
	private int countRelevantChars(String text) {
		int count = 0;

		boolean bAccountNo0s = true;

		for (char c: text.toCharArray()) {
			if (Character.isDigit(c)) {
				if (bAccountNo0s && c != '0') {
					bAccountNo0s = false;
				}
				if (!bAccountNo0s) {
					count++;
				}
			} else {
				bAccountNo0s = false;
			}
		}

		return count;
	}

	/**
	 * Splits the text into groups, each a digit plus the non-digits after it. Leading zeros join
	 * the group of the next character, and an all-zero text yields no group. Groups are pushed to
	 * the front, so the rightmost group is measured first.
	 */
	private void createRectangles(String text) {
		int totalRectangles = 2;
		totalRectangles += countRelevantChars(text);
		// Partial or full "nil" forms one letter group, so one strip is added to hold it.
		if ("n".equals(text)) {
			totalRectangles++;
		}
		if ("ni".equals(text)) {
			totalRectangles++;
		}
		if ("nil".equals(text)) {
			totalRectangles++;
		}

		Deque<String> lastNumbers = new LinkedList<>();

		StringBuilder buff = new StringBuilder();
		int i = 0;
		boolean excludeZeros = true;
		while (i < text.length()) {
			do {
				char c = text.charAt(i);
				buff.append(c);
				i++;
				if (c == '0' && excludeZeros && i < text.length()) {
					continue;
				}
				if (i < text.length()) {
					excludeZeros = false;
				}
				if (Character.isDigit(c) || i >= text.length())
					break;
			} while (true);
			while (i < text.length() && !Character.isDigit(text.charAt(i))) {
				buff.append(text.charAt(i));
				i++;
			}
			if (!excludeZeros) {
				lastNumbers.addFirst(buff.toString());
			}
			buff.setLength(0);
		}

		// Sized to fit every group plus the two edge strips, even when the digit count is smaller.
		// For "123.45" both counts give 7.
		this.rects = new Rectangle2D[Math.max(totalRectangles, lastNumbers.size() + 2)];

		i = 0;

		float prevWidth = 0;
		float width = this.getWidth();
		float height = this.getHeight();

		Rectangle2D.Float r = new Rectangle2D.Float(width - 2, 0, 2, height);

		float xPos = width - 2;

		rects[i++] = r;

		while (!lastNumbers.isEmpty()) {
			String str = lastNumbers.removeFirst();
			// Each strip spans from the midpoint of one group to the midpoint of the next group to
			// its left. Strip boundaries therefore fall on character centres of the right-aligned
			// text.
			float currWidth = (float) (this.getFontMetrics(this.getFont()).getStringBounds(str, 0, str.length(), getGraphics()).getWidth());
			float rWidth = prevWidth + (currWidth / 2);
			prevWidth = (currWidth / 2);
			xPos -= rWidth;
			r = new Rectangle2D.Float(xPos, 0, rWidth, height);
			rects[i++] = r;
		}

		// The rest of the field to the left of the last midpoint; dragging here gives exactitude
		// 0.
		r = new Rectangle2D.Float(0, 0, xPos, height);
		rects[i] = r;
	}

	@Override
	public void setValue(Object value) {
		// Validation is switched off while the text is replaced. Otherwise the document events
		// from setting the value would run commitEdit on the value being set.
		numericValidator.bValidate = false;
		if (value instanceof XBRLFactNumeric) {
			XBRLFactNumeric fact = (XBRLFactNumeric) value;
			XBRLFactNumberFormatter vf = new XBRLFactNumberFormatter(dispFormat, fact, XBRLFactNumberFormatter.Role.VIEW);
			XBRLFactNumberFormatter ef = new XBRLFactNumberFormatter(editFormat, fact, XBRLFactNumberFormatter.Role.EDIT);
			// The view formatter is the default and display formatter, and the edit formatter is
			// used while focused. So the parenthesised grouped form shows only when the field is
			// not being edited.
			this.setFormatterFactory(new DefaultFormatterFactory(vf, vf, ef));
			// Stored before super.setValue, so the value event it fires can be compared against
			// this number.
			localCurrentValueCopy = fact.getNumericValue();
		} else {
			this.setFormatterFactory(new DefaultFormatterFactory());
		}
		super.setValue(value);
		numericValidator.bValidate = true;

		// Nil facts and non-fact values get no tooltip.
		if (value instanceof XBRLFactNumeric && !((XBRLFactNumeric) value).isNil()) {
			setToolTipText(getPrecisionOrDecimalsValue());
		} else {
			setToolTipText(null);
		}
	}

	@Override
	public void commitEdit() throws ParseException {
		Object value = null;

		JFormattedTextField.AbstractFormatter format = this.getFormatter();
		if (format != null) {
			// Parses with whichever formatter is active. If the result is not a numeric fact,
			// nothing is committed and no error is raised.
			value = format.stringToValue(getText());
			if (value instanceof XBRLFactNumeric) {
				XBRLFactNumeric fact = (XBRLFactNumeric) value;
				if (fact.isDead()) {
					throw new ParseException(null, 0);
				}
				try {
					// A non-blank nil is never stored through the superclass. A nillable element
					// only announces "CommitEvent", and a non-nillable one fails validation.
					if (!fact.isBlank() && fact.isNil()) {
						if (!fact.getElementDefinition().getNillable()) {
							XPathException xe = new XPathException(Messages.getString("XBRLFactEditor.NinNotAllowed"));
							throw xe;
						} else {
							firePropertyChange("CommitEvent", false, true);
						}
					} else
						super.commitEdit();
				} catch (XPathException e) {
					// Listeners get the exception under "Validation" before callers see it as a
					// ParseException with the same message.
					firePropertyChange("Validation", null, e);
					throw new ParseException(e.getMessage(), 0);
				}
			}
		}
	}

	@Override
	public String getTextForCommit() {
		Object value = this.getValue();
		if (!(value instanceof XBRLFactNumeric)) {
			String text = super.getText();
			// For a non-fact value, the raw text is accepted if either format can parse it.
			// DecimalFormat.parse(String) only needs a leading number, so "12x" is returned
			// unchanged, while unparsable text becomes "".
			if (text != null && !text.isEmpty()) {
				try {
					// accept the text only if one of the formats can parse it
					editFormat.parse(text);
					return text;
				} catch (ParseException e) {
					try {
						dispFormat.parse(text);
						return text;
					} catch (ParseException e1) {
						e1.printStackTrace();
						return "";
					}
				}
			} else
				return "";
		}

		XBRLFactNumeric txt = (XBRLFactNumeric) value;

		// For a fact, the canonical numeric string is returned, or null when the fact does not
		// hold a number.
		if (txt.isNumber()) {
			return txt.getNumericValueAsString();
		} else {
			return null;
		}
	}

	@Override
	protected void firePropertyChange(String eventName, Object oldValue, Object newValue) {
		// Only "value" events are filtered; every other property goes straight to the superclass.
		if ("value".equals(eventName)) {
			boolean inf;
			if (newValue instanceof XBRLFactNumeric) {
				XBRLFactNumeric fact = (XBRLFactNumeric) newValue;
				if (fact.isDead()) {
					inf = true;
				} else {
					inf = false;
					if (oldValue != null && newValue != null) {
						XBRLNumber value = ((XBRLFactNumeric) newValue).getNumericValue();
						if (value != null && localCurrentValueCopy != null) {
							// The number is unchanged, so the event is dropped even if the fact
							// object differs. This only applies when an old value existed.
							if (value.eq(localCurrentValueCopy)) {
								// No actual change...
								return;
							}
						}
						localCurrentValueCopy = value;
					}
					// Delivered directly to every registered listener. Unlike the superclass path,
					// this is not skipped when old and new are equal objects.
					PropertyChangeEvent event = new PropertyChangeEvent(this, eventName, oldValue, newValue);
					for (PropertyChangeListener pcl : this.getPropertyChangeListeners()) {
						pcl.propertyChange(event);
					}
				}
			} else
				inf = true;
			// Dead facts and non-fact values take the normal path and are not compared against the
			// stored number.
			if (inf)
				super.firePropertyChange(eventName, oldValue, newValue);
		} else
			super.firePropertyChange(eventName, oldValue, newValue);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);

		Object value = getValue();
		// Nothing is drawn over the text for no value, or for a deleted or dead fact.
		if (value instanceof XBRLFact && (((XBRLFact) value).isDeleted() || ((XBRLFact) value).isDead()) || value == null) {
			return;
		}

		String value1 = this.getText();
		// While "n", "ni" or "nil" is typed, no marker is drawn. A complete "nil" gets a red cross
		// in a square of field height at the right end.
		if (value instanceof XBRLFactNumeric && value1.length() > 0 && "nil".startsWith(value1)) {
			if ("nil".equals(value1)) {
				Rectangle r = this.getBounds();
				g.setColor(Color.RED);
				g.drawLine(r.width - r.height + 1, 0, r.width + 1, r.height + 1);
				g.drawLine(r.width - r.height + 1, r.height - 1, r.width + 1, -2);
			}
			return;
		}

		StringBuilder sblValue = new StringBuilder();
		char[] chArr = value1.toCharArray();
		for (char c: chArr) {
			if (Character.isDigit(c)) {
				sblValue.append(c);
			}
		}

		int countOfZerosAtLeft = 0;
		for (int i = 0; i < sblValue.length(); i++) {
			if (sblValue.charAt(i) == '0') {
				countOfZerosAtLeft++;
			} else {
				break;
			}
		}

		String fraction = "";
		if (value instanceof XBRLFactNumeric) {
			fraction = ((XBRLFactNumeric) value).getStringValue();
		}

		// Number of digit characters left of the marker: the significant digits plus the leading
		// zeros, which are shown but not significant.
		int precision = getPrecision(fraction) + countOfZerosAtLeft;

		// If the digits run out, for example with INF, the marker sits after the last digit.
		if (sblValue.length() - precision < 0) {
			precision = 0;
			precision = sblValue.length();
			countOfZerosAtLeft = 0;
		}

		if (precision < 0) {
			precision = 0;
		}

		// Example: "1,234.50" in precision 3 gives the digits "123", and the walk below copies
		// "1,23". The marker is then placed after the text's width up to and including the 3.
		String strToLocate = sblValue.substring(0, precision);

		StringBuilder numericVal = new StringBuilder();
		int j = 0;
		for (int i = 0; i < strToLocate.length(); i++) {
			while (value1.charAt(j) != strToLocate.charAt(i)) {
				numericVal.append(value1.charAt(j));
				j++;
			}
			numericVal.append(value1.charAt(j));
			j++;
		}

		int width = (int) this.getFontMetrics(this.getFont()).getStringBounds(numericVal.toString(), g).getWidth();
		int totalWidth = (int) this.getFontMetrics(this.getFont()).getStringBounds(value1, g).getWidth();

		Icon icon = getFormat();
		if (icon != null) {
			// The text is right-aligned by initialize, so its left edge is the field width minus
			// the text width. It is clamped to 0 when the text is wider than the field.
			int x = this.getWidth() - totalWidth;

			x = x < 0 ? 0 : x;

			// The icon is centred on the cut point, shifted 1 px unless it sits at the end of the
			// text. The precision icon hangs from the top and the decimals icon sits on the
			// bottom.
			Point p = new Point(x + width - (icon.getIconWidth() / 2) + (width != totalWidth ? 1 : 0),
					((XBRLFactNumeric) value).getFormat() == XBRLNumber.ExactitudeMode.PRECISION ? 0 : this.getHeight() - icon.getIconHeight());

			rPoint.y = 0;
			rPoint.height = this.getHeight();
			// The hit area is 4 px centred on the icon, and the mouse handlers read it until the
			// next paint.
			rPoint.x = p.x + (icon.getIconWidth() / 2) - 2;
			rPoint.width = 4;

			icon.paintIcon(this, g, p.x, p.y);
		}
		setToolTipText(getPrecisionOrDecimalsValue());
	}

	/**
	 * Significant digits for the current fact. This is Integer.MAX_VALUE for no fact, a
	 * non-number, INF, or neither mode. In decimals mode it is inferred from the decimals and the
	 * given string.
	 */
	private int getPrecision(String fraction) {
		int precision = Integer.MAX_VALUE;
		XBRLFactNumeric numericFact = (XBRLFactNumeric) getValue();
		if (numericFact == null)
			return precision;
		if (numericFact.isNumber()) {
			if (numericFact.isPrecision()) {
				precision = XBRLFactNumeric.parseExactitudeValue(numericFact.getPrecision());
			} else if (numericFact.isDecimals()) {
				precision = XBRLFactNumeric.inferredPrecision(numericFact.getDecimals(), fraction);
			}
		}
		if (precision == XBRLFactNumeric.INF) {
			precision = Integer.MAX_VALUE;
		}

		return precision;
	}

	private String getPrecisionOrDecimalsValue() {
		XBRLFactNumeric numericFact = (XBRLFactNumeric) getValue();
		if (numericFact == null) {
			return null;
		} else if (numericFact.isNumber()) {
			if (!numericFact.isBlank()) {
				XBRLNumber numericValue = numericFact.getNumericValue();
				// The rounded value is shown with exactly the real or inferred number of decimals,
				// in the default locale's number format.
				NumberFormat numberInstance = NumberFormat.getNumberInstance();
				int decimals = numericValue.getDecimalsRealOrInferred();
				numberInstance.setMinimumFractionDigits(decimals);
				numberInstance.setMaximumFractionDigits(decimals);
				XBRLNumber rounded = numericValue.round();
				if (numericFact.getFormat() == XBRLNumber.ExactitudeMode.PRECISION) {
					String prec = numericFact.getPrecision();
					if ("INF".equalsIgnoreCase(prec)) {
						return Messages.getString("XBRLNumericTextField.INF_P");
					}
					return String.format(Messages.getString("XBRLNumericTextField.Precision"), prec, numberInstance.format(rounded.getValue()));
				} else if (numericFact.getFormat() == XBRLNumber.ExactitudeMode.DECIMALS) {
					String deci = numericFact.getDecimals();
					if ("INF".equalsIgnoreCase(deci)) {
						return Messages.getString("XBRLNumericTextField.INF_D");
					}
					return String.format(Messages.getString("XBRLNumericTextField.Decimals"), deci, numberInstance.format(rounded.getValue()));
				}
			} else {
				// A blank fact still reports its configured exactitude, just without a value.
				if (numericFact.isDecimals()) {
					String deci = numericFact.getDecimals();
					return String.format(Messages.getString("XBRLNumericTextField.DecimalsNoValue"), deci);
				} else if (numericFact.isPrecision()) {
					String prec = numericFact.getPrecision();
					return String.format(Messages.getString("XBRLNumericTextField.PrecisionNoValue"), prec);
				}
			}
		}

		// Reached for non-numbers, and for numbers whose mode matches neither branch.
		return Messages.getString("XBRLNumericTextField.INF");
	}

	/**
	 * Requires a current value. Nil and non-number facts are left unchanged. The fact is rebuilt
	 * from its own string before the precision is applied, and the repaint moves the marker.
	 */
	private void setPrecision(int value) {
		XBRLFactNumeric numericFact = (XBRLFactNumeric) getValue();
		if (numericFact == null)
			throw new NullPointerException("Cannot set precision for a Null value");
		if (!numericFact.isNil() && numericFact.isNumber()) {
			try {
				String s = numericFact.getStringValue();
				numericFact.setValue(new BigDecimal(s), s);
				numericFact.setPrecision(XBRLFactNumeric.parseExactitudeValue(value));
				repaint();
			} catch (NumberFormatException nfe) {
				// ignored, the text is not a valid number
			}
		}
	}

	/**
	 * Same steps as setPrecision, but it sets decimals; the caller supplies a value already
	 * converted to decimals.
	 */
	private void setDecimals(int value) {
		XBRLFactNumeric numericFact = (XBRLFactNumeric) getValue();
		if (numericFact == null)
			throw new NullPointerException("Cannot set decimals for a Null value");
		if (!numericFact.isNil() && numericFact.isNumber()) {
			try {
				String s = numericFact.getStringValue();
				numericFact.setValue(new BigDecimal(s), s);
				numericFact.setDecimals(XBRLFactNumeric.parseExactitudeValue(value));
				repaint();
			} catch (NumberFormatException nfe) {
				// ignored, the text is not a valid number
			}
		}
	}

	/**
	 * Returns null for no value or for a fraction fact, and paintComponent then draws no marker.
	 * The lock variants are chosen while the user lock is on.
	 */
	private Icon getFormat() {
		XBRLFactNumeric numericFact = (XBRLFactNumeric) getValue();
		if (numericFact == null || numericFact.isFraction()) {
			return null;
		}
		if (isUserLockEditExactitude()) {
			return numericFact.getFormat() == XBRLNumber.ExactitudeMode.PRECISION ? precisionIconLock : decimalsIconLock;
		} else
			return numericFact.getFormat() == XBRLNumber.ExactitudeMode.PRECISION ? precisionIcon : decimalsIcon;
	}

	@Override
	protected void createPopupMenuSubItems(JPopupMenu menui) {
		Object app = AppContext.getApplication();
		// Resetting the exactitude is offered only when the application has the helper and editing
		// is not locked. Enabling is offered only while the field is disabled.
		if (app instanceof HasNumericFactHelper
				&& !((HasNumericFactHelper) app).getNewNumericFactsHelper().isLockEditExactitude()) {
			menui.addSeparator();
			menui.add(new JMenuItem(getResetExactitudeAction()));
		}

		if (!this.isEnabled()) {
			menui.add(new JMenuItem(getEnableAction()));
		}
	}

	/**
	 * Created on first use and then reused, so every menu shares one action instance;
	 * getEnableAction works the same way.
	 */
	private Action getResetExactitudeAction() {
		if (resetExactitudeAction == null)
			resetExactitudeAction = new ResetExactitudeAction();
		return resetExactitudeAction;
	}

	private Action getEnableAction() {
		if (enableAction == null)
			enableAction = new EnableAction();
		return enableAction;
	}

	@Override
	public void clear() {
		// Cleared first so that the next value set is not dropped as a duplicate of the old
		// number.
		this.localCurrentValueCopy = null;
		this.setValue(null);
	}

	private class NumericValueValidadorDocumentListener implements DocumentListener {

		/**
		 * Off until the first setValue finishes, and off again during each later setValue.
		 */
		boolean bValidate = false;

		private void validateText() {
			if (!bValidate)
				return;
			try {
				DefaultFormatter fmt = (DefaultFormatter) XBRLNumericTextField.this.getFormatter();
				// Commits on each keystroke only when the active formatter commits on valid edits.
				// A parse failure is reported as a "Validation" event instead of being thrown.
				if (fmt.getCommitsOnValidEdit()) {
					commitEdit();
				}
			} catch (ParseException e1) {
				firePropertyChange("Validation", null, e1);
			}
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			validateText();
		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			validateText();
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			validateText();
		}
	}

	private class ResetExactitudeAction extends AbstractAction {
		private static final long serialVersionUID = 5413524349689663790L;

		ResetExactitudeAction() {
			super(Messages.getString("XBRLNumericTextField.resetExactitudeMenuItem"));
			this.putValue(SHORT_DESCRIPTION, Messages.getString("XBRLNumericTextField.resetExactitudeMenuItem.tooltip"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Applies the helper's default mode and value for the fact's element. It does nothing
			// when there is no fact or the application lacks the helper.
			XBRLFactNumeric fact = (XBRLFactNumeric) XBRLNumericTextField.this.getValue();
			if (fact != null) {
				Object app = AppContext.getApplication();
				if (app instanceof HasNumericFactHelper) {
					NumericFactHelper newNumericFactsHelper = ((HasNumericFactHelper) app).getNewNumericFactsHelper();
					XBRLNumber.ExactitudeMode format = newNumericFactsHelper.getFormat(fact.getElementDefinition());
					if (format == XBRLNumber.ExactitudeMode.DECIMALS) {
						XBRLNumericTextField.this.setDecimals(newNumericFactsHelper.getFormatValue(fact.getElementDefinition()));
					} else if (format == XBRLNumber.ExactitudeMode.PRECISION) {
						XBRLNumericTextField.this.setPrecision(newNumericFactsHelper.getFormatValue(fact.getElementDefinition()));
					}
				}
			}
		}
	}

	private class EnableAction extends AbstractAction {

		private static final long serialVersionUID = -7957127349106129514L;

		EnableAction() {
			super(Messages.getString("XBRLNumericTextField.enableMenuItem"));
			this.putValue(SHORT_DESCRIPTION, Messages.getString("XBRLNumericTextField.ennableMenuItem.tooltip"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// Offered only while the field is disabled; it re-enables the field.
			XBRLNumericTextField.this.setEnabled(true);
		}

	}

}
