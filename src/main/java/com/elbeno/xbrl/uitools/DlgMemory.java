/*
 * Modal dialog that shows the JVM's current maximum heap and lets the user edit the -Xmx value
 * kept in an ini file beside the launcher executable. getIniFileName derives that file's path from
 * a system property naming the executable. The text field is pre-filled by getMemoryFromFile, and
 * the OK button validates the entry before writeMemoryToFile replaces or appends the -Xmx line.
 * Because the dialog is modal, callers read getStatus after setVisible returns; only a valid OK
 * press yields OK.
 */
package com.elbeno.xbrl.uitools;

import com.elbeno.xbrl.gui.basic.ExceptionDialog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

public class DlgMemory extends JDialog {

	private static final long serialVersionUID = 1187089159362985527L;
	public static final int OK = 0;
	public static final int CANCEL = -1;
	/**
	 * Starts as CANCEL, so closing the window through its close box also reports cancel; only the
	 * OK listener switches it.
	 */
	private int status = CANCEL;

	public static void main(String[] args) {
		try {
			DlgMemory dialog = new DlgMemory(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	private JPanel jContentPane = null;
	private JPanel topPane = null;
	private JPanel bottomPane = null;
	private JButton cancelButton = null;
	private JLabel lblMemoryInformation = null;
	private JLabel lblCurrentMaxMemory = null;
	private JLabel lblMaxMemory = null;
	private JLabel lblNewMaxMemory = null;
	/**
	 * Holds the heap value without the -Xmx prefix, such as 512m; both validation and writing read
	 * it trimmed.
	 */
	private JTextField textField = null;
	private JButton okButton = null;

	public DlgMemory(JFrame parent) {
		super(parent,true);
		setTitle(Messages.getString("DlgMemory.this.title"));
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		initialize();
		this.setLocation(ExceptionDialog.relativePosition(parent));
	}
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// The position given here is overridden by the setLocation call the constructor makes
		// after initialize, so only the 480x159 size lasts.
		this.setBounds(100, 100, 480, 159);
		this.setContentPane(getJContentPane());

	}
	/**
	 * This method initializes jContentPane
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJContentPane() {
		if (jContentPane == null) {
			jContentPane = new JPanel();
			jContentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
			jContentPane.setLayout(new BorderLayout(0, 0));
			jContentPane.add(getTopPane(), BorderLayout.CENTER);
			jContentPane.add(getBottomPane(), BorderLayout.SOUTH);
		}
		return jContentPane;
	}
	private JPanel getTopPane() {
		if (topPane == null) {
			topPane = new JPanel();
			GridBagLayout gbl_topPane = new GridBagLayout();
			gbl_topPane.columnWidths = new int[]{46, 0, 0, 0};
			gbl_topPane.rowHeights = new int[]{14, 0, 0, 0};
			// Only the third column has weight, so it absorbs extra width and lets the text field,
			// which spans columns 1 and 2, stretch.
			gbl_topPane.columnWeights = new double[]{0.0, 0.0, 1.0, Double.MIN_VALUE};
			gbl_topPane.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
			topPane.setLayout(gbl_topPane);
			GridBagConstraints gbc_lblMemoryInformation = new GridBagConstraints();
			gbc_lblMemoryInformation.gridwidth = 3;
			gbc_lblMemoryInformation.insets = new Insets(5, 5, 5, 0);
			gbc_lblMemoryInformation.anchor = GridBagConstraints.NORTHWEST;
			gbc_lblMemoryInformation.gridx = 0;
			gbc_lblMemoryInformation.gridy = 0;
			topPane.add(getLblMemoryInformation(), gbc_lblMemoryInformation);
			GridBagConstraints gbc_lblCurrentMaxMemory = new GridBagConstraints();
			gbc_lblCurrentMaxMemory.gridwidth = 2;
			gbc_lblCurrentMaxMemory.insets = new Insets(0, 5, 5, 5);
			gbc_lblCurrentMaxMemory.anchor = GridBagConstraints.WEST;
			gbc_lblCurrentMaxMemory.gridx = 0;
			gbc_lblCurrentMaxMemory.gridy = 1;
			topPane.add(getLblCurrentMaxMemory(), gbc_lblCurrentMaxMemory);
			GridBagConstraints gbc_lblMaxMemory = new GridBagConstraints();
			gbc_lblMaxMemory.insets = new Insets(0, 0, 5, 0);
			gbc_lblMaxMemory.anchor = GridBagConstraints.WEST;
			gbc_lblMaxMemory.gridx = 2;
			gbc_lblMaxMemory.gridy = 1;
			topPane.add(getLblMaxMemory(), gbc_lblMaxMemory);
			GridBagConstraints gbc_lblNewMaxMemory = new GridBagConstraints();
			gbc_lblNewMaxMemory.anchor = GridBagConstraints.WEST;
			gbc_lblNewMaxMemory.insets = new Insets(0, 5, 0, 5);
			gbc_lblNewMaxMemory.gridx = 0;
			gbc_lblNewMaxMemory.gridy = 2;
			topPane.add(getLblNewMaxMemory(), gbc_lblNewMaxMemory);
			GridBagConstraints gbc_textField = new GridBagConstraints();
			gbc_textField.gridwidth = 2;
			gbc_textField.fill = GridBagConstraints.HORIZONTAL;
			gbc_textField.gridx = 1;
			gbc_textField.gridy = 2;
			topPane.add(getTextField(), gbc_textField);
		}
		return topPane;
	}
	private JPanel getBottomPane() {
		if (bottomPane == null) {
			bottomPane = new JPanel();
			bottomPane.setLayout(new FlowLayout(FlowLayout.TRAILING));
			bottomPane.add(getOkButton());
			// Relies on getOkButton having just assigned the okButton field; called before it,
			// this would register a null default button and Enter would not trigger OK.
			this.getRootPane().setDefaultButton(okButton);
			bottomPane.add(getCancelButton());
		}
		return bottomPane;
	}
	private JButton getCancelButton() {
		if (cancelButton == null) {
			cancelButton = new JButton(Messages.getString("DlgMemory.cancelButton.text"));
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					status = CANCEL;
					dispose();
				}
			});
			cancelButton.setActionCommand("Cancel");
		}
		return cancelButton;
	}
	public int getStatus() {
		return status;
	}
	private JLabel getLblMemoryInformation() {
		if (lblMemoryInformation == null) {
			lblMemoryInformation = new JLabel(Messages.getString("DlgMemory.lblMemoryInformation.text"));
		}
		return lblMemoryInformation;
	}
	private JLabel getLblCurrentMaxMemory() {
		if (lblCurrentMaxMemory == null) {
			lblCurrentMaxMemory = new JLabel(Messages.getString("DlgMemory.lblNewLabel.text"));
		}
		return lblCurrentMaxMemory;
	}
	private JLabel getLblMaxMemory() {
		if (lblMaxMemory == null) {
			// When the heap has no limit this reads "Unlimited Mb.".
			lblMaxMemory = new JLabel(getMaxMemory() + " Mb.");
		}
		return lblMaxMemory;
	}

	private String getMaxMemory(){
		long bytes = Runtime.getRuntime().maxMemory();
		// maxMemory reports Long.MAX_VALUE when there is no limit, so that case gets a word
		// instead of a number.
		if(bytes==Long.MAX_VALUE)return "Unlimited";
		// Integer division truncates to whole megabytes, e.g. 268435456 bytes gives "256" and
		// 268435455 gives "255".
		return  Long.toString(bytes/(1024*1024));
	}
	private JLabel getLblNewMaxMemory() {
		if (lblNewMaxMemory == null) {
			lblNewMaxMemory = new JLabel(Messages.getString("DlgMemory.lblNewLabel_1.text"));
		}
		return lblNewMaxMemory;
	}
	private JTextField getTextField() {
		if (textField == null) {
			textField = new JTextField();
			textField.setColumns(20);
			textField.setText(getMemoryFromFile());
		}
		return textField;
	}

	/**
	 * After trimming, accepts digits followed by at most one lowercase k or m. "512m" and "1024"
	 * pass, while "512M", "2g" and "5mm" fail. An empty entry or a bare suffix also fails, since
	 * at least one digit is required.
	 */
	private boolean isValidMemoryText(){
		String s = getTextField().getText().trim();
		int i=0;
		while(i<s.length() && Character.isDigit(s.charAt(i))){
			i++;
		}
		if(i==0)return false;
		if(i<s.length() && isValidMemoryChar(s.charAt(i)))i++;
		return i==s.length();
	}

	private boolean isValidMemoryChar(char c){
		return c=='k' || c=='m';
	}

	/**
	 * Returns the text after the first -Xmx on the first line containing it, up to the end of that
	 * line, so "-Xmx512m" yields "512m". The current maximum heap plus "m" is used when the file
	 * is absent or has no -Xmx line; a read failure yields a localized message.
	 */
	private String getMemoryFromFile(){
		String fileName = getIniFileName();
		if(fileName.equals("Error")){
			// The "Error" result from getIniFileName is shown in the field as is; having no
			// digits, it fails isValidMemoryText if OK is pressed unchanged.
			return fileName;
		}
		File file = new File(fileName);
		if(!file.exists()){
			return getMaxMemory() + "m";
		}
		else{
			try{
				FileReader fileReader=null;
				BufferedReader buffReader=null;
				try{
					String line;
					fileReader = new FileReader(file);
					buffReader = new BufferedReader(fileReader);
					while ((line=buffReader.readLine())!=null) {
						int k = line.indexOf("-Xmx");
						// Returning from inside the try still runs the finally block, so the
						// readers are closed on this path too.
						if(k>=0) return line.substring(k+4);
					}
				}finally {
					if (buffReader!=null) buffReader.close();
					if (fileReader!=null) fileReader.close();
				}
			}catch (FileNotFoundException e){
				return Messages.getString("DlgMemory.cantDetermine");
			}catch (IOException e){
				return Messages.getString("DlgMemory.cantDetermine");
			}
			// Reached when the file was read to the end without any -Xmx line.
			return getMaxMemory() + "m";
		}
	}

	/**
	 * Builds the ini path from the executable's path by dropping the last extension and adding
	 * ".rs.ini", e.g. "/opt/app/xbrl.exe" becomes "/opt/app/xbrl.rs.ini". A name without a dot
	 * keeps its whole name, so "/opt/app/xbrl" becomes "/opt/app/xbrl.rs.ini". The rslauncher
	 * property takes precedence over the launch4j one.
	 */
	private String getIniFileName(){
		String fullName=System.getProperty("rslauncher.exefile");
		if(fullName==null){
			fullName=System.getProperty("launch4j.exefile");
		}
		if(fullName==null){
			return Messages.getString("DlgMemory.ErrorNoSystemPropertySet");
		}
		int k = fullName.lastIndexOf(File.separator);
		// Falls back to a forward slash for paths written with '/' when the platform separator
		// differs, such as a backslash separator on Windows.
		if(k<0){
			k = fullName.lastIndexOf('/');
		}
		if(k>=0){
			String path = fullName.substring(0,k+1);
			String fileName = fullName.substring(k+1);
			int n=fileName.lastIndexOf('.');
			String newFileName=fileName;
			if(n>=0){
				 newFileName = fileName.substring(0,n);
			}
			return path+newFileName+".rs.ini";
		}
		// Both callers test for this exact literal when the path has no directory part.
		return "Error";
	}

	private JButton getOkButton() {
		if (okButton == null) {
			okButton = new JButton(Messages.getString("DlgMemory.okButton.text"));
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if(isValidMemoryText()){
						writeMemoryToFile();
						status = OK;
						dispose();
					}else{
						// getInstance gives the listener the dialog itself as the message box
						// parent, since "this" here would be the anonymous listener.
						JOptionPane.showMessageDialog(getInstance(),Messages.getString("DlgMemory.invalidMemoryValueMessage"),"Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			// Matches the Cancel button's preferred size so both buttons in the trailing flow row
			// are the same width.
			okButton.setPreferredSize(getCancelButton().getPreferredSize());
			okButton.setActionCommand("OK");
		}
		return okButton;
	}

	private DlgMemory getInstance(){
		return this;
	}

	/**
	 * Reads the whole ini file, rejoining its lines with "\n" so any original line endings become
	 * "\n", then splices the new value into that text and rewrites the file. Failures while
	 * choosing the file or writing it are reported in error message boxes.
	 */
	private void writeMemoryToFile(){
		String fileName = getIniFileName();
		if(fileName.equals("Error")){
			JOptionPane.showMessageDialog(this,Messages.getString("DlgMemory.errorFileName"),"Error",JOptionPane.ERROR_MESSAGE);
			return;
		}
		File file = new File(fileName);
		String s=null;
		if(file.exists()){
			try{
				FileReader fileReader=null;
				BufferedReader buffReader=null;
				try{
					String line;
					fileReader = new FileReader(file);
					buffReader = new BufferedReader(fileReader);
					StringBuilder content = new StringBuilder();
					while ((line=buffReader.readLine())!=null) {
						content.append(line);
						content.append("\n"); // append line return
					}
					s=content.toString();
				}finally {
					if (buffReader!=null) buffReader.close();
					if (fileReader!=null) fileReader.close();
				}
			}catch (FileNotFoundException e){
				s=null;
			}catch (IOException e){
				s=null;
			}
		}
		String print;
		// A missing or unreadable file leads to a file containing only the single -Xmx line.
		if(s==null){
			print = "-Xmx" + getTextField().getText().trim();
		}else{
			int k = s.indexOf("-Xmx");
			if(k>=0){
				// Skips the old value: first its digits, then any suffix up to the next
				// whitespace, so the rest of the line and later lines survive. E.g. "-Xmx512m
				// -Dx=1\n" with the entry "1024m" becomes "-Xmx1024m -Dx=1\n".
				int i = k+4;
				while(i<s.length() && Character.isDigit(s.charAt(i))){
					i++;
				}
				while(i<s.length() && !Character.isWhitespace(s.charAt(i))){
					i++;
				}
				print = s.substring(0,k+4) + getTextField().getText().trim() + s.substring(i);
			}else{
				// Ensures the appended -Xmx option starts on its own line even if the existing
				// text lacks a trailing newline.
				if(!s.endsWith("\n"))s+="\n";
				print=s+"-Xmx" + getTextField().getText().trim();
			}
		}
		try{
			FileWriter fileWriter = null;
			try {
				fileWriter = new FileWriter(file);
				fileWriter.write(print);
			}finally{
				if(fileWriter!=null)fileWriter.close();
			}
		}catch (FileNotFoundException e){
			JOptionPane.showMessageDialog(this,Messages.getString("DlgMemory.CantOpenOrCreate")+":\n" + fileName +"\n" + e.getMessage() + "\n\n" + Messages.getString("DlgMemory.tryAdministrative"),"Error",JOptionPane.ERROR_MESSAGE);
		}catch (IOException e){
			JOptionPane.showMessageDialog(this,Messages.getString("DlgMemory.CantOpenOrCreate")+":\n" + fileName +"\n" + e.getMessage() + "\n\n" + Messages.getString("DlgMemory.tryAdministrative"),"Error",JOptionPane.ERROR_MESSAGE);
		}catch (Exception e){
			JOptionPane.showMessageDialog(this,Messages.getString("DlgMemory.CantOpenOrCreate")+":\n" + fileName +"\n" + e.getMessage() + "\n\n" + Messages.getString("DlgMemory.tryAdministrative"),"Error",JOptionPane.ERROR_MESSAGE);
		}
	}
}
