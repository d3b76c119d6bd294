/*
 * Forwards Enter in the generation limit field to DSEPanel.stopAfterGeneration_actionPerformed,
 * which checks and applies the new limit.
 */
package expo.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class Frame2_stopAfterGeneration_actionAdapter implements ActionListener {
    DSEPanel adaptee;

    Frame2_stopAfterGeneration_actionAdapter(DSEPanel adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.stopAfterGeneration_actionPerformed(e);
    }
}
