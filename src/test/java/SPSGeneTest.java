import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import expo.Gene;
import expo.MainOptimizer;

import hopes.cic.xml.CICScheduleType;
import hopes.cic.xml.CICScheduleTypeLoader;
import hopes.cic.xml.MappingProcessorIdType;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import model.app.Actor;
import model.app.SDFGraph;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import scheduler.ProcessorSchedule;
import scheduler.ScheduledNode;

import sps.SPSAn;
import sps.SPSGene;
import sps.SPSSpecification;

/**
 * The gene over the example's two-mode decoder.
 */
class SPSGeneTest {
	SPSSpecification spec;
	SPSGene gene;

	@BeforeEach
	void setUp() throws Exception {
		// Seeded before the gene is built, so draws from MainOptimizer.random are the same in
		// every run.
		MainOptimizer.random = new Random(3);
		spec = Example.spec(Example.load(), "decoder");
		gene = new SPSGene(spec);
	}

	@Test
	void schedulesEveryModeAndReportsItsMeasures() {
		for (SDFGraph graph : spec.sadf.getGraphs()) {
			String mode = graph.getModeName();
			ProcessorSchedule[] sched = gene.proc_sched.get(mode);
			int end = 0, period = 0, used = 0;
			List<String> fired = new ArrayList<String>();
			// Latency is the largest end time, and period is the largest busy span (end minus
			// start) of any processor. used counts the processors that hold work.
			for (ProcessorSchedule proc : sched) {
				for (ScheduledNode node : proc.getSchedule())
					fired.add(node.getName());
				end = Math.max(end, proc.getEndTime());
				period = Math.max(period, proc.getEndTime() - proc.getStartTime());
				used += proc.isUsed() ? 1 : 0;
			}
			for (Actor actor : graph.getActorList())
				assertEquals((long) actor.getActorRunRate(), fired.stream().filter(actor.getActorName()::equals).count(), mode + " " + actor.getActorName());
			assertEquals(fired.size(), graph.getActorList().stream().mapToInt(Actor::getActorRunRate).sum());
			assertEquals(end, gene.getLatency(mode));
			assertEquals(period, gene.getThroughput(mode));
			assertEquals(used, gene.getNrOfUsedProcessors(mode));
		}
		// The gene's fitness values are exactly what SPSAn gives for the specification's objective
		// choice.
		assertEquals(new SPSAn().analyze(gene, spec.mode), gene.getFitnessValues());
	}

	/** Every actor of both modes on ARM 0, except IQ, on DSP 0 in mode P. */
	void mapIQApart() {
		for (SDFGraph graph : spec.sadf.getGraphs()) {
			for (int i = 0; i < graph.getActorList().size(); i++) {
				// Only IQ in mode P goes to DSP; everything else in both modes goes to ARM.
				String pool = graph.getModeName().equals("P") && graph.getActorList().get(i).getActorName().equals("IQ") ? "DSP" : "ARM";
				List<MappingProcessorIdType> candidates = graph.getActorList().get(i).getMappedProcessors();
				// Picks the candidate in the wanted pool with local id 0. An actor without such a
				// candidate keeps its random choice.
				for (int c = 0; c < candidates.size(); c++)
					if (candidates.get(c).getPool().equals(pool) && candidates.get(c).getLocalId().intValue() == 0)
						gene.setChoice(graph.getModeName(), i, c);
			}
		}
		// Reschedules after setChoice, so the measures read below reflect the new mapping.
		gene.getSchedule();
	}

	@Test
	void migrationAndTransitionRules() {
		mapIQApart();
		int iqCost = spec.sadf.getCodeSize().get("IQ") * 3;
		assertEquals(2, gene.getTotalMigrationCost(SPSAn.COUNT));
		assertEquals(2 * iqCost, gene.getTotalMigrationCost(SPSAn.COST));
		assertEquals(iqCost, gene.getMaxMigrationCost(SPSAn.COST));
		assertEquals(1, gene.getMaxMigrationCost("P", SPSAn.COUNT));
		assertEquals(2, gene.getProcMigrationCost());
		assertEquals(iqCost, gene.getMaxModeTransitionDelay(false, "P"));
		// The transition delay into P is IQ's migration cost alone, or that cost plus mode I's
		// latency when the flag is true.
		assertEquals(gene.getLatency("I") + iqCost, gene.getMaxModeTransitionDelay(true, "P"));
		assertEquals(gene.getThroughput("P") + iqCost, gene.getThroughputRequirement("P"));
		assertEquals(0.3 * gene.getThroughputRequirement("I") + 0.7 * gene.getThroughputRequirement("P"), gene.getThroughputRequirement(), 1e-9);
		// the library sits on the processor holding most of its callers: VLD and IQ on ARM 0 in I
		assertEquals(0, gene.lib_mappingProc.get("I").get(0));
		// The duplication entry of library 0 in mode P.
		assertEquals(List.of(1, 1), gene.lib_duplicatable.get("P").get(0));
	}

