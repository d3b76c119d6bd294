/*
 * Shows scheduling results as Gantt charts in an SWT window, with one tab per mode, built either
 * from an SPSGene or from a map of Schedulers keyed by mode. createContents lays out the controls,
 * loads each mode's Gannt into its own GanttCanvas and fills the text areas with analysis figures.
 * The spinners, the Set Range and zoom buttons, and the slider all pick a time window.
 * widgetSelected turns that window into a clipped copy via makePartialGannt and puts it on the
 * canvas. The fields canvas and original_gannt always refer to the selected tab. The static open
 * runs every chart on one shared SWT thread.
 */
package lanrelia.view;

import data_structure.Library;

import lanrelia.model.Gannt;
import lanrelia.model.PE;
import lanrelia.model.Task;
import lanrelia.model.TaskGraph;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.eclipse.jface.window.ApplicationWindow;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

import scheduler.Scheduler;

import sps.SPSGene;

public class GanntChart extends ApplicationWindow implements
		SelectionListener {
	/**
	 * Selectors passed to the gene's migration-cost getters to ask for the summed cost or the
	 * number of migrations.
	 */
	public static final int COST = 0;
	public static final int COUNT = 1;
	/**
	 * original_gannt is the full schedule of the selected tab and is the source of every clipped
	 * view; partial_gannt holds the last clipped copy handed to the canvas.
	 */
	Gannt original_gannt = null;
	Gannt partial_gannt = null;	
	Composite parent = null;
	Spinner t_sTime;
	Spinner t_eTime;
	Button setRange;
	GanttCanvas canvas;
	TabFolder tabFolder;	
	Button zoomIn;
	Button zoomOut;
	Button resultSave;
	Slider slider;
	Text overallanalysisLabel;
	Text analysisLabel;
	Text libraryLabel;
	
	/**
	 * Each constructor sets only one of curGene and schedules, and every method branches on
	 * curGene == null to decide which source to read.
	 */
	SPSGene curGene = null;	
	private Map<String, Scheduler> schedules;

	public GanntChart(SPSGene gene){
		super(null);
		this.curGene = gene;
	}
	
	public GanntChart(Map<String, Scheduler> schedules) {
		super(null);
		this.schedules = schedules;		
	}	

	/**
	 * Assigned once by the SWT thread before the latch opens, and read by later open calls under
	 * the class lock.
	 */
	private static Display swtDisplay;

	/**
	 * Opens the chart of gene and returns at once; callable from any thread (e.g. Swing's). The
	 * first call starts the program's one SWT thread, a daemon that creates the Display and runs
	 * its event loop from then on. Each call opens a further chart. An exception thrown by a chart's
	 * listener is printed and the loop goes on, so the other charts stay open.
	 */
	public static synchronized void open(SPSGene gene) {
		// The latch blocks the caller until the new thread has assigned swtDisplay, so the
		// asyncExec below never runs on a null Display.
		if(swtDisplay == null) {
			CountDownLatch ready = new CountDownLatch(1);
			Thread swtThread = new Thread(() -> {
				swtDisplay = new Display();
				ready.countDown();
				while(true) {
					try {
						if(!swtDisplay.readAndDispatch())
							swtDisplay.sleep();
					} catch (RuntimeException e) {
						e.printStackTrace();
					}
				}
			}, "SWT");
			swtThread.setDaemon(true);
			swtThread.start();
			try {
				ready.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		// Widgets must be created on the Display's thread, so chart construction is queued there.
		// With blockOnOpen false, open returns instead of running its own loop, and the shared
		// loop above serves the window.
		swtDisplay.asyncExec(() -> {
			GanntChart chart = new GanntChart(gene);
			chart.setBlockOnOpen(false);
			chart.open();
		});
	}

	protected Control createContents(Composite _parent) {
		getShell().setText("Gannt Chart");
		parent = _parent;
		Shell shell = getShell();
		shell.setLayout(new FormLayout());		
		
		//make spinners
		t_sTime = new Spinner(shell, SWT.BORDER | SWT.MULTI);
		// Both spinners accept 0 to 10,000,000 in steps of 10, and any later setSelection outside
		// that range is clamped by SWT.
		t_sTime.setMinimum(0);
		t_sTime.setIncrement(10);
		t_sTime.setMaximum(10000000);
		FormData data = new FormData();
		data.left = new FormAttachment(0, 10);
		t_sTime.setLayoutData(data);
		t_eTime = new Spinner(shell, SWT.BORDER | SWT.MULTI);
		t_eTime.setMinimum(0);
		t_eTime.setIncrement(10);
		t_eTime.setMaximum(10000000);
		data = new FormData();
		data.left = new FormAttachment(t_sTime, 10);
		t_eTime.setLayoutData(data);
		
		setRange = new Button(shell, SWT.PUSH);
		setRange.setText("Set Range");
		data = new FormData();
		data.left = new FormAttachment(t_eTime, 5);
		setRange.setLayoutData(data);
		setRange.addSelectionListener(this);
		
		zoomIn = new Button(shell, SWT.PUSH);
		zoomIn.setText("Zoom In");
		data = new FormData();
		data.left = new FormAttachment(setRange, 5);
		zoomIn.setLayoutData(data);
		zoomIn.addSelectionListener(this);
		
		zoomOut = new Button(shell, SWT.PUSH);
		zoomOut.setText("Zoom Out");
		data = new FormData();
		data.left = new FormAttachment(zoomIn, 5);
		zoomOut.setLayoutData(data);
		zoomOut.addSelectionListener(this);
		
		resultSave = new Button(shell, SWT.PUSH);
		resultSave.setText("Save a result");
		data = new FormData();
		data.left = new FormAttachment(zoomOut, 5);
		resultSave.setLayoutData(data);
		resultSave.addSelectionListener(this);		
		
		overallanalysisLabel = new Text(shell, SWT.MULTI);
		data = new FormData();
		data.top = new FormAttachment(t_sTime, 5);
		overallanalysisLabel.setLayoutData(data);
		overallanalysisLabel.setEditable(false);
		
		analysisLabel = new Text(shell, SWT.MULTI);
		data = new FormData();
		data.top = new FormAttachment(t_sTime, 5);
		data.left = new FormAttachment(overallanalysisLabel, 50);
		analysisLabel.setLayoutData(data);
		analysisLabel.setEditable(false);
		
		libraryLabel = new Text(shell, SWT.MULTI);
		data = new FormData();
		data.top = new FormAttachment(t_sTime, 5);
		data.left = new FormAttachment(analysisLabel, 50);
		libraryLabel.setLayoutData(data);
		libraryLabel.setEditable(false);
		
		tabFolder = new TabFolder(shell, SWT.NONE);		
		
		// Each key is a mode and becomes one tab, in the key set's iteration order; in gene mode
		// the keys come from proc_sched.
		Set<String> keySet = curGene == null ? schedules.keySet() : curGene.proc_sched.keySet();
		Iterator<String> iterator = keySet.iterator();
		boolean init = false;
		while(iterator.hasNext()){
			String mode = iterator.next();
						
			TabItem item = new TabItem(tabFolder, SWT.NULL);
			item.setText(mode);
			
	        // Each tab gets its own canvas. canvas and original_gannt are overwritten on every pass;
	        // after the loop they are set to the first tab's, which is shown, and the tab listener
	        // sets them to the selected tab's. The buttons and the slider work on them.
	        canvas = new GanttCanvas(tabFolder, SWT.DOUBLE_BUFFERED);
			
			// Scheduler input is turned into a Gannt by loadFromScheduler, and gene input by
			// loadFromGene for this mode.
			original_gannt = curGene == null ? canvas.loadFromScheduler(schedules.get(mode)) : 
				canvas.loadFromGene(curGene, mode);
			
			item.setControl(canvas);
			
			// eTime and tLast are both the end time, so the first view spans the whole schedule.
			// For example, start 0 and end 1000 gives slider thumb 1000 and selection 0.
			int eTime = original_gannt.getEndTime();
			int sTime = original_gannt.getStartTime();
			int tLast = original_gannt.getEndTime();
			
			// The overall text does not depend on the mode, so rewriting it on each pass leaves
			// the same content.
			overallanalysisLabel.setText(curGene == null ? getAnalysisLabelTextScheduler() :  getAnalysisLabelText());
			
			// Only the first mode fills the spinners, the per-mode texts and the slider; later
			// modes get their turn when their tab is selected.
			if(!init){
				t_sTime.setSelection(sTime);
				t_eTime.setSelection(eTime);
				
				analysisLabel.setText(curGene == null ? getAnalysisLabelTextScheduler(mode) : getAnalysisLabelText(mode));
				
				if(curGene != null)
					libraryLabel.setText(getGeneLibraryLabelText(mode));
				
				// The one slider is made here, for the first mode, like the spinners.
				slider = new Slider(shell, SWT.HORIZONTAL);
				
				data = new FormData();
				data.top = new FormAttachment(tabFolder, 5);
				data.left = new FormAttachment(0, 10);
				data.right = new FormAttachment(100, -5);
				slider.setLayoutData(data);
				slider.addSelectionListener(this);
				slider.setThumb((int)(1000*((double)(eTime-sTime)/tLast)));
				slider.setSelection((int)(1000*((double)sTime/tLast)));
				// SWT clamps the thumb and selection to the current range, whose default maximum is
				// 100, so both are set again after the 0..1000 range exists. Example: sTime 100,
				// eTime 300, tLast 1000 gives thumb 200 and selection 100.
				slider.setMaximum(1001);
				slider.setMinimum(0);
				slider.setThumb((int)(1000*((double)(eTime-sTime)/tLast)));
				slider.setSelection((int)(1000*((double)sTime/tLast)));
				slider.setIncrement(1);
				
				init = true;
			}	
						
			data = new FormData();
			data.left = new FormAttachment(0, 5);
			data.right = new FormAttachment(100, -5);
			data.top = new FormAttachment(analysisLabel, 5);
			// The bottom edge stops at 97% of the height, leaving room for the slider attached
			// beneath the tab folder. Every pass sets identical layout data.
			data.bottom = new FormAttachment(97, -5);
			tabFolder.setLayoutData(data);
		}
		
		tabFolder.setSelection(0);
		// Needs at least one mode: with an empty key set there is no item 0.
		canvas = (GanttCanvas) tabFolder.getItem(0).getControl();
		original_gannt = canvas.getGanntData();
		
		tabFolder.addSelectionListener(new SelectionListener() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The tab's label is the mode key, so it is used to reload that mode's data.
				String mode = tabFolder.getSelection()[0].getText();
				canvas = (GanttCanvas) tabFolder.getSelection()[0].getControl();
				
                // The schedule is rebuilt from the source on every tab switch rather than read
                // back from the canvas, and the spinners are reset to its full span.
                original_gannt = curGene == null ? canvas.loadFromScheduler(schedules.get(mode)) : 
                	canvas.loadFromGene(curGene, mode);
                
				int eTime = original_gannt.getEndTime();
				int sTime = original_gannt.getStartTime();
				int tLast = original_gannt.getEndTime();
				
				t_sTime.setSelection(sTime);
				t_eTime.setSelection(eTime);
				
				// Only gene mode refreshes the texts. The analysis text matches
				// getAnalysisLabelText(mode), and the library text matches getGeneLibraryLabelText
				// apart from the priority-policy line.
				if(curGene != null){
					analysisLabel.setText("Migration: Cost = " + curGene.getMaxMigrationCost(mode, COST) + ", Count = " +
							curGene.getMaxMigrationCost(mode, COUNT) + "\nused proc = " + curGene.getNrOfUsedProcessors(mode) + "   \n"+
							"ModeTransDelay = " + curGene.getMaxModeTransitionDelay(false, mode) + "  \n" +
							"ThrRequire = " + curGene.getThroughputRequirement(mode) + "  \n" +
							"THROUGHPUT = 1/" +curGene.getThroughput(mode) + "  \n" + 
							"LATENCY = " + curGene.getLatency(mode) + "  \n" +
							"BUFFER = " + curGene.getBuffer(mode) + "  ");
							
							String libraryText = "*. Library Task Mapping Info\n";
							for(Library library : curGene.specification.libraries){
								libraryText += library.getLibraryName();
								libraryText += " (" + library.getDuplicatable() + "): ";
								// lib_mappingProc gives, per mode, an index into the schedule's PE
								// list for each library id, and that PE's name is shown.
								libraryText += original_gannt.getPEs().get(curGene.lib_mappingProc.get(mode).get(library.getLibraryId())).getName() + "\n";
								
								if(library.getDuplicatable() == true){
									// For a duplicatable library, entry i of its lib_duplicatable
									// list is paired with the PE at position i of used_cpu_list
									// for the same mode.
									for(int i=0; i<curGene.lib_duplicatable.get(mode).get(library.getLibraryId()).size(); i++){
										int dup = curGene.lib_duplicatable.get(mode).get(library.getLibraryId()).get(i);
										libraryText += original_gannt.getPEs().get(curGene.used_cpu_list.get(mode).get(i)).getName() + ": " + dup + "\n";
									}
								}
							}
							
							libraryLabel.setText(libraryText);							
				}
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}
		});
		
		return parent;
	}
	
	/**
	 * Builds the library text for the first tab: a line for the priority policy, then one entry
	 * per library in the specification, with its hosting PE and, if duplicatable, a count per used
	 * CPU.
	 */
	private String getGeneLibraryLabelText(String mode){
		String libraryText = "*. Library Task Mapping Info\n";
		
		libraryText += "Priority policy: ";
		// Policy codes 0, 1 and 2 map to names; any other value leaves the line after the colon
		// empty.
		if(curGene.libraryTaskPriorityAssignPolicy == 0){
			libraryText += "Fixed\n";
		}
		else if(curGene.libraryTaskPriorityAssignPolicy == 1){
			libraryText += "Ceiling\n";
		}
		else if(curGene.libraryTaskPriorityAssignPolicy == 2){
			libraryText += "Inheritance\n";
		}
		
		for(Library library : curGene.specification.libraries){
			libraryText += library.getLibraryName();
			libraryText += " (" + library.getDuplicatable() + "): ";			
			libraryText += original_gannt.getPEs().get(curGene.lib_mappingProc.get(mode).get(library.getLibraryId())).getName() + "\n";
			
			if(library.getDuplicatable() == true){
				for(int i=0; i<curGene.lib_duplicatable.get(mode).get(library.getLibraryId()).size(); i++){
					int dup = curGene.lib_duplicatable.get(mode).get(library.getLibraryId()).get(i);
					libraryText += original_gannt.getPEs().get(curGene.used_cpu_list.get(mode).get(i)).getName() + ": " + dup + "\n";
				}
			}
		}
		
		return libraryText;
	}

	/**
	 * Figures summed or maximised over all modes of the gene, plus the specification's throughput
	 * constraint and the output buffer size.
	 */
	private String getAnalysisLabelText(){
	String result = "Total Migration: Cost = " + curGene.getTotalMigrationCost(COST) + ", Count = " +
	curGene.getTotalMigrationCost(COUNT) + "\nMax. used proc = " + curGene.getMaxNumOfProc() + "\n"+
	"Max. ModeTransDelay = " + curGene.getMaxModeTransitionDelay() + "  \n" +
	"Max. Migration: Cost = " + curGene.getMaxMigrationCost(COST) + ", Count = " +
	curGene.getMaxMigrationCost(COUNT) +  "\n" + 
	"Min. Thr. require: " + curGene.getThroughputRequirement() + "\n" +
	
	"Thr. constraint: " + curGene.specification.sadf.getCurrentThroughputConstraint() + "\n" + 
				"Buffer size: " + curGene.getOutputBufferSize();
		return result;
	}
	//gannt chart 창에서 모드별 분석
	private String getAnalysisLabelText(String mode){
		
		return "Migration: Cost = " + curGene.getMaxMigrationCost(mode, COST) + ", Count = " +
				curGene.getMaxMigrationCost(mode, COUNT) + "\nused proc = " + curGene.getNrOfUsedProcessors(mode) + "   \n"+
				"ModeTransDelay = " + curGene.getMaxModeTransitionDelay(false, mode) + "  \n" +
				"ThrRequire = " + curGene.getThroughputRequirement(mode) + "  \n" +
				"THROUGHPUT = 1/" +curGene.getThroughput(mode) + "  \n" + 
				"LATENCY = " + curGene.getLatency(mode) + "  \n" +
				"BUFFER = " + curGene.getBuffer(mode) + "  ";
	}
	
	/**
	 * A Scheduler supplies no migration, delay, throughput or buffer figures, so these are written
	 * as 0. Only the processor count is real, taken from the first key's scheduler.
	 */
	private String getAnalysisLabelTextScheduler(){
		String mode = schedules.keySet().iterator().next();
		String result = "Total Migration: Cost = " + 0 + ", Count = " +
					0 + "\nMax. used proc = " + schedules.get(mode).getNrOfUsedProcessors() + "\n"+
					"Max. ModeTransDelay = " + 0 + "  \n" +
					"Max. Migration: Cost = " + 0 + ", Count = " +
					0 +  "\n" + 
					"Min. Thr. require: " +  0 + "\n" +
					"Thr. constraint: " +  0 + "\n" + 
					"Buffer size: " +  0;
		return result;
	}
	
	/**
	 * Per-mode counterpart of the scheduler summary, where only the used-processor count and the
	 * latency come from the scheduler.
	 */
	private String getAnalysisLabelTextScheduler(String mode){
		return "Migration: Cost = " + 0 + ", Count = " +
				0 + "\nused proc = " + schedules.get(mode).getNrOfUsedProcessors() + "   \n"+
				"ModeTransDelay = " + 0 + "  \n" +
				"ThrRequire = " + 0 + "  \n" +
				"THROUGHPUT = 1/" +0 + "  \n" + 
				"LATENCY = " + schedules.get(mode).getLatency() + "  \n" +
				"BUFFER = " + 0 + "  ";
	}
	
	
	/**
	 * Dispatches on the control that fired. Every window change ends the same way: a clipped copy
	 * of original_gannt goes onto the current canvas, which is reattached to the selected tab and
	 * shown.
	 */
	public void widgetSelected(SelectionEvent e) {
		if(e.getSource()==setRange) {
			int tLast = original_gannt.getEndTime();
			// The window is read from the spinner text, and writing it back through setSelection
			// clamps it to the spinner range.
			int sTime = Integer.parseInt(t_sTime.getText());
			int eTime = Integer.parseInt(t_eTime.getText());
			t_sTime.setSelection(sTime);
			t_eTime.setSelection(eTime);
			// Maps the window onto the slider's 0..1000 scale. For example, tLast 2000, start 500
			// and end 900 gives thumb 200 and selection 250.
			slider.setThumb((int)(1000.0*((double)(eTime-sTime)/tLast)));
			slider.setSelection((int)(1000*((double)sTime/tLast)));
			partial_gannt = makePartialGannt(original_gannt, sTime, eTime);
            canvas.setGanntData(partial_gannt);
            tabFolder.getSelection()[0].setControl(canvas);
            canvas.setVisible(true);
		}
		else if(e.getSource()==zoomIn) {
			int tLast = original_gannt.getEndTime();
			// Both ends are scaled by 0.9, so the span shrinks and moves toward 0. For example,
			// 100..300 becomes 90..270.
			int sTime = (int)(Integer.parseInt(t_sTime.getText())*0.9);
			int eTime = (int)(Integer.parseInt(t_eTime.getText())*0.9);			
			t_sTime.setSelection(sTime);
			t_eTime.setSelection(eTime);
			slider.setThumb((int)(1000.0*((double)(eTime-sTime)/tLast)));
			slider.setSelection((int)(1000*((double)sTime/tLast)));
			partial_gannt = makePartialGannt(original_gannt, sTime, eTime);
            canvas.setGanntData(partial_gannt);
            tabFolder.getSelection()[0].setControl(canvas);
            canvas.setVisible(true);
		}
		else if(e.getSource()==zoomOut) {
			int tLast = original_gannt.getEndTime();
			// Both ends are scaled by 1.1, so 100..300 becomes 110..330. The span widens and moves
			// away from 0.
			int sTime = (int)(Integer.parseInt(t_sTime.getText())*1.1);
			int eTime = (int)(Integer.parseInt(t_eTime.getText())*1.1);			
			t_sTime.setSelection(sTime);
			t_eTime.setSelection(eTime);
			slider.setThumb((int)(1000.0*((double)(eTime-sTime)/tLast)));
			slider.setSelection((int)(1000*((double)sTime/tLast)));
			partial_gannt = makePartialGannt(original_gannt, sTime, eTime);
            canvas.setGanntData(partial_gannt);
            tabFolder.getSelection()[0].setControl(canvas);
            canvas.setVisible(true);
		}
		else if(e.getSource()==slider) {
			// Java evaluates arguments left to right, so the start helper writes the spinners
			// first. The end helper then reads the same span back and returns a matching end.
			partial_gannt = makePartialGannt(original_gannt, 
					getStartTimeFromSlider(), getEndTimeFromSlider());
            canvas.setGanntData(partial_gannt);
            tabFolder.getSelection()[0].setControl(canvas);
            canvas.setVisible(true);
		}
		else if(e.getSource()==resultSave) {
			// The result is only saved when a gene is present, but the completion popup appears in
			// both cases.
			if(curGene != null)
				curGene.specification.saveResult(curGene);
			createPopupSaveComplete();
		}
	}

	/**
	 * Opens a small modal dialog at the mouse pointer; its OK button closes it. The listener is
	 * added after open, which works because clicks are handled later by the event loop.
	 */
	public void createPopupSaveComplete()
	{
		Display display = Display.getDefault();
		final Shell dialog = new Shell (display, SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
		dialog.setText("Alarm");    
		Point pt = display.getCursorLocation();
		dialog.setLocation(pt.x, pt.y);
		dialog.setSize(250, 120);

		final Button buttonOK = new Button(dialog, SWT.PUSH);
		buttonOK.setText("OK");
		buttonOK.setBounds(20, 55, 80, 25);
		Label label = new Label(dialog, SWT.NONE);
		label.setText("Saves is complete");
		label.setBounds(20, 15, 100, 20);
		dialog.open();

		Listener listener = new Listener(){
			public void handleEvent(Event event){
				if(event.widget ==buttonOK ){
					dialog.close();
				}
			}
		};
		buttonOK.addListener(SWT.Selection, listener);
	}

	/**
	 * Keeps the current span and moves its start to the slider position, writing both ends back to
	 * the spinners. For example, selection 250 with tLast 2000 gives a start of 500, and a span of
	 * 400 gives an end of 900.
	 */
	public int getStartTimeFromSlider() {
		int sTime = Integer.parseInt(t_sTime.getText());
		int eTime = Integer.parseInt(t_eTime.getText());
		int tLast = original_gannt.getEndTime();
		int range = eTime - sTime;
		int cPos = slider.getSelection();
		sTime = (int) (cPos * (tLast / 1000.0));
		eTime = sTime + range;
		t_sTime.setSelection(sTime);
		t_eTime.setSelection(eTime);
		return sTime;
	}

	/**
	 * Same computation as getStartTimeFromSlider but returns the end. Calling it right after that
	 * method reproduces the same window.
	 */
	public int getEndTimeFromSlider() {
	    int sTime = Integer.parseInt(t_sTime.getText());
		int eTime = Integer.parseInt(t_eTime.getText());
		int tLast = original_gannt.getEndTime();
		int range = eTime - sTime;
		int cPos = slider.getSelection();
		sTime = (int) (cPos * (tLast / 1000.0));
		eTime = sTime + range;
		t_sTime.setSelection(sTime);
		t_eTime.setSelection(eTime);
		return eTime;
	}	

	/**
	 * Default selection, such as pressing Enter, does nothing on the controls this class listens
	 * to.
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/**
	 * Builds a new Gannt with the same PEs, the window as its start and end, and one task graph
	 * per source graph holding the tasks that overlap the window. Tasks that lie fully inside are
	 * added as the same objects. Tasks that only touch a window edge, or lie outside it, are
	 * dropped.
	 */
	public Gannt makePartialGannt(Gannt gannt, int start_time, int end_time) {
		Gannt newgannt = new Gannt();
		newgannt.setPEs(gannt.getPEs());
		newgannt.setN_pe(gannt.getN_pe());
		newgannt.setStartTime(start_time);
		newgannt.setEndTime(end_time);
		for(TaskGraph tg : gannt.getTaskGraphs()) {
			TaskGraph newtg = new TaskGraph();
			newtg.setName(tg.getName());
			for(Task t : tg.getTasks()) {
				if(start_time<=t.getStarttime() && t.getEndtime()<=end_time)
					newtg.getTasks().add(t);
				else if(t.getEndtime()<=start_time || end_time<=t.getStarttime())
					continue;
				else if(t.getStarttime()<start_time && end_time<t.getEndtime()) {
					// The task spans the whole window, so a new Task is cut to both ends. For
					// example, a task from 50 to 400 in window 100..300 becomes 100..300.
					Task newt = new Task();
					newt.setName(t.getName());
					newt.setPE(t.getPE());
					newt.setStarttime(start_time);
					newt.setEndtime(end_time);
					newtg.getTasks().add(newt);
				}
				else if(t.getStarttime()<start_time && t.getEndtime()<=end_time) {
					// The task starts before the window, so a new Task begins at the window start.
					// For example, 50..150 in window 100..300 becomes 100..150.
					Task newt = new Task();
					newt.setName(t.getName());
					newt.setPE(t.getPE());
					newt.setStarttime(start_time);
					newt.setEndtime(t.getEndtime());
					newtg.getTasks().add(newt);
				}
				else if(start_time<=t.getStarttime() && end_time<t.getEndtime()) {
					// The task runs past the window end, so a new Task is cut there. For example,
					// 250..400 in window 100..300 becomes 250..300.
					Task newt = new Task();
					newt.setName(t.getName());
					newt.setPE(t.getPE());
					newt.setStarttime(t.getStarttime());
					newt.setEndtime(end_time);
					newtg.getTasks().add(newt);					
				}
			}
			newgannt.getTaskGraphs().add(newtg);
		}
		return newgannt;
	}
}
