/*
 * Turns an SDF graph into one task group of nodes, merged edges and shadow nodes and edges. Each
 * actor becomes a Node. compact_graph folds all channels between the same pair of actors into one
 * MergedEdge. expand_graph then unrolls each node into one shadow node per repetition and wires
 * shadow edges that pair produced tokens with consumers, spreading initial delays over them. The
 * group is periodic if any actor is time-driven, and it is expanded once per period instance in
 * the hyper period. set_profile fills per-pool execution times afterwards.
 */
package selrono;

import hopes.cic.xml.CICMappingType;
import hopes.cic.xml.MappingTaskType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import model.app.Actor;
import model.app.Channel;
import model.app.SDFGraph;
import model.architecture.GenericArch;
import model.architecture.Pool;

public class Graph {

	private SDFGraph base_graph;
	private List<TaskGroup> taskGroups;

	private int total_num_of_nodes;
	private int total_num_of_pipelines;
	private BigInteger hyper_period;

	/**
	 * Linear scan by exact name; with assertions disabled a missing task yields null.
	 */
	public static MappingTaskType getTaskInMapping(CICMappingType in, String taskName) {
		for (int i = 0; i < in.getTask().size(); ++i) {
			MappingTaskType mtt = in.getTask().get(i);
			if (mtt.getName().compareTo(taskName) == 0) {
				return mtt;
			}
		}
		assert (false) : "There is no task[" + taskName + "] in <mapping>";
		return null;
	}

	public Graph(SDFGraph in, boolean is_pipeline, String mode_name, ArrayList<String> nodeList) {

		base_graph = in;

		taskGroups = new ArrayList<TaskGroup>();
		total_num_of_nodes = 0;

		// A graph without actors ends the whole JVM with status 1 instead of throwing.
		if (in.getActorList().size() == 0) {
			System.err.println("At least one SDF should be specified!");
			System.exit(1);
		}

		if (in.getActorList().size() == 0) {
			System.err.println("At least one actor of the SDF should be specified!");
			System.exit(1);
		}

		// Starting at 1 makes the lcm below equal to the first period it meets.
		hyper_period = BigInteger.ONE;

		// make taskGroups
		boolean periodic = false;
		// i is the id of the single task group and is reused as the loop counter below.
		int i = 0;
		if (!periodic) {
			for (Actor actor : in.getActorList()) {
				// A single time-driven actor makes the whole group periodic.
				if (actor.isTimeDriven()) {
					periodic = true;
					break;
				}
			}
		}

		// The group takes graph-wide period, deadline, max II and priority values.
		TaskGroup new_taskGroup = new TaskGroup(i, BigInteger.valueOf(in.sdfPeriod), BigInteger.valueOf(in.sdfDeadline),
				BigInteger.valueOf(in.sdfMaxII), in.sdfPrio, periodic);
		taskGroups.add(new_taskGroup);
		System.out.println("Task group periodic? " + periodic);

		if (periodic) {
			// lcm(hyper, period) = hyper * period / gcd; with hyper 1 and period 20, gcd is 1 and
			// the hyper period becomes 20.
			BigInteger period_gcd = hyper_period.gcd(new_taskGroup.get_period());

			hyper_period = hyper_period.multiply(new_taskGroup.get_period()).divide(period_gcd);

			System.out.println("gcd is: " + period_gcd);
			System.out.println("hyper period is: " + hyper_period);
		}

		// set node and edge
		for (i = 0; i < taskGroups.size(); i++) {
			// set nodes
			TaskGroup curr_taskGroup = taskGroups.get(i);
			// Node ids restart at 0 per group and follow the actor list order.
			int nodeId = 0;

			for (Actor actor : base_graph.getActorList()) {
				Node node = new Node(base_graph, actor, curr_taskGroup, nodeId++,
						BigInteger.valueOf(actor.getActorPrio().intValue()), BigInteger.valueOf(base_graph.sdfPeriod),
						BigInteger.valueOf(base_graph.sdfDeadline), BigInteger.valueOf(base_graph.sdfMaxII),
						BigInteger.valueOf(actor.getActorRunRate().intValue()));

				curr_taskGroup.add_node(node);
				total_num_of_nodes++;
			}
			// Merging must happen before expansion, which walks the merged edges.
			compact_graph(curr_taskGroup);
			System.out.println("Merged Graph");
			print_merged_graph(curr_taskGroup);

			int mul = 0;
			if (curr_taskGroup.is_periodic()) {
				// With a single group the hyper period equals its period, so mul is 1; a
				// non-periodic group also expands once.
				mul = hyper_period.divide(curr_taskGroup.get_period()).intValue();
			} else {
				mul = 1;
			}

			// expand the graph once per period instance within the hyper period
			System.out.println("MUL: " + mul);
			for (int j = 0; j < mul; j++) {
				expand_graph(curr_taskGroup, j);
			}
			System.out.println("hyper period " + hyper_period);
			System.out.println("taskgroup period " + curr_taskGroup.get_period());
			print_expanded_graph(curr_taskGroup);
		}
	}

