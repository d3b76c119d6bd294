/*
 * Encodes one candidate mapping as an index, per mode and per actor, into that actor's candidate
 * processors, and turns it into schedules and measures. getSchedule runs a Scheduler per mode and
 * records the sorted global indices of the used processors. It then derives library placement and
 * priorities from the choices and asks SPSAn for the fitness list; the measures below read those
 * stored results. Mutation and crossover work on copies that clone the choice arrays but share the
 * result maps with their source, and they do not call getSchedule themselves. A processor is named
 * by its global index: the pool offset plus the local id.
 */
package sps;

import data_structure.Library;
import data_structure.LibraryCall;

import expo.Gene;
import expo.MainOptimizer;

import hopes.cic.xml.CICScheduleType;
import hopes.cic.xml.MappingDeviceType;
import hopes.cic.xml.MappingProcessorIdType;
import hopes.cic.xml.ScheduleProcessorType;
import hopes.cic.xml.ScheduleTaskType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import model.app.Actor;
import model.app.SDFGraph;
import model.architecture.GenericArch;

import scheduler.ProcessorSchedule;
import scheduler.ScheduledNode;
import scheduler.Scheduler;

import selrono.MergedEdge;
import selrono.ShadowEdge;
import selrono.ShadowNode;
import selrono.TaskGroup;

/**
 * A mapping of every actor of every mode to one of its candidate processors, with the schedule,
 * the measures and the fitness that mapping gives.
 */
public class SPSGene implements Gene {

	public SPSSpecification specification;

	/**
	 * Per mode, per actor of that mode's graph (in actor list order), the index of the chosen
	 * processor in actor.getMappedProcessors().
	 */
	private HashMap<String, int[]> choice = new HashMap<String, int[]>();

	/**
	 * Results of the last getSchedule, keyed by mode name; each evaluation replaces these maps
	 * wholesale and never fills them in place.
	 */
	public HashMap<String, ProcessorSchedule[]> proc_sched = new HashMap<String, ProcessorSchedule[]>();
	public HashMap<String, Integer> num_usable_cpu = new HashMap<String, Integer>();
	/**
	 * Holds the used global processor indices of each mode in ascending order; num_usable_cpu
	 * holds their count.
	 */
	public HashMap<String, ArrayList<Integer>> used_cpu_list = new HashMap<String, ArrayList<Integer>>();
	public int numberOfProcessors;
	/**
	 * Per mode, holds one global processor index per library, in specification.libraries order.
	 * Per library, lib_duplicatable holds its caller count on each processor of used_cpu_list, in
	 * the same order.
	 */
	public HashMap<String, ArrayList<Integer>> lib_mappingProc = new HashMap<String, ArrayList<Integer>>();
	public HashMap<String, ArrayList<ArrayList<Integer>>> lib_duplicatable = new HashMap<String, ArrayList<ArrayList<Integer>>>();
	/**
	 * Task priorities merge all modes by actor name, so an actor name found in several modes keeps
	 * the value from the last mode iterated.
	 */
	public HashMap<String, Integer> taskPriority = new HashMap<String, Integer>();
	public HashMap<String, Integer> libraryPriority = new HashMap<String, Integer>();
	/**
	 * 0 Fixed, 1 Ceiling, 2 Inheritance
	 */
	public int libraryTaskPriorityAssignPolicy = 0;

	/**
	 * Holds whatever SPSAn.analyze returned for the last evaluation; getFitnessString joins it
	 * with spaces.
	 */
	private ArrayList fitness = new ArrayList();

	/**
	 * Draws every choice at random and evaluates the gene.
	 */
	public SPSGene(SPSSpecification spec) {
		specification = spec;
		for (SDFGraph graph : spec.sadf.getGraphs()) {
			int[] modeChoice = new int[graph.getActorList().size()];
			for (int i = 0; i < modeChoice.length; i++)
				modeChoice[i] = MainOptimizer.random.nextInt(graph.getActorList().get(i).getMappedProcessors().size());
			choice.put(graph.getModeName(), modeChoice);
		}
		// Evaluating at once means a newly drawn gene always carries a schedule and a fitness.
		getSchedule();
	}

