/*
 * Main station window, built once by getMainContentPane. The top row holds the prompt field with
 * the logo. The left column stacks the image panel, the about text and the current-state field.
 * The scrolling status pane fills the centre. The prompt, state and image setters post their
 * changes with SwingUtilities.invokeLater, so the changes reach the components on the Swing event
 * thread whichever thread calls them. The frame is maximized each time it is shown.
 */
package com.cydezo.megamouth.core;

import com.cydezo.cyclone.driver.DriverUtilities;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.Font;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

public class DefaultUI extends JFrame
{
  private static final Dimension IMAGE_DIMENSION = new Dimension( 500, 500 );
  private static final Dimension APP_DIMENSION = new Dimension( 1100, 900 );

  private static final long serialVersionUID = 1L;

  private JPanel mainContentPane_;
  private JPanel imagePanel_;
  private StatusTextPane statusPanel_;
  private JScrollPane statusScroll_;
  private JTextField stateField_;
  private JTextField promptField_;
  private JPanel aboutPanel_;
  private JTextPane aboutText_;
  private JLabel logo_;
  private Level statusLogDisplayLevel_ = Level.INFO;

  public DefaultUI( MegamouthProperties properties )
  {
    init( properties );
  }

  /**
   * The "core.station.logLevel" property sets the status display level, with INFO as the default.
   */
  protected void init( MegamouthProperties properties )
  {
    this.setPreferredSize( APP_DIMENSION );
    this.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
    this.setContentPane( getMainContentPane( properties ) );
    setStatusLogDisplayLevel( properties.getProperty( "core.station.logLevel", "INFO" ) );
  }

  public Level getStatusLogDisplayLevel()
  {
    return statusLogDisplayLevel_;
  }

  /**
   * Level.parse accepts names such as "FINE" or integer values. Any unparsable value falls back to
   * INFO instead of failing construction.
   */
  private void setStatusLogDisplayLevel( String logDisplayLevel )
  {
    try
    {
      statusLogDisplayLevel_ = Level.parse( logDisplayLevel );
    } catch( IllegalArgumentException iae )
    {
      statusLogDisplayLevel_ = Level.INFO;
    }
  }

  /**
   * Builds the layout only on the first call. The init methods must run before the panels are
   * assembled, because the assembly reads the fields they set rather than their return values.
   * pack() sizes the frame from the preferred sizes, including the 1100x900 preferred frame size.
   */
  private JPanel getMainContentPane( MegamouthProperties properties )
  {
    if( mainContentPane_ == null )
    {
      mainContentPane_ = new JPanel( new BorderLayout() );
      initAbout( properties );
      initLogo();
      initImagePanel();
      initStatusPanel( properties );
      initStateField( properties );
      initPromptField( properties );

      JPanel instruction = new JPanel( new BorderLayout() );
      instruction.add( imagePanel_, BorderLayout.NORTH );
      instruction.add( aboutPanel_, BorderLayout.CENTER );
      instruction.add( stateField_, BorderLayout.SOUTH );
      instruction.setVisible( true );

      mainContentPane_.setComponentOrientation( ComponentOrientation.LEFT_TO_RIGHT );
      mainContentPane_.setBorder( BorderFactory.createEtchedBorder( EtchedBorder.RAISED ) );
      // Font style 0 is plain, and style 1 elsewhere is bold.
      mainContentPane_.setFont( new Font( "MingLiU", 0, 12 ) );
      mainContentPane_.add( instruction, BorderLayout.WEST );
      mainContentPane_.add( statusScroll_, BorderLayout.CENTER );

      JPanel subPane = new JPanel();
      subPane.setLayout( new BorderLayout() );
      subPane.add( promptField_, BorderLayout.CENTER );
      subPane.add( logo_, BorderLayout.EAST );

      mainContentPane_.add( subPane, BorderLayout.NORTH );
      pack();
    }
    return mainContentPane_;
  }

  protected JPanel initAbout( MegamouthProperties properties )
  {
    aboutPanel_ = new JPanel();
    aboutPanel_.setLayout( new BoxLayout( aboutPanel_, BoxLayout.Y_AXIS ) );
    aboutPanel_.setBorder( BorderFactory.createTitledBorder( properties.getMessage( "megamouth.ui.about.title" ) ) );
    aboutText_ = new JTextPane();
    // A null background makes the text pane take its parent's background, so the about text blends
    // into the panel.
    aboutText_.setBackground( null );
    aboutText_.setFocusable( false );
    aboutPanel_.add( aboutText_ );
    aboutPanel_.setFocusable( false );
    return aboutPanel_;
  }

  public void setAboutText( String text )
  {
    aboutText_.setText( text );
  }

