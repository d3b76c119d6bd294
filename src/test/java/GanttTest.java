/*
 * Tests lanrelia's Gantt model and its SWT chart against schedules of the example decoder. The
 * data tests read a gene's schedules or a CIC mapping's Scheduler into a Gannt, cut a task graph
 * to a time window, and parse a task-graph XML. The window tests open the chart, drive its
 * spinners, buttons and sliders on the display thread, and dispose every shell at the end. tasks
 * renders a Gannt as "name@pe[start,end]", so whole schedules compare as one string.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expo.MainOptimizer;
import expo.ParameterSet;

import hopes.cic.xml.CICMappingType;
import hopes.cic.xml.CICMappingTypeLoader;
import hopes.cic.xml.MappingDeviceType;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import lanrelia.model.Gannt;
import lanrelia.model.PE;
import lanrelia.model.Task;
import lanrelia.model.TaskGraph;
import lanrelia.view.GanntChart;
import lanrelia.view.GanttCanvas;

import model.app.Actor;
import model.app.SADFSet;
import model.app.SDFGraph;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Slider;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;

import scheduler.ProcessorSchedule;
import scheduler.ScheduledNode;
import scheduler.Scheduler;

import selrono.Graph;

import sps.SPSGene;
import sps.SPSSpecification;

/**
 * The Gantt chart (lanrelia) over the example's decoder; the window tests need an X display (Xvfb).
 */
class GanttTest {
	@TempDir
	Path dir;

	static SPSGene gene() throws Exception {
		// The gene's constructor draws its choices from this shared Random, so seed 0 gives every
		// test the same mapping.
		MainOptimizer.random = new Random(0);
		return new SPSGene(Example.spec(Example.load(), "decoder"));
	}

	static String tasks(Gannt g) {
		return g.getTaskGraphs().stream().flatMap(tg -> tg.getTasks().stream())
				.map(t -> t.getName() + "@" + t.getPE() + "[" + t.getStarttime() + "," + t.getEndtime() + "]")
				.collect(Collectors.joining(" "));
	}

	static List<String> peNames(Gannt g) {
		return g.getPEs().stream().map(PE::getName).collect(Collectors.toList());
	}

	@Test
	void readsOneTaskPerFiringOfTheGene() throws Exception {
		SPSGene gene = gene();
		for (SDFGraph graph : gene.specification.sadf.getGraphs()) {
			String mode = graph.getModeName();
			Gannt g = new Gannt();
			g.readScheduleFromGene(gene, mode);
			List<Task> tasks = g.getTaskGraphs().get(0).getTasks();
			// One task per firing: the count equals the sum of the actors' run rates in that mode.
			assertEquals(graph.getActorList().stream().mapToInt(Actor::getActorRunRate).sum(), tasks.size());
			for (Task t : tasks) {
				// t.getPE() indexes the mode's processor schedules directly, and each task must
				// match a ScheduledNode's text "name[start,end]" on that processor.
				List<String> onProc = gene.proc_sched.get(mode)[t.getPE()].getSchedule().stream()
						.map(ScheduledNode::toString).collect(Collectors.toList());
				assertTrue(onProc.contains(t.getName() + "[" + t.getStarttime() + "," + t.getEndtime() + "]"), t.getName());
			}
			// The example pools give two ARM processors and then one DSP, each named
			// pool(localId).
			assertEquals(List.of("ARM(0)", "ARM(1)", "DSP(0)"), peNames(g));
			assertEquals(gene.getLatency(mode), g.getEndTime());
			assertEquals(3, g.getN_pe());
		}
	}

	@Test
	void cutsTasksToTheWindow() {
		Gannt g = new Gannt();
		TaskGraph tg = new TaskGraph();
		// The window below runs from 5 to 30: a task lying inside it is kept as the same object,
		// and tasks crossing an edge are clipped.
		Task inside = new Task("in", 1, 10, 20, 2, 3, true);
		tg.addTask(new Task("left", 0, 0, 10, 0, 0, false));
		tg.addTask(inside);
		tg.addTask(new Task("right", 2, 25, 40, 0, 0, false));
		tg.addTask(new Task("across", 1, 0, 50, 0, 0, false));
		// Both drop out: "after" starts at the window's end and "before" ends at its start, so a
		// task that only touches an edge does not count as overlapping.
		tg.addTask(new Task("after", 0, 30, 35, 0, 0, false));
		tg.addTask(new Task("before", 0, 0, 5, 0, 0, false));
		g.getTaskGraphs().add(tg);
		Gannt part = new GanntChart((Map<String, Scheduler>) null).makePartialGannt(g, 5, 30);
		// Example: "across" [0,50] is clipped to [5,30] and "right" [25,40] to [25,30]; the PE
		// list is shared, not copied.
		assertEquals("left@0[5,10] in@1[10,20] right@2[25,30] across@1[5,30]", tasks(part));
		assertSame(inside, part.getTaskGraphs().get(0).getTasks().get(1));
		assertSame(g.getPEs(), part.getPEs());
		assertEquals(5, part.getStartTime());
		assertEquals(30, part.getEndTime());
	}

