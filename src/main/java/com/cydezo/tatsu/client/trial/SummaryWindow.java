/*
 * Builds and shows a modal end-of-trial dialog that reports an integer score and an average
 * movement time in milliseconds. The constructor calls initComponents, which first has
 * initNonScoreSummary and initScoreSummary build their two sub-panels. It then stacks those with a
 * thank-you row and icon in a fixed-size top area, and places a centered OK button below. All
 * component fields are created inside these init methods, so they are null until the constructor's
 * first step has run. The caller is blocked until the dialog is dismissed with OK or closed.
 */
package com.cydezo.tatsu.client.trial;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;

/**
* This class generates the summary page of a usability task.
* The final score and average movement time are only shown 
* when both are non-zero.
* 
*/
public class SummaryWindow extends  JDialog
{
	
	private static final long serialVersionUID = 397347790262939052L;

	// Components //	
	private JPanel mainPanel_;	
	private JButton okButton_;		
	private JLabel nonScoreSummary_;		
	private JLabel thankYou_;		
	private JLabel avgMtSummaryLabel_;		
	private JPanel avgMtPanel_;		
	private JLabel avgMtLabel_;		
	private JPanel bottomCenterPanel_;		
	private JPanel bottomLeftPanel_;		
	private JPanel bottomPanel_;		
	private JPanel bottomRightPanel_;		
	private JPanel nonScoreSummaryPanel_;		
	private JLabel scoreSummaryLabel_;		
	private JPanel scoreSummaryPanel_;		
	private JPanel scorePanel_;		
	private JLabel scoreLabel_;		
	private JLabel space_;		
	private JLabel tatsuIcon_;		
	private JPanel thankYouPanel_;		
	private JPanel topPanel_;		
	
	/**
	 * Every panel and label is given this color when its init method builds it, so changing it
	 * here recolors the whole dialog.
	 */
	private Color backgroundColor_ = Color.white;
	
