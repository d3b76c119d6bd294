/*
 * Forwards clicks of this panel's Run/Pause button to DSEPanel.runButton_actionPerformed for that
 * graph's optimizer.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_runButton_actionAdapter implements ActionListener {
    DSEPanel adaptee;

    Frame2_runButton_actionAdapter(DSEPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.runButton_actionPerformed(e);
    }
}
