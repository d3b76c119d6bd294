/*
 * Forwards each click of the Select button to AutomaticDSEPanel.selectionButton_actionPerformed,
 * which reseeds the random source and rebuilds the tabs.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AutomaticDSEFrame_selectionButton_actionAdapter implements ActionListener {
    AutomaticDSEPanel adaptee;

    public AutomaticDSEFrame_selectionButton_actionAdapter(AutomaticDSEPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.selectionButton_actionPerformed(e);
    }
}