	private Logger log_;
		
	
	/**
	* Constructor of Summary class.
	* 
	* @param finalScore 	Accumulated score
	* @param avgMovementTime	Average movement time in milliseconds
	* 
	*/
	public SummaryWindow(int finalScore, double avgMovementTime) {
	    
	    log_= Logger.getLogger(SummaryWindow.class.getName());
		initComponents(finalScore, avgMovementTime); 
		// Both inputs are logged exactly as passed in, before the display truncates the movement
		// time.
		log_.info("finalScore: " + finalScore);
		log_.info("avgMT: " + avgMovementTime);
	    
		// Because the dialog is modal, setVisible(true) at the end of the constructor does not
		// return until the dialog is disposed, so whoever constructs it waits for the user.
		setModal(true);		
        setTitle("Summary");  		
        setLocation(400, 300);  
		// The fixed 375 by 275 main panel fits inside this 400 by 290 window, and resizing is
		// disabled so the pinned layout keeps its shape.
		setSize( 400, 290 ); 
		setResizable(false);
		// mainPanel_ exists only after initComponents has run, so this add must stay after that
		// call.
		getContentPane().add(mainPanel_);	
		// Closing through the window control disposes the dialog just as OK does, which also
		// releases the modal block.
		this.setDefaultCloseOperation(
		         WindowConstants.DISPOSE_ON_CLOSE);
			
		// The listener only disposes the dialog, so the caller cannot tell whether OK or the
		// window control closed it.
		okButton_.addActionListener(new ActionListener() {
			  public void actionPerformed(ActionEvent e) {
			    dispose();
			    
			  }
			});	
	     
	     // Called last, after every component and listener is in place, because for a modal dialog
	     // this call blocks, and any setup placed after it would only run once the dialog had
	     // closed.
	     setVisible(true);			
	}	
	/**
	 * This method initiates all components and icons appearing in the usability test summary window.
	 * Components include buttons, panels, and labels.
	 * <p>
	 * @param finalScore 	Accumulated score
	 * <p>
	 * @param avgMovementTime 	Average movement time in milliseconds
	 * <p>
	 * 
	 */	
	private void initComponents(int finalScore, double avgMovementTime) {
		// These are the components used by the outer layout; the summary panels and their labels
		// are created by the two helper methods called below.
		mainPanel_ = new JPanel();	
		topPanel_ = new JPanel();	
		thankYouPanel_ = new JPanel();	
		thankYou_ = new JLabel();	
		space_ = new JLabel();	
		tatsuIcon_ = new JLabel();	
		bottomPanel_ = new JPanel();	
		bottomLeftPanel_ = new JPanel();	
		bottomCenterPanel_ = new JPanel();	
		okButton_ = new JButton();	
		bottomRightPanel_ = new JPanel();		
		
		// Every outer component gets the shared background color; the helper methods do the same
		// for the components they create.
		mainPanel_.setBackground(backgroundColor_);
		topPanel_.setBackground(backgroundColor_);
		thankYouPanel_.setBackground(backgroundColor_);
		thankYou_.setBackground(backgroundColor_);
		space_.setBackground(backgroundColor_);
		tatsuIcon_.setBackground(backgroundColor_);
		bottomPanel_.setBackground(backgroundColor_);
		bottomLeftPanel_.setBackground(backgroundColor_);
		bottomCenterPanel_.setBackground(backgroundColor_);
		bottomRightPanel_.setBackground(backgroundColor_);
				

		// Both helpers must run before topPanel_ is filled, because they assign
		// nonScoreSummaryPanel_ and scoreSummaryPanel_, which are added to it a few lines below.
		initNonScoreSummary();
		initScoreSummary(finalScore, avgMovementTime);
		// Minimum, maximum and preferred sizes are pinned to one value so layout managers can
		// neither stretch nor shrink the panel; most containers below follow the same pattern.
		mainPanel_.setMaximumSize(new Dimension(375, 275));
        mainPanel_.setMinimumSize(new Dimension(375, 275));
        mainPanel_.setPreferredSize(new Dimension(375, 275));

        // Vertical stack of three rows in a 200-pixel-high area: the completion message (50 high),
        // the score block (50 high) and the thank-you row with the icon.
        topPanel_.setLayout(new BoxLayout(topPanel_, javax.swing.BoxLayout.Y_AXIS));
        topPanel_.setMaximumSize(new Dimension(375, 200));
        topPanel_.setMinimumSize(new Dimension(375, 200));
        topPanel_.setPreferredSize(new Dimension(375, 200));
        topPanel_.add(nonScoreSummaryPanel_);
        
        topPanel_.add(scoreSummaryPanel_);


        thankYouPanel_.setLayout(new BoxLayout(thankYouPanel_, javax.swing.BoxLayout.X_AXIS));
        // A maximum height of Integer.MAX_VALUE lets this row take whatever vertical space is left
        // in topPanel_ once the two 50-pixel rows are placed.
        thankYouPanel_.setMaximumSize(new Dimension(375, 2147483647));
        thankYouPanel_.setMinimumSize(new Dimension(375, 150));
        thankYouPanel_.setPreferredSize(new Dimension(375, 22));

        // Style 0 is Font.PLAIN; the bold value labels in initScoreSummary use style 1.
        thankYou_.setFont(new Font("Times New Roman", 0, 20));
        thankYou_.setText("    Thank you! ");
        thankYou_.setMaximumSize(new Dimension(125, 22));
        thankYou_.setMinimumSize(new Dimension(108, 22));
        thankYou_.setPreferredSize(new Dimension(108, 22));
        thankYouPanel_.add(thankYou_);

        // A label holding only blanks serves as a horizontal spacer between the thank-you text and
        // the icon in this horizontal box.
        space_.setText("            ");
        thankYouPanel_.add(space_);

        tatsuIcon_.setHorizontalAlignment(SwingConstants.TRAILING);
        
	     // Load the icon image
	     ImageIcon tatsuIcon = ImageLoader.createImageIcon("tatsuIcon.jpg","Tatsu Icon");
         // The label shows only the loaded icon and carries no text.
         tatsuIcon_.setIcon(tatsuIcon);
     
        
        tatsuIcon_.setVerticalAlignment(SwingConstants.TOP);
        // Swing clamps alignment values above 1.0 down to 1.0, so this acts as full right
        // alignment in the box layout.
        tatsuIcon_.setAlignmentX(2.0F);
        tatsuIcon_.setHorizontalTextPosition(SwingConstants.RIGHT);
        tatsuIcon_.setPreferredSize(new Dimension(180, 78));
        tatsuIcon_.setMaximumSize(new Dimension(200, 90));
        tatsuIcon_.setMinimumSize(new Dimension(180, 78));
        thankYouPanel_.add(tatsuIcon_);

        topPanel_.add(thankYouPanel_);

        // mainPanel_ keeps JPanel's default FlowLayout, so topPanel_ and bottomPanel_ flow in that
        // order and wrap onto separate rows, since each is as wide as the panel.
        mainPanel_.add(topPanel_);

        // Three horizontal cells: two empty BorderLayout panels on the left and right flank the OK
        // button in the middle, which keeps the button away from the edges.
        bottomPanel_.setLayout(new BoxLayout(bottomPanel_, javax.swing.BoxLayout.X_AXIS));
        bottomPanel_.setMaximumSize(new Dimension(375, 50));
        bottomPanel_.setMinimumSize(new Dimension(375, 50));
        bottomPanel_.setPreferredSize(new Dimension(375, 50));

        bottomLeftPanel_.setLayout(new BorderLayout());
        bottomPanel_.add(bottomLeftPanel_);

        bottomCenterPanel_.setLayout(new BoxLayout(bottomCenterPanel_, javax.swing.BoxLayout.X_AXIS));
        okButton_.setText(" OK ");
        bottomCenterPanel_.add(okButton_);
        bottomPanel_.add(bottomCenterPanel_);

        bottomRightPanel_.setLayout(new BorderLayout());
        bottomPanel_.add(bottomRightPanel_);
        
        mainPanel_.add(bottomPanel_);
	}
	/**
	 * Initiates  components and their icons for score summary in the usability test summary window.
	 * Components include buttons, panels, and labels.
	 * <p>
	 * @param finalScore 	Accumulated score
	 * <p>
	 * @param avgMovementTime 	Average movement time in milliseconds
	 * <p>
	 */	

