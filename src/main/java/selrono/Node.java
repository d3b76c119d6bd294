/*
 * Wraps one actor of an SDF graph as a task inside a TaskGroup, with its timing limits, its
 * incoming and outgoing MergedEdge lists and the ShadowNode instances made from it. Execution
 * times per pool live in a table that init_exec_time_table must size before any
 * set_exec_time_on_pool call. Mapping results are written through setters, and most of them are
 * cleared together by reset_sched_info. The getters hand out the live lists, so a caller that adds
 * to them changes this node directly.
 */
package selrono;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import model.app.Actor;
import model.app.SDFGraph;

public class Node {

	private SDFGraph basegraph;
	
	public SDFGraph getBasegraph() {
		return basegraph;
	}

	public void setBasegraph(SDFGraph basegraph) {
		this.basegraph = basegraph;
	}

	private TaskGroup tg;
	private BigInteger priority;
	private BigInteger deadline;

	private BigInteger period;

	public Actor getActor() {
		return actor;
	}

	public void setActor(Actor actor) {
		this.actor = actor;
	}
    
	
	public String getName()
	{
	   // Delegates to the actor, so a node built with a null actor throws a NullPointerException
	   // here and in toString.
	   return  actor.getActorName();
	}
	
	public String toString()
	{
		return getName();
	}

	public int numofmapping=1;
	
	private BigInteger maxII;
	
	private BigInteger runRate; 
	
	
	
	private List<MergedEdge> out;
	private List<MergedEdge> in;
	private List<ShadowNode> s_node;
	private int id;
	private BigInteger exec_time_table[];
	private BigInteger exec_time;
	private boolean internal_data_parallel;
	
	private boolean external_data_parallel;
	private int pool_index;
	private List<Integer> proc_index;
	private Actor actor;
	
	/**
	 * TaskGroup.resetAccumNumber zeroes this counter for every node in a group, and nothing in
	 * this class changes it.
	 */
	public int num_scheinstance = 0;
	public Node( SDFGraph basegraph, Actor actor, TaskGroup t, int i, BigInteger priority, BigInteger deadline, BigInteger period, BigInteger maxII, BigInteger runRate) {
		
		this.basegraph = basegraph;
		this.actor = actor;
		tg  = t;
		in = new ArrayList<MergedEdge>();
		out = new ArrayList<MergedEdge>();
		s_node = new ArrayList<ShadowNode>();
		id = i;
		exec_time = BigInteger.ZERO;
		internal_data_parallel = false;
		external_data_parallel = false;
		pool_index = -1;
		proc_index = new ArrayList<Integer>();
		
		this.priority = priority;
		this.deadline = deadline;
		this.period = period;
		this.maxII = maxII;
		this.runRate = runRate;
	}

	public void init_exec_time_table(int num)
	{
		// Every slot starts at -1 and keeps that value until set_exec_time_on_pool writes it. The
		// argument num is the number of pool indices the table can hold.
		exec_time_table = new BigInteger[num];
		for(int i=0;i<num;i++)
			exec_time_table[i] = BigInteger.valueOf(-1);
	}
	public BigInteger[] get_exec_time_table() 
	{
		return exec_time_table;
	}
	public void set_exec_time_on_pool(int i,BigInteger val)
	{
		exec_time_table[i] = val;
	}
	
	public TaskGroup get_tg() 
	{
		return tg;
	}

	public int get_priority() {
		return priority.intValue();
	}
	public BigInteger getDeadline() {
		return deadline;
	}
	
	public BigInteger getMaxII() {
		return maxII;
	}
	public BigInteger getRunRate() {
		return runRate;
	}
	
	
	public BigInteger getPeriod() {
		return period;
	}
	
	/**
	 * True when the node has no in-edges or every in-edge carries a positive initial delay. A
	 * single in-edge with delay 0 makes it false.
	 */
	public boolean is_src()
	{
		boolean ret = true;
		for(int i=0;i<in.size();i++)
		{
			if(in.get(i).get_init_delay().intValue() <= 0)
				return false;
		}
		return ret;
		
	}
	
	/**
	 * Applies the same test as is_src to the out-edges.
	 */
	public boolean is_dst()
	{
		boolean ret = true;
		for(int i=0;i<out.size();i++)
		{
			if(out.get(i).get_init_delay().intValue() <= 0)
				return false;
		}
		return ret;
		
	}
	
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
		// Appends rather than replaces, so repeated calls record several processors; for example,
		// 2 then 5 gives [2, 5].
		proc_index.add(id);
	}
	
	public boolean is_internal_data_parallel() {
		return internal_data_parallel;
	}

	public void set_internal_data_parallel(boolean b) {
		internal_data_parallel = b;
	}
	
	public boolean is_external_data_parallel() {
		return external_data_parallel;
	}

	public void set_external_data_parallel(boolean b) {
		external_data_parallel = b;
	}
	
	public void reset_sched_info() {
		exec_time = BigInteger.ZERO; 
		internal_data_parallel = false;
		pool_index = -1;
		// A fresh list replaces the old one, so a list obtained earlier from get_proc_index keeps
		// its old entries.
		proc_index = new ArrayList<Integer>();
	}

	public BigInteger get_exec_time() {
		return exec_time;
	}

	public void set_exec_time(BigInteger t) {
		exec_time = t;
	}

	public void add_in_edge(MergedEdge e) {
		in.add(e);
	}

	public void add_out_edge(MergedEdge e) {
		out.add(e);
	}

	public void add_s_node(ShadowNode s, int i) {
		// Inserts at position i and shifts later entries. List.add throws
		// IndexOutOfBoundsException when i exceeds the current size, so instances must be added
		// with ascending indices starting at 0.
		s_node.add(i, s);
	}

	public List<MergedEdge> get_out_edge() {
		return out;
	}

	public List<MergedEdge> get_in_edge() {
		return in;
	}
	
	public List<ShadowNode> get_s_node() {
		return s_node;
	}
	
	public int get_id()
	{
		return id;
	}
}