	/**
	 * Copies the choices; the results are shared until getSchedule replaces them.
	 */
	private SPSGene(SPSGene gene) {
		specification = gene.specification;
		// Each mode's array is cloned, so changing the copy's choices leaves this gene's choices
		// untouched.
		for (String mode : gene.choice.keySet())
			choice.put(mode, gene.choice.get(mode).clone());
		// Result maps are shared by reference. getSchedule and setLibraryInfo assign fresh maps
		// rather than filling these, so re-evaluating the copy leaves the source's results in
		// place.
		proc_sched = gene.proc_sched;
		num_usable_cpu = gene.num_usable_cpu;
		used_cpu_list = gene.used_cpu_list;
		numberOfProcessors = gene.numberOfProcessors;
		lib_mappingProc = gene.lib_mappingProc;
		lib_duplicatable = gene.lib_duplicatable;
		taskPriority = gene.taskPriority;
		libraryPriority = gene.libraryPriority;
		libraryTaskPriorityAssignPolicy = gene.libraryTaskPriorityAssignPolicy;
		fitness = gene.fitness;
	}

	/**
	 * The processor chosen for an actor in a mode, or null when the mode does not hold it.
	 */
	public MappingProcessorIdType getMappedProcessor(String mode, String actorName) {
		for (SDFGraph graph : specification.sadf.getGraphs()) {
			if (!graph.getModeName().equals(mode))
				continue;
			// Actor position i in the graph pairs with index i of the mode's choice array, the
			// same pairing the constructor built.
			for (int i = 0; i < graph.getActorList().size(); i++) {
				Actor actor = graph.getActorList().get(i);
				if (actor.getActorName().equals(actorName))
					return actor.getMappedProcessors().get(choice.get(mode)[i]);
			}
		}
		return null;
	}

	/**
	 * Sets the choice of an actor in a mode to the candidate at that index.
	 */
	public void setChoice(String mode, int actorIndex, int candidate) {
		// The index is stored as given; repair redraws values outside the actor's candidate range,
		// and the measures change only after getSchedule runs.
		choice.get(mode)[actorIndex] = candidate;
	}

	private int globalIndex(MappingProcessorIdType proc) {
		GenericArch arch = specification.ar;
		// Example: pools ARM of size 2 then DSP of size 1 map DSP local id 0 to 2 + 0 = 2.
		return arch.getPoolOffset(arch.getPoolByName(proc.getPool())) + proc.getLocalId().intValue();
	}

	public Gene getSchedule() {
		HashMap<String, ProcessorSchedule[]> newSched = new HashMap<String, ProcessorSchedule[]>();
		HashMap<String, Integer> newUsable = new HashMap<String, Integer>();
		HashMap<String, ArrayList<Integer>> newUsed = new HashMap<String, ArrayList<Integer>>();
		// Recounted on each evaluation; setLibraryInfo sizes its caller arrays with it.
		numberOfProcessors = specification.ar.nrOfProcs();
		for (SDFGraph graph : specification.sadf.getGraphs()) {
			String mode = graph.getModeName();
			HashMap<String, MappingDeviceType> mappingTaskMap = new HashMap<String, MappingDeviceType>();
			for (int i = 0; i < graph.getActorList().size(); i++) {
				Actor actor = graph.getActorList().get(i);
				// Each device holds exactly the one chosen processor, so the Scheduler sees a
				// single fixed mapping per actor.
				MappingDeviceType device = new MappingDeviceType();
				device.getProcessor().add(actor.getMappedProcessors().get(choice.get(mode)[i]));
				mappingTaskMap.put(actor.getActorName(), device);
			}
			Scheduler scheduler = new Scheduler(mappingTaskMap, graph.getActorList(), specification.ar);
			newSched.put(mode, scheduler.getScheduleAsArray());
			ArrayList<Integer> used = new ArrayList<Integer>(scheduler.indexesOfUsedProcessors());
			// Sorting fixes the order that the lib_duplicatable counts follow and which processor
			// a library without callers falls back to.
			Collections.sort(used);
			newUsed.put(mode, used);
			newUsable.put(mode, used.size());
		}
		// The maps are stored only after every mode is scheduled. setLibraryInfo reads
		// used_cpu_list and numberOfProcessors, so it must come after this, and SPSAn runs last on
		// the finished state.
		proc_sched = newSched;
		used_cpu_list = newUsed;
		num_usable_cpu = newUsable;
		setLibraryInfo();
		fitness = new SPSAn().analyze(this, specification.mode);
		return this;
	}

