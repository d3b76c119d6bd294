/*
 * Creates the AutomaticDSEPanel for a set of graphs. When hopes is false it also shows the panel
 * in a visible 500 by 800 frame that ends the program on close; otherwise the panel is only built,
 * for the caller to host.
 */
package expo.gui;

import javax.swing.JFrame;

import model.app.SADFSet;

public class UserInterface {
    boolean packFrame = false;
    AutomaticDSEPanel mainPanel;

    public UserInterface(SADFSet sadfSet, boolean hopes) {
        if (hopes == false) {
            JFrame pseudoFrame = new JFrame();
            mainPanel = new AutomaticDSEPanel(sadfSet);
            pseudoFrame.add(mainPanel);
            pseudoFrame.setSize(500, 800);
            pseudoFrame.setVisible(true);
            pseudoFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            if (packFrame) {
                pseudoFrame.pack();
            } else {
                pseudoFrame.validate();
            }
        } else {
            mainPanel = new AutomaticDSEPanel(sadfSet);
        }
    }

    /**
     * Returns the panel in both modes; with hopes set, this is the only way to reach it.
     */
    public AutomaticDSEPanel getDSEPanel() {
        return this.mainPanel;
    }
}
