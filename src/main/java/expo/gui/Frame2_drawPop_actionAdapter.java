/*
 * Forwards clicks of Draw population to DSEPanel.drawPop_actionPerformed, which swaps in a freshly
 * drawn plot.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_drawPop_actionAdapter implements ActionListener {
	  DSEPanel adaptee;

	  Frame2_drawPop_actionAdapter(DSEPanel adaptee) {
	    this.adaptee = adaptee;
	  }

	  public void actionPerformed(ActionEvent e) {
	    adaptee.drawPop_actionPerformed(e);
	  }
	}
