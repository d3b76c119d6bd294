/*
 * Forwards the File | Exit menu item to DSEPanel.jMenuFileExit_actionPerformed, which ends the
 * whole program.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_jMenuFileExit_ActionAdapter implements ActionListener {
    DSEPanel adaptee;

    Frame2_jMenuFileExit_ActionAdapter(DSEPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.jMenuFileExit_actionPerformed(e);
    }
}
