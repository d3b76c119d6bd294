/*
 * Links two ShadowNode instances and tracks the tokens on that link during a schedule simulation,
 * starting from the initial delay. Producing or consuming a token updates this edge and passes the
 * same call to each MergedEdge it covers. Produce times are kept so that get_maxTokentime can
 * return them earliest first, and reset_tokens restores the starting state before another run.
 * Communication cost comes from the pools and processors assigned to both endpoints.
 */
package selrono;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import model.architecture.GenericArch;
import model.architecture.Pool;

public class ShadowEdge {
	private ShadowNode src;
	private ShadowNode dst;
	private BigInteger size;
	private BigInteger init_delay;
	private boolean init_used;
	private LinkedList<Integer> maxTokentime;
	private List<MergedEdge> edge;
	
	private int num_of_samples;
	public void reset_tokens()
	{
		// Restores the token count to the initial delay, and forgets the recorded times and the
		// one-time initial return of get_maxTokentime.
		num_of_samples = init_delay.intValue();
		maxTokentime.clear();
		init_used=false;
	}
	public int get_num_of_tokens()
	{
		return num_of_samples;
	}
	
	public void consume_token(int time)
	{
		// The count has no lower bound here.
		num_of_samples--;
		for(MergedEdge ed : edge)
		{
			ed.consume_token(time);
		}
	}
	public void produce_token(int time)
	{
		num_of_samples++;
		maxTokentime.add(time);
		for(MergedEdge ed : edge)
		{
			ed.produce_token(time);
		}
	}
	
	
	public ShadowEdge(ShadowNode s, ShadowNode d,MergedEdge c, int size, int init) {
		edge = new ArrayList<MergedEdge>();
		src = s;
		dst = d;
		this.size = BigInteger.valueOf(size);
		init_delay = BigInteger.valueOf(init);
		init_used = false;
		
		edge.add(c);
		num_of_samples = init_delay.intValue();
		maxTokentime = new LinkedList<Integer>();
	}
	
	public List<MergedEdge> get_edge() {
		return edge;
	}
	
	public BigInteger get_size() {
		return size;
	}

	public BigInteger get_init_delay() {
		return init_delay;
	}

	public ShadowNode get_src() {
		return src;
	}

	public ShadowNode get_dst() {
		return dst;
	}
	
	/**
	 * On an edge with a nonzero initial delay, the first call returns 0 once. After that, or on
	 * every call when the delay is 0, the list is sorted and its smallest time is removed and
	 * returned, or -1 when the list is empty. For produce times 7 then 3, successive calls return
	 * 3, then 7, then -1.
	 */
	public int get_maxTokentime() {
		if(init_used || init_delay.intValue() == 0)
		{
			Collections.sort(maxTokentime);
			if(maxTokentime.isEmpty())
				return -1;
			return maxTokentime.removeFirst();		
		}
		else{
			init_used = true;
			return 0;
		}
	}
	
	private int get_pool2pool_comm_delay(GenericArch arch, int srcPoolId, int dstPoolId) 
	{
		
		Pool src = arch.getPool(srcPoolId);
		Pool dst = arch.getPool(dstPoolId);

		return arch.getDelay(src, dst);
	}
	
	/**
	 * Both endpoints need a processor, since get(0) on an empty processor list throws. If either
	 * node is internally data parallel, the cost is size times the pool-to-pool delay, even on one
	 * pool. Otherwise the cost is 0 when both ends share the same pool and first processor. A size
	 * of 4 with a delay of 5 gives 20.
	 */
	public int get_comm_overhead(GenericArch arch) {
		boolean data_parallel = false;
		int src_pool = src.get_pool_index();
		int src_proc = src.get_proc_index().get(0);
		int dst_pool = dst.get_pool_index();
		int dst_proc = dst.get_proc_index().get(0);
		if (src.get_node().is_internal_data_parallel() || dst.get_node().is_internal_data_parallel())// data_Parallel
		{
			data_parallel = true;
		} 
		
		if (data_parallel) {
			return size.intValue() * get_pool2pool_comm_delay(arch, src_pool, dst_pool);
		}
		else
		{
			if (!(src_pool == dst_pool && src_proc == dst_proc)) {
				return size.intValue() * get_pool2pool_comm_delay(arch, src_pool, dst_pool);
			}
			return 0;
		}
	}
	
	public int getRatio()
	{
		// Uses integer division of the two execution times, so 10 over 3 gives 3. A source time of
		// zero throws ArithmeticException.
		return dst.get_exec_time().divide(src.get_exec_time()).intValue();
	}
	
	/**
	 * Identity rests on the endpoints, size and initial delay; the merged-edge list and the token
	 * state play no part.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((dst == null) ? 0 : dst.hashCode());
		result = prime * result + ((init_delay == null) ? 0 : init_delay.hashCode());
		result = prime * result + ((size == null) ? 0 : size.hashCode());
		result = prime * result + ((src == null) ? 0 : src.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ShadowEdge other = (ShadowEdge) obj;
		if (dst == null) {
			if (other.dst != null)
				return false;
		} else if (!dst.equals(other.dst))
			return false;
		if (init_delay == null) {
			if (other.init_delay != null)
				return false;
		} else if (!init_delay.equals(other.init_delay))
			return false;
		if (size == null) {
			if (other.size != null)
				return false;
		} else if (!size.equals(other.size))
			return false;
		if (src == null) {
			if (other.src != null)
				return false;
		} else if (!src.equals(other.src))
			return false;
		return true;
	}
	
	
	
}
