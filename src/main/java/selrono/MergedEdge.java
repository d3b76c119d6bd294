/*
 * Groups every channel between one pair of nodes into a single edge: it sums channel sizes, keeps
 * token size and initial delay from the first channel, and collects the shadow edges built from
 * it. For a buffer estimate, produce_token and consume_token record token amounts per time, and
 * getMaxBufSize replays them in time order from the initial delay. resetSize must run first, since
 * the per-time maps are null until then.
 */
package selrono;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import model.app.Channel;
import model.app.SDFGraph;

public class MergedEdge {

	private SDFGraph basegraph;
	private Channel channel;
	private Node src;
	private Node dst;
	private BigInteger size;
	private BigInteger init_delay;
	private BigInteger tokenSize;

	/**
	 * Filled by the graph expansion, one entry per shadow edge; its size divides the per-call
	 * token amounts.
	 */
	private List<ShadowEdge> shadow_edges;

	/**
	 * Time to tokens produced at that time; cndBufSize holds consumption the same way.
	 */
	private HashMap<Integer, Integer> prdBufSize;
	private HashMap<Integer, Integer> cndBufSize;

	private int curSize;
	private int reservedConsumeSize;
	
	private int maxSize;	
	private int changedTime;


	public void add_shadow_edge(ShadowEdge s) {
		shadow_edges.add(s);
	}

	/**
	 * @return shadow_edges
	 */
	public List<ShadowEdge> get_shadow_edges() {
		return shadow_edges;
	}

	public MergedEdge(SDFGraph basegraph, Node s, Node d, Channel channel) {
		super();
		this.basegraph = basegraph;
		this.channel = channel;
		this.src = s;
		this.dst = d;

		// Size, token size and initial delay come from the first channel; add_edge only grows
		// size.
		this.size = BigInteger.valueOf(channel.getChanSize().intValue());
		this.tokenSize = BigInteger.valueOf(channel.getChanTokenSize().intValue());
		this.init_delay = BigInteger.valueOf(channel.getChanInitDelay().intValue());

		this.shadow_edges = new ArrayList<ShadowEdge>();
		
		curSize = init_delay.intValue();
		maxSize = init_delay.intValue();		
	}

	public void resetSize(){
		this.prdBufSize = new HashMap<>();
		this.cndBufSize = new HashMap<>();
	}
	/**
	 * return tnse
	 */
	public int get_tnse() {
		int src_rate = this.get_src_rate();
		int dst_rate = this.get_dst_rate();
		int gcd = gcd(src_rate, dst_rate);
		// lcm of the port rates: rates 4 and 6 give 24 / 2 = 12.
		return (src_rate * dst_rate) / gcd;
	}

	public void add_edge(Channel channel) {
		this.size = this.size.add(BigInteger.valueOf(channel.getChanSize().intValue()));
	}

	public void set_src(Node n) {
		src = n;
	}

	public void set_dst(Node n) {
		dst = n;
	}

	public BigInteger get_size() {
		return this.size;
	}

	public BigInteger get_init_delay() {
		return this.init_delay;
	}

	public Node get_src() {
		return this.src;
	}

	public Node get_dst() {
		return this.dst;
	}

	public BigInteger get_token_size() {
		return tokenSize;
	}

	// src RATE
	public int get_src_rate() {
		return channel.getChanSrcPort().getPortRate();
	}

	// dst RATE
	public int get_dst_rate() {
		return channel.getChanDstPort().getPortRate();
	}

	// src period
	public int get_src_period() {
		return basegraph.sdfPeriod;
	}

	// dst period
	public int get_dst_period() {
		return basegraph.sdfPeriod;
	}

	// return gcd of two integers
	private static int gcd(int a, int b) {
		// Stops when b reaches 0, so gcd(a, 0) is a.
		while (b > 0) {
			int temp = b;
			b = a % b; // % is remainder
			a = temp;
		}
		return a;
	}

	public int getCurSize() {
		return curSize;
	}

	public void setCurSize(int curSize) {
		this.curSize = curSize;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}	

	public void consume_token(int time){
		if(cndBufSize.get(time) == null){
			// Each call adds run rate times port rate divided by the number of shadow edges, using
			// integer division: run rate 2, rate 3 and 6 shadow edges add 1 per call. No shadow
			// edges means division by zero.
			cndBufSize.put(time, this.get_dst().getRunRate().intValue() * this.get_dst_rate() / this.shadow_edges.size());
		}
		else{
			cndBufSize.put(time, cndBufSize.get(time) + this.get_dst().getRunRate().intValue() * this.get_dst_rate() / this.shadow_edges.size());			
		}
	}

	public void produce_token(int time){
		if(prdBufSize.get(time) == null){
			prdBufSize.put(time, this.get_src().getRunRate().intValue() * this.get_src_rate() / this.shadow_edges.size());
		}
		else{
			prdBufSize.put(time, prdBufSize.get(time) + this.get_src().getRunRate().intValue() * this.get_src_rate() / this.shadow_edges.size());
		}		
		
	}

	public int getMaxBufSize(){
		
		HashSet<Integer> keys = new HashSet<Integer>(this.prdBufSize.keySet());
		HashSet<Integer> cndKeys = new HashSet<Integer>(this.cndBufSize.keySet());
		keys.addAll(cndKeys);
		List<Integer> keyList = new ArrayList<Integer>(keys);   
		
		Collections.sort(keyList);	
			
		int curSize = this.init_delay.intValue();
		int maxSize = this.init_delay.intValue();
		for(Integer key : keyList){
			Integer prd = this.prdBufSize.get(key);			
			Integer cnd = this.cndBufSize.get(key);
			
			// Production is counted before the peak check and consumption after it. With delay 0,
			// 2 produced and 2 consumed at time 5 give a peak of 2 and end at 0.
			if(prd != null){
				 curSize = curSize + prd;	
			}
			
			if(maxSize < curSize){
				maxSize = curSize;
			}
			
			if(cnd != null){
				curSize = curSize - cnd;
			}
		}			
		
		return maxSize;
	}

}
