/*
 * Represents one firing instance of a Node, numbered by multi, with its own ShadowEdge links and
 * its own mapping results. Its deadline scales the node deadline by the instance number.
 * is_runnable combines the scheduled flag with the token counts on the in-edges.
 */
package selrono;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class ShadowNode {
	private Node node;
	private int id;// taskgraph id
	private int multi;
	private List<ShadowEdge> out;
	private List<ShadowEdge> in;
	private int uniqueid;// actor unique id
	/**
	 * Set from outside after construction. toString returns it, so it yields null until assigned.
	 */
	public String name;
	private BigInteger exec_time;
	private int pool_index;
	private List<Integer> proc_index;
	private int num_of_mapped;
	private boolean scheduled;

	public int get_pool_index() {
		return pool_index;
	}

	public void set_pool_index(int id) {
		pool_index = id;
	}

	public List<Integer> get_proc_index() {
		return proc_index;
	}

	public void set_proc_index(int id) {
		proc_index.add(id);
	}

	public BigInteger get_exec_time() {
		return exec_time;
	}

	public void set_exec_time(BigInteger t) {
		exec_time = t;
	}

	public int get_num_of_mapped() {
		return num_of_mapped;
	}

	public void set_num_of_mapped(int num_of_mapped) {
		this.num_of_mapped = num_of_mapped;
	}

	public ShadowNode(Node in, int i, int m, int uniqueid) {
		node = in;
		id = i;
		multi = m;
		this.in = new ArrayList<ShadowEdge>();
		out = new ArrayList<ShadowEdge>();
		scheduled = false;
		exec_time = BigInteger.ZERO;
		pool_index = -1;
		proc_index = new ArrayList<Integer>();
		this.uniqueid = uniqueid;
		num_of_mapped = 0;
	}

	public int get_uniqueid() {
		return uniqueid;
	}

	public void add_in_edge(ShadowEdge e) {
		in.add(e);
	}

	public void add_out_edge(ShadowEdge e) {
		out.add(e);
	}

	public Node get_node() {
		return node;
	}

	public List<ShadowEdge> get_out_edge() {
		return out;
	}

	public List<ShadowEdge> get_in_edge() {
		return in;
	}

	public int get_id() {
		return id;
	}

	public int get_multi() {
		return multi;
	}

	public BigInteger get_deadline() {
		// Instance multi m gets the node deadline times (m + 1); a node deadline of 100 and multi
		// 2 give 300.
		return get_node().getDeadline().multiply(BigInteger.valueOf(multi + 1));
	}

	public void init_schedule_info() {
		scheduled = false;
	}

	public void set_scheduled() {
		scheduled = true;
	}

	public boolean is_scheduled() {
		return scheduled;
	}

	/**
	 * Runnable only when not yet scheduled and every in-edge holds at least one token. A node with
	 * no in-edges stays runnable until set_scheduled is called.
	 */
	public boolean is_runnable() {
		if (scheduled)
			return false;
		boolean ready = true;
		for (int i = 0; i < get_in_edge().size(); i++) {
			if (get_in_edge().get(i).get_num_of_tokens() < 1) {
				ready = false;
				break;
			}
		}
		return ready;
	}

	public String toString() {
		return name;
	}
}