	private void initScoreSummary(int finalScore, double avgMovementTime)
	{
		// Builds a two-line score block: the "final score" text beside a bold number on the first
		// line, and the "average movement time" text beside a bold value on the second.
		scoreSummaryPanel_ = new JPanel();
		   

		scoreSummaryPanel_.setLayout(new BoxLayout(scoreSummaryPanel_, javax.swing.BoxLayout.Y_AXIS));
        scoreSummaryPanel_.setMaximumSize(new Dimension(375, 50));
        scoreSummaryPanel_.setMinimumSize(new Dimension(375, 44));
        scoreSummaryPanel_.setPreferredSize(new Dimension(375, 50));

        scorePanel_ = new JPanel();
        // FlowLayout with zero gaps puts each descriptive label directly beside its bold value
        // label on one line.
        scorePanel_.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        scorePanel_.setMaximumSize(new Dimension(375, 32767));
        scorePanel_.setMinimumSize(new Dimension(375, 25));
        scorePanel_.setPreferredSize(new Dimension(375, 25));

        
        scoreSummaryLabel_ = new JLabel();
        scoreSummaryLabel_.setFont(new Font("Times New Roman", 0, 18));
        scoreSummaryLabel_.setHorizontalAlignment(SwingConstants.LEFT);
        scoreSummaryLabel_.setMaximumSize(new Dimension(375, 22));
        scoreSummaryLabel_.setMinimumSize(new Dimension(375, 22));
        scoreSummaryLabel_.setPreferredSize(new Dimension(161, 22));
       
       
        scoreLabel_ = new JLabel();
        scoreLabel_.setFont(new Font("Times New Roman", 1, 18));            
        scoreLabel_.setMaximumSize(new Dimension(100, 22));
                

        avgMtPanel_ = new JPanel();
        avgMtPanel_.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        avgMtPanel_.setPreferredSize(new Dimension(375, 100));

        avgMtSummaryLabel_ = new JLabel();
        avgMtSummaryLabel_.setFont(new Font("Times New Roman", 0, 18));
        avgMtSummaryLabel_.setVerticalAlignment(SwingConstants.TOP);
        avgMtSummaryLabel_.setMaximumSize(new Dimension(375, 22));
        avgMtSummaryLabel_.setMinimumSize(new Dimension(260, 22));
        avgMtSummaryLabel_.setPreferredSize(new Dimension(258, 22));
        avgMtSummaryLabel_.setVerticalTextPosition(SwingConstants.TOP);
        
                    
        avgMtLabel_ = new JLabel();
        avgMtLabel_.setFont(new Font("Times New Roman", 1, 18));

        scoreSummaryPanel_.setBackground(backgroundColor_);
        scorePanel_.setBackground(backgroundColor_);
        scoreSummaryLabel_.setBackground(backgroundColor_);
        scoreLabel_.setBackground(backgroundColor_);
        avgMtPanel_.setBackground(backgroundColor_);
        avgMtSummaryLabel_.setBackground(backgroundColor_);
        avgMtLabel_.setBackground(backgroundColor_);

    // If either value is zero, none of the four labels gets text, so the rows below are still
    // added but render empty, while the completion message is shown in every case. Example: a
    // score of 120 with 0.0 ms gives two blank rows.
    if ((finalScore != 0) &&  (avgMovementTime !=0)){
        scoreSummaryLabel_.setText("    Your final score is ");
        scoreLabel_.setText("" + finalScore+".");
        avgMtSummaryLabel_.setText("    Your average movement time is ");
        // The cast truncates toward zero rather than rounding, so 412.8 ms is shown as "412 ms.";
        // the constructor logs the full value.
        avgMtLabel_.setText( "" + (int) avgMovementTime + " ms.");
    }
       
      scoreSummaryPanel_.add( scoreSummaryLabel_ , BorderLayout.CENTER);                 
      scorePanel_.add(scoreSummaryLabel_);      
      scorePanel_.add(scoreLabel_);
      // scorePanel_ is added before avgMtPanel_, so in this vertical box the score line sits above
      // the movement-time line.
      scoreSummaryPanel_.add(scorePanel_);
      avgMtPanel_.add( avgMtSummaryLabel_);
      avgMtPanel_.add(avgMtLabel_);
      scoreSummaryPanel_.add(avgMtPanel_); 
	}

