/*
 * Forwards selection changes of the objective box to DSEPanel.objectiveComboBox_actionPerformed,
 * which switches the specification's mode.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_objectiveComboBox_actionAdapter implements ActionListener {
    DSEPanel adaptee;

    Frame2_objectiveComboBox_actionAdapter(DSEPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.objectiveComboBox_actionPerformed(e);
    }
}
