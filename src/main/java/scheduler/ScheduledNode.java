/*
 * One executed instance of an actor, with start and end times, contention and library processing
 * times, and links to the instances it consumed from and fed. The ShadowNode constructor takes
 * ready-made times, while the actor constructors compute the end from the actor's execution time
 * and leave both extra times zero. srcNodes is set when the instance fires, dstNodes is filled
 * afterwards by the processor schedule, and the marked flag and reachable list hold traversal
 * state over that graph.
 */
package scheduler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import model.app.Actor;

import selrono.Node;
import selrono.ShadowNode;

public class ScheduledNode  {

    private final int taskBasedId;
    private final Actor actor;
    private int start_time;
    private int end_time;
    private BigInteger cont_time = BigInteger.ZERO;
    private BigInteger libproc_time = BigInteger.ZERO;

    private Node baseNode;
    private List<ScheduledNode> srcNodes = new ArrayList<>();
    private List<ScheduledNode> dstNodes = new ArrayList<>();
    private List<ScheduledNode> reachableNodes = new ArrayList<>();

    public List<ScheduledNode> getReachableNodes() {
        return reachableNodes;
    }

    public void setReachableNodes(List<ScheduledNode> reachableNodes) {
        this.reachableNodes = reachableNodes;
    }

    public ScheduledNode(ShadowNode shadowNode, Integer startTime, Integer endTime, BigInteger contTime, BigInteger libprocTime) {
        this.actor = shadowNode.get_node().getActor();
        this.baseNode = shadowNode.get_node();
        // Position of the shadow node in its node's list, which get_node reads back by index;
        // indexOf gives -1 if it is absent.
        this.taskBasedId = shadowNode.get_node().get_s_node().indexOf(shadowNode);
        this.start_time = startTime;
        this.end_time = endTime;
        this.cont_time = contTime;
        this.libproc_time = libprocTime;
    }

    public ScheduledNode(int taskBasedIndex, Node baseNode, int startTime, String poolName){
        this(taskBasedIndex,baseNode.getActor(),startTime,poolName);
        this.baseNode = baseNode;
    }

    /**
     * baseNode stays null here, and get_node and getTaskInstanceCount both read it.
     */
    public ScheduledNode(int taskBasedIndex, Actor actor, int startTime, String poolName){
        this.taskBasedId = taskBasedIndex;
        this.actor = actor;
        this.start_time = startTime;
        // A null pool name falls back to the actor's default execution time; e.g. start 10 with
        // execution time 4 ends at 14.
        this.end_time = startTime + ((poolName!=null)?actor.getExecTime(poolName) : actor.getExecTime()).intValue();
    }

    public ShadowNode get_node() {
        return this.baseNode.get_s_node().get(this.taskBasedId);
    }

    public int get_start_time() {
        return start_time;
    }

    public int get_end_time() {
        return end_time;
    }

    public BigInteger get_cont_time() {
        return cont_time;
    }

    public BigInteger get_libproc_time() {
        return libproc_time;
    }

    @Override
    public String toString() {
        return getName()+ "[" + start_time + "," + end_time + "]";
    }

    public String showNameWithoutTimeInfo() {
        // Strips each bracketed part with an optional trailing space, so conv[1] out becomes
        // convout.
        return getName().replaceAll("\\[.*?\\] ?", "");
    }

    public List<ScheduledNode> getSrcNodes() {
        return srcNodes;
    }

    public void setSrcNodes(List<ScheduledNode> srcNodes) {
        this.srcNodes = srcNodes;
    }

    public List<ScheduledNode> getDstNodes() {
        return dstNodes;
    }

    public void setDstNodes(List<ScheduledNode> dstNodes) {
        this.dstNodes = dstNodes;
    }

    //for dynamic path tracing
    public boolean marked;

    public boolean isMarked() {
        return marked;
    }

    /**
     * initMark sets the flag to true and setMark clears it.
     */
    public void initMark() {
        this.marked = true;
    }

    public void setMark() {
        this.marked = false;
    }

    public boolean isNoDstNodeVisited() {
        // True when no destination is marked, including when dstNodes is empty.
        return this.dstNodes.stream().noneMatch(node -> node.isMarked());
    }

    public String getName() {
        return this.actor.getActorName();
    }

    public int getTaskInstanceCount(){
        return this.baseNode.getRunRate().intValue();
    }
}