	public void print_profile() {
		for (int i = 0; i < getTaskGroups().size(); i++) {
			for (int j = 0; j < getTaskGroups().get(i).get_node().size(); j++) {
				Node curr_node = getTaskGroups().get(i).get_node().get(j);
				for (int k = 0; k < curr_node.get_exec_time_table().length; k++)
					System.out.println("curr Node : " + curr_node.getName() + " on pool " + k + " "
							+ curr_node.get_exec_time_table()[k]);
			}
		}
	}

	/**
	 * A pool's slot is its position in ar.getPools(); pools whose type has no execution time keep
	 * whatever init_exec_time_table set. Always returns true.
	 */
	public boolean set_profile(SDFGraph graph, GenericArch ar) {
		for (int i = 0; i < getTaskGroups().size(); i++) {
			for (int j = 0; j < getTaskGroups().get(i).get_node().size(); j++) {
				Node curr_node = getTaskGroups().get(i).get_node().get(j);
				curr_node.init_exec_time_table(ar.nrOfPools());
				for (Pool pool : ar.getPools()) {
					if (null != curr_node.getActor().getExecTime(pool.getType())) {
						curr_node.set_exec_time_on_pool(ar.getPools().indexOf(pool),
								BigInteger.valueOf(curr_node.getActor().getExecTime(pool.getType()).intValue()));
					}
				}
			}
		}

		return true;
	}

	public List<TaskGroup> getTaskGroups() {
		return taskGroups;
	}

	public SDFGraph get_base_graph() {
		return base_graph;
	}

	public int get_node_num() {
		return total_num_of_nodes;
	}

	public int get_pipe_num() {
		return total_num_of_pipelines;
	}

	public int get_mappingNode_num() {
		int num = 0;
		for (Actor actor : base_graph.getActorList()) {
			// Actors with getActorIS true count once, others by run rate: rates 3 and 2 plus one
			// such actor give 6.
			if (actor.getActorIS()) {
				num += 1;
			} else {
				num += actor.getActorRunRate().intValue();
			}
		}
		return num;
	}

	public int get_shadownode_num() {
		int num = 0;
		for (int i = 0; i < taskGroups.size(); i++) {
			num += taskGroups.get(i).get_shadow_node().size();
		}
		return num;
	}

	/****************************************************************************************************/
	private void compact_graph(TaskGroup t) {
		// Channels with either endpoint outside the group are skipped; a repeated actor pair grows
		// the existing merged edge's size.
		for (Channel channel : base_graph.getChannelList()) {
			int is_found = 0;

			String tSrcName = channel.getSrcActor().getActorName();
			String tDstName = channel.getDstActor().getActorName();

			for (int j = 0; j < t.get_merged_edge().size(); j++) {
				MergedEdge compare = t.get_merged_edge().get(j);
				if (tSrcName.compareTo(compare.get_src().getName()) == 0
						&& tDstName.compareTo(compare.get_dst().getName()) == 0) {
					is_found = 1;
					Node src, dst;
					src = t.find_node_with_name(tSrcName);
					dst = t.find_node_with_name(tDstName);

					// now, it means there are multiple edges between two nodes
					// just add in, out edges
					compare.add_edge(channel);
					// The same MergedEdge is appended again for each extra channel, so node edge
					// lists hold one entry per channel.
					src.add_out_edge(compare);
					dst.add_in_edge(compare);
					break;
				}
			}

			if (is_found == 0 && t.is_inside(tSrcName)) {
				// This means a new edge is found
				if (t.is_inside(tDstName)) {
					Node src, dst;
					src = t.find_node_with_name(tSrcName);
					dst = t.find_node_with_name(tDstName);

					MergedEdge new_m_edge = new MergedEdge(base_graph, src, dst, channel);
					t.get_merged_edge().add(new_m_edge);
					src.add_out_edge(new_m_edge);
					dst.add_in_edge(new_m_edge);
				}
			}
		}
	}

