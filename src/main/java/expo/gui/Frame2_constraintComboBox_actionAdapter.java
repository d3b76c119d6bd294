/*
 * Forwards selection changes of the constraint box to DSEPanel.constraintComboBox_actionPerformed,
 * which applies the constraint and resets the optimizer.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_constraintComboBox_actionAdapter implements ActionListener {
    DSEPanel adaptee;

    Frame2_constraintComboBox_actionAdapter(DSEPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.constraintComboBox_actionPerformed(e);
    }
}
