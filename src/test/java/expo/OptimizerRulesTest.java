/*
 * Tests Population ids, Hypervolume, EXPO.reducePopulation and EXPOoptimizer.terminateCondition on
 * Point genes whose two fitness values are set directly, so no specification or schedule is
 * involved. ParameterSet is static and shared, so each test clears it first and then sets only the
 * fields it needs.
 */
package expo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hv.Hypervolume;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The rules of the population, the hypervolume, the selection and the termination, on genes whose
 * two fitness values the test gives.
 */
class OptimizerRulesTest {

	/** A gene that is only its two fitness values (test-only). */
	static class Point implements Gene {
		ArrayList<Double> fitness;
		Point(double x, double y) { fitness = new ArrayList<Double>(List.of(x, y)); }
		public ArrayList getFitnessValues() { return fitness; }
		public String getFitnessString() { return fitness.get(0) + " " + fitness.get(1); }
		public Gene mutateGene() { return this; }
		public Gene[] crossOverGene(Gene gene2) { return null; }
		public String getFullDescription() { return ""; }
		public String getShortDescription() { return ""; }
		public Object clone() { return this; }
		public Gene repair() { return this; }
		public Gene getSchedule() { return this; }
		public void localOptimize() { }
		public Gene deepClone() { return this; }
	}

	/** Genes 0, 1, … at the points (xy[0], xy[1]), (xy[2], xy[3]), … */
	static Population pop(double... xy) {
		// Genes get ids in the order they are added, starting at 0.
		Population p = new Population();
		for (int i = 0; i < xy.length; i += 2)
			p.addGene(new Point(xy[i], xy[i + 1]));
		return p;
	}

	@BeforeEach
	void parameters() {
		ParameterSet.clear();
	}

	@Test
	void cleanKeepsOnlyTheGivenIdsAndNeverReusesOne() {
		Population p = pop(0, 0, 1, 1, 2, 2, 3, 3);
		// After keeping ids 1 and 3, the next gene gets 4, so ids 0 and 2 are not reused.
		p.clean(new int[] { 1, 3 });
		assertEquals(Set.of(1, 3), p.genes.keySet());
		p.addGene(new Point(5, 5));
		assertEquals(Set.of(1, 3, 4), p.genes.keySet());
	}

	@Test
	void hypervolumeIsTheDominatedShareOfTheBox() {
		// box [0,4]x[0,4] = 16; (1,2) dominates 3x2, (3,1) adds 1x1 below it, (3,3) is dominated
		assertEquals(7.0 / 16, Hypervolume.getHyperVolume(pop(0, 4, 1, 2, 3, 1, 4, 0, 3, 3)), 1e-12);
		// all points on one x: the box is empty
		assertEquals(0.0, Hypervolume.getHyperVolume(pop(1, 1, 1, 2)));
	}

	@Test
	void reducePopulationKeepsTheNonDominatedGenes() {
		ParameterSet.populationSize = 3;
		ParameterSet.mu = 2;
		// The points are (0,4), (1,2), (4,0), (3,3), (2,5) and (5,5). The last three are each
		// dominated, for example (3,3) by (1,2), so a population size of 3 keeps exactly the first
		// three.
		Population p = pop(0, 4, 1, 2, 4, 0, 3, 3, 2, 5, 5, 5);
		assertEquals(Set.of(0, 1, 2), new EXPO(null, "rules").reducePopulation(p).genes.keySet());
	}

	@Test
	@Timeout(60)
	void terminatesNearTheGenerationLimitOrWhenTheHypervolumeStalls() throws Exception {
		// an empty initial population, so the optimizer's own initialisation needs no specification
		ParameterSet.populationSize = 0;
		EXPO expo = new EXPO(null, "rules");
		EXPOoptimizer optimizer = new EXPOoptimizer(expo);
		// Waits for the optimizer thread to finish its empty initial population and reach state 1,
		// stopped.
		while (optimizer.state != 1 || optimizer.keepRunning)
			Thread.sleep(10);
		// Set after initialisation, so the termination rule measures these three points.
		expo.population = pop(0, 4, 1, 2, 4, 0);

		ParameterSet.maximumGenerations = 100;
		// With a limit of 100, generation 95 still runs and 96 stops.
		optimizer.setGenerationCount(95);
		assertFalse(optimizer.terminateCondition());
		optimizer.setGenerationCount(96);
		assertTrue(optimizer.terminateCondition());

		// more than 300 generations since the last look: the first look only records, the next
		// one sees no gain
		ParameterSet.maximumGenerations = 10000;
		// 400 is more than 300 generations after the start, so this look records the hypervolume.
		// 701 is 301 later with the same population, so there is no gain and the optimizer stops.
		optimizer.setGenerationCount(400);
		assertFalse(optimizer.terminateCondition());
		optimizer.setGenerationCount(701);
		assertTrue(optimizer.terminateCondition());
	}
}
