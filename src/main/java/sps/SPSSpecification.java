/*
 * Builds, for each mode, the mapping graph and lookup tables used by the optimizer. SDF graphs are
 * either parsed from files (readSpec) or taken as given (makeSpec), each one is wrapped in a Graph
 * with a processor profile, and readdp marks its data-parallel nodes. Once every mode is loaded,
 * constructDependencyMap and makeTaskLibraryCallInfo derive, per shadow node, the independent
 * tasks, the transitive predecessors and successors, the feedback arcs carrying initial tokens,
 * and the library calls. All of these maps are keyed by mode name, so one of the two loaders must
 * run before any of them is read. The class also formats and saves a gene's schedule and checks
 * every base graph for consistency and deadlock freedom.
 */
package sps;

import data_structure.Library;
import data_structure.LibraryCall;

import expo.ParameterSet;

import hopes.cic.xml.CICScheduleType;
import hopes.cic.xml.CICScheduleTypeLoader;
import hopes.cic.xml.MappingProcessorIdType;

import java.io.File;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import model.app.Actor;
import model.app.SADF;
import model.app.SDFGraph;
import model.app.handler.SDF3ReadHandler;
import model.architecture.GenericArch;

import scheduler.ProcessorSchedule;
import scheduler.ScheduledNode;

import selrono.Graph;
import selrono.MergedEdge;
import selrono.Node;
import selrono.ShadowNode;
import selrono.TaskGroup;

public class SPSSpecification {
	/**
	 * Direction selectors for removeDependentTasks and addDependentTasks: IN_DEP follows in-edges
	 * back toward sources, OUT_DEP follows out-edges forward.
	 */
	public static final int IN_DEP = 0;
	public static final int OUT_DEP = 1;
	

	/**
	 * Selects which pair of objective names is filled in; the default 5 gives "1/Throughput" and
	 * "Max. number of used processors".
	 */
	public int mode = 5;
	public HashMap<String,Graph> gr;	// mapping graph per mode
	
	public SADF sadf;
	/**
	 * Keyed by mode name, this holds the SDF graph each Graph in gr was built from; isConsistent
	 * and isDeadlockFree iterate over its values.
	 */
	public HashMap<String,SDFGraph> basegraph = new HashMap<String,SDFGraph>();
	public List<Library> libraries;

	public GenericArch ar;

	/**
	 * Per mode, each shadow node maps to the shadow nodes of its own task group that it reaches by
	 * no path in either direction; the two maps below hold its transitive predecessors and
	 * successors.
	 */
	public HashMap<String, HashMap<ShadowNode, ArrayList<ShadowNode>>> independent_task_map;
	public HashMap<String, HashMap<ShadowNode, ArrayList<ShadowNode>>> prev_dependent_task_map;
	public HashMap<String, HashMap<ShadowNode, ArrayList<ShadowNode>>> next_dependent_task_map;
	/**
	 * Per mode, each shadow node maps to the library calls whose source task name equals its
	 * node's name.
	 */
	public HashMap<String, HashMap<ShadowNode, ArrayList<LibraryCall>>> task_libcall_info;
	/**
	 * Per mode, the merged edges whose initial delay is positive.
	 */
	public HashMap<String,ArrayList<MergedEdge>> feedback_arc_list;	
	public boolean data_parallel;
	public boolean pool_lock;

	
	public ArrayList<String> objectiveNames;
	
	String project_name;
	public String project_basepath;

	public ArrayList<ArrayList<Integer>> mappingType;

	/**
	 * Per mode, the node count and shadow node count reported by the Graph.
	 */
	public HashMap<String,Integer> numberOfNodes;
	public HashMap<String,Integer> numberOfShadowNodes;
	public ArrayList<String> subtaskNameList;
	
	/**
	 * Both probabilities come from the global ParameterSet, so every instance returns the same
	 * values.
	 */
	public double getMutationProbability(){
		return ParameterSet.probMutation;
	}

	public double getCrossoverProbability(){
		return ParameterSet.probCrossover;
	}
	
