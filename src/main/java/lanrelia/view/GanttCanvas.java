package lanrelia.view;

import lanrelia.model.Gannt;
import lanrelia.model.Task;
import lanrelia.model.TaskGraph;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

import scheduler.Scheduler;

import sps.SPSGene;

public class GanttCanvas extends Canvas implements Listener {

	///// for color arrangement ///////
	public Gannt cur_gannt;
	/**
	 * Palette for task groups, indexed modulo its length so groups past the twelfth reuse colours.
	 * Entries 1 to 4 also serve as the fixed contention and library-processing colours.
	 */
	private int pre_defined_color[][] = {{255, 255, 221}, {229, 255, 221}, {221, 229, 255}, {187, 195, 221}, {229, 204, 238}, {246, 255, 221}, {255, 245, 110}, {255, 220, 225}, {220, 255, 220}, {255, 220, 255}, {255, 185, 0}, {121, 185, 177}};
	private int worstTaskColor[] = {246, 64, 64};
	// Made on first use and kept until the canvas is disposed.
	private Color[] taskGroupColors = new Color[pre_defined_color.length];
	private Color worstColor = null;

	/**
	 * Wraps the group index around the palette, e.g. idx 13 with 12 entries gives entry 1.
	 */
	private Color getTaskGroupColor(int idx){
		int maximum = pre_defined_color.length;
		int modified_idx = idx%maximum;
		if(taskGroupColors[modified_idx] == null)
			taskGroupColors[modified_idx] = new Color(null, pre_defined_color[modified_idx][0],pre_defined_color[modified_idx][1], pre_defined_color[modified_idx][2]);
		return taskGroupColors[modified_idx];
	}

	/**
	 * Bounds on the number of x-axis divisions once the time range exceeds 20 units.
	 */
	final int minBlockX = 20;
	final int maxBlockX = 50;

	/// Global resource
	Font textFont = null;

	///// for dimension arragement /////
	int mgLeft = 100;
	int mgRight = 20;
	int mgTop = 20;
	int mgBottom = 50;

	/**
	 * Defaults used only until setGanntData runs: range 0 to 40 in 20 blocks of 2, three PE rows.
	 */
	int m_tMax = 40;
	int n_blockX = 20;
	double m_tX = 2;
	int m_tMin = 0;
	int n_PE = 3;

	int curidx_TaskGroup = 0;

	public GanttCanvas(Composite parent, int style) {
		super(parent, style);
		addListener(SWT.Paint, this);
		addDisposeListener(e -> {
			if (textFont != null)
				textFont.dispose();
			for (Color color : taskGroupColors)
				if (color != null)
					color.dispose();
			if (worstColor != null)
				worstColor.dispose();
		});
	}

	public Gannt loadFromGene(SPSGene gene, String mode){
		Gannt gannt_result = new Gannt();
		gannt_result.readScheduleFromGene(gene, mode);
		cur_gannt = gannt_result;
		setGanntData(cur_gannt);

		//experiments
		System.out.println(gene.print_schedule(gene.proc_sched));
		System.out.println("=== task_dependency_map ====");
		gene.print_task_dependency_map();

		System.out.println("=== library contention ====");

		System.out.println("=== task priority ====");
		System.out.println(gene.taskPriority);
		
		System.out.println("=== library priority ====");
		System.out.println(gene.libraryPriority);

		return gannt_result;
	}

	public Gannt loadFromScheduler(Scheduler scheduler) {
		Gannt gannt_result = new Gannt();
		gannt_result.readScheduleFromScheduler(scheduler);

		setGanntData(gannt_result);

		return gannt_result;
	}

	/**
	 * Paint order matters: the background fills the whole canvas first, and the graph is drawn
	 * last so task boxes sit over the grid lines. The font is created once, on first paint, and
	 * the GC's previous font is put back afterwards; the canvas disposes it with itself.
	 */
	public void handleEvent(Event event) {
		GC gc = event.gc;
		if (textFont == null) {
			textFont = new Font(getDisplay(), "Tahoma", 9, SWT.NORMAL);
		}
		Font oldFont = gc.getFont();
		gc.setFont(textFont);

		drawBackground(gc);
		drawStatus(gc);
		drawXAxis(gc);
		drawYAxis(gc);
		if (cur_gannt != null) {
			drawGraph(gc);
		}

		gc.setFont(oldFont);
	}

