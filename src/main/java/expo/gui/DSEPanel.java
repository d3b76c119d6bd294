/*
 * Gives one graph's optimizer its own panel: a menu, a grid of controls, the population plot and a
 * scrolling status log. Each control is wired through a Frame2_* adapter to a handler here, and
 * the handlers act only by changing shared fields. These are the optimizer's keepRunning, state
 * and keepPlotUpdate, ParameterSet.maximumGenerations, and the specification's mode and current
 * throughput constraint. Run, objective and constraint changes toggle keepRunning. Objective and
 * constraint changes also set a state first (0 or 8), and the run and save handlers apply the
 * chosen constraint before they act. Save writes one schedule XML per gene and mode when
 * ParameterSet.isHopes is set.
 */
package expo.gui;

import expo.EXPO;
import expo.ParameterSet;
import expo.plot.PopulationPlot;

import hopes.cic.exception.CICXMLException;
import hopes.cic.xml.CICMappingType;
import hopes.cic.xml.CICMappingTypeLoader;
import hopes.cic.xml.CICScheduleType;
import hopes.cic.xml.CICScheduleTypeLoader;

import java.awt.AWTEvent;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import model.architecture.Tuple;

import sps.SPSGene;

@SuppressWarnings("serial")
public class DSEPanel extends JPanel {

    /* Constants used in code */
    public static final String PROC_THR = "Proc-Throughput";
    public static final String PROC_LAT = "Proc-Latency";
    public static final String PROC_MIG = "Proc-Thr w/ Mig";

    /**
     * The graph's EXPO; all handlers read or change its optimizer, specification, population and
     * plot.
     */
    EXPO expo = null;

    /*Variables used in Panel*/
    JPanel contentPane;
    JPanel buttonPane;
    JMenuBar jMenuBar1 = new JMenuBar();
    JMenu jMenuFile = new JMenu();
    JMenuItem jMenuFileExit = new JMenuItem();
    JMenu jMenuHelp = new JMenu();
    JMenuItem jMenuHelpAbout = new JMenuItem();
    JTabbedPane jTabbedPane2 = new JTabbedPane();
    JPanel startStopPanel = new JPanel();
    JPanel implementationPanel = new JPanel();
    JPanel populationPanel = new JPanel();
    TitledBorder titledBorder1;
    TitledBorder titledBorder2;
    JScrollPane jScrollPane2 = new JScrollPane();
    JLabel jLabel1 = new JLabel();
    JLabel jLabel2 = new JLabel();
    JTextField xWeight = new JTextField();
    JTextField yWeight = new JTextField();
    JButton drawPop = new JButton();
    JButton writePop = new JButton();
    JLabel jLabel3 = new JLabel();
    JTextField geneID = new JTextField();
    JButton writeGene = new JButton();
    JButton drawGene = new JButton();
    JPanel jPanel1 = new JPanel();
    GridLayout gridLayout1 = new GridLayout();
    JButton writeDetail = new JButton();
    TitledBorder titledBorder3;
    JLabel jLabel4 = new JLabel();
    JTextField maxX = new JTextField();
    JRadioButton update = new JRadioButton();
    JTextArea statusText = new JTextArea();
    JButton runButton = new JButton();
    JButton resetButton = new JButton();
    JButton saveButton = new JButton();
    JComboBox objectiveComboBox = new JComboBox();
    JComboBox constraintComboBox = new JComboBox();
    JButton nextclMapButton = new JButton();
    JTextField stopAfterGeneration = new JTextField();
    JLabel generationCounterLabel = new JLabel();
    JButton showImplementationButton = new JButton();

    //Construct the panel
    public DSEPanel(EXPO _expo) {
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);

        expo = _expo;
        // AutomaticDSEPanel uses this name as the tab title.
        this.setName(_expo.graphName);