	/**
	 * objectiveNames stays null until readSpec or makeSpec runs, so calling setObjectives before
	 * then throws NullPointerException.
	 */
	public SPSSpecification(){
		gr = new HashMap();	
		numberOfNodes = new HashMap();
		numberOfShadowNodes = new HashMap();
		
		libraries = new ArrayList();
		
		independent_task_map = new HashMap();
		prev_dependent_task_map = new HashMap();
		next_dependent_task_map = new HashMap();
		task_libcall_info = new HashMap();
		feedback_arc_list = new HashMap();
	}
	
	/**
	 * Each entry of specfileList maps a mode name to an SDF3 file. For every entry the file is
	 * parsed, a Graph is built and profiled, data-parallel flags are set, and the results are
	 * stored under that mode name. A null map throws IllegalArgumentException, while a bad profile
	 * is only printed and processing continues.
	 */
	public int readSpec(String graphName, Map<String,String> specfileList, SADF _sadf, List<Library> _libs, GenericArch _arch) {
		
		sadf = _sadf;
		ar = _arch;
		project_name = graphName;
		
		// A null library list keeps whatever list is already held, which is the empty one from the
		// constructor on first use.
		if(_libs != null) this.libraries = _libs;
		
		System.out.println("specfileList : "+specfileList);
		if(specfileList == null){
			throw new IllegalArgumentException("error : specfileList is null");
		}
		
		Set<String> keySet = specfileList.keySet();
		Iterator<String> iterator = keySet.iterator();
		while(iterator.hasNext()){
			String mode_name = iterator.next();
			String specfileName = specfileList.get(mode_name);
			SDF3ReadHandler sdf3ReadHandler = new SDF3ReadHandler();	
			SDFGraph sdf = sdf3ReadHandler.makeSDFGraph(specfileName);		// SDFGraph for basegraph in G.A.


			
			
			pool_lock = false;

			// The list is rebuilt on every pass from the same mode value, so it ends up as after a
			// single pass; a mode outside 1 to 7 leaves it empty.
			objectiveNames = new ArrayList();
			
			if (mode == 1 || mode == 2) {
				objectiveNames.add("1/Throughput");
				objectiveNames.add("Migration cost");
			}else if(mode == 3){
				objectiveNames.add("Migration cost");
				objectiveNames.add("Max. number of used processors");
			} else if(mode == 4){
				objectiveNames.add("Migration cost");
				objectiveNames.add("Max. number of used processors");
			} else if(mode == 5){
				objectiveNames.add("1/Throughput");
				objectiveNames.add("Max. number of used processors");
			} else if(mode == 6){
				objectiveNames.add("Latency");
				objectiveNames.add("Max. number of used processors");
			} else if(mode == 7){
				objectiveNames.add("Latency");
				objectiveNames.add("Processor cost");
			}


			data_parallel = true;	
			Graph graph = new Graph(sdf, false, mode_name, sadf.getNodeList()); 
			
			// every processor of each pool an actor has an execution time for is a mapping candidate;
			// the list is built anew on each pass, so each candidate stands in it once
			for (SDFGraph sdfGraph: sadf.getGraphs()) {
				// This covers every graph of the SADF on each pass, not only the current mode's
				// graph.
				for (Actor actor: sdfGraph.getActorList()) {
					actor.getMappedProcessors().clear();
					Set<String> procNameSet = actor.getExecTimeMap().keySet();
					for (String key : procNameSet){
						
						// The exec-time key is resolved to its pool, and that pool's size is then
						// looked up by name.
						String poolName = _arch.getPoolByName(key).getName();
						int poolSize = _arch.getPoolByName(poolName).getPoolSize();
						// A pool of size 3 adds three candidates with local ids 0, 1 and 2.
						for(int pool=0; pool<poolSize; pool++) {
							MappingProcessorIdType mappedProc = new MappingProcessorIdType();
							mappedProc.setPool(poolName);
							mappedProc.setLocalId(BigInteger.valueOf(pool));
							
							actor.getMappedProcessors().add(mappedProc);
						}
					}
				}
			}
			boolean valid_profile;
			// set_profile returns false when the profile does not fit the architecture; that case
			// is printed but the graph is still stored.
			valid_profile = graph.set_profile(sdf, ar);
			if (!valid_profile) {
				System.out.println("Error: check the proflile");
			}

			graph.print_profile();		
			int numOfNodes = graph.get_node_num();
			int numOfShadowNodes = graph.get_shadownode_num();

			System.out.println("Number of  nodes : "+numOfNodes);	
			System.out.println("Number of mapping nodes : "+numOfShadowNodes);
		
			
			// readdp must get the same SDF graph the Graph was built from, or
			// checkBasegraphAndNodeMatches throws.
			readdp(graph, sdf);

			basegraph.put(mode_name, sdf);
			gr.put(mode_name, graph);
		
			numberOfNodes.put(mode_name, numOfNodes);
			numberOfShadowNodes.put(mode_name, numOfShadowNodes);
		}
		
		// Both steps run once, after the loop, because they look gr up by the mode names of the
		// SADF's graphs; an SADF graph whose mode name is not a key of specfileList makes gr.get
		// return null and throws.
		constructDependencyMap();		
		makeTaskLibraryCallInfo();

		
		// The return value is always 0; failures surface as exceptions or printed messages.
		return 0;
	}

	
	//With SDFGraph
	public int makeSpec(String projectName, GenericArch _arch, List<SDFGraph> sdfList) {

		sadf = new SADF("");
		ar = _arch;
		project_name = projectName;
		
		// Replacing the library list with an empty one leaves every list in task_libcall_info
		// empty.
		libraries = new ArrayList();
		
		for (SDFGraph sdf : sdfList) {
			String mode_name = "Default";
			sdf.setModeName(mode_name);
			sadf.getGraphs().add(sdf);
			sadf.getFrequency().put(mode_name, 0.0);
			// The node list is replaced for each graph, so the Graph built below sees only the
			// current graph's actor names.
			sadf.setNodeList(new ArrayList<String>());
			
			for (Actor actor : sdf.getActorList()) {
				String actorName = actor.getActorName();

				sadf.getNodeList().add(actorName);
			}
			

			pool_lock = false;

			objectiveNames = new ArrayList();
			
			if (mode == 1 || mode == 2) {
				objectiveNames.add("1/Throughput");
				objectiveNames.add("Migration cost");
			}else if(mode == 3){
				objectiveNames.add("Migration cost");
				objectiveNames.add("Max. number of used processors");
			} else if(mode == 4){
				objectiveNames.add("Migration cost");
				objectiveNames.add("Max. number of used processors");
			} else if(mode == 5){
				objectiveNames.add("1/Throughput");
				objectiveNames.add("Max. number of used processors");
			} else if(mode == 6){
				objectiveNames.add("Latency");
				objectiveNames.add("Max. number of used processors");
			} else if(mode == 7){
				objectiveNames.add("Latency");
				objectiveNames.add("Processor cost");
			}


			data_parallel = true;	
			Graph graph = new Graph(sdf, false, mode_name, sadf.getNodeList());
			
			boolean valid_profile;
			valid_profile = graph.set_profile(sdf, ar); 
			if (!valid_profile) {
				System.out.println("Error: check the proflile");
			}

			graph.print_profile();		
			int numOfNodes = graph.get_node_num();
			int numOfShadowNodes = graph.get_shadownode_num();

			System.out.println("Number of  nodes : "+numOfNodes);	
			System.out.println("Number of mapping nodes : "+numOfShadowNodes);
		
			
			readdp(graph, sdf);

			basegraph.put(mode_name, sdf);
			gr.put(mode_name, graph);
		
			numberOfNodes.put(mode_name, numOfNodes);
			numberOfShadowNodes.put(mode_name, numOfShadowNodes);
		}
		
		
		constructDependencyMap();		
		makeTaskLibraryCallInfo();

		return 0;
	}

	
	/**
	 * Refills the existing list in place after mode has changed, so a list obtained earlier from
	 * getObjectiveList sees the new names.
	 */
	public void setObjectives(){
		
		objectiveNames.clear();
		if (mode == 1 || mode == 2) {
			objectiveNames.add("1/Throughput");
			objectiveNames.add("Migration cost");
		}else if(mode == 3){
			objectiveNames.add("Migration cost");
			objectiveNames.add("Max. number of used processors");
		} else if(mode == 4){
			objectiveNames.add("Migration cost");
			objectiveNames.add("Max. number of used processors");
		} else if(mode == 5){
			objectiveNames.add("1/Throughput");
			objectiveNames.add("Max. number of used processors");
		} else if(mode == 6){
			objectiveNames.add("Latency");
			objectiveNames.add("Max. number of used processors");
		} else if(mode == 7){
			objectiveNames.add("Latency");
			objectiveNames.add("Processor cost");
		}
	}

	
	// this function should be processed after the graphs of all modes are loaded into gr
	private void makeTaskLibraryCallInfo() {
		
		// If several graphs share a mode name, that mode is processed more than once and the
		// result is simply overwritten.
		List<String> modeList = sadf.getGraphs().stream().map(g -> g.getModeName()).collect(Collectors.toList());
		
		for(String mode : modeList) {
			HashMap<ShadowNode, ArrayList<LibraryCall>> taskLib = new HashMap<ShadowNode, ArrayList<LibraryCall>> ();
			
			for (int k = 0; k < gr.get(mode).getTaskGroups().size(); k++) {
				for(int i = 0 ; i < gr.get(mode).getTaskGroups().size() ;i++) {
					for(int j = 0 ; j <gr.get(mode).getTaskGroups().get(i).get_shadow_node().size(); j++) {
						ShadowNode curr_shadow_node = gr.get(mode).getTaskGroups().get(i).get_shadow_node().get(j);
						Node curr_node = gr.get(mode).getTaskGroups().get(i).get_shadow_node().get(j).get_node();

						ArrayList<LibraryCall> libcalls = new ArrayList<LibraryCall>();
						for(Library library : libraries) {
							for(LibraryCall libcall : library.getLibcallList()) {
								if(libcall.getSrcTask().equals(curr_node.getName())) {
									libcalls.add(libcall);
								}
							}
						}
						taskLib.put(curr_shadow_node, libcalls);
					}
				}
			}
			
			this.task_libcall_info.put(mode, taskLib);
		}
	}
	