	private void drawYAxis(GC gc) {
		int width = getSize().x;
		int height = getSize().y;
		int iHeight = height - mgTop - mgBottom;

		if(n_PE == 0 || iHeight <= 0)
			return;

		// Each PE gets an equal horizontal band, and its label sits half a band above the line.
		// E.g. iHeight 300 with 3 PEs gives 100 px bands and labels 50 px above each line.
		double scaleY = (double) iHeight / n_PE;
		double offsetY = scaleY / 2;

		DecimalFormat df = new DecimalFormat("#,##0");

		// SET COLORS AND GRAPIC SETTINGS
		gc.setLineStyle(SWT.LINE_DOT);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		for (int i = 0; i < n_PE; i++) {
			String value;
			// Names come from the model when it lists PEs; otherwise rows are labelled PE0, PE1
			// and so on.
			if(cur_gannt != null && cur_gannt.getPEs().size() != 0){
				value = cur_gannt.getPEs().get(i).getName(); // name of the PE
			}else{
				value = "PE" + df.format((i));
			}
			// Row 0 is the bottom line; higher PE indices go upward.
			int pos = height - mgBottom - (int) (scaleY * i);
			int tWidth = gc.stringExtent(value).x;
			int tHeight = gc.stringExtent(value).y;
			gc.drawString(value, mgLeft - (tWidth + 5), pos - tHeight / 2 - (int) offsetY, true);
			// 标注图例：Y轴左侧
			gc.drawLine(mgLeft, pos, width - mgRight, pos);// 标注图例：画横的虚轴
		}
	}