	/**
	 * Builds the completion-message row; unlike the score block, its text does not depend on the
	 * trial results.
	 */
	private void initNonScoreSummary() {
		nonScoreSummaryPanel_ = new JPanel();
		nonScoreSummary_ = new JLabel();
	
		nonScoreSummaryPanel_.setLayout(new BorderLayout());
		nonScoreSummaryPanel_.setMaximumSize(new Dimension(375, 50));
		nonScoreSummaryPanel_.setMinimumSize(new Dimension(375, 50));
		nonScoreSummaryPanel_.setPreferredSize(new Dimension(375, 50));
		
	
		nonScoreSummary_.setFont(new Font("Times New Roman", 0, 18));
		nonScoreSummary_.setHorizontalAlignment(SwingConstants.LEFT);
		nonScoreSummary_.setText("    You've successfully completed the trial.");
		nonScoreSummary_.setAlignmentX(2.0F);
		nonScoreSummary_.setAlignmentY(2.0F);
		nonScoreSummary_.setMaximumSize(new Dimension(375, 22));
		nonScoreSummary_.setMinimumSize(new Dimension(375, 22));
		nonScoreSummary_.setPreferredSize(new Dimension(375, 22));
		nonScoreSummary_.setVerticalTextPosition(SwingConstants.BOTTOM);
	
		
	      // BorderLayout.CENTER makes the label fill the whole 375 by 50 panel, and the leading
	      // spaces in its left-aligned text inset it from the edge.
	      nonScoreSummaryPanel_.add( nonScoreSummary_ , BorderLayout.CENTER);                 
	      nonScoreSummaryPanel_.setBackground(backgroundColor_);
	      nonScoreSummary_.setBackground(backgroundColor_);
		
	}
}