	/**
	 * Places each library, per mode, on the processor holding most of its callers, counts the
	 * callers per used processor, and assigns task and library priorities.
	 */
	private void setLibraryInfo() {
		HashMap<String, ArrayList<Integer>> mappingProc = new HashMap<String, ArrayList<Integer>>();
		HashMap<String, ArrayList<ArrayList<Integer>>> duplicatable = new HashMap<String, ArrayList<ArrayList<Integer>>>();
		HashMap<String, Integer> taskPrio = new HashMap<String, Integer>();
		for (SDFGraph graph : specification.sadf.getGraphs()) {
			String mode = graph.getModeName();
			ArrayList<Integer> libProcs = new ArrayList<Integer>();
			ArrayList<ArrayList<Integer>> libCounts = new ArrayList<ArrayList<Integer>>();
			for (Library library : specification.libraries) {
				// Indexed by global processor index; callers that are not actors of this mode are
				// skipped, since getMappedProcessor returns null for them.
				int[] callers = new int[numberOfProcessors];
				for (LibraryCall call : library.getLibcallList()) {
					MappingProcessorIdType proc = getMappedProcessor(mode, call.getSrcTask());
					if (proc != null)
						callers[globalIndex(proc)]++;
				}
				// most callers, ties to the lowest index; no caller: the first used processor
				int best = -1;
				// Example: callers [0, 2, 2] pick processor 1, because the strict comparison keeps
				// the earlier of two equal counts.
				for (int p = 0; p < numberOfProcessors; p++)
					if (callers[p] > 0 && (best < 0 || callers[p] > callers[best]))
						best = p;
				libProcs.add(best < 0 ? used_cpu_list.get(mode).get(0) : best);
				ArrayList<Integer> counts = new ArrayList<Integer>();
				// One count per used processor of the mode, in ascending index order.
				for (int p : used_cpu_list.get(mode))
					counts.add(callers[p]);
				libCounts.add(counts);
			}
			mappingProc.put(mode, libProcs);
			duplicatable.put(mode, libCounts);
			for (Actor actor : graph.getActorList())
				taskPrio.put(actor.getActorName(), actor.getActorPrio());
		}
		HashMap<String, Integer> libPrio = new HashMap<String, Integer>();
		// The highest task priority over all modes, or 0 when there are no actors.
		int highest = taskPrio.values().stream().mapToInt(Integer::intValue).max().orElse(0);
		for (Library library : specification.libraries) {
			// Example: a highest task priority of 3 and library id 0 give 4, above every task;
			// distinct library ids give distinct fixed values.
			int fixed = highest + 1 + library.getLibraryId();
			List<Integer> callerPrio = new ArrayList<Integer>();
			// Callers unknown to every mode add nothing; with no known caller, policies 1 and 2
			// both fall back to the fixed value.
			for (LibraryCall call : library.getLibcallList())
				if (taskPrio.containsKey(call.getSrcTask()))
					callerPrio.add(taskPrio.get(call.getSrcTask()));
			// Example: callers with priorities 1 and 3 give 1 under policy 1 (Ceiling) and 3 under
			// policy 2 (Inheritance).
			if (libraryTaskPriorityAssignPolicy == 1)
				libPrio.put(library.getLibraryName(), callerPrio.stream().mapToInt(Integer::intValue).min().orElse(fixed));
			else if (libraryTaskPriorityAssignPolicy == 2)
				libPrio.put(library.getLibraryName(), callerPrio.stream().mapToInt(Integer::intValue).max().orElse(fixed));
			else
				libPrio.put(library.getLibraryName(), fixed);
		}
		lib_mappingProc = mappingProc;
		lib_duplicatable = duplicatable;
		taskPriority = taskPrio;
		libraryPriority = libPrio;
	}