	private void drawXAxis(GC gc) {

		// this is parameters for graphics
		int width = getSize().x;
		int height = getSize().y;
		int iWidth = width - mgLeft - mgRight;

		DecimalFormat df = new DecimalFormat("#,##0");

		// SET COLORS AND GRAPIC SETTINGS
		gc.setLineStyle(SWT.LINE_DOT);
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		// n_blockX + 1 ticks, so both the start and end of the range get a label.
		for (int i = 0; i < n_blockX + 1; i++) {
			String value = df.format(i * m_tX + m_tMin);
			// Multiplying before dividing keeps the ticks evenly spaced and puts the last one
			// exactly on the right edge.
			Point loc = new Point(mgLeft + iWidth * i / n_blockX, height - mgBottom + 5);
			int tWidth = gc.stringExtent(value).x;
			gc.drawString(value, loc.x - tWidth / 2, loc.y, true);

			gc.drawLine(loc.x, mgTop, loc.x, height - mgBottom);	// 画竖的虚线
		}
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_DARK_MAGENTA));

		// FOR DRAWING STRAIGHT LINE
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));

	}

	// Graphic drawing for status
	private void drawStatus(GC gc) {
	}

	// Clears the canvas and draws the chart frame
	private void drawBackground(GC gc) {
		int width = getSize().x;
		int height = getSize().y;
		int iWidth = width - mgLeft - mgRight;
		int iHeight = height - mgTop - mgBottom;

		if(iWidth <= 0 || iHeight <= 0)
			return;
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(new Rectangle(0, 0, width, height));
		gc.drawRectangle(mgLeft, mgTop, iWidth, iHeight);

		gc.setLineWidth(2);
		gc.drawLine(mgLeft, mgTop, mgLeft, height - mgBottom);

		gc.setLineWidth(1); // normal width (1)
	}

	public void setGanntData(Gannt newgannt) {
		cur_gannt = newgannt;
		n_PE = cur_gannt.getN_pe();
		m_tMin = cur_gannt.getStartTime();
		m_tMax = cur_gannt.getEndTime();

		// A range of 20 or less gets one block per time unit. Otherwise the first divisor of the
		// range from 20 up to 50 is used so that block width is whole. E.g. range 100 gives 20
		// blocks of 5. A range of 101 finds no divisor and stops at 50 blocks of width 2.02; the
		// ticks are labelled rounded, and the last one reads start + 101.
		if(m_tMax - m_tMin <= minBlockX)
			n_blockX = m_tMax - m_tMin;
		else {
			n_blockX = minBlockX;
			while((m_tMax - m_tMin)%n_blockX != 0 && n_blockX < maxBlockX)
				n_blockX++;
		}

		// Reached when the start and end times are equal.
		if(n_blockX == 0)
			throw new RuntimeException(String.format("Error : n_block is zero. m_tMax : %d, m_tMin : %d\n", m_tMax, m_tMin));

		m_tX = (double) (m_tMax - m_tMin) / n_blockX;

		updateChart();
	}

	// Called from setGanntData(); requests a repaint based on the gantt data
	public void updateChart() {
		redraw();
	}

	private void drawGraph(GC gc) {

		int width = getSize().x;
		int height = getSize().y;

		int idx_taskGroup = 0;

		// this is parameters for graphics
		int iWidth = width - mgLeft - mgRight;
		int iHeight = height - mgTop - mgBottom;

		// Uses the same band height as drawYAxis, so the boxes line up with the PE rows.
		double scaleY = (double) iHeight / n_PE;

		// SET COLORS AND GRAPIC SETTINGS
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
		gc.setLineStyle(SWT.LINE_SOLID);

		for (TaskGraph tg : cur_gannt.getTaskGraphs()) {
			ArrayList<Task> taskset = tg.getTasks(); 
			for (int i = 0; i < taskset.size(); i++) {
				Task t = taskset.get(i);

				//draw xrect for each task.
				int ypos = height - mgBottom - (int) (scaleY * t.getPE());
				// Centres the box in the band above the PE's line, matching the label offset.
				int offseted_ypos = ypos - ((int) scaleY) / 2;

				// The box height is 40% of the band.
				int ydepth = (int) (scaleY * 0.4);
				double onetimeWidth = (double) iWidth / (m_tMax - m_tMin);
				// Each task is drawn as up to three adjacent boxes: execution from start to end
				// minus contention, contention up to end, and library processing beyond end. E.g.
				// start 10, end 18, contention 3, library 2 gives 10–15, 15–18 and 18–20.
				int sxpos = (int) (mgLeft + (t.getStarttime()-cur_gannt.getStartTime()) * onetimeWidth);
				int expos = (int) (mgLeft + (t.getEndtime() - t.getContention() - cur_gannt.getStartTime()) * onetimeWidth);
				int xlength = expos-sxpos;

				int cont_sxpos = (int) (mgLeft + (t.getEndtime() - t.getContention() - cur_gannt.getStartTime()) * onetimeWidth);
				int cont_expos = (int) (mgLeft + (t.getEndtime() - cur_gannt.getStartTime()) * onetimeWidth);
				int cont_xlength = cont_expos-cont_sxpos;

				int lib_proc_sxpos = (int) (mgLeft + (t.getEndtime() - cur_gannt.getStartTime()) * onetimeWidth);
				int lib_proc_expos = (int) (mgLeft + (t.getEndtime() - cur_gannt.getStartTime() + t.getLibraryProcessing()) * onetimeWidth);
				int lib_proc_xlength = lib_proc_expos-lib_proc_sxpos;

				int xtextsize = gc.stringExtent(t.getName()).x;
				int ytextsize = gc.stringExtent(t.getName()).y;

				gc.setLineWidth(5);
				// The worst task overrides its group colour.
				if(t.isWorstTask()) {
					if(worstColor == null)
						worstColor = new Color(null, worstTaskColor[0], worstTaskColor[1], worstTaskColor[2]);
					gc.setBackground(worstColor);
				} else
					gc.setBackground(getTaskGroupColor(idx_taskGroup));

				gc.drawRectangle(sxpos, offseted_ypos - ydepth / 2, xlength, ydepth);// color and shape
				gc.fillRectangle(sxpos, offseted_ypos - ydepth / 2, xlength, ydepth);

				// draw taskname into xrect
				gc.drawString(t.getName(), sxpos + xlength / 2 - xtextsize / 2, offseted_ypos - ytextsize / 2, true);
				gc.setLineWidth(1);

				//////// Contention Box
				if(t.getContention() > 0){
					int cont_xtextsize = gc.stringExtent(Integer.toString(t.getContention())).x;
					int cont_ytextsize = gc.stringExtent(Integer.toString(t.getContention())).y;
					gc.setLineWidth(5);
					if(t.isWorstTask())
						gc.setBackground(getTaskGroupColor(1));
					else
						gc.setBackground(getTaskGroupColor(2));

					gc.drawRectangle(cont_sxpos, offseted_ypos - ydepth / 2, cont_xlength, ydepth);// color and shape
					gc.fillRectangle(cont_sxpos, offseted_ypos - ydepth / 2, cont_xlength, ydepth);

					// draw contention value into xrect
					gc.drawString(Integer.toString(t.getContention()), cont_sxpos + cont_xlength / 2 - cont_xtextsize / 2, offseted_ypos - cont_ytextsize / 2, true);
					gc.setLineWidth(1);
				}

				/// Library processing
				if(t.getLibraryProcessing() > 0){
					int lib_proc_xtextsize = gc.stringExtent(Integer.toString(t.getLibraryProcessing())).x;
					int lib_proc_ytextsize = gc.stringExtent(Integer.toString(t.getLibraryProcessing())).y;
					gc.setLineWidth(5);

					if(t.isWorstTask())
						gc.setBackground(getTaskGroupColor(3));
					else
						gc.setBackground(getTaskGroupColor(4));

					gc.drawRectangle(lib_proc_sxpos, offseted_ypos - ydepth / 2, lib_proc_xlength, ydepth);// color and shape
					gc.fillRectangle(lib_proc_sxpos, offseted_ypos - ydepth / 2, lib_proc_xlength, ydepth);

					// draw library processing time into xrect
					gc.drawString(Integer.toString(t.getLibraryProcessing()), lib_proc_sxpos + lib_proc_xlength / 2 - lib_proc_xtextsize / 2, offseted_ypos - lib_proc_ytextsize / 2, true);
					gc.setLineWidth(1);
				}
			}
			// Advances once per task graph, so all tasks of one graph share a colour.
			idx_taskGroup++;
		}
	}

	public Gannt getGanntData() {
		return cur_gannt;
	}

}
