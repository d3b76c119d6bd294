/*
 * Collects the Nodes, merged edges, shadow nodes and shadow edges of one SDF graph, together with
 * its period, deadlines, priority and periodic flag. add_node also sorts each node into source and
 * sink lists.
 */
package selrono;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class TaskGroup {
	
	private int sdfIdx;
	private List<Node> node;
	private List<MergedEdge> m_edge;
	private List<ShadowNode> s_node;
	private List<ShadowEdge> s_edge;
	private BigInteger period;
	private BigInteger deadline;
	private BigInteger ii_deadline;
	private boolean periodic;
	private int priority;
	private List<Node> src_nodes;
	private List<Node> dst_nodes;
	
	
	/**
	 * Clears the num_scheinstance counter of every node in the group.
	 */
	public void resetAccumNumber()
	{
		for (Node x : node) {
			x.num_scheinstance = 0;
		}
	}
	
	
	public int getSdfIdx() {
		return sdfIdx;
	}

	public void setSdfIdx(int sdfIdx) {
		this.sdfIdx = sdfIdx;
	}

	public TaskGroup(int sdfIdx, BigInteger p, BigInteger d, BigInteger ii_d, int pri, boolean peri) {
		this.sdfIdx = sdfIdx;
		period = p;
		deadline = d;
		ii_deadline = ii_d;
		periodic = peri;
		priority = pri;
		node = new ArrayList<Node>();
		dst_nodes = new ArrayList<Node>();
		src_nodes = new ArrayList<Node>();
		m_edge = new ArrayList<MergedEdge>();
		s_node = new ArrayList<ShadowNode>();
		s_edge = new ArrayList<ShadowEdge>();
		
		
	}
	
	public boolean is_periodic()
	{
		return periodic;
	}
	public BigInteger get_period()
	{
		return period;
	}
	
	public BigInteger get_ii_deadline()
	{
		return ii_deadline;
	}
	public BigInteger get_deadline()
	{
		return deadline;
	}
	
	public boolean is_inside(String s)
	{
		for(int i=0;i< node.size();i++)
		{
			if(node.get(i).getName().equals(s))
				return true;
		}
		return false;
	}
	
	/**
	 * Returns the first node whose name matches, or null. is_inside applies the same name test.
	 */
	public Node find_node_with_name(String n)
	{
		for(int i=0;i< node.size();i++)
		{
			if(n.equals(node.get(i).getName()))
				return node.get(i);
		}
		return null;
	}
	
	public void add_node(Node n)
	{
		node.add(n);
		// The source and sink tests read the node's edges at this moment, so edges must be
		// attached before add_node. A node with no edges lands in both lists, and edges added
		// later do not reclassify it.
		if(n.is_src())
			src_nodes.add(n);
		if(n.is_dst())
			dst_nodes.add(n);
			
	}
	
	public List<Node> get_node()
	{
		return node;
	}
	public List<Node> get_src_nodes() {
		return src_nodes;
	}
	public List<Node> get_dst_nodes() {
		return dst_nodes;
	}
	public List<MergedEdge> get_merged_edge()
	{
		return m_edge;
	}
	public List<ShadowEdge> get_shadow_edge() {
		return s_edge;
	}
	public List<ShadowNode> get_shadow_node() {
		return s_node;
	}
	
}