	/**
	 * Period of a mode: the longest busy span of one processor.
	 */
	public int getThroughput(String mode) {
		int period = 0;
		// Zero when the mode's schedule array is empty.
		for (ProcessorSchedule proc : proc_sched.get(mode))
			period = Math.max(period, proc.getThroughput());
		return period;
	}

	/**
	 * The latest end time over the mode's processors, or 0 with none; getLatency returns this same
	 * value.
	 */
	public int getEndTime(String mode) {
		int end = 0;
		for (ProcessorSchedule proc : proc_sched.get(mode))
			end = Math.max(end, proc.getEndTime());
		return end;
	}

	public int getLatency(String mode) {
		return getEndTime(mode);
	}

	public int getNrOfUsedProcessors(String mode) {
		return num_usable_cpu.get(mode);
	}

	/**
	 * Replays the mode's schedule on its merged edges and sums their peak buffer sizes times the
	 * token size.
	 */
	public int getBuffer(String mode) {
		List<MergedEdge> edges = new ArrayList<MergedEdge>();
		for (TaskGroup group : specification.gr.get(mode).getTaskGroups())
			edges.addAll(group.get_merged_edge());
		// Sizes are reset first because the edges belong to specification.gr, and every gene
		// replays onto those same objects.
		edges.forEach(MergedEdge::resetSize);
		// Each actor runs on one processor, so its k-th firing there is its shadow node k.
		HashMap<String, Integer> firings = new HashMap<String, Integer>();
		for (ProcessorSchedule proc : proc_sched.get(mode)) {
			for (ScheduledNode fired : proc.getSchedule()) {
				// merge returns the new count, so an actor's first firing gets k = 0.
				int k = firings.merge(fired.getName(), 1, Integer::sum) - 1;
				for (TaskGroup group : specification.gr.get(mode).getTaskGroups()) {
					// Every task group is searched for the fired actor's name, and the firing's
					// shadow node consumes at the start time and produces at the end time.
					ShadowNode shadow = group.find_node_with_name(fired.getName()).get_s_node().get(k);
					for (ShadowEdge in : shadow.get_in_edge())
						in.consume_token(fired.get_start_time());
					for (ShadowEdge out : shadow.get_out_edge())
						out.produce_token(fired.get_end_time());
				}
			}
		}
		int buffer = 0;
		for (MergedEdge edge : edges)
			buffer += edge.getMaxBufSize() * edge.get_token_size().intValue();
		return buffer;
	}

	public int getMaxThroughput() {
		// The largest period over all scheduled modes, or 0 when there are none.
		return proc_sched.keySet().stream().mapToInt(this::getThroughput).max().orElse(0);
	}

	public int getMaxLatency() {
		return proc_sched.keySet().stream().mapToInt(this::getLatency).max().orElse(0);
	}

	public int getMaxProcCost() {
		// The used-processor count of the busiest mode; getMaxNumOfProc returns the same value.
		return num_usable_cpu.values().stream().mapToInt(Integer::intValue).max().orElse(0);
	}

	public int getMaxNumOfProc() {
		return getMaxProcCost();
	}

	public int getOutputBufferSize() {
		// Replays every mode in turn, which resets the shared edges each time.
		return proc_sched.keySet().stream().mapToInt(this::getBuffer).max().orElse(0);
	}

	/**
	 * Migration from mode a to mode b: every actor of both modes on different processors counts 1
	 * (COUNT) and costs its code size times the delay between the two pools (COST).
	 */
	private int getMigrationCost(String a, String b, int type) {
		int cost = 0;
		for (String actor : specification.sadf.getNodeList()) {
			MappingProcessorIdType src = getMappedProcessor(a, actor);
			MappingProcessorIdType dst = getMappedProcessor(b, actor);
			// Actors missing from either mode, and actors staying on the same global processor,
			// cost nothing.
			if (src == null || dst == null || globalIndex(src) == globalIndex(dst))
				continue;
			if (type == SPSAn.COUNT)
				cost++;
			else
				cost += specification.sadf.getCodeSize().get(actor) * specification.ar.getDelay(
						specification.ar.getPoolByName(src.getPool()), specification.ar.getPoolByName(dst.getPool()));
		}
		return cost;
	}

