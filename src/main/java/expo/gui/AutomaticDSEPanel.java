/*
 * Hosts one tab per graph to be explored, under a row with an optimizer choice, a Select button, a
 * Run/PauseAll button and a progress bar. Select reseeds MainOptimizer.random and calls
 * generateTabContainer. That method reads each graph in ParameterSet.sadfFileList into an
 * SPSSpecification and keeps it only if it is consistent and deadlock free. Each kept graph gets
 * an EXPO with its own EXPOoptimizer and a DSEPanel tab. The ready flag is false while the tabs
 * are built, and Run/PauseAll refuses to act until it is true.
 */
package expo.gui;

import expo.EXPO;
import expo.EXPOoptimizer;
import expo.MainOptimizer;
import expo.ParameterSet;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;

import model.app.SADFSet;

import sps.SPSSpecification;

public class AutomaticDSEPanel extends JPanel {
	public ArrayList<SPSSpecification> specList;
	/**
	 * One entry per accepted graph, in the order the graphs were read; index i here matches index
	 * i of optPanelList.
	 */
	public ArrayList<EXPO> expoList;
	SADFSet sadfSet;
	Container selectionContainer;
	JTabbedPane tabContainer;
	
	ArrayList<DSEPanel> optPanelList;
	JProgressBar progressBar;
	/**
	 * False from the start of a rebuild until every tab is in place; the run button reads it to
	 * refuse early clicks.
	 */
	public boolean ready = false;
	
	public AutomaticDSEPanel(SADFSet sadfSet){
		this.sadfSet = sadfSet;
		Container content = this;
		content.setBackground(Color.white);
    	content.setLayout(new BoxLayout(content, BoxLayout.PAGE_AXIS));
    	tabContainer = new JTabbedPane();
    	generateSelectionContainer();
    	content.add(selectionContainer);
    	content.add(tabContainer);
	}
	

	public void generateSelectionContainer(){
		selectionContainer = new Container();
    	selectionContainer.setLayout(new FlowLayout());
		JComboBox dseSelection = new JComboBox();
		dseSelection.addItem("PasTA");
		dseSelection.addItem("SDF3");
		progressBar = new JProgressBar();
		JButton runButton = new JButton("Run/PauseAll");
		runButton.addActionListener(new AutomaticDSEFrame_runButton_actionAdapter(this));
		JButton selectButton = new JButton("Select");
	    selectButton.addActionListener(new AutomaticDSEFrame_selectionButton_actionAdapter(this));
	    selectionContainer.add(dseSelection);
	    selectionContainer.add(selectButton);
	    selectionContainer.add(runButton);
	    selectionContainer.add(progressBar);
	}
    public JTabbedPane generateTabContainer(){
    	specList = new ArrayList<SPSSpecification>();
    	expoList = new ArrayList<EXPO>();
    	// Each Select throws away the previous tabs and lists, so only the newest build is shown
    	// and controlled.
    	tabContainer.removeAll();
    	tabContainer.setPreferredSize(new Dimension(400, 700));
    	optPanelList = new ArrayList<DSEPanel>();
    	int bar =0;
    	// Two steps are counted per entry of specFileList: one when a graph is accepted and one
    	// when its panel is built. With 3 files that all pass, the bar ends at 3 + 3 = 6; a
    	// rejected graph leaves the bar short of its maximum.
    	progressBar.setMaximum(ParameterSet.specFileList.size()*2);
    	progressBar.setValue(0);
    	progressBar.setStringPainted(true);
    	ready =false;
    	Set<String> keySet = ParameterSet.sadfFileList.keySet();
		Iterator<String> iterator = keySet.iterator();
		while(iterator.hasNext()){
			String graphName = iterator.next();
			HashMap<String, String> sadf = ParameterSet.sadfFileList.get(graphName);
			SPSSpecification spec = new SPSSpecification();
			spec.readSpec(graphName, sadf, sadfSet.getSadfgs().get(graphName), sadfSet.getLibraries().get(graphName), sadfSet.getArch());
			boolean consistency = spec.isConsistent();
			if(consistency == false){
				System.out.println("This graph is not consistent");
				// The dialog is modal, so the build waits for it; the deadlock check below still
				// runs for this graph.
				JOptionPane.showMessageDialog(getParent(), graphName + " is not consistent");
			}
			boolean deadlockfree = spec.isDeadlockFree();
			if(deadlockfree == false){
				System.out.println("THis graph is deadlocked");
				JOptionPane.showMessageDialog(getParent(), graphName+ " is deadlocked");
			}
			// Only a graph that passes both checks gets an EXPO; a failing one is reported and
			// gets no tab.
			if(consistency && deadlockfree){
				EXPO expo = new EXPO(spec, graphName);
				expo.optimizer = new EXPOoptimizer(expo);
				expoList.add(expo);
				progressBar.setValue(++bar);
			}
		}
		for (EXPO expo : expoList){
			DSEPanel mainPanel = new DSEPanel(expo);
			mainPanel.expo = expo;
			// Linked both ways, so the panel's handlers can reach the optimizer and the EXPO can
			// reach its panel.
			expo.panel = mainPanel;
			addEXPO(mainPanel);
			progressBar.setValue(++bar);
		}
		for(int i=0; i<expoList.size(); i++){
			// Tabs are inserted at index i in list order, so tab i belongs to expoList entry i;
			// the title is the graph name that DSEPanel set as its name.
			tabContainer.add(optPanelList.get(i),i);
			tabContainer.setTitleAt(i, optPanelList.get(i).getName());
		}
		ready = true;
		return tabContainer;
    }
    
    public void addEXPO(DSEPanel mainPanel){
    	optPanelList.add(mainPanel);
    }
    
    public void runButton_actionPerformed(ActionEvent e){
    	if(!ready)
    		JOptionPane.showMessageDialog(this, "You must choose an optimizer");
    	else {
    		for(DSEPanel pan : optPanelList){
    			// Each optimizer is flipped on its own, so panels that were paused and running
    			// before the click swap states rather than all ending alike.
    			pan.expo.optimizer.keepRunning = !pan.expo.optimizer.keepRunning;
    			// An optimizer that resumes while in state 5 is moved to state 1; this matches the
    			// single-panel run button.
    			if(pan.expo.optimizer.keepRunning && pan.expo.optimizer.state==5)
    				pan.expo.optimizer.state = 1;
    		}
    		
    	}
    }
    public void selectionButton_actionPerformed(ActionEvent e){
    	// A fresh Random from the same seed makes every rebuild start from the same random
    	// sequence.
    	MainOptimizer.random = new Random(ParameterSet.seed);
    	generateTabContainer();
    }
}
