/*
 * Tracks one actor during scheduling: how many firings remain, which finished upstream instances
 * wait as input, and how its firings feed consumers. populateEdgeInfo must run on every node
 * first; it wires ForwardNodes to consumers and seeds input queues with one empty batch per
 * initial channel token. Firing sends PendingTokens stamped with the firing's end time, and the
 * consumer's updateTriggers queues them only once the clock reaches that time. A node is ready
 * when firings remain and every input queue holds a batch.
 */
package scheduler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import model.app.Actor;

public class SchedulableNode {
    /**
     * Gives instance ids 0, 1, 2 in firing order; resetRequiredCount does not restart it.
     */
    private final AtomicInteger counter = new AtomicInteger(0);
    private final Actor actor;
    private final int priority;
    /**
     * Per source node, a FIFO of batches; each batch is the source instances one token stands for,
     * empty for initial tokens.
     */
    private Map<SchedulableNode, LinkedList<List<ScheduledNode>>> incomingNodes = new HashMap<>();
    private int requiredCount;
    private List<ForwardNode> forwardNodes = new ArrayList<>();
    private List<PendingToken> pendingUpdates = new ArrayList<>();

    public SchedulableNode(Actor actor){
        this.actor = actor;
        this.requiredCount = actor.getActorRunRate();
        this.priority = actor.getActorPrio();
    }

    public void populateEdgeInfo(Map<Actor, SchedulableNode> knownNodes) {
        actor.getDstChannels().forEach(channel -> {
            // Every channel end must be in knownNodes; a null destination fails in the ForwardNode
            // constructor when it reads requiredCount.
            SchedulableNode destination = knownNodes.get(channel.getDstActor());
            forwardNodes.add(new ForwardNode(destination, requiredCount));
        });
        actor.getSrcChannels().forEach(channel -> {
            SchedulableNode source = knownNodes.get(channel.getSrcActor());
            incomingNodes.put(source,new LinkedList<>());
            channel.initToken();
            // One empty source entry per initial token on the channel
            for(int tokens = channel.getToken(); tokens > 0 ; tokens--){
                incomingNodes.get(source).add(new ArrayList<>());
            }
        });
    }

    private void scheduleToken(PendingToken token) {
        this.pendingUpdates.add(token);
    }

    public void updateTriggers(int time){
        this.pendingUpdates.forEach(token->{
            if (token.time <= time){
                // merge appends to the source's queue, or adds a new queue if that source has none
                // yet.
                incomingNodes.merge(token.node, token.wrapSourceNodes(), (a,b)->{a.addAll(b);return a;});
                token.finish();
            }
        });
        this.pendingUpdates = this.pendingUpdates.stream()
                .filter(it->!it.finished)
                .collect(Collectors.toList());
    }

    public void fire(int endTime, ScheduledNode scheduled){
        // 1. Set the incoming edge for the schedule
        List<ScheduledNode> srcNodes = new ArrayList<>();
        // pop takes the oldest batch of each queue; isReady has checked that none is empty.
        incomingNodes.values().forEach(firedSrcTasks -> srcNodes.addAll(firedSrcTasks.pop()));
        scheduled.setSrcNodes(srcNodes);

        // 2. Decrease the repetition count
        requiredCount--;

        // 3. Callback
        forwardNodes.forEach(it->it.passForward(endTime, scheduled));
    }

    public boolean isReady(){
        if (requiredCount == 0)
            return false;
        else if (incomingNodes.isEmpty())
            return true;
        return incomingNodes.values().stream().allMatch(it -> it.size() > 0);
    }

    public int getPriority(){
        return this.priority;
    }

    public Actor getActor() {
        return actor;
    }

    public boolean finished() {
        return requiredCount == 0;
    }

    private class ForwardNode{
        int required = 1;
        List<ScheduledNode> state = new ArrayList<>();
        SchedulableNode node;
        int paidForward = 1;

        /**
         * Reduces both run rates by their GCD: source rate 2 and destination rate 3 give required
         * 2 and paidForward 3, so every two source firings release three tokens; rates 4 and 2
         * give required 2 and paidForward 1. Over a full run the destination receives exactly its
         * own rate in tokens.
         */
        public ForwardNode(SchedulableNode forwardNode, int required){
            this.node = forwardNode;
            this.required = required;
            this.paidForward = forwardNode.requiredCount;
            int multiplier  = GCD(required, paidForward);
            this.required /= multiplier;
            this.paidForward /= multiplier;
        }

        public int GCD(int a,int b){
            // Euclid's algorithm, e.g. GCD(4,2) = GCD(2,0) = 2; if both rates are 0 it returns 0
            // and the divisions throw ArithmeticException.
            return b==0?a:GCD(b,a%b);
        }

        void passForward(int endTime, ScheduledNode scheduled){
            state.add(scheduled);
            if (state.size() == required){
                for(int i = 0; i < paidForward; i++)
                    node.scheduleToken(new PendingToken(SchedulableNode.this, endTime, state));
                state = new ArrayList<>();
            }
        }
    }

    private class PendingToken{
        SchedulableNode node;
        int time = 0;
        List<ScheduledNode> srcNodes;
        boolean finished = false;

        PendingToken(SchedulableNode node, int time, List<ScheduledNode> srcNodes){
            this.node = node;
            this.time = time;
            this.srcNodes = srcNodes;
        }

        void finish(){
            finished = true;
        }

        LinkedList<List<ScheduledNode>> wrapSourceNodes(){
            LinkedList<List<ScheduledNode>> wrapper = new LinkedList<>();
            wrapper.add(srcNodes);
            return wrapper;
        }
    }

    public int getNextInstanceId(){
        return counter.getAndIncrement();
    }

    public void resetRequiredCount() {
        this.requiredCount = actor.getActorRunRate();
    }
}
