/*
 * A Swing control panel that lets the user compose a data mode control request and send it. Each
 * combo box and each of the eight flag checkboxes has a listener that copies the selection into a
 * private field. Incoming property changes, handled in propertyChangeProtected, update the same
 * fields and widgets. After any change, updatePanel rebuilds the extra panel's grid from those
 * fields, and refresh schedules layout and repaint. Pressing Send Request packs the fields into a
 * DataModeControlV2RequestEvent and publishes it under SEND_PROPERTY. The Format Select and flag
 * rows appear only in debug mode or when the packet selection is ME_OUT or MOUSE_ME_OUT.
 */
package com.cydezo.device;

import com.cydezo.cyclone.console.ControlPanel;
import com.cydezo.fsp.hid.genericIn.DataModeControlV2ResponseEvent.OperatingModeActual;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.OperatingModeRequested;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.PacketSelect;
import com.cydezo.fsp.hid.genericOut.DataModeControlV2RequestEvent.RequestType;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

// Uses DataModeControlV2 Report
public class DataModeControlV2Ui extends ControlPanel
{
   public static final String SEND_PROPERTY			   = "Send Request";        // button
   
   public static final String REQUESTED_OPERATING_MODE_PROPERTY   = "Requested Mode";         // JCombo
   public static final String ACTUAL_OPERATING_MODE_PROPERTY      = "Actual Mode";            // JCombo
   public static final String PACKET_SELECT_PROPERTY               = "Packet Format";         // JCombo
   public static final String FORMAT_SELECT_PROPERTY               = "Format Select";         // JCombo
   public static final String FORMAT_FLAGS_PROPERTY                  = "Format Flags";          // 8 checkboxes
   
   /**
    * Both request-type constants hold the same text. They serve only as row labels in updatePanel
    * and are never matched as property names in propertyChangeProtected.
    */
   public static final String MODE_REQUEST_TYPE                     = "Message Type";
   public static final String PACKET_REQUEST_TYPE                  = "Message Type";
   public static final String MODE_REQUEST_MSG_TYPE               = "Operating Mode Message";
   public static final String PACKET_REQUEST_MSG_TYPE               = "Packet Select Message";
   public static final String CUSTOM_ME_OUTPUT			   = "Custom Report";

   private static final long serialVersionUID = -1004647252490534368L;

   /**
    * These fields mirror the combo selections and are what the Send Request button reads. Either a
    * combo listener or propertyChangeProtected can write them.
    */
   private OperatingModeRequested              mode_;               // JCombo
   private PacketSelect                        packet_;                // JCombo
   /**
    * When this is REQUEST, updatePanel disables both mode combos.
    */
   private RequestType                              modeRequestType_;   // JCombo
   private RequestType                              packetRequestType_;   // JCombo
   private int                                             formatSelect_;      // JCombo
   /**
    * Bit i mirrors checkbox i. For example, checking boxes 0 and 3 gives 0x09.
    */
   private byte                                             formatFlags_;      // bit value, gets set as user checks flags below
   
   /**
    * Besides forcing the custom format rows to show, debug mode enables the actual-mode combo
    * whenever the mode request type is not REQUEST.
    */
   private boolean                                              debug_ = false;            // toggle on/off all rows

   private JComboBox<OperatingModeRequested>      modeCombo_;
   /**
    * This combo has no backing field and is never read when sending. It only shows the value
    * delivered through ACTUAL_OPERATING_MODE_PROPERTY.
    */
   private JComboBox<OperatingModeActual> actualModeCombo_;
   private JComboBox<PacketSelect>                    packetCombo_;
   private JComboBox<RequestType>                  modeRequestTypeCombo_;
   private JComboBox<RequestType>                  packetRequestTypeCombo_;
   private JComboBox<Integer>                              formatSelectCombo_;
   private JButton                                                 sendRequestButton_;
   private JCheckBox[]                                           formatFlagsCheckBox_;
   private JCheckBox                                              debugCheckBox_;

   public DataModeControlV2Ui()
   {
      super();
      setAutomaticPropertyCreation(false);
      initializePanel();
   }