	/**
	 * Removes from relatedTasks every shadow node reachable from node's Node along in-edges
	 * (IN_DEP) or out-edges (OUT_DEP). The walk descends only into a neighbour whose first shadow
	 * node is still in the list, so nodes already removed stop cycles, and a neighbour outside the
	 * list ends that branch. For the chain A->B->C with node C and list {A,B}, IN_DEP removes B,
	 * recurses from B, then removes A, leaving the list empty.
	 */
	private void removeDependentTasks(ShadowNode node, ArrayList<ShadowNode> relatedTasks, int type) {
		
		Node pNode = node.get_node();
		
		if(type == IN_DEP) {		// get independent node
			for(MergedEdge edge : pNode.get_in_edge()) {			// each MergedEdge: src node -> dst node
				Node i_node = edge.get_src();
				
				// The first shadow node stands for all shadow nodes of i_node, which are added and
				// removed together.
				if(relatedTasks.contains(i_node.get_s_node().get(0))) {
					if(i_node.get_in_edge().size() == 0) {			// first node of the task group
						for(ShadowNode i_s_node : i_node.get_s_node()) {
							relatedTasks.remove(i_s_node);
						}
					}else{
						for(ShadowNode i_s_node : i_node.get_s_node()) {
							relatedTasks.remove(i_s_node);
							removeDependentTasks(i_s_node, relatedTasks, type);
						} 
					}
					
				}
			}
			
		}else if(type == OUT_DEP) {
			for(MergedEdge edge : pNode.get_out_edge()) {			// each MergedEdge: src node -> dst node
				Node o_node = edge.get_dst();
				
				if(relatedTasks.contains(o_node.get_s_node().get(0))) {
					if(o_node.get_out_edge().size() == 0) {
						for(ShadowNode o_s_node : o_node.get_s_node()) {
							relatedTasks.remove(o_s_node);
						}
					}else {
						for(ShadowNode o_s_node : o_node.get_s_node()) {
							relatedTasks.remove(o_s_node);
							removeDependentTasks(o_s_node, relatedTasks, type);
						} 
					}
					
				}
			}

		}
	}
	