	public void print_merged_graph(TaskGroup t) {
		System.out.println("### tasks ###");
		int i;
		for (i = 0; i < t.get_node().size(); i++) {
			Node curr_node = t.get_node().get(i);
			System.out.println("subtask " + curr_node.getName() + "  NODE_ID " + curr_node.get_id());
		}

		System.out.println("### edges ###");
		for (i = 0; i < t.get_merged_edge().size(); i++) {
			MergedEdge curr_m_edge = t.get_merged_edge().get(i);
			// A missing initial delay is printed as 0.
			int init_delay = curr_m_edge.get_init_delay() != null ? curr_m_edge.get_init_delay().intValue() : 0;

			System.out.println(curr_m_edge.get_src().getName() + " -> " + curr_m_edge.get_dst().getName() + ": size "
					+ curr_m_edge.get_size().intValue() + " init. " + init_delay);
		}
	}

	/**
	 * Expands the merged graph into shadow nodes and shadow edges for one
	 * period instance.
	 */
	private void expand_graph(TaskGroup t, int multi) {

		int i;

		// Shadow ids count from 0 within each call.
		int numuniqueid = 0;

		// add shadow node
		for (i = 0; i < t.get_node().size(); i++) {
			Node curr_node = t.get_node().get(i);
			// One shadow node per repetition: a node with run rate 3 gets shadow nodes 0, 1 and 2.
			int rep_count = curr_node.getRunRate().intValue();
			for (int j = 0; j < rep_count; j++) {
				ShadowNode new_s_node = new ShadowNode(curr_node, j, multi, numuniqueid++);
				t.get_shadow_node().add(new_s_node);
				curr_node.add_s_node(new_s_node, j);
			}
		}

		// add shadow edge & channel
		for (i = 0; i < t.get_merged_edge().size(); i++) {
			MergedEdge curr_m_edge = t.get_merged_edge().get(i);
			int src_run_rate = curr_m_edge.get_src().getRunRate().intValue();
			int dst_run_rate = curr_m_edge.get_dst().getRunRate().intValue();

			int src_rate = curr_m_edge.get_src_rate();
			int src_period = curr_m_edge.get_src_period();
			int dst_rate = curr_m_edge.get_dst_rate();
			int dst_period = curr_m_edge.get_dst_period();

			int gcd, period_gcd;
			int num_init = curr_m_edge.get_init_delay() != null ? curr_m_edge.get_init_delay().intValue() : 0;
			System.out.println("initial delay: " + num_init);
			gcd = BigInteger.valueOf(src_rate).gcd(BigInteger.valueOf(dst_rate)).intValue();

			/*
			 * scale src_rate by dst_period and dst_rate by src_period
			 */
			period_gcd = BigInteger.valueOf(src_period).gcd(BigInteger.valueOf(dst_period)).intValue();
			System.out.println(">> " + src_period + " " + dst_period);
			// Both periods come from the same graph period, so the scaling leaves rates unchanged;
			// dividing by the rate gcd turns rates 4 and 6 into 2 and 3, and an initial delay of 6
			// into 3.
			src_rate = src_rate * dst_period / period_gcd;
			src_rate = src_rate / gcd;
			dst_rate = dst_rate * src_period / period_gcd;
			dst_rate = dst_rate / gcd;
			num_init = num_init / gcd;
			System.out.println("after initial delay: " + num_init);

			// let's do consistency check; a channel whose rates disagree gets no shadow edges
			if (src_rate * src_run_rate != dst_rate * dst_run_rate) {
				System.out.println("oops rate error");
				System.out.println(curr_m_edge.get_src().getName() + "->" + curr_m_edge.get_dst().getName());
				System.out.println("rate " + src_rate + ":" + dst_rate);
				System.out.println("run rate " + src_run_rate + ":" + dst_run_rate);
				continue;
			}

			int num_s_edges = src_rate * src_run_rate;
			int src_idx = 0;
			// Shifting the consumer index by the initial delay pairs tokens already in the channel
			// with later consumers; a zero rate product makes num_s_edges 0, and this modulo
			// throws.
			int dst_idx = num_init % num_s_edges;
			for (int j = 0; j < num_s_edges; j++) {
				// remove gcd of runrate of src and dst
				int run_rate_gcd = greatestCommonDivisor(src_run_rate, dst_run_rate);
				src_run_rate = src_run_rate / run_rate_gcd;
				dst_run_rate = dst_run_rate / run_rate_gcd;

				// With run rates 3 and 2, edges 0 to 5 map to source shadow nodes 0,0,1,1,2,2 and,
				// at offset 0, to destination shadow nodes 0,0,0,1,1,1.
				int src_s_node_idx = src_idx / dst_run_rate;
				int dst_s_node_idx = dst_idx / src_run_rate;
				System.out.println("src : " + src_s_node_idx + " dst : " + dst_s_node_idx);
				ShadowNode src_s_node = curr_m_edge.get_src().get_s_node().get(src_s_node_idx);
				ShadowNode dst_s_node = curr_m_edge.get_dst().get_s_node().get(dst_s_node_idx);

				int data_size = curr_m_edge.get_token_size().intValue();
				// Delay is spread evenly, with the remainder on the last edges: a delay of 2 over
				// 6 edges puts 1 on edges 4 and 5.
				int init_delay = num_init / num_s_edges;
				if (j >= (num_s_edges - (num_init % num_s_edges))) {
					init_delay++;
				}

				ShadowEdge new_s_edge = new ShadowEdge(src_s_node, dst_s_node, curr_m_edge, data_size, init_delay);
				t.get_shadow_edge().add(new_s_edge);

				src_s_node.add_out_edge(new_s_edge);
				dst_s_node.add_in_edge(new_s_edge);
				curr_m_edge.add_shadow_edge(new_s_edge);
				System.out.println("src : " + src_idx + " dst : " + dst_idx);
				// Both indices wrap, so the shifted consumer index cycles back to 0.
				src_idx = (src_idx + 1) % num_s_edges;
				dst_idx = (dst_idx + 1) % num_s_edges;
				System.out.println("after src : " + src_idx + " dst : " + dst_idx);
			}
		}
		System.out.println("num of total shadow nodes : " + numuniqueid);
	}