	@Test
	void readsATaskGraphDocument() throws Exception {
		// The second task sits inside a group element and is still read.
		String xml = "<graph name='g' wcet='40'><task name='A' pe_id='1' starttime='0' endtime='5' isWorstTargetTask='y'/>"
				+ "<group><task name='B' pe_id='0' starttime='5' endtime='9' isWorstTargetTask='Y'/></group></graph>";
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes()));
		TaskGraph tg = new TaskGraph();
		tg.SerializeFromXML(doc, doc.getDocumentElement());
		assertEquals("g 40", tg.getName() + " " + tg.getWcet());
		Gannt g = new Gannt();
		g.getTaskGraphs().add(tg);
		assertEquals("A@1[0,5] B@0[5,9]", tasks(g));
		// Only a lowercase "y" marks a worst task; "Y" reads as false.
		assertEquals(List.of(true, false), tg.getTasks().stream().map(Task::isWorstTask).collect(Collectors.toList()));
		doc.getDocumentElement().removeAttribute("wcet");
		// Without wcet the parse fails on the number.
		assertThrows(NumberFormatException.class, () -> new TaskGraph().SerializeFromXML(doc, doc.getDocumentElement()));
	}

	/** The scheduler of the example's CIC mapping for mode P. */
	static Scheduler mappingScheduler() throws Exception {
		SADFSet set = Example.load();
		CICMappingType mapping = new CICMappingTypeLoader().loadResource("example/decoder_mapping.xml");
		// Graph index 1 of the decoder SADF is mode P; each actor takes the first device its task
		// has in the mapping.
		List<Actor> actors = set.getSadfgs().get("decoder").getGraphs().get(1).getActorList();
		Map<String, MappingDeviceType> map = new HashMap<String, MappingDeviceType>();
		for (Actor a : actors)
			map.put(a.getActorName(), Graph.getTaskInMapping(mapping, a.getActorName()).getDevice().get(0));
		return new Scheduler(map, actors, set.getArch());
	}

	@Test
	void readsTheExampleMappingSchedule() throws Exception {
		Gannt g = new Gannt();
		g.readScheduleFromScheduler(mappingScheduler());
		List<String> tasks = new ArrayList<String>(List.of(tasks(g).split(" ")));
		// Sorting removes the read order, so only the set of placed firings is compared.
		tasks.sort(null);
		// The chart's end time is 19, where Out on processor 0 ends.
		assertEquals("[IDCT@2[6,9], IDCT@2[9,12], IQ@2[4,6], MC@1[12,17], Out@0[17,19], VLD@0[0,4]]", tasks.toString());
		assertEquals(19, g.getEndTime());
		assertEquals(List.of("ARM(0)", "ARM(1)", "DSP(0)"), peNames(g));
	}

	static <T extends Control> List<T> all(Control c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth-first, including c itself, with parents before their children.
		if (type.isInstance(c))
			found.add(type.cast(c));
		if (c instanceof org.eclipse.swt.widgets.Composite)
			for (Control child : ((org.eclipse.swt.widgets.Composite) c).getChildren())
				found.addAll(all(child, type));
		return found;
	}

	static void press(Shell chart, String text) {
		// The first button with exactly this text receives a Selection event; get throws
		// NoSuchElementException when none matches.
		all(chart, Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get()
				.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
	}

	@Test
	void rangeAndSliderWorkOnTheShownTabsOwnCanvas() throws Exception {
		SPSGene gene = gene();
		GanntChart.open(gene);
		Display display = Display.getDefault();
		// SWT widgets may only be touched on the display thread, so the whole check runs inside
		// syncExec.
		display.syncExec(() -> {
			Shell chart = Stream.of(display.getShells()).filter(s -> s.getText().equals("Gannt Chart")).findFirst().get();
			TabFolder tabs = all(chart, TabFolder.class).get(0);
			// Tab 1 shows the second mode; its data is recorded before the range change to show
			// that the change stays on tab 0.
			GanttCanvas lastCanvas = (GanttCanvas) tabs.getItem(1).getControl();
			String lastTasks = tasks(lastCanvas.getGanntData());
			Gannt first = new Gannt();
			first.readScheduleFromGene(gene, tabs.getItem(0).getText());
			List<Spinner> spinners = all(chart, Spinner.class);
			// A range of 2 to 10 for tab 0, expected to equal makePartialGannt over the first
			// mode's full schedule.
			spinners.get(0).setSelection(2);
			spinners.get(1).setSelection(10);
			press(chart, "Set Range");
			GanttCanvas shown = (GanttCanvas) tabs.getItem(0).getControl();
			// Set Range gives tab 0 its own canvas, not the one shown in tab 1.
			assertNotSame(lastCanvas, shown);
			assertEquals(tasks(new GanntChart(gene).makePartialGannt(first, 2, 10)), tasks(shown.getGanntData()));
			assertEquals(lastTasks, tasks(lastCanvas.getGanntData()));
			for (Slider slider : all(chart, Slider.class)) {
				slider.setSelection(500);
				slider.notifyListeners(SWT.Selection, new org.eclipse.swt.widgets.Event());
				// Selection 500 maps to half of the full end time, truncated: an end time of 19
				// gives (int) 9.5 = 9.
				assertEquals((int) (500 * (first.getEndTime() / 1000.0)), shown.getGanntData().getStartTime());
				// Reset to 0 before the next slider is tried.
				slider.setSelection(0);
			}
			Gannt prime = new Gannt();
			// With an end time of 53, block count times block width must come to exactly 53,
			// within 1e-9.
			prime.setEndTime(53);
			shown.setGanntData(prime);
			try {
				java.lang.reflect.Field blocks = GanttCanvas.class.getDeclaredField("n_blockX"), width = GanttCanvas.class.getDeclaredField("m_tX");
				blocks.setAccessible(true);
				width.setAccessible(true);
				assertEquals(53.0, blocks.getInt(shown) * ((Number) width.get(shown)).doubleValue(), 1e-9);
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
			// Start equals end, which is the empty range the next press uses.
			spinners.get(0).setSelection(5);
			spinners.get(1).setSelection(5);
		});
		// An empty range throws in the button's listener; the SWT thread goes on serving the charts.
		display.asyncExec(() -> press(Stream.of(display.getShells()).filter(s -> s.getText().equals("Gannt Chart")).findFirst().get(), "Set Range"));
		// Disposing within 10 seconds shows that the display thread still answers after the failed
		// press.
		assertTimeoutPreemptively(Duration.ofSeconds(10), () -> display.syncExec(() -> Stream.of(display.getShells()).forEach(Shell::dispose)));
	}

	@Test
	void opensChartsThatShowEveryModeAndSaveTheGene() throws Exception {
		SPSGene gene = gene();
		// Every mode's output file now points into the temporary directory, so saving writes
		// there.
		gene.specification.sadf.getFileInfo().replaceAll((mode, file) -> dir.resolve("decoder_" + mode + ".xml").toString());
		Scheduler scheduler = mappingScheduler();
		GanntChart.open(gene);
		// Opened twice, so the test can check that both windows exist side by side.
		GanntChart.open(gene);
		Display display = Display.getDefault();
		// The save runs with the static isHopes flag set, and finally restores it so other tests
		// see false.
		ParameterSet.isHopes = true;
		try {
			display.syncExec(() -> {
				List<Shell> charts = Stream.of(display.getShells()).filter(s -> s.getText().equals("Gannt Chart")).collect(Collectors.toList());
				assertEquals(2, charts.size());
				Shell chart = charts.get(0);
				TabFolder tabs = all(chart, TabFolder.class).get(0);
				String first = tabs.getItem(0).getText();
				// One tab per mode, in proc_sched's key order.
				assertEquals(String.join(" ", gene.proc_sched.keySet()), first + " " + tabs.getItem(1).getText());
				List<Text> labels = all(chart, Text.class);
				assertTrue(labels.get(1).getText().contains("LATENCY = " + gene.getLatency(first)));
				// Policy 0, the default of libraryTaskPriorityAssignPolicy, prints as Fixed.
				assertTrue(labels.get(2).getText().startsWith("*. Library Task Mapping Info\nPriority policy: Fixed\nhuffman (true): "));
				press(chart, "Save a result");
				// Completion is reported in a separate shell titled "Alarm".
				Shell popup = Stream.of(display.getShells()).filter(s -> s.getText().equals("Alarm")).findFirst().get();
				assertEquals("Saves is complete", all(popup, Label.class).get(0).getText());
				Stream.of(display.getShells()).forEach(Shell::dispose);

				GanntChart byScheduler = new GanntChart(Map.of("P", scheduler));
				// With blocking off, open returns at once, so the test can read the shell.
				byScheduler.setBlockOnOpen(false);
				byScheduler.open();
				// Built from a single Scheduler with no gene, the panel shows zero transition
				// delay and zero requirement, with a throughput of 1/0 beside latency 19.
				assertTrue(all(byScheduler.getShell(), Text.class).get(1).getText().contains("used proc = 3   \nModeTransDelay = 0  \nThrRequire = 0  \nTHROUGHPUT = 1/0  \nLATENCY = 19"));
				byScheduler.close();
			});
		} finally {
			ParameterSet.isHopes = false;
		}
		try (Stream<Path> files = Files.list(dir)) {
			// The single save writes two files ending in ",schedule.xml" into the temporary
			// directory.
			assertEquals(2, files.filter(f -> f.toString().endsWith(",schedule.xml")).count());
		}
	}
}
