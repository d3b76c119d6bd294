/*
 * Forwards clicks of Update plot to DSEPanel.update_actionPerformed, which flips the optimizer's
 * plot-update flag.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_update_actionAdapter implements ActionListener {
    DSEPanel adaptee;

    Frame2_update_actionAdapter(DSEPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.update_actionPerformed(e);
    }
}
