package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TooManyListenersException;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.TransferHandler;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XBRLFilesTransferHandler extends TransferHandler {

	private static final long serialVersionUID = 5321205958166754324L;
	private SupportDropURI handler;
	private static DataFlavor urlDataFlavor;
	private static DataFlavor urlListDataFlavor;
	public static Logger log = LogManager.getLogger(XBRLFilesTransferHandler.class);

	static {
		try {
			urlDataFlavor = new DataFlavor("application/x-java-url;class=java.net.URL");
			urlListDataFlavor = new DataFlavor("text/uri-list;class=java.lang.String");
		} catch (ClassNotFoundException e) {
			// The representation classes are JDK classes and always available
		}
	}

	public interface SupportDropURI {
		void dropURI(URI uri);
	}

	/**
	 * To set a DropTarget Icon on the component
	 * 
	 * @param component
	 */
	public static void setComponentDropIcon(final Component component) {
		try {
			// A DropTarget exists only after a transfer handler is installed, which is why both
			// setup methods call setTransferHandler first.
			DropTarget dropTarget = component.getDropTarget();
			if (dropTarget != null) {
				dropTarget.addDropTargetListener(new DropTargetListener() {
					private Cursor restoreCursor = null;

					@Override
					public void dragEnter(DropTargetDragEvent event) {
						// Saved so that dragExit and drop can restore the cursor the component had
						// before the drag.
						restoreCursor = component.getCursor();
						component.setCursor(DragSource.DefaultCopyDrop);
					}

					@Override
					public void dragOver(DropTargetDragEvent event) {
						// Nothing to do
					}

					@Override
					public void dropActionChanged(DropTargetDragEvent event) {
						// Nothing to do
					}

					@Override
					public void dragExit(DropTargetEvent event) {
						if (restoreCursor != null) {
							component.setCursor(restoreCursor);
							restoreCursor = null;
						} else {
							component.setCursor(Cursor.getDefaultCursor());
						}
					}

					@Override
					public void drop(DropTargetDropEvent event) {
						if (restoreCursor != null) {
							component.setCursor(restoreCursor);
							restoreCursor = null;
						} else {
							component.setCursor(Cursor.getDefaultCursor());
						}
					}
				});
			} else {
				log.warn("Component DropTarget is null, cannot set proper icons");
			}
		} catch (TooManyListenersException e) {
		}
	}

	public XBRLFilesTransferHandler(SupportDropURI h) {
		handler = h;
	}

	public boolean canImport(TransferHandler.TransferSupport support) {
		return (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)
				|| support.isDataFlavorSupported(urlDataFlavor) || support.isDataFlavorSupported(urlListDataFlavor) || (support
				.isDataFlavorSupported(DataFlavor.stringFlavor) && isURL(support)));

	}

	/**
	 * If drop action is not accepted, we are not able to check the URL. Then we
	 * will assume it is a URL, if not, better accept it anyways and then
	 * gracefully fail.
	 * 
	 * @param support
	 */
	private boolean isURL(TransferHandler.TransferSupport support) {
		try {
			// Only real drops can read the dragged text here, so pasted plain strings are refused
			// and only file, URL or URI-list flavors can be pasted.
			if (!support.isDrop()) {
				return false;
			}
			Object dropObject = support.getTransferable().getTransferData(DataFlavor.stringFlavor);
			// The text must both parse as a URL and convert to a URI, because importData makes the
			// same two conversions before passing it on.
			URL url = new URL(dropObject.toString());
			url.toURI();
		} catch (InvalidDnDOperationException e) {
			return true;
		} catch (UnsupportedFlavorException | IOException | URISyntaxException e) {
			return false;
		}
		return true;
	}

	// we accept javaFileListFlavor, urlListDataFlavor, urlDataFlavor and
	// stringFlavor holding a URL, any other type of transfer will be rejected.
	public boolean importData(TransferHandler.TransferSupport support) {
		try {
			if (support.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
				Object input = support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
				if (input instanceof java.util.List<?>) {
					@SuppressWarnings("unchecked")
					java.util.List<Object> list = (java.util.List<Object>) input;
					if (list.size() > 0) {
						// In case a file has been dragged, this list is either null, or a list of Files. 
						for (Object obj : list) {
							if (obj instanceof java.io.File) {
								File file = (File) obj;
								// Internet shortcut files are opened to forward the link they
								// contain, not the shortcut file itself.
								if (file.getName().toLowerCase().endsWith(".url") || file.getName().toLowerCase().endsWith(".website")) {
									// Read the file as an internet shortcut and drop the URL it points to
									FileInputStream fis = new FileInputStream(file);
									InputStreamReader isr = new InputStreamReader(fis, Charset.forName("Windows-1252"));
									BufferedReader in = new BufferedReader(isr);
									try {
										String line;
										boolean internetShortcut = false;
										// Only the first "URL=" line inside the [InternetShortcut]
										// section counts. A later section header ends that
										// section, so a "URL=" line under another header is
										// ignored.
										while ((line = in.readLine()) != null) {
											if ("[InternetShortcut]".equals(line)) {
												internetShortcut = true;
												continue;
											}
											if (internetShortcut) {
												if (line.startsWith("URL=")) {
													try {
														handler.dropURI(new URI(line.substring(4)));
													} catch (URISyntaxException e) {
														ExceptionDialog.showMessage(e);
													}
													break;
												}
												if (line.startsWith("[")) {
													internetShortcut = false;
												}
											}
										}
									} finally {
										in.close();
									}
								} else {
									handler.dropURI(file.toURI());
								}
							}
						}
						// An empty list, or one with no File entries, is still reported as
						// imported.
						return true; // The file has already been fully processed above
					}
				}
				return true;
			}
			// Flavors are tried from richest to plainest: file list, URI list, single URL, then
			// raw text.
			if (support.isDataFlavorSupported(urlListDataFlavor)) {
				String textURIListFlavorObject = (String) support.getTransferable().getTransferData(urlListDataFlavor);
				if (textURIListFlavorObject != null) {
					List<URL> result = textURIListToFileList(textURIListFlavorObject);
					for (URL url : result) {
						handler.dropURI(url.toURI());
					}
					// Reported as imported even when every line of the list was skipped.
					return true;
				}
			}
			if (support.isDataFlavorSupported(urlDataFlavor)) {
				Object uriFlavorObject = support.getTransferable().getTransferData(urlDataFlavor);
				if (uriFlavorObject instanceof URL) {
					try {
						handler.dropURI(((URL) uriFlavorObject).toURI());
						return true;
					} catch (URISyntaxException e) {
						// fall-through, will try to see if URL was embedded on
						// a stringFlavor
					}
				}
			}
			if (support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
				// We try to get anything that might be sent through here.
				Object dropObject = support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				if (dropObject != null) {
					// Text that is not a URL throws here, and the catch below turns that into a
					// false result.
					URL url = new URL(dropObject.toString());
					handler.dropURI(url.toURI());
					return true;
				}
			}
		} catch (UnsupportedFlavorException | IOException | URISyntaxException e) {
		}
		return false;
	}

	/**
	 * Parses a "text/uri-list" string.
	 * 
	 * @param s
	 *            DataFlavor.stringFlavor DataFlavor string object
	 * @return List of URL objects for the usable URI strings on the list;
	 *         lines starting with '#' and malformed URIs are skipped.
	 */
	private static List<URL> textURIListToFileList(String s) {
		List<URL> list = new ArrayList<URL>(1);
		// Splitting on both CR and LF handles CRLF line ends without producing empty entries.
		StringTokenizer st = new StringTokenizer(s, "\r\n");
		while (st.hasMoreTokens()) {
			String url = st.nextToken();
			if (url.startsWith("#")) {
				// the line is a comment
				continue;
			}
			try {
				URI uri = new URI(url);
				URL fileURL = uri.toURL();
				list.add(fileURL);
			} catch (URISyntaxException | IllegalArgumentException | MalformedURLException ex) {
				// malformed URI
				continue;
			}
		}
		return list;
	}

	protected Transferable createTransferable(JComponent c) {
		// Only a JList source can be dragged out, as the text of its first selected value. With
		// nothing selected, no drag starts.
		if (c instanceof JList) {
			JList<?> list = (JList<?>) c;
			Object value = list.getSelectedValue();
			if (value != null) {
				return new StringSelection(value.toString());
			}
		}
		return null;
	}

	public int getSourceActions(JComponent c) {
		// Dragging out only offers a copy, so the source list is never changed.
		return COPY;
	}

	public static void setupFilesTransferHandler(JComponent c, SupportDropURI h) {
		c.setTransferHandler(new XBRLFilesTransferHandler(h));
		setComponentDropIcon(c);
	}
	
	public static void setupFilesTransferHandler(JFrame frame, SupportDropURI listener) {
		frame.setTransferHandler(new XBRLFilesTransferHandler(listener));
		setComponentDropIcon(frame);
	}


}