	/**
	 * Mirror of removeDependentTasks: adds to taskList every shadow node reachable backward
	 * (IN_DEP) or forward (OUT_DEP), with no check of task group. Recursion stops at a neighbour
	 * whose first shadow node is already listed. For A->B->C starting at C with IN_DEP, the list
	 * becomes B's shadow nodes and then A's. On a cycle the starting node itself can be added,
	 * which is why the caller removes it.
	 */
	private void addDependentTasks(ShadowNode node, ArrayList<ShadowNode> taskList, int type) {
		
		// collect dependent nodes
		Node pNode = node.get_node();
		
		if(type == IN_DEP) {
			for(MergedEdge edge : pNode.get_in_edge()) {			// each MergedEdge: src node -> dst node
				Node i_node = edge.get_src();
				
				if(!taskList.contains(i_node.get_s_node().get(0))) {	// If taskList doesn't have i_node
					if(i_node.get_in_edge().size() == 0) {		// first node of the task group
						for(ShadowNode i_s_node : i_node.get_s_node()) {
							if(!taskList.contains(i_s_node)) 	
								taskList.add(i_s_node);	
						}
					}else{
						for(ShadowNode i_s_node : i_node.get_s_node()) {
							if(!taskList.contains(i_s_node)) 	
								taskList.add(i_s_node);	
							addDependentTasks(i_s_node, taskList, type);
						}
					}
					
				}
				
			}
		}else if(type == OUT_DEP) {
			for(MergedEdge edge : pNode.get_out_edge()) {			// each MergedEdge: src node -> dst node
				Node o_node = edge.get_dst();
				
				if(!taskList.contains(o_node.get_s_node().get(0))) {
					if(o_node.get_out_edge().size() == 0) {
						for(ShadowNode o_s_node : o_node.get_s_node()) {
							if(!taskList.contains(o_s_node)) 	
								taskList.add(o_s_node);	
						}
					}else{
						for(ShadowNode o_s_node : o_node.get_s_node()) {
							if(!taskList.contains(o_s_node)) 	
								taskList.add(o_s_node);	
							addDependentTasks(o_s_node, taskList, type);
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Per mode, a shadow node's independent tasks are its task group members minus itself, minus
	 * everything reachable backward, minus everything reachable forward. For a group with A->B and
	 * A->C and current node B, the in-list {A,C} loses A, the out-list {A,C} loses nothing because
	 * B has no out-edges, and their intersection {C} is the result.
	 */
	private void constructDependencyMap() {
		// get mode list of sadf after loading graphs
		List<String> modeList = sadf.getGraphs().stream().map(g -> g.getModeName()).collect(Collectors.toList());
		
		for(String mode : modeList) {
			HashMap<ShadowNode, ArrayList<ShadowNode>> independentTaskMap = new HashMap<>();		// list for shadow node which has independent task with Key(shadow node)
			HashMap<ShadowNode, ArrayList<ShadowNode>> prevDependentTaskMap = new HashMap<>();		// list for shadow node which has dependent task with Key(shadow node)
			HashMap<ShadowNode, ArrayList<ShadowNode>> nextDependentTaskMap = new HashMap<>();		// list for shadow node which has dependent task with Key(shadow node)

			
			System.out.println("< Mode: "+mode+" >");
			// Check Dependency Relationship between tasks and set independent task map
			System.out.println("*. Task Dependency Map Information");
			for(TaskGroup t : gr.get(mode).getTaskGroups()) {		// t will be each task group 
				for(ShadowNode curr_node : t.get_shadow_node()) {	// input each shadow node of both independent/dependent task map
					ArrayList<ShadowNode> relatedTasks_in = new ArrayList<ShadowNode>();
					ArrayList<ShadowNode> relatedTasks_out = new ArrayList<ShadowNode>();
					
					relatedTasks_in.addAll(t.get_shadow_node());	// add all of shadow nodes within the task group
					relatedTasks_out.addAll(t.get_shadow_node());	// add all of shadow nodes within the task group
					relatedTasks_in.remove(curr_node);	// remove current shadow node 
					relatedTasks_out.remove(curr_node);	// remove current shadow node
					removeDependentTasks(curr_node, relatedTasks_in, IN_DEP);	// will remove dependent nodes from current node (in-direction)
					removeDependentTasks(curr_node, relatedTasks_out, OUT_DEP); // will remove dependent nodes from current node (out-direction)

					// The intersection keeps the order of relatedTasks_in.
					ArrayList<ShadowNode> relatedTasks = new ArrayList<ShadowNode>();
					for(ShadowNode sn : relatedTasks_in) {
						if(relatedTasks_out.contains(sn)) {
							relatedTasks.add(sn);
						}
					}
					
					independentTaskMap.put(curr_node, relatedTasks);
					
					
					// Dependent task map handling
					ArrayList<ShadowNode> prevDepTasks = new ArrayList<>();
					addDependentTasks(curr_node, prevDepTasks, IN_DEP);
					if(prevDepTasks.contains(curr_node)) prevDepTasks.remove(curr_node);	// Remove initial-token case 
					prevDependentTaskMap.put(curr_node, prevDepTasks);


					ArrayList<ShadowNode> nextDepTasks = new ArrayList<>();
					addDependentTasks(curr_node, nextDepTasks, OUT_DEP);
					if(nextDepTasks.contains(curr_node)) nextDepTasks.remove(curr_node);	// Remove initial-token case 
					nextDependentTaskMap.put(curr_node, nextDepTasks);
					
				}
			}
				
			independent_task_map.put(mode, independentTaskMap);
			prev_dependent_task_map.put(mode, prevDependentTaskMap);
			next_dependent_task_map.put(mode, nextDependentTaskMap);

		
			// Construct Information for feedback arc
			System.out.println("*. Feedback arcs" );
			// BigInteger delays are tested with signum, so only edges with at least one initial
			// token are collected, taken from each task group's merged edges.
			ArrayList<MergedEdge> mes = new ArrayList<MergedEdge>();
			
			// set feedback_arc_list to check the amount of initial token
			for(int i = 0 ; i<gr.get(mode).getTaskGroups().size();i++){
				for(int j = 0 ; j<gr.get(mode).getTaskGroups().get(i).get_merged_edge().size();j++){
					MergedEdge me = gr.get(mode).getTaskGroups().get(i).get_merged_edge().get(j);
					if( me.get_init_delay().signum()>0){ // means initial token 
						System.out.println("srcNode: "+me.get_src().getName()+", dstNode: "+me.get_dst().getName());
						
						mes.add(me);
					}
				}

			}
			feedback_arc_list.put(mode, mes);
		}
	}
		
	/**
	 * For each mode in gene.proc_sched, this builds text with the throughput shown as 1/period and
	 * one line per processor, for example "proc 0:[A 0~5] -> [B 5~9] -> ". The processor count
	 * comes from the gene's own specification, so each schedule array must have at least that many
	 * entries or indexing throws ArrayIndexOutOfBoundsException.
	 */
	public String print_schedule(SPSGene gene){
		String tmp_string="";
		
		Set<String> keySet = gene.proc_sched.keySet();
		Iterator<String> iterator = keySet.iterator();
		while(iterator.hasNext()){
			String mode = iterator.next();

			ProcessorSchedule[] proc = gene.proc_sched.get(mode);
			tmp_string = tmp_string + "mode: " + mode + "\n";
			tmp_string = tmp_string + "Throughput = 1/"+gene.getThroughput(mode) + "\r\n";
			tmp_string = tmp_string + "\r\n";
			tmp_string = tmp_string + "==========schedule==========";
			tmp_string = tmp_string + "\r\n";
			for(int i=0; i<gene.specification.ar.nrOfProcs(); i++) {
				tmp_string = tmp_string + "proc " + i + ":";
				for(int j=0; j< proc[i].getSchedule().size(); j++){
					ScheduledNode temp_sched = proc[i].getSchedule().get(j);

					tmp_string = tmp_string + "[";
					tmp_string = tmp_string + temp_sched.getName();
					tmp_string = tmp_string + " " + temp_sched.get_start_time() + "~" + temp_sched.get_end_time();
					tmp_string = tmp_string + "] -> ";
				}
				tmp_string = tmp_string + "\r\n";
			}
		}
		
		return tmp_string;
	}
	



	/**
	 * Acts only when ParameterSet.isHopes is set. max_proc is the largest usable-CPU count over
	 * the gene's modes, or 0 if there are none. Because one try wraps the whole loop, an exception
	 * is printed and every mode after the failing one is left unsaved.
	 */
	public void saveResult(SPSGene gene){
		try{
			System.out.println("Save");
			if(ParameterSet.isHopes) {
				int max_proc=0;
				for(int value : gene.num_usable_cpu.values()){
					if(value > max_proc)
						max_proc = value;
				}
				
				for(String mode : sadf.getFileInfo().keySet()) {
					String project = sadf.getFileInfo().get(mode);
					String schefilename;
					if(sadf.getThroughputConstraints().size()>0){
						// For project "a/b/p.xml", SADF name "g", mode "m" and max_proc 4, the
						// name is "a/b/g,m,4,schedule.xml", with the truncated throughput
						// constraint added before "schedule.xml" when constraints exist; a path
						// without "/" gives lastIndexOf -1, so the prefix is empty.
						schefilename = project.substring(0, project.lastIndexOf("/")+1)+gene.specification.sadf.getName()+","+mode+","+max_proc+","+(int)sadf.getCurrentThroughputConstraint()+",schedule.xml";							
					}else{
						schefilename = project.substring(0, project.lastIndexOf("/")+1)+gene.specification.sadf.getName()+","+mode+","+max_proc+",schedule.xml";							
					}
					CICScheduleTypeLoader sche_loader = new CICScheduleTypeLoader();
					// The resource must be created, filled by storeSchedule and only then written
					// to disk.
					CICScheduleType sche = sche_loader.createResource(schefilename);
									
					gene.storeSchedule(sche,mode);
					sche_loader.storeResource(sche, new File(schefilename));	
				}					

			}
			
		}catch(Exception e){
			System.out.println("!!!!");
			e.printStackTrace();
		}
		
	}


	/**
	 * Replaces subtaskNameList with the node names of this graph's shadow nodes, so after loading
	 * several modes it holds only the last mode's names, repeated once per shadow node. When
	 * data_parallel is set, each node's base graph is checked and its data-parallel flags are set
	 * from its actor.
	 */
	public void readdp(Graph gr,SDFGraph sdf)	{

		this.subtaskNameList = new ArrayList<String>();
		
		for(int i = 0 ;i<gr.getTaskGroups().size();i++){
			for(int j = 0 ;j<gr.getTaskGroups().get(i).get_shadow_node().size();j++){
				ShadowNode curr_node = gr.getTaskGroups().get(i).get_shadow_node().get(j);
				this.subtaskNameList.add(curr_node.get_node().getName());

				int max_degree = 1;

				if(data_parallel)	{
					checkBasegraphAndNodeMatches(sdf,curr_node.get_node());
					
					if(curr_node.get_node().getActor().getActorDP() == 1){
						max_degree = 1;
					}
					// The flags are only ever set to true here, never cleared, so an earlier
					// call's flags persist.
					if(!curr_node.get_node().getActor().getActorIS()){
						curr_node.get_node().set_external_data_parallel(true);
					}
				
					// A DP value above 1 marks internal data parallelism; a value of 1 or less
					// leaves the flag unchanged.
					max_degree = curr_node.get_node().getActor().getActorDP();
					if(max_degree > 1)	{
						curr_node.get_node().set_internal_data_parallel(true);
					}
				}
			}
		}
	}
	
	/**
	 * Uses SDFGraph.equals to compare the graph readdp received with the one the node was built
	 * from.
	 */
	public void checkBasegraphAndNodeMatches(SDFGraph baseGraph, Node node){
		if(!baseGraph.equals(node.getBasegraph())){
			throw new IllegalArgumentException("Error : basegraph not matches.");
		}
	}
	
	/**
	 * Returns the field itself, so a caller sees setObjectives refilling it but not a later loader
	 * assigning a new list.
	 */
	public ArrayList<String> getObjectiveList(){
		return this.objectiveNames;
	}
	
	/**
	 * True when every base graph is consistent, and also when no mode has been loaded yet.
	 */
	public boolean isConsistent(){
		for(SDFGraph sdf : this.basegraph.values()){
			boolean result = sdf.isConsistent();
			if(!result) return false;
		}
		return true;
	}
	
	/**
	 * Stops at the first graph that is not deadlock free; an empty map gives true.
	 */
	public boolean isDeadlockFree(){
		for(SDFGraph sdf : this.basegraph.values()){
			boolean result = sdf.isDeadlockFree();
			if(!result) return false;
		}
		return true;
	}
}