   /**
    * Handles five property names. For each one it casts the new value, stores it, syncs the widget
    * and rebuilds the panel. It returns true when it handled the event and otherwise defers to the
    * superclass.
    */
   @Override
   protected boolean propertyChangeProtected(PropertyChangeEvent evt)
   {
      if (REQUESTED_OPERATING_MODE_PROPERTY.equals(evt.getPropertyName())) {
         mode_ = (OperatingModeRequested)evt.getNewValue();
         modeCombo_.setSelectedItem(mode_);
         updatePanel();
         refresh();
         return true;
      }
      
      if (ACTUAL_OPERATING_MODE_PROPERTY.equals(evt.getPropertyName())) {
          Object newValue = evt.getNewValue();
          // A null value clears the combo so that no actual mode is shown.
          if (newValue == null) {
              actualModeCombo_.setSelectedItem(null);
          }
          else
          {
              OperatingModeActual mode = (OperatingModeActual)evt.getNewValue();
              actualModeCombo_.setSelectedItem(mode);
          }
          updatePanel();
          refresh();
          return true;
       }
      
      if (PACKET_SELECT_PROPERTY.equals(evt.getPropertyName())) {
         packet_ = (PacketSelect)evt.getNewValue();
         packetCombo_.setSelectedItem(packet_);
         updatePanel();
         refresh();
         return true;
      }
      
      if (FORMAT_SELECT_PROPERTY.equals(evt.getPropertyName())) {
         // The value must be a non-null Integer, because unboxing null throws
         // NullPointerException. A value outside 0 to 3 is kept in formatSelect_, but the
         // non-editable combo ignores it and keeps its old selection.
         formatSelect_ = (Integer)evt.getNewValue();
         formatSelectCombo_.setSelectedItem(formatSelect_);
         updatePanel();
         refresh();
         return true;
      }

      if (FORMAT_FLAGS_PROPERTY.equals(evt.getPropertyName())) {
         int flags = (Integer)evt.getNewValue();
         // Only the low eight bits are kept. For example, 0x105 becomes 0x05, which checks boxes 0
         // and 2.
         formatFlags_ = (byte)(flags & 0xFF);
         for (int i = 0; i < 8; i++) {
            // setSelected fires the box's item listener only when its state changes. That listener
            // sets or clears the same bit again, so formatFlags_ stays consistent.
            formatFlagsCheckBox_[i].setSelected(0 != (formatFlags_ & (1 << i)));
         }
         updatePanel();
         refresh();
         return true;
      }
      
      return super.propertyChangeProtected(evt);
   }

