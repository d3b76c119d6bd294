/*
 * Forwards each click of the Run/PauseAll button to AutomaticDSEPanel.runButton_actionPerformed,
 * which pauses or resumes every optimizer at once.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutomaticDSEFrame_runButton_actionAdapter implements ActionListener{
	  AutomaticDSEPanel adaptee;

	  public AutomaticDSEFrame_runButton_actionAdapter(AutomaticDSEPanel adaptee) {
	    this.adaptee = adaptee;
	  }

	  public void actionPerformed(ActionEvent e) {
	    adaptee.runButton_actionPerformed(e);
	  }
	}
