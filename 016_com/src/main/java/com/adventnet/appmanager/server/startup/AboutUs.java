/*
 * Modal or non-modal About dialog showing a logo, a website line, a support line and a Close
 * button. The constructor first builds the layout in initComponents. initInfo then replaces the
 * logo and both label texts with OEM strings, and fixes the size at 400 by 300. The Close button
 * and the window's close box both hide the dialog and dispose of it, so a closed instance is not
 * reused; each display creates a new one.
 */
package com.adventnet.appmanager.server.startup;

import com.adventnet.appmanager.server.framework.StartUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.nms.util.NmsUtil;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;

public class AboutUs extends javax.swing.JDialog implements ActionListener
{
	// Variables declaration - do not modify
	private javax.swing.JButton jButton1;
	private javax.swing.JButton jButton3;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JPanel jPanel2;
	private javax.swing.JPanel jPanel3;
	// End of variables declaration

	/** Creates new form AboutUs */
	public AboutUs(java.awt.Frame parent, boolean modal)
	{
		// When modal is true, show() blocks the caller until the dialog is hidden, as the tray
		// menu and main rely on.
		super(parent, modal);
		// initInfo must run after initComponents, because it uses the components created there and
		// overrides their icon and text.
		initComponents();
		initInfo();
	}

	private void initInfo()
	{
		// The logo path is relative to the working directory: the OEM file name under an images
		// directory.
		jButton3.setIcon( new ImageIcon("images"+File.separator+OEMUtil.getOEMString("am.about.logo")));
		jButton1.addActionListener(this);
		jLabel1.setText("Support : "+OEMUtil.getOEMString("product.talkback.mailid"));
		jLabel2.setText("Website : "+OEMUtil.getOEMString("company.website"));
		// This fixed size replaces the one computed by pack() in initComponents.
		setSize(new Dimension(400,300));
		setTitle("About Us");
	}

	public void actionPerformed(ActionEvent e)
	{
		// Close hides the dialog and releases its resources, like the window-close path.
		if(e.getSource() == jButton1)
		{
			setVisible(false);
			dispose();
		}
	}
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{//GEN-BEGIN:initComponents
		jPanel1 = new javax.swing.JPanel();
		jPanel2 = new javax.swing.JPanel();
		jButton3 = new javax.swing.JButton();
		jPanel3 = new javax.swing.JPanel();
		jButton1 = new javax.swing.JButton();
		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();

		setResizable(false);
		addWindowListener(new java.awt.event.WindowAdapter()
		{
			public void windowClosing(java.awt.event.WindowEvent evt)
			{
				closeDialog(evt);
			}
		});

		// jPanel1 stacks two rows: the logo panel at row 0 and the text-and-button panel at row 1.
		jPanel1.setLayout(new java.awt.GridBagLayout());

		jPanel1.setBackground(new java.awt.Color(241, 241, 241));
		jPanel1.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
		jPanel1.setToolTipText("");
		jPanel2.setLayout(new java.awt.GridBagLayout());

		jPanel2.setBackground(new java.awt.Color(241, 241, 241));
		// Placeholder icon; initInfo replaces it with the OEM logo.
		jButton3.setIcon(new javax.swing.ImageIcon("C:\\networkutilities\\about.gif"));
		jButton3.setAlignmentY(0.0F);
		// With no border, margin, focus or rollover, the button acts only as an image holder.
		jButton3.setBorder(null);
		jButton3.setMargin(new java.awt.Insets(0, 0, 0, 0));
		jButton3.setRequestFocusEnabled(false);
		jButton3.setRolloverEnabled(false);
		jPanel2.add(jButton3, new java.awt.GridBagConstraints());

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
		jPanel1.add(jPanel2, gridBagConstraints1);

		jPanel3.setLayout(new java.awt.GridBagLayout());

		jPanel3.setBackground(new java.awt.Color(241, 241, 241));
		jButton1.setBackground(new java.awt.Color(241, 241, 241));
		jButton1.setMnemonic('c');
		jButton1.setText("Close");
		jButton1.setBorder(new javax.swing.border.BevelBorder(javax.swing.border.BevelBorder.RAISED));
		// Equal minimum, maximum and preferred sizes keep the button at 73 by 26 whatever space
		// the grid gives it.
		jButton1.setMaximumSize(new java.awt.Dimension(73, 26));
		jButton1.setMinimumSize(new java.awt.Dimension(73, 26));
		jButton1.setPreferredSize(new java.awt.Dimension(73, 26));

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 5);
		jPanel3.add(jButton1, gridBagConstraints1);

		// initInfo overwrites this text with the OEM support string.
		jLabel1.setText("Support : "+NmsUtil.GetString("product.talkback.mailid"));
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTH;
		// The support label takes the spare width, which keeps the Close button at the right edge
		// in column 1 of the same row.
		gridBagConstraints1.weightx = 0.5;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
		jPanel3.add(jLabel1, gridBagConstraints1);

		// initInfo overwrites this text with the OEM website string.
		jLabel2.setText("Website : www.utilities.example");
		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.insets = new java.awt.Insets(5, 5, 0, 0);
		jPanel3.add(jLabel2, gridBagConstraints1);

		gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHEAST;
		jPanel1.add(jPanel3, gridBagConstraints1);

		getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

		// Sizes the dialog to its preferred layout; initInfo then sets the final size.
		pack();
	}//GEN-END:initComponents

	/** Closes the dialog */
	private void closeDialog(java.awt.event.WindowEvent evt)
	{
		// Same result as the Close button: the dialog is hidden and its native resources are
		// released.
		setVisible(false);
		dispose();
	}

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[])
	{
		// Standalone preview with a throwaway parent frame. The modal show() returns only after
		// the dialog is closed.
		AboutUs aboutUs = new AboutUs(new javax.swing.JFrame(),true);
		StartUtil.centerWindow(aboutUs);
		aboutUs.show();
	}
}
