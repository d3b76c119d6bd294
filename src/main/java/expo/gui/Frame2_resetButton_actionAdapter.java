/*
 * Forwards clicks of Reset to DSEPanel.resetButton_actionPerformed, which sets the optimizer's
 * state and keeps it running.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_resetButton_actionAdapter implements ActionListener{
	  DSEPanel adaptee;

	  Frame2_resetButton_actionAdapter(DSEPanel adaptee) {
	    this.adaptee = adaptee;
	  }

	  public void actionPerformed(ActionEvent e) {
	    adaptee.resetButton_actionPerformed(e);
	  }
	}