	public int getTotalMigrationCost(int type) {
		int total = 0;
		// Both orders of each pair are counted, so a cost that is the same in both directions is
		// added twice.
		for (String a : proc_sched.keySet())
			for (String b : proc_sched.keySet())
				if (!a.equals(b))
					total += getMigrationCost(a, b, type);
		return total;
	}

	public int getMaxMigrationCost(int type) {
		int max = 0;
		for (String mode : proc_sched.keySet())
			max = Math.max(max, getMaxMigrationCost(mode, type));
		return max;
	}

	/**
	 * The largest migration into the given mode.
	 */
	public int getMaxMigrationCost(String mode, int type) {
		int max = 0;
		for (String a : proc_sched.keySet())
			if (!a.equals(mode))
				max = Math.max(max, getMigrationCost(a, mode, type));
		return max;
	}

	/**
	 * Over all ordered pairs of modes, the processors used in exactly one of the two.
	 */
	public int getProcMigrationCost() {
		int cost = 0;
		for (String a : used_cpu_list.keySet()) {
			for (String b : used_cpu_list.keySet()) {
				if (a.equals(b))
					continue;
				// Union minus intersection. Example: a = {0,1} and b = {1,2} leave {0,2} and add
				// 2, and the pair (b, a) adds 2 again.
				HashSet<Integer> only = new HashSet<Integer>(used_cpu_list.get(a));
				only.addAll(used_cpu_list.get(b));
				for (int p : used_cpu_list.get(a))
					if (used_cpu_list.get(b).contains(p))
						only.remove(p);
				cost += only.size();
			}
		}
		return cost;
	}

	/**
	 * The longest transition into the mode: the migration cost, after the previous mode's latency
	 * when the transition blocks.
	 */
	public int getMaxModeTransitionDelay(boolean blocking, String mode) {
		int max = 0;
		for (String a : proc_sched.keySet())
			if (!a.equals(mode))
				max = Math.max(max, (blocking ? getLatency(a) : 0) + getMigrationCost(a, mode, SPSAn.COST));
		return max;
	}

	public int getMaxModeTransitionDelay() {
		return proc_sched.keySet().stream().mapToInt(mode -> getMaxModeTransitionDelay(false, mode)).max().orElse(0);
	}

	public int getThroughputRequirement(String mode) {
		// The mode's period plus its worst non-blocking transition into it.
		return getThroughput(mode) + getMaxModeTransitionDelay(false, mode);
	}

	/**
	 * The frequency-weighted sum of the modes' requirements.
	 */
	public double getThroughputRequirement() {
		return getThroughputRequirement(false);
	}

	private double getThroughputRequirement(boolean blocking) {
		double requirement = 0;
		for (String mode : proc_sched.keySet())
			requirement += specification.sadf.getFrequency().get(mode) * (getThroughput(mode) + getMaxModeTransitionDelay(blocking, mode));
		return requirement;
	}

	/**
	 * Above a positive throughput constraint, the excess is counted once more.
	 */
	private double withPenalty(double requirement) {
		double constraint = specification.sadf.getCurrentThroughputConstraint();
		// Example: a constraint of 100 and a requirement of 120 give 140; a constraint of 0 or
		// less turns the penalty off.
		if (constraint > 0 && requirement > constraint)
			return requirement + (requirement - constraint);
		return requirement;
	}

	public double getSADFThroughputRequirementWithPenalty() {
		return withPenalty(getThroughputRequirement(false));
	}

	public double getSADFThroughputRequirementWithPenalty_Blocking() {
		return withPenalty(getThroughputRequirement(true));
	}

	/**
	 * Adds the mode's used processors, each with its tasks in schedule order.
	 */
	public void storeSchedule(CICScheduleType sche, String mode) {
		for (ProcessorSchedule proc : proc_sched.get(mode)) {
			// Only processors reporting isUsed are written, each identified by its pool name and
			// local id.
			if (!proc.isUsed())
				continue;
			ScheduleProcessorType procType = new ScheduleProcessorType();
			procType.setPool(proc.getPoolName());
			procType.setLocalId(BigInteger.valueOf(proc.getLocalId()));
			for (ScheduledNode fired : proc.getSchedule())
				procType.getTask().add(new ScheduleTaskType(fired.getName(), fired.get_start_time(), fired.get_end_time()));
			sche.getProcessor().add(procType);
		}
	}

