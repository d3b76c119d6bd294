/*
 * Turns a finished schedule into a Gantt chart model: one TaskGraph holding a Task per scheduled
 * node, tagged with its processor index, plus a PE entry for every slot of every pool in the
 * architecture. The schedule can come from an SPSGene for a given mode or from a Scheduler; both
 * paths set the time span and processor count, build tasks through createTask, then call
 * fillCommonScheduleInfo. Each read appends to task_graph_list and pe_list and never clears them.
 */
package lanrelia.model;

import java.util.ArrayList;

import model.architecture.GenericArch;
import model.architecture.Pool;

import scheduler.ScheduledNode;
import scheduler.Scheduler;

import sps.SPSGene;

public class Gannt {
	public int getStartTime() {
		return startTime;
	}

	public void setStartTime(int startTime) {
		this.startTime = startTime;
	}

	public int getEndTime() {
		return endTime;
	}

	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}

	public ArrayList<TaskGraph> getTaskGraphs() {
		return task_graph_list;
	}

	public ArrayList<PE> getPEs() {
		return pe_list;
	}

	/**
	 * Both lists are handed out directly by the getters, so callers see and can change the live
	 * contents.
	 */
	ArrayList<TaskGraph> task_graph_list = new ArrayList<TaskGraph>();
	ArrayList<PE> pe_list = new ArrayList<PE>();

	int n_pe = 0;
	int startTime = 0;
	int endTime = 0;

	public int getN_pe() {
		return n_pe;
	}

	public void setN_pe(int n_pe) {
		this.n_pe = n_pe;
	}

	/**
	 * The chart always starts at 0 and ends at the gene's end time for the given mode.
	 */
	public void readScheduleFromGene(SPSGene gene, String mode) {
		setStartTime(0);
		setEndTime(gene.getEndTime(mode));
		setN_pe(gene.numberOfProcessors);
		{
			// Task Graph
			TaskGraph curTaskGraph = new TaskGraph();
			// Loops over the architecture's processor count and indexes the mode's schedule array
			// with it, so that array must hold at least nrOfProcs entries; the array index becomes
			// the task's PE number.
			for (int i = 0; i < gene.specification.ar.nrOfProcs(); i++) {
				for (int j = 0; j < gene.proc_sched.get(mode)[i].getSchedule().size(); j++) {
					ScheduledNode temp_sched = gene.proc_sched.get(mode)[i].getSchedule().get(j);
					curTaskGraph.addTask(createTask(temp_sched, i));
				}
			}
			task_graph_list.add(curTaskGraph);
		}

		// Processor common info
		fillCommonScheduleInfo(gene.specification.ar);
	}

	private void fillCommonScheduleInfo(GenericArch arch) {
		// Processor Common Info
		int uniqueId = 0;
		// Ids run on across pools. For example, pool A of size 2 and pool B of size 1 give ids 0
		// "A(0)", 1 "A(1)", 2 "B(0)".
		for (int i = 0; i < arch.nrOfPools(); i++) {
			Pool pool = arch.getPool(i);
			for (int j = 0; j < pool.getPoolSize(); j++) {
				PE curpe = new PE();
				curpe.setId(uniqueId++);
				curpe.setName(pool.getName() + "(" + j + ")");
				pe_list.add(curpe);
			}
		}
	}

	public void readScheduleFromScheduler(Scheduler scheduler) {
		setStartTime(0);
		setEndTime(scheduler.getLatency());
		setN_pe(scheduler.getNrOfProcessors());
		{
			// Task Graph
			TaskGraph curTaskGraph = new TaskGraph();
			// Each map key is a processor index; every node it schedules becomes a task on that
			// processor.
			scheduler.getSchedule().forEach((procIndex, processorSchedule) -> {
				processorSchedule.getSchedule().stream()
						.map(scheduled -> createTask(scheduled, procIndex.intValue())).forEach(curTaskGraph::addTask);
			});

			task_graph_list.add(curTaskGraph);
		}

		// Processor common info
		fillCommonScheduleInfo(scheduler.getArch());
	}

	/**
	 * Copies the node's name and times; contention and library times are narrowed with intValue,
	 * and the worst-task flag is always false here.
	 */
	private Task createTask(ScheduledNode scheduled, int i) {
		String taskName = scheduled.getName();
		int taskStartTime = scheduled.get_start_time();
		int taskEndTime = scheduled.get_end_time();
		int taskContTime = scheduled.get_cont_time().intValue();
		int taskLibProcTime = scheduled.get_libproc_time().intValue();
		Task newTask = new Task(taskName, i, taskStartTime, taskEndTime, taskContTime, taskLibProcTime, false);
		return newTask;
	}

	/**
	 * Replaces the whole PE list with the caller's list instead of copying its contents.
	 */
	public void setPEs(ArrayList<PE> pEs) {
		pe_list = pEs;
	}

}
