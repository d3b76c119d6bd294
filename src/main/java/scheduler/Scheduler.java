/*
 * Builds a time-stepped schedule with one ProcessorSchedule per processor, keyed by a global
 * processor index. One constructor builds schedules and nodes from the mapping; the other resets
 * existing schedules and relinks their nodes. makeSchedule then advances a shared clock until
 * every schedule reports finished, and the metric methods take the maximum over processors.
 */
package scheduler;

import hopes.cic.xml.MappingDeviceType;
import hopes.cic.xml.MappingProcessorIdType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import model.app.Actor;
import model.architecture.GenericArch;
import model.architecture.Pool;

public class Scheduler {
	private Map<Integer, ProcessorSchedule> scheduling = new HashMap<>();

	public GenericArch arch;

	/**
	 * arch must be assigned first because index lookup reads it, and schedules must exist before
	 * nodes are added to them.
	 */
	public Scheduler(Map<String, MappingDeviceType> mappingTaskMap, List<Actor> actors, GenericArch arch) {
		this.arch = arch;
		initializeScheduling(mappingTaskMap);
		createAndPopulateSchedulableNodes(mappingTaskMap, actors);
		makeSchedule();
	}
	
	/**
	 * Array position i becomes processor index i; arch is not set here, so getScheduleAsArray
	 * needs setArch first.
	 */
	public Scheduler(ProcessorSchedule[] preinitialized) {
		for(int i = 0; i < preinitialized.length; i++) {
			preinitialized[i].resetForScheduling();
			scheduling.put(i, preinitialized[i]);
		}
		fillDependencyInfo();
		makeSchedule();
	}
	

	private void initializeScheduling(Map<String, MappingDeviceType> mappingTaskMap) {
		scheduling = new HashMap<>();
		// If two mapped processors resolve to the same index, the later put replaces the earlier
		// schedule.
		mappingTaskMap.values().forEach(
			device -> device.getProcessor().forEach(
				processor -> {
					// There should be 1:1 relationship
					scheduling.put(
						findLocalIndexByMappingType(processor), 
						new ProcessorSchedule(processor.getPool(), processor.getLocalId().intValue())
					);
				}
			)
		);
	}

	private void makeSchedule() {
		// An AtomicInteger lets the lambda below read a counter that changes between ticks, which
		// a plain local int cannot.
		AtomicInteger time = new AtomicInteger(0);
		// Every processor is updated at the same time value before the clock advances; an empty
		// map stops at once, since allMatch is true on no elements.
		while (!scheduling.values().stream().allMatch(ProcessorSchedule::finished)) {
			scheduling.values().forEach(it -> it.updateScheduleAt(time.get()));
			time.getAndIncrement();
		}
		scheduling.values().forEach(ProcessorSchedule::updateScheduleDst);		
	}

	private void createAndPopulateSchedulableNodes(Map<String, MappingDeviceType> mappingTaskMap, List<Actor> actors) {
		Map<Actor, SchedulableNode> schedulableNodes = new HashMap<>();
		for (Actor actor : actors) {
			SchedulableNode schedulableNode = new SchedulableNode(actor);
			// Each actor needs an entry under its name or this throws; an actor mapped to several
			// processors shares one node among them.
			mappingTaskMap.get(actor.getActorName()).getProcessor()
					.forEach(processor -> 
						scheduling.get(findLocalIndexByMappingType(processor)).addSchedulable(schedulableNode));
			schedulableNodes.put(actor, schedulableNode);
		}
		fillDependencyInfo(schedulableNodes);
	}
	
	private void fillDependencyInfo(Map<Actor, SchedulableNode> schedulableNodes) {
		// All nodes must already exist, because each resolves its edges by looking up actors in
		// this full map.
		schedulableNodes.values().forEach(node -> node.populateEdgeInfo(schedulableNodes));
	}	

	
	private void fillDependencyInfo() {
		Map<Actor, SchedulableNode> schedulableNodes = new HashMap<>();
		scheduling.values().
			stream().
			map(ProcessorSchedule::getSchedulableMap).
			forEach(schedulableNodes::putAll);
		fillDependencyInfo(schedulableNodes);
	}

	public ProcessorSchedule[] getScheduleAsArray() {
		// Processors without a schedule get an empty placeholder named after their pool; keys at
		// or past nrOfProcs would throw.
		ProcessorSchedule[] sched = new ProcessorSchedule[arch.nrOfProcs()];
		for(int i = 0; i < sched.length; i++)
			sched[i] = new ProcessorSchedule(arch.getPoolByProcessorId(i).getName(), null);
		scheduling.forEach((procIndex, procSched) -> 
			sched[procIndex] = procSched);
		return sched;
	}

	public Map<Integer, ProcessorSchedule> getSchedule() {
		return scheduling;
	}

	/**
	 * return throughput of schedule
	 */
	public int getThroughput() {
		return scheduling.values().
			stream().
			mapToInt(ProcessorSchedule::getThroughput).
			max().
			orElse(0);
	}
	/**
	 * return latency of schedule
	 */
	public int getLatency() {
		return scheduling.values().
			stream().
			mapToInt(proc -> proc.getEndTime()).
			max().
			orElse(0);
	}

	public int getNrOfProcessors() {
		return scheduling.size();
	}
	
	public int getNrOfUsedProcessors() {
		return indexesOfUsedProcessors().size();
	}

	public List<Integer> indexesOfUsedProcessors() {
		return scheduling.entrySet().
			stream().
			filter(it -> it.getValue().isUsed()).
			map(it -> it.getKey()).
			collect(Collectors.toList());
	}

	private int findLocalIndexByMappingType(MappingProcessorIdType processor) {
		String poolName = processor.getPool();
		int localId = processor.getLocalId().intValue();
		Pool pool = arch.getPoolByName(poolName);
		// For a pool with offset 4 and local id 1, the index is 5.
		return arch.getPoolOffset(pool) + localId;
	}

	public GenericArch getArch() {
		return arch;
	}

	public void setArch(GenericArch arch) {
		this.arch = arch;
	}
}