	public String print_schedule(HashMap<String, ProcessorSchedule[]> sched) {
		return specification.print_schedule(this);
	}

	public void print_task_dependency_map() {
		// Prints the specification's three per-mode task maps to standard output.
		for (String mode : specification.independent_task_map.keySet()) {
			System.out.println("< Mode: " + mode + " >");
			System.out.println("independent: " + specification.independent_task_map.get(mode));
			System.out.println("previous dependent: " + specification.prev_dependent_task_map.get(mode));
			System.out.println("next dependent: " + specification.next_dependent_task_map.get(mode));
		}
	}

	public String getFitnessString() {
		String text = "";
		for (Object value : fitness)
			text += value + " ";
		// trim drops the trailing space; an empty fitness list gives an empty string.
		return text.trim();
	}

	public ArrayList getFitnessValues() {
		return fitness;
	}

	/**
	 * Redraws one random choice, on a copy.
	 */
	public Gene mutateGene() {
		// The copy keeps this gene's schedule and fitness until getSchedule runs on it.
		SPSGene gene = new SPSGene(this);
		// One mode is drawn uniformly, then one of its actors, then a new candidate, which may
		// equal the old one.
		SDFGraph graph = specification.sadf.getGraphs().get(MainOptimizer.random.nextInt(specification.sadf.getGraphs().size()));
		int i = MainOptimizer.random.nextInt(graph.getActorList().size());
		gene.choice.get(graph.getModeName())[i] = MainOptimizer.random.nextInt(graph.getActorList().get(i).getMappedProcessors().size());
		return gene;
	}

	/**
	 * Two children; each choice comes from one parent, swapped between them at random.
	 */
	public Gene[] crossOverGene(Gene gene2) {
		SPSGene child1 = new SPSGene(this);
		// gene2 must be an SPSGene with the same modes and actor counts per mode, since the loop
		// indexes both arrays with child1's keys and lengths.
		SPSGene child2 = new SPSGene((SPSGene) gene2);
		for (String mode : child1.choice.keySet()) {
			int[] c1 = child1.choice.get(mode);
			int[] c2 = child2.choice.get(mode);
			for (int i = 0; i < c1.length; i++) {
				// Each position is swapped with probability one half; the children keep their
				// parents' results until getSchedule runs on them.
				if (MainOptimizer.random.nextBoolean()) {
					int tmp = c1[i];
					c1[i] = c2[i];
					c2[i] = tmp;
				}
			}
		}
		return new Gene[] { child1, child2 };
	}

	public String getFullDescription() {
		String text = "";
		for (SDFGraph graph : specification.sadf.getGraphs()) {
			text += "mode " + graph.getModeName() + ":";
			for (Actor actor : graph.getActorList()) {
				MappingProcessorIdType proc = getMappedProcessor(graph.getModeName(), actor.getActorName());
				// Writes "actor->pool(localId)" for each actor, with one CRLF-terminated line per
				// mode, before the printed schedules.
				text += " " + actor.getActorName() + "->" + proc.getPool() + "(" + proc.getLocalId() + ")";
			}
			text += "\r\n";
		}
		return text + specification.print_schedule(this);
	}

	public String getShortDescription() {
		return getFitnessString();
	}

	public Object clone() {
		// Deep only in the choice arrays; the result maps are shared as in the copy constructor.
		return deepClone();
	}

	/**
	 * Redraws any choice that is not one of its actor's candidates.
	 */
	public Gene repair() {
		for (SDFGraph graph : specification.sadf.getGraphs()) {
			int[] modeChoice = choice.get(graph.getModeName());
			for (int i = 0; i < modeChoice.length; i++) {
				int candidates = graph.getActorList().get(i).getMappedProcessors().size();
				// Restores the invariant 0 <= choice < candidate count; the results change only
				// after getSchedule runs.
				if (modeChoice[i] < 0 || modeChoice[i] >= candidates)
					modeChoice[i] = MainOptimizer.random.nextInt(candidates);
			}
		}
		return this;
	}

	public void localOptimize() {
	}

	public Gene deepClone() {
		return new SPSGene(this);
	}
}
