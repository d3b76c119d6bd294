/*
 * Simulates one processor's timeline: it holds the nodes assigned to it and, each time
 * updateScheduleAt is called, starts at most one ready node once the processor is free. Starting a
 * node creates a ScheduledNode from the current time for the actor's execution time on this pool,
 * stores its end as busyTime, and lets the node fire tokens to its consumers. Entries are appended
 * in start order, so the first and last entries give the span, and updateScheduleDst adds reverse
 * links once scheduling is done.
 */
package scheduler;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import model.app.Actor;

public class ProcessorSchedule {
    private String poolName;
    private Integer localId;
    
    /**
     * End time of the latest entry; while currentTime is below it, no new node starts.
     */
    private int busyTime = 0;

    private List<SchedulableNode> schedulableNodes = new ArrayList<>();
    private List<ScheduledNode> schedule = new ArrayList<>();

    public ProcessorSchedule(String poolName, Integer localId){
        this.poolName = poolName;
        this.localId = localId;
    }

    public int getLocalId(){
        return localId;
    }

    public void setLocalId(int localId){
        this.localId = localId;
    }

    public void addSchedulable(SchedulableNode node){
        schedulableNodes.add(node);
    }
    
    public void updateScheduleAt(int currentTime){
        // Get triggered nodes
        if (busyTime > currentTime || finished())
            return;

        SchedulableNode next = findSchedulable(currentTime);
        if (next != null)
            schedule(next, currentTime);

    }

    private void schedule(SchedulableNode next, int currentTime) {
        ScheduledNode scheduled = new ScheduledNode(
                next.getNextInstanceId(),
                next.getActor(),
                currentTime,
                poolName
        );
        busyTime = scheduled.get_end_time();
        next.fire(busyTime, scheduled);
        schedule.add(scheduled);
    }

    public boolean finished() {
        return schedulableNodes.stream().allMatch(SchedulableNode::finished);
    }

    private SchedulableNode findSchedulable(int time) {
        // Pending tokens are released on every node, not only the one chosen, so readiness
        // reflects all inputs whose source finished by this time.
        schedulableNodes.forEach(it->it.updateTriggers(time));
        SchedulableNode next = schedulableNodes.stream()
                .filter(SchedulableNode::isReady)
                .min(Comparator.comparingInt(SchedulableNode::getPriority))
                .orElse(null);
        // Stream.min keeps the first of equal priorities, so moving the chosen node to the end
        // rotates among nodes with the same priority.
        if (next != null) {
            schedulableNodes.remove(next);
            schedulableNodes.add(next);
        }
        return next;
    }
    
    public int getEndTime() {
        if (schedule.isEmpty())
            return 0;
        else
            return schedule.get(schedule.size() - 1).get_end_time();
    }

    public int getStartTime(){
        if (schedule.isEmpty())
            return 0;
        return schedule.get(0).get_start_time();
    }

    public int getThroughput() {
        return getEndTime() - getStartTime();
    }

    public List<ScheduledNode> getSchedule() {
        return schedule;
    }

    public boolean isUsed() {
        return !schedule.isEmpty();
    }

    /**
     * Each call appends every entry to its sources' destination lists again, so running it twice
     * gives duplicates.
     */
    public void updateScheduleDst() {
        schedule.forEach(schedule -> schedule.getSrcNodes().forEach(it->it.getDstNodes().add(schedule)));
    }

    public String getPoolName(){
        return poolName;
    }

    public Map<Actor,SchedulableNode> getSchedulableMap(){
        // Collectors.toMap throws IllegalStateException if two nodes share one actor.
        return schedulableNodes.stream().collect(Collectors.toMap(SchedulableNode::getActor, it->it));
    }

    public void resetForScheduling() {
        schedulableNodes.forEach(SchedulableNode::resetRequiredCount);
    }
}
