/*
 * Builds the startup window shown while the calculator loads: a bold heading, a short message and
 * an indeterminate progress bar stacked in one panel. The constructor does all the work, and
 * because the close button is ignored, the code that shows this frame must also hide or dispose
 * it.
 */
package com.quarovio.components;

import java.awt.BorderLayout;
import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class PFC_LoadingFrame extends JFrame
{
	public PFC_LoadingFrame()
	{
		getRootPane().putClientProperty( "JRootPane.titleBarShowIcon", true );

		setTitle( "Pipe Flow Calculations" );
		setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

		// Three icon sizes let the platform pick the closest fit for the title bar and taskbar.
		List<Image> icons = new ArrayList<>();
		icons.add( new ImageIcon( getClass().getResource( "/icons/app_icon_16.png" ) ).getImage() );
		icons.add( new ImageIcon( getClass().getResource( "/icons/app_icon_32.png" ) ).getImage() );
		icons.add( new ImageIcon( getClass().getResource( "/icons/app_icon_48.png" ) ).getImage() );
		setIconImages( icons );

		JLabel lblTitle = new JLabel( "Starting Pipe Flow Calculations..." );
		lblTitle.putClientProperty( "FlatLaf.style", "font: bold +3" );

		JLabel lblInfo = new JLabel( "Please wait while the calculator is loading." );

		JProgressBar progressBar = new JProgressBar();
		progressBar.setIndeterminate( true );

		// The 12-pixel vertical gap separates the three rows.
		JPanel panel = new JPanel( new BorderLayout( 0, 12 ) );
		panel.setBorder( BorderFactory.createEmptyBorder( 20, 24, 20, 24 ) );

		panel.add( lblTitle, BorderLayout.NORTH );
		panel.add( lblInfo, BorderLayout.CENTER );
		panel.add( progressBar, BorderLayout.SOUTH );

		add( panel );

		pack();
		// Setting the size after pack replaces the packed size with a fixed 420 by 150 window.
		setSize( 420, 150 );
		// Passing null centres the frame on the screen.
		setLocationRelativeTo( null );
	}
}