   private void initializePanel()
   {
      modeCombo_ = new JComboBox<OperatingModeRequested>(OperatingModeRequested.values());
      modeCombo_.setSelectedItem(OperatingModeRequested.FM);
      modeCombo_.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            JComboBox<OperatingModeRequested> cb = (JComboBox<OperatingModeRequested>)e.getSource();
            mode_ = (OperatingModeRequested)cb.getSelectedItem();
            updatePanel();
            refresh();
         }
      });
      // The field is assigned directly because setSelectedItem ran before the listener was
      // attached, so the listener never saw the initial selection. The same holds for packet_ and
      // both request types below.
      mode_ = OperatingModeRequested.FM;

      actualModeCombo_ = new JComboBox<OperatingModeActual>(OperatingModeActual.values());
      // The combo starts blank and disabled. From then on, updatePanel decides whether it is
      // enabled.
      actualModeCombo_.setSelectedItem(null);
      actualModeCombo_.setEnabled(false);
      // The listener only rebuilds the panel because there is no field to update.
      actualModeCombo_.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            updatePanel();
            refresh();
         }
      });

      packetCombo_ = new JComboBox<PacketSelect>(PacketSelect.values());
      packetCombo_.setSelectedItem(PacketSelect.NONE);
      packetCombo_.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            JComboBox<PacketSelect> cb = (JComboBox<PacketSelect>)e.getSource();
            packet_ = (PacketSelect)cb.getSelectedItem();
            updatePanel();
            refresh();
         }
      });
      packet_ = PacketSelect.NONE;
      
      modeRequestTypeCombo_ = new JComboBox<RequestType>(RequestType.values());
      modeRequestTypeCombo_.setSelectedItem(RequestType.SET);
      modeRequestTypeCombo_.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            JComboBox<RequestType> cb = (JComboBox<RequestType>)e.getSource();
            modeRequestType_ = (RequestType)cb.getSelectedItem();
            updatePanel();
            refresh();
         }
      });
      modeRequestType_ = RequestType.SET;
      
      packetRequestTypeCombo_ = new JComboBox<RequestType>(RequestType.values());
      packetRequestTypeCombo_.setSelectedItem(RequestType.SET);
      packetRequestTypeCombo_.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e)
         {
            JComboBox<RequestType> cb = (JComboBox<RequestType>)e.getSource();
            packetRequestType_ = (RequestType)cb.getSelectedItem();
            updatePanel();
            refresh();
         }
      });
      packetRequestType_ = RequestType.SET;
      
      // The combo has no explicit selection. It therefore shows its first item, 0, which matches
      // the formatSelect_ default below.
      formatSelectCombo_ = new JComboBox<Integer>(new Integer[] {0, 1, 2, 3});
      formatSelectCombo_.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e)
        {
           JComboBox<Integer> cb = (JComboBox<Integer>)e.getSource();
           formatSelect_ = (Integer)cb.getSelectedItem();
           updatePanel();
           refresh();
        }
      });
      formatSelect_ = 0;
      
      formatFlagsCheckBox_ = new JCheckBox[8];
      for (int i = 0; i < 8; i++) {
         JCheckBox checkI = new JCheckBox();
         formatFlagsCheckBox_[i] = checkI;
         // A final copy of the loop index is needed so the anonymous listener can capture it.
         final int index = i;
         checkI.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e)
            {
               boolean selected = e.getStateChange() == ItemEvent.SELECTED;
               if (selected) {
                  // Checking box i ORs in bit i. For i = 7, the byte cast turns 0x80 into -128,
                  // but the bit pattern is the same.
                  byte mask = (byte)(1 << index);
                  formatFlags_ |= mask;
               } else {
                  byte mask = (byte)(1 << index);
                  // Clearing ANDs with the complement limited to eight bits. For example, flags
                  // 0x0B with index 1 unchecked uses mask 0xFD and leaves 0x09.
                  mask = (byte)(0xFF & ~mask);
                  formatFlags_ &= mask;
               }
               updatePanel();
               refresh();
            }
         });
      }
      // All boxes start unchecked, matching a zero flag byte.
      formatFlags_ = 0;
      
      debugCheckBox_ = new JCheckBox();
      debugCheckBox_.addItemListener(new ItemListener() {
         public void itemStateChanged(ItemEvent e)
         {
            boolean selected = e.getStateChange() == ItemEvent.SELECTED;
            if (selected) {
               debug_ = true;
            } else {
               debug_ = false;
            }
            updatePanel();
            refresh();
         }
      });

      sendRequestButton_ = new JButton("Send Request");
      sendRequestButton_.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent evt)
         {
            // A fresh request is built on every click from the current field values. The flag byte
            // is expanded into eight separate setFf calls, bit 0 first.
            DataModeControlV2RequestEvent request = new DataModeControlV2RequestEvent();
            request.setOperatingMode(mode_);
            request.setPacketSelect(packet_);
            request.setModeType(modeRequestType_);
            request.setPacketType(packetRequestType_);
            request.setFormatSelect(formatSelect_);
            for (int i = 0; i < 8; i++) {
               request.setFf(i, (formatFlags_ & (1 << i)) != 0);
            }
            // Publishing the request under SEND_PROPERTY is how it leaves this panel.
            setPropertyIgnoreCache(SEND_PROPERTY, request);
            
            updatePanel();
            refresh();
         }
      });
 
      debug_ = false;
      // The box is already unchecked, so this call changes no state and fires no listener. That is
      // why updatePanel is called explicitly next.
      debugCheckBox_.setSelected(debug_);
      
      updatePanel();
      refresh();
   }

   /**
    * Rebuilds the whole grid on every call. Labels go in column 0, widgets in column 1, and y
    * counts rows. The same widget instances are re-added each time, so their selections survive
    * the rebuild.
    */
   private void updatePanel()
   {
      JPanel panel = getExtraPanel();
      // Without removeAll, the newly created labels from each rebuild would pile up in the panel.
      panel.removeAll();

      if (!(panel.getLayout() instanceof GridBagLayout)) {
         panel.setLayout(new GridBagLayout());
      }

      int x = 0;
      int y = 0;
      GridBagConstraints gbc = getGbc(x, y);

      panel.add(new JLabel("<html><b>" + MODE_REQUEST_MSG_TYPE + "</b></html>"), gbc);
      y++;
      x = 0;
      gbc = getGbc(x, y);
      // Empty labels serve as blank spacer rows.
      panel.add(new JLabel(""), gbc);
      y++;
      x = 0;
      gbc = getGbc(x, y);
      panel.add(new JLabel(MODE_REQUEST_TYPE), gbc);
      x++;
      gbc = getGbc(x, y);
      panel.add(modeRequestTypeCombo_, gbc);
      y++;
      x = 0;
      gbc = getGbc(x, y);
      panel.add(new JLabel(REQUESTED_OPERATING_MODE_PROPERTY), gbc);
      x++;
      gbc = getGbc(x, y);
      panel.add(modeCombo_, gbc);
      y++;
      x = 0;
      // With REQUEST, both mode combos are disabled. Otherwise the requested mode can be edited,
      // and the actual mode can be edited only in debug mode.
      if (modeRequestType_ == RequestType.REQUEST) {
         modeCombo_.setEnabled(false);
         actualModeCombo_.setEnabled(false);
      } else {
         modeCombo_.setEnabled(true);
         if (debug_) {
            actualModeCombo_.setEnabled(true);
         } else {
            actualModeCombo_.setEnabled(false);
         }
      }
      gbc = getGbc(x, y);
      panel.add(new JLabel(ACTUAL_OPERATING_MODE_PROPERTY), gbc);
      x++;
      gbc = getGbc(x, y);
      panel.add(actualModeCombo_, gbc);
      y++;
      x = 0;

      gbc = getGbc(x, y);
      panel.add(new JLabel("<html><b>" + PACKET_REQUEST_MSG_TYPE + "</b></html>"), gbc);
      y++;
      x = 0;
      gbc = getGbc(x, y);
      panel.add(new JLabel(""), gbc);
      y++;
      x = 0;
      gbc = getGbc(x, y);
      panel.add(new JLabel(PACKET_REQUEST_TYPE), gbc);
      x++;
      gbc = getGbc(x, y);
      panel.add(packetRequestTypeCombo_, gbc);
      y++;
      x = 0;
      gbc = getGbc(x, y);
      panel.add(new JLabel(PACKET_SELECT_PROPERTY), gbc);
      x++;
      gbc = getGbc(x, y);
      panel.add(packetCombo_, gbc);
      y++;
      x = 0;
      // With REQUEST, the packet combo, format select and all eight flag boxes are disabled, even
      // when those rows are hidden.
      if (packetRequestType_ == RequestType.REQUEST) {
         packetCombo_.setEnabled(false);
         formatSelectCombo_.setEnabled(false);
         for (int i = 0; i < 8; i++) {
            formatFlagsCheckBox_[i].setEnabled(false);
         }
      } else {
         packetCombo_.setEnabled(true);
         formatSelectCombo_.setEnabled(true);
         for (int i = 0; i < 8; i++) {
            formatFlagsCheckBox_[i].setEnabled(true);
         }
      }

      gbc = getGbc(x, y);
      panel.add(new JLabel(""), gbc);
      y++;
      x = 0;

      // For example, with packet NONE and debug off, none of these rows is added, and the send
      // button follows the spacer directly.
      if (debug_ || (packet_ == PacketSelect.ME_OUT) || (packet_ == PacketSelect.MOUSE_ME_OUT)) {
         gbc = getGbc(x, y);
         panel.add(new JLabel("<html><b>" + CUSTOM_ME_OUTPUT + "</b></html>"), gbc);
         y++;
         x = 0;
         gbc = getGbc(x, y);
         panel.add(new JLabel(""), gbc);
         y++;
         x = 0;
         gbc = getGbc(x, y);
         panel.add(new JLabel(FORMAT_SELECT_PROPERTY), gbc);
         x++;
         gbc = getGbc(x, y);
         panel.add(formatSelectCombo_, gbc);
         y++;
         x = 0;
         for (int i = 0; i < 8; i++) {
            gbc = getGbc(x, y);
            panel.add(new JLabel("Format Flag " + i), gbc);
            x++;
            gbc = getGbc(x, y);
            panel.add(formatFlagsCheckBox_[i], gbc);
            y++;
            x = 0;
         }
      }
      
      // The extra y++ leaves one empty row. Setting x = 1 puts the button in the widget column.
      y++;
      x = 1;
      gbc = getGbc(x, y);
      panel.add(sendRequestButton_, gbc);
      y++;
      
      x = 0;
      gbc = getGbc(x, y);
      panel.add(new JLabel("Debug (Always Expand)"), gbc);
      x++;
      gbc = getGbc(x, y);
      panel.add(debugCheckBox_, gbc);
      y++;
      x = 0;

      // The loop reuses the last constraints and moves them one row below the debug row, spanning
      // three columns. A weighty of 1 makes this filler absorb the spare height, which pins all
      // rows to the top.
      gbc.gridx = 0;
      gbc.gridwidth = 3;
      gbc.gridy++;
      gbc.weighty = 1;
      panel.add(new JLabel(""), gbc);

      // Every caller also calls refresh after this method, so each update queues two
      // validate-and-repaint tasks.
      refresh();
   }

   private void refresh()
   {
      // The layout pass and repaint are deferred to the event dispatch thread. validate is needed
      // so the components added by updatePanel get laid out.
      SwingUtilities.invokeLater(new Runnable() {
         public void run()
         {
            getExtraPanel().validate();
            getExtraPanel().repaint();
         }
      });
   }

   /**
    * Every cell is one grid unit, anchored northwest with 5 pixels of internal padding. Column 0
    * gets a 10-pixel left inset. Column 1 alone has weightx 1 and horizontal fill, so widgets
    * there take the extra width.
    */
   private GridBagConstraints getGbc(int x, int y)
   {
      if (x == 0) {
         return new GridBagConstraints
          (x, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 0), 5, 5);
      }
      if (x == 1) {
         return new GridBagConstraints
          (x, y, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 5, 5);
      }
      return new GridBagConstraints
       (x, y, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 5, 5);
   }
}