	@Test
	void penaltyOnlyAboveAPositiveConstraint() {
		double value = gene.getThroughputRequirement();
		spec.sadf.setCurrentThroughputConstraint(value / 2);
		// With the constraint at half the requirement the result is 1.5 times the requirement,
		// which matches adding the excess value − value/2. At or above the requirement, or at 0,
		// the plain value comes back.
		assertEquals(1.5 * value, gene.getSADFThroughputRequirementWithPenalty(), 1e-9);
		spec.sadf.setCurrentThroughputConstraint(2 * value);
		assertEquals(value, gene.getSADFThroughputRequirementWithPenalty(), 1e-9);
		spec.sadf.setCurrentThroughputConstraint(0);
		assertEquals(value, gene.getSADFThroughputRequirementWithPenalty(), 1e-9);
	}

	String mapping(SPSGene g) {
		// The pool and local id of every actor, modes in graph order, joined into one string that
		// can be compared between genes.
		String text = "";
		for (SDFGraph graph : spec.sadf.getGraphs())
			for (Actor actor : graph.getActorList()) {
				MappingProcessorIdType p = g.getMappedProcessor(graph.getModeName(), actor.getActorName());
				text += p.getPool() + p.getLocalId() + " ";
			}
		return text;
	}

	@Test
	void mutationAndCrossover() {
		String parent = mapping(gene);
		boolean changed = false;
		for (int n = 0; n < 20; n++) {
			// Each mutant differs from the parent in at most one actor's processor.
			String[] before = parent.split(" "), after = mapping((SPSGene) gene.mutateGene()).split(" ");
			int differ = 0;
			for (int i = 0; i < before.length; i++)
				differ += before[i].equals(after[i]) ? 0 : 1;
			assertTrue(differ <= 1);
			changed |= differ == 1;
		}
		assertTrue(changed);
		// At least one of 20 mutants changed something, and the parent itself stayed the same.
		assertEquals(parent, mapping(gene));

		SPSGene other = new SPSGene(spec);
		Gene[] children = gene.crossOverGene(other);
		String[] a = parent.split(" "), b = mapping(other).split(" ");
		String[] c1 = mapping((SPSGene) children[0]).split(" "), c2 = mapping((SPSGene) children[1]).split(" ");
		for (int i = 0; i < a.length; i++)
			assertTrue(c1[i].equals(a[i]) && c2[i].equals(b[i]) || c1[i].equals(b[i]) && c2[i].equals(a[i]));
	}

	@Test
	void storesTheScheduleOfAMode(@TempDir Path dir) throws Exception {
		CICScheduleTypeLoader loader = new CICScheduleTypeLoader();
		File file = dir.resolve("P.xml").toFile();
		// createResource returns a new empty schedule and writes nothing; the file appears only
		// with storeResource.
		CICScheduleType sche = loader.createResource(file.getPath());
		gene.storeSchedule(sche, "P");
		loader.storeResource(sche, file);
		String text = Files.readString(file.toPath());
		for (ProcessorSchedule proc : gene.proc_sched.get("P"))
			for (ScheduledNode node : proc.getSchedule())
				assertTrue(text.contains("name=\"" + node.getName() + "\" startTime=\"" + node.get_start_time() + "\" endTime=\"" + node.get_end_time() + "\""), text);
	}

	@Test
	void objectivesOfTheWindowsThreeChoices() {
		// Choice 3 pairs the penalised throughput requirement with the largest processor cost.
		// Choice 5 uses the largest throughput and choice 6 the largest latency, each again with
		// that cost.
		assertEquals(List.of(gene.getSADFThroughputRequirementWithPenalty(), (double) gene.getMaxProcCost()), new SPSAn().analyze(gene, 3));
		assertEquals(List.of((double) gene.getMaxThroughput(), (double) gene.getMaxProcCost()), new SPSAn().analyze(gene, 5));
		assertEquals(List.of((double) gene.getMaxLatency(), (double) gene.getMaxProcCost()), new SPSAn().analyze(gene, 6));
	}
}