  protected JTextField initPromptField( MegamouthProperties properties )
  {
    promptField_ = new JTextField();
    promptField_.setEditable( false );
    promptField_.setFocusable( false );
    promptField_.setFont( new Font( "MingLiU", 1, 20 ) );
    promptField_.setBorder( BorderFactory.createTitledBorder( properties.getMessage( "megamouth.ui.prompt.title" ) ) );
    return promptField_;
  }

  /**
   * The text is captured as a final local so the Runnable can set it later on the event thread.
   */
  public void setPromptField( final String prompt )
  {
    SwingUtilities.invokeLater( new Runnable()
    {
      public void run()
      {
        promptField_.setText( prompt );
        validate();
        repaint();
      }
    } );
  }

  protected JLabel initLogo()
  {
    logo_ = new JLabel();
    logo_.setText( "" );
    logo_.setIcon( new ImageIcon( DefaultUI.class.getResource( "logo.png" ) ) );
    return logo_;
  }

  /**
   * The status pane is read-only. The vertical scroll bar is always shown, so the layout does not
   * shift as text grows.
   */
  protected JScrollPane initStatusPanel( MegamouthProperties properties )
  {
    statusPanel_ = new StatusTextPane();
    statusPanel_.setEditable( false );
    statusPanel_.setFocusable( false );
    statusPanel_.setFont( new Font( "Default", Font.ITALIC, 14 ) );
    statusScroll_ = new JScrollPane( statusPanel_ );
    statusScroll_.setBorder( BorderFactory.createTitledBorder( properties.getMessage( "megamouth.ui.status.title" ) ) );
    statusScroll_.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS );
    return statusScroll_;
  }

  public StatusTextPane getStatusPanel()
  {
    return statusPanel_;
  }

  /**
   * Like the prompt field, the state field is read-only and not focusable, and its text is
   * centred.
   */
  protected JTextField initStateField( final MegamouthProperties properties )
  {
    stateField_ = new JTextField();
    stateField_.setEditable( false );
    stateField_.setFocusable( false );
    stateField_.setFont( new Font( "MingLiU", 1, 20 ) );
    stateField_.setSize( 20, 30 );
    stateField_.setHorizontalAlignment( SwingConstants.CENTER );
    stateField_.setBorder( BorderFactory.createTitledBorder( properties
        .getMessage( "megamouth.ui.currentState.title" ) ) );
    return stateField_;
  }

  public void setStateField( final String stateName )
  {
    SwingUtilities.invokeLater( new Runnable()
    {
      public void run()
      {
        stateField_.setText( stateName );
        validate();
        repaint();
      }
    } );
  }

  /**
   * CardLayout shows one child at a time. setImage keeps exactly one card by clearing the panel
   * first.
   */
  protected JPanel initImagePanel()
  {
    imagePanel_ = new JPanel( new CardLayout() );
    imagePanel_.setPreferredSize( getImageSize() );
    imagePanel_.setFocusable( false );
    return imagePanel_;
  }

  /**
   * Null and unsupported source types are ignored. A String is treated as an image name and turned
   * into a label at the 500x500 image size; if no label results, the current image stays. A
   * JComponent is installed as is, with an empty card name.
   */
  public void setImage( Object source )
  {
    if( source == null )
    {
      return;
    }

    final JComponent image;
    final Object name;
    if( source instanceof String )
    {
      // Create new image object
      image = DriverUtilities.createImageLabel( getClass(), source.toString(),
          source.toString(), getImageSize().width, getImageSize().height );
      if( image == null )
      {
        return;
      }
      name = ((JLabel)image).getName();
    }
    else if( source instanceof JComponent )
    {
      // Use JComponent - its ready to be installed!
      image = (JComponent)source;
      name = "";
    }
    else
    {
      // no idea - bail out
      return;
    }

    SwingUtilities.invokeLater( new Runnable()
    {
      public void run()
      {
        // The panel is cleared and refilled in one event-thread task, so the panel always ends up
        // with just the new card.
        imagePanel_.removeAll();
        imagePanel_.add( image, name );
        validate();
        repaint();
      }
    } );
    // Yield only lets other threads run after the task is queued. It does not wait for the image
    // to be installed.
    Thread.yield();
  }

  protected Dimension getImageSize()
  {
    return IMAGE_DIMENSION;
  }

  @Override
  public void setVisible( boolean b )
  {
    super.setVisible( b );
    setApplicationState();
  }

  /**
   * Protected so a subclass can choose another window state. By default, the frame is maximized in
   * both directions.
   */
  protected void setApplicationState()
  {
    setExtendedState( JFrame.MAXIMIZED_BOTH );
  }

}