	public void print_expanded_graph(TaskGroup t) {
		System.out.println("Printing expanded graph...");

		int i;
		System.out.println("###Shadow Nodes###");
		for (i = 0; i < t.get_shadow_node().size(); i++) {
			System.out.println(
					t.get_shadow_node().get(i).get_node().getName() + t.get_shadow_node().get(i).get_id());
		}

		System.out.println("###Shadow Edges###");
		for (i = 0; i < t.get_shadow_edge().size(); i++) {
			int init_delay = t.get_shadow_edge().get(i).get_init_delay() != null
					? t.get_shadow_edge().get(i).get_init_delay().intValue() : 0;
			ShadowNode src = t.get_shadow_edge().get(i).get_src();
			ShadowNode dst = t.get_shadow_edge().get(i).get_dst();
			System.out.println(src.get_node().getName() + src.get_id() + "->" + dst.get_node().getName() + dst.get_id()
					+ ": init " + init_delay);

		}
	}

	/**
	 * GCD of m and n
	 */
	public int greatestCommonDivisor(int m, int n) {
		// Euclid by remainder: (12, 8) becomes (8, 4), which divides evenly and returns 4; n must
		// not be 0.
		while (m % n != 0) {
			int x = n;
			int y = m % n;
			m = x;
			n = y;
		}
		return n;
	}

}
