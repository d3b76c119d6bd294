/*
 * Drives the program's window end to end on a copy of the example in a temporary directory. start
 * runs Executer's steps, and the ordered tests then click Select, run the optimizer for a few
 * generations, save the results and set the generation limit. The tests share static fields
 * (window, tab, expo) that earlier tests fill in, so they only make sense in @Order sequence, each
 * after the previous one has passed. Buttons are found by their text and clicked on the Swing
 * event thread. The optimizer runs on its own thread, so the tests poll its fields with short
 * sleeps under the 60-second limit.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expo.EXPO;
import expo.ParameterSet;
import expo.gui.AutomaticDSEPanel;
import expo.gui.DSEPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import model.app.SADF;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import sps.SPSGene;

/**
 * The program as a user drives it: Executer's start on a copy of the example (so nothing is
 * written into the repository), then the window's Select, Run/Pause, Save and the generation
 * limit, one step after the other.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
@Timeout(60)
class OptimizerWindowTest {
	@TempDir
	static Path dir;
	/**
	 * The copy that the program reads and writes, so schedule files land here and not in example/.
	 */
	static Path in;
	static HashMap<String, SADF> sadfgs;
	static AutomaticDSEPanel window;
	static DSEPanel tab;
	static EXPO expo;

	/** Executer.main for "<copy of example> info.xml <copy of example> decoder", through its private steps. */
	@BeforeAll
	static void start() throws Exception {
		in = dir.resolve("example");
		Files.createDirectories(in);
		// try-with-resources closes the directory stream that Files.list opens.
		try (Stream<Path> files = Files.list(Path.of("example"))) {
			for (Path f : files.collect(Collectors.toList()))
				Files.copy(f, in.resolve(f.getFileName()));
		}
		Executer exec = Example.start(in.toString(), "buildDataStructure", "initOptimizer");
		sadfgs = Example.get(exec, "sadfgs");
	}

	@AfterAll
	static void close() {
		// Disposes every frame, so no window outlives the test class.
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	/** Every component of the given class under c, in layout order. */
	static <T> List<T> all(Container c, Class<T> type) {
		// A depth-first search, adding a parent before its children. Swing components are
		// Containers too, so the search reaches every nested component.
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	static void click(Container c, String text) throws Exception {
		// Takes the first button whose text matches exactly; get throws if there is none.
		// invokeAndWait runs the click on the event thread and returns only after the listeners
		// have run.
		AbstractButton b = all(c, AbstractButton.class).stream().filter(x -> text.equals(x.getText())).findFirst().get();
		SwingUtilities.invokeAndWait(b::doClick);
	}

	@Test
	@Order(1)
	void startFillsTheFileListsAndOpensTheWindow() {
		assertEquals(Set.of("decoder", "encoder"), ParameterSet.sadfFileList.keySet());
		for (SADF sadf : sadfgs.values())
			assertEquals(sadf.getFileInfo(), ParameterSet.sadfFileList.get(sadf.getName()));
		// If several frames are visible, the last visible one's panel wins.
		for (Frame f : Frame.getFrames())
			if (f.isVisible())
				window = all(((JFrame) f).getContentPane(), AutomaticDSEPanel.class).get(0);
		assertNotNull(window);
	}

	@Test
	@Order(2)
	void selectGivesOneTabPerApplication() throws Exception {
		click(window, "Select");
		JTabbedPane tabs = all(window, JTabbedPane.class).get(0);
		assertEquals(2, tabs.getTabCount());
		assertEquals(Set.of("decoder", "encoder"), Set.of(tabs.getTitleAt(0), tabs.getTitleAt(1)));
		JProgressBar bar = all(window, JProgressBar.class).get(0);
		assertEquals(4, bar.getMaximum());
		// The progress bar is full, with its value equal to its maximum.
		assertEquals(4, bar.getValue());
		tab = (DSEPanel) tabs.getComponentAt(tabs.indexOfTab("decoder"));
		// The optimizer object for decoder, used later to watch its generations and population.
		expo = window.expoList.stream().filter(e -> e.graphName.equals("decoder")).findFirst().get();
	}

	@Test
	@Order(3)
	void runLeavesAnArchiveOfPopulationSizeGenesInThePopulationFile() throws Exception {
		// Points the population archive into the temporary directory before the run starts.
		ParameterSet.populationFile = dir.resolve("population.pop").toString();
		// the optimizer builds its initial population first, then waits for Run
		while (expo.optimizer.state != 1 || expo.optimizer.keepRunning)
			Thread.sleep(10);
		click(tab, "Run/Pause");
		// Lets at least four generations pass before pausing again.
		while (expo.optimizer.getGenerationCount() < 4)
			Thread.sleep(10);
		click(tab, "Run/Pause");
		// Gives the paused optimizer time before its file is read.
		Thread.sleep(500);
		List<String> lines = Files.readAllLines(Path.of(ParameterSet.populationFile));
		// Line format: the population size first, one line per gene, then " END". A population of
		// N therefore gives N+2 lines.
		assertEquals(Integer.toString(ParameterSet.populationSize), lines.get(0));
		assertEquals(ParameterSet.populationSize, lines.size() - 2);
		assertEquals(" END", lines.get(lines.size() - 1));
	}

	@Test
	@Order(4)
	void saveWritesOneScheduleFilePerModeAndProcessorCount() throws Exception {
		// Points the mapping file at the copy, so the saved schedules go into the copied folder.
		ParameterSet.mappingFileName = in.resolve("decoder_mapping.xml").toString();
		click(tab, "Save all results");
		Set<String> expected = new HashSet<String>();
		// A set, so genes with the same usable-processor count per mode expect one file. The file
		// names hold the application, mode, processor count and the value 25.
		for (Object g : expo.population.genes.values())
			for (String mode : List.of("I", "P"))
				expected.add("decoder," + mode + "," + ((SPSGene) g).num_usable_cpu.get(mode) + ",25,schedule.xml");
		try (Stream<Path> files = Files.list(in)) {
			assertEquals(expected, files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(",schedule.xml")).collect(Collectors.toSet()));
		}
	}

	@Test
	@Order(5)
	void stopAfterGenerationSetsALimitAboveTheCurrentGeneration() throws Exception {
		// The first text field under the decoder tab is the generation limit.
		JTextField limit = all(tab, JTextField.class).get(0);
		int value = expo.optimizer.getGenerationCount() + 10;
		// postActionEvent fires the field's action listeners as if Enter had been pressed, and
		// does so on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			limit.setText(Integer.toString(value));
			limit.postActionEvent();
		});
		assertEquals(value, ParameterSet.maximumGenerations);
	}
}