        try {
            // A failure here is only printed, so the panel may be shown with part of its controls
            // missing.
            jbInit();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //Component initialization
    private void jbInit() throws Exception {
        contentPane = this;
        // The null layout is replaced by a vertical BoxLayout at the end of this method, which
        // sets the final top-to-bottom order.
        contentPane.setLayout(null);
        this.setSize(new Dimension(427, 371));
        contentPane.setPreferredSize(new Dimension(200, 500));
        populationPanel.setLayout(null);

        jScrollPane2.setBounds(new Rectangle(6, 48, 396, 100));
        jScrollPane2.setPreferredSize(new Dimension(396, 100));
        jScrollPane2.setBorder(BorderFactory.createLoweredBevelBorder());
        jScrollPane2.setAutoscrolls(true);

        statusText.setEditable(false);
        statusText.setToolTipText("");
        statusText.setRequestFocusEnabled(false);
        // The status area is read-only; text reaches it only through addToStatusText.
        jScrollPane2.getViewport().add(statusText, null);

        runButton.setText("Run/Pause");
        runButton.setBounds(new Rectangle(6, 6, 96, 36));
        runButton.addActionListener(new Frame2_runButton_actionAdapter(this));

        saveButton.setText("Save all results");
        saveButton.setBounds(new Rectangle(6, 6, 96, 36));
        saveButton.addActionListener(new Frame2_saveButton_actionAdapter(this));

        objectiveComboBox.addItem(PROC_THR);
        objectiveComboBox.addItem(PROC_LAT);
        objectiveComboBox.addItem(PROC_MIG);
        // The listener is added after the items, so filling the box does not already run the
        // handler and reset the optimizer.
        objectiveComboBox.addActionListener(new Frame2_objectiveComboBox_actionAdapter(this));

        // One entry per throughput constraint, written as "THROUGHPUT:" plus its value so
        // setConstraint can split on the colon; a graph without constraints leaves the box empty.
        for (Tuple<Double, String> thrConst : expo.specification.sadf.getThroughputConstraints()) {
            constraintComboBox.addItem("THROUGHPUT:" + thrConst.getX());
        }
        // Added after the entries for the same reason as the objective box: filling the box must
        // not fire the handler.
        constraintComboBox.addActionListener(new Frame2_constraintComboBox_actionAdapter(this));

        resetButton.setText("Reset");
        resetButton.addActionListener(new Frame2_resetButton_actionAdapter(this));

        // The field starts with the current global generation limit; its handler checks and
        // applies edits.
        stopAfterGeneration.setText(Integer.toString(ParameterSet.maximumGenerations));
        stopAfterGeneration.addActionListener(new Frame2_stopAfterGeneration_actionAdapter(this));

        drawPop.setText("Draw population");
        drawPop.addActionListener(new Frame2_drawPop_actionAdapter(this));

        update.setText("Update plot");
        // Starts selected, and each click flips keepPlotUpdate whatever the button's selected
        // state is.
        update.setSelected(true);
        update.addActionListener(new Frame2_update_actionAdapter(this));

        jMenuFile.setText("File");
        jMenuFileExit.setText("Exit");
        jMenuFileExit.addActionListener(new Frame2_jMenuFileExit_ActionAdapter(this));
        jMenuFile.add(jMenuFileExit);
        jMenuBar1.add(jMenuFile);
        jMenuBar1.setAlignmentX(1.0f);

        expo.plot.setPreferredSize(new Dimension(500, 400));

        buttonPane = new JPanel();
        // Rows of two, so every control stays in sight in a narrow window.
        buttonPane.setLayout(new GridLayout(0, 2));
        buttonPane.setAlignmentX(1.0f);
        buttonPane.add(objectiveComboBox, null);
        buttonPane.add(constraintComboBox, null);
        buttonPane.add(runButton, null);
        buttonPane.add(saveButton, null);
        buttonPane.add(resetButton, null);
        buttonPane.add(stopAfterGeneration, null);
        buttonPane.add(drawPop, null);
        buttonPane.add(update, null);
        // Final order top to bottom: menu bar, control grid, plot, status log.
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.Y_AXIS));
        contentPane.add(jMenuBar1);
        contentPane.add(buttonPane);
        contentPane.add(expo.plot, null);
        contentPane.add(jScrollPane2, null);

    }

    //File | Exit action performed
    public void jMenuFileExit_actionPerformed(ActionEvent e) {
        System.exit(0);
    }

    /**
     * Only flips keepRunning, with no constraint or state change, unlike the run button.
     */
    void startStop_actionPerformed(ActionEvent e) {
        expo.optimizer.keepRunning = !expo.optimizer.keepRunning;
    }

    void drawPop_actionPerformed(ActionEvent e) {
        // The old plot is kept to reuse its size and its position among this panel's children.
        PopulationPlot old = expo.plot;
        expo.drawPopulation(expo.population, false);
        // The new plot takes the old one's place, so it and every later update are seen.
        expo.plot.setPreferredSize(old.getPreferredSize());
        // Inserting at the old plot's index moves the old one down by one, so after it is removed
        // the new plot sits exactly where the old one was.
        add(expo.plot, getComponentZOrder(old));
        remove(old);
        // Needed after adding and removing children so the layout is redone and the new plot is
        // painted.
        revalidate();
    }

    void update_actionPerformed(ActionEvent e) {
        expo.optimizer.keepPlotUpdate = !expo.optimizer.keepPlotUpdate;
    }

    void startSPEA_actionPerformed(ActionEvent e) {

    }

    void jMenuPopLoad_actionPerformed(ActionEvent e) {
    }

    void jMenuIPopSave_actionPerformed(ActionEvent e) {

    }

    void resetButton_actionPerformed(ActionEvent e) {
    	try {
            // State 8 together with keepRunning true makes the optimizer act on the reset even if
            // it was paused; the constraint handler uses the same state.
            expo.optimizer.state = 8;
            expo.optimizer.keepRunning = true;
			}

    	catch (Exception ee) {
    		System.err.println("A problem occured while looking for touch file.");

        }
    }
    /**
     * Reads the selected constraint entry and, if it is a throughput entry, sets its value as the
     * graph's current throughput constraint. For "THROUGHPUT:250.0" the split gives ["THROUGHPUT",
     * "250.0"], and 250.0 is set.
     */
    private void setConstraint() {
        String selectedConstraint = (String) constraintComboBox.getSelectedItem();
        System.out.println(selectedConstraint);
        // no throughput constraint available for this graph
        if(selectedConstraint == null) {
            return;
        }
        String[] temp = selectedConstraint.split(":");
        selectedConstraint = temp[1];
        if(temp[0].equals("THROUGHPUT")) {
            System.out.println("THROUGHPUT\t" + selectedConstraint + " SET");
            expo.specification.sadf.setCurrentThroughputConstraint(Double.parseDouble(selectedConstraint));

        }
    }

    /**
     * Applies the chosen constraint first, so a run that resumes uses it; then pauses or resumes
     * this optimizer only.
     */
    void runButton_actionPerformed(ActionEvent e) {
        //get constraint
        setConstraint();
        expo.optimizer.keepRunning = !expo.optimizer.keepRunning;
        // A resume from state 5 moves the optimizer to state 1.
        if(expo.optimizer.keepRunning && expo.optimizer.state == 5)
            expo.optimizer.state = 1;

    }

    /**
     * Writes one schedule file per mode for every gene, and only when ParameterSet.isHopes is set.
     * The mapping file is reloaded and stored back on each pass. Errors are printed and the loop
     * goes on; a schedule file that could not be written is then named in a message dialog.
     */
    void saveButton_actionPerformed(ActionEvent e) {
        //get constraint
        setConstraint();
        HashMap genes = expo.population.genes;
        String failed = null;
        // Genes are visited in HashMap order, so the order in which files are written is not
        // fixed.
        for(Object g : genes.values()) {
            if(ParameterSet.isHopes) {
                SPSGene gene = (SPSGene) g;
                for(String mode : gene.specification.sadf.getFileInfo().keySet()) {
                    String project = gene.specification.sadf.getFileInfo().get(mode);
                    CICMappingTypeLoader map_loader = new CICMappingTypeLoader();
                    CICMappingType map;
                    try {
                        // This load and store happen once for every mode of every gene.
                        map = map_loader.loadResource(ParameterSet.mappingFileName);
                        map_loader.storeResource(map, new File(ParameterSet.mappingFileName));
                    } catch (CICXMLException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    String schefilename;
                    if( expo.specification.sadf.getThroughputConstraints().size() > 0) {
                        // The name is the directory part of the project path, up to and including
                        // the last '/', then graph name, mode, usable CPUs for that mode, the
                        // constraint cut to an int, and "schedule.xml". For project "a/b/p.xml",
                        // graph "g", mode "m", 2 CPUs and constraint 3.7 this gives
                        // "a/b/g,m,2,3,schedule.xml". A path without '/' gives an empty prefix.
                        schefilename = project.substring(0, project.lastIndexOf("/") + 1) + gene.specification.sadf.getName() + "," + mode + "," + gene.num_usable_cpu.get(mode) + "," + (int)expo.specification.sadf.getCurrentThroughputConstraint() + ",schedule.xml";
                    } else {
                        schefilename = project.substring(0, project.lastIndexOf("/") + 1) + gene.specification.sadf.getName() + "," + mode + "," + gene.num_usable_cpu.get(mode) + ",schedule.xml";
                    }
                    CICScheduleTypeLoader sche_loader = new CICScheduleTypeLoader();
                    CICScheduleType sche = sche_loader.createResource(schefilename);
                    gene.storeSchedule(sche, mode);

                    try {
                        sche_loader.storeResource(sche, new File(schefilename));
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        // Only the last failing name is kept, so the dialog names one file even
                        // when several failed.
                        failed = schefilename;
                    }
                }
            }
        }
        if(failed != null)
            JOptionPane.showMessageDialog(this, "Could not save " + failed);
    }

    /**
     * Pauses a running optimizer while the limit changes and resumes it at the end. 0 means no
     * limit. A value not above the current generation count is refused and the field is reset.
     * With the count at 40, 30 is refused, 50 becomes the new limit and 0 switches to infinite
     * mode.
     */
    void stopAfterGeneration_actionPerformed(ActionEvent e) {
        boolean changed = false;
        if(expo.optimizer.keepRunning) {
            expo.optimizer.keepRunning=false;
            changed = true;
        }
        int tempNumber;
        try {
            tempNumber = Integer.parseInt(stopAfterGeneration.getText());
        } catch (NumberFormatException nfe) {
            tempNumber = -1;    // not a number: refused below like a value not above the count
        }
        if(tempNumber <= expo.optimizer.getGenerationCount()	) {
            // 0 is accepted even though it is not above the count; with a count of 0 it takes this
            // branch too.
            if(tempNumber == 0) {
                expo.debugPrint("Changed to infinite mode");
                ParameterSet.maximumGenerations = 0;
            } else {
                JOptionPane.showMessageDialog(this, "Value specified should be larger than " + expo.optimizer.getGenerationCount());
                stopAfterGeneration.setText(Integer.toString(ParameterSet.maximumGenerations));
            }
        } else {
            ParameterSet.maximumGenerations = tempNumber;
            expo.debugPrint("Number of Generations set to " + tempNumber);
        }
        // Restores running only if this handler was the one that paused it.
        if(changed) {
            expo.optimizer.keepRunning = true;
        }
    }

    //We will use 3 modes.
    // Mode 3 = Proc-Thr w/ Mig
    // Mode 5 = Proc-Throughput
    // Mode 6 = Proc-Latency

    void objectiveComboBox_actionPerformed(ActionEvent e) {
        // Mode numbers are given by the comment above; an item that matches none leaves the mode
        // as it was.
        String selectedObjective = (String) objectiveComboBox.getSelectedItem();
        if(selectedObjective.equals(PROC_THR)) {
            expo.specification.mode=5;
        } else if(selectedObjective.equals(PROC_LAT)) {
            expo.specification.mode=6;
        } else if(selectedObjective.equals(PROC_MIG)) {
            expo.specification.mode=3;
        }
        // The objectives are rebuilt from the new mode before state 0 is set, so the optimizer
        // restarts with them.
        expo.specification.setObjectives();
        expo.optimizer.state = 0;
        updateUI();
        // Toggled, not set, so the change also flips between paused and running.
        expo.optimizer.keepRunning = !expo.optimizer.keepRunning;
    }

    void constraintComboBox_actionPerformed(ActionEvent e) {
        setConstraint();
        // State 8 follows the new constraint, the same state the reset button sets, and
        // keepRunning is then toggled.
        expo.optimizer.state = 8;
        updateUI();
        expo.optimizer.keepRunning = !expo.optimizer.keepRunning;
    }


    public void addToStatusText(String text) {
        statusText.append(text);
        // Scrolls to the bottom after each append so the newest text stays in view.
        jScrollPane2.getVerticalScrollBar().setValue(jScrollPane2.getVerticalScrollBar().getMaximum());
    }
}
