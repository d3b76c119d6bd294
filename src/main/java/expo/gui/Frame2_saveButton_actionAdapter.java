/*
 * Forwards clicks of Save all results to DSEPanel.saveButton_actionPerformed, which writes the
 * schedule files.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_saveButton_actionAdapter implements ActionListener {
    DSEPanel adaptee;

    Frame2_saveButton_actionAdapter(DSEPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.saveButton_actionPerformed(e);
    }
}
