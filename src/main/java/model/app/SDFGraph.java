/*
 * Holds one mode's SDF graph and analyses it. The constructor needs actors and channels already
 * linked by Channel's constructor. It solves the balance equations, writes each actor's runRate,
 * then gives every channel without a buffer size the tokens produced per iteration plus its
 * initial tokens. isDeadlockFree then simulates one iteration using those run rates.
 */
package model.app;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDF graph of one mode. The constructor computes the repetition vector (each actor's run
 * rate) and the sizes of the channels that have no buffer size of their own.
 */
public class SDFGraph {
	public int sdfPeriod = 1;
	public int sdfDeadline = 0;
	public int sdfMaxII = 0;
	public int sdfPrio = 0;

	private List<Actor> actorList;
	private List<Channel> channelList;
	private String modeName;
	private boolean consistent;

	public SDFGraph(List<Actor> actorList, List<Channel> channelList) {
		this.actorList = actorList;
		this.channelList = channelList;
		consistent = computeRepetitionVector();
		for (Channel channel : channelList) {
			// A→B with source rate 2, run rate 3 for A and no initial tokens gets size 2×3+0=6.
			if (channel.size == null)
				channel.size = channel.getChanSrcPort().getPortRate() * channel.getSrcActor().runRate + channel.getChanInitDelay();
		}
	}

	/**
	 * Solves the balance equations per connected part of the graph with fractions, starting from 1,
	 * and scales each part to its smallest positive integer solution. Without a solution the walk
	 * goes on, each actor keeps the rate its first walked channel gave it, scaled the same way, and
	 * false is returned.
	 */
	private boolean computeRepetitionVector() {
		boolean solved = true;
		HashMap<Actor, BigInteger[]> rate = new HashMap<Actor, BigInteger[]>();
		ArrayList<ArrayList<Actor>> parts = new ArrayList<ArrayList<Actor>>();
		// Each unvisited actor starts a new connected part at rate 1/1; part doubles as the
		// breadth-first queue and grows while it is walked.
		for (Actor start : actorList) {
			if (rate.containsKey(start))
				continue;
			ArrayList<Actor> part = new ArrayList<Actor>();
			part.add(start);
			rate.put(start, new BigInteger[] { BigInteger.ONE, BigInteger.ONE });
			for (int i = 0; i < part.size(); i++) {
				Actor actor = part.get(i);
				// Both directions are followed, so a part holds every actor reachable over
				// channels either way.
				List<Channel> channels = new ArrayList<Channel>(actor.getDstChannels());
				channels.addAll(actor.getSrcChannels());
				for (Channel channel : channels) {
					// rate(src) x src port rate = rate(dst) x dst port rate
					boolean out = channel.getSrcActor() == actor;
					Actor other = out ? channel.getDstActor() : channel.getSrcActor();
					BigInteger mine = BigInteger.valueOf((out ? channel.getChanSrcPort() : channel.getChanDstPort()).getPortRate());
					BigInteger theirs = BigInteger.valueOf((out ? channel.getChanDstPort() : channel.getChanSrcPort()).getPortRate());
					BigInteger num = rate.get(actor)[0].multiply(mine);
					BigInteger den = rate.get(actor)[1].multiply(theirs);
					BigInteger[] known = rate.get(other);
					// A first visit fixes the other actor's rate as a reduced fraction; a later
					// visit only checks it, comparing cross products so that no division is
					// needed.
					if (known == null) {
						BigInteger gcd = num.gcd(den);
						rate.put(other, new BigInteger[] { num.divide(gcd), den.divide(gcd) });
						part.add(other);
					} else if (!num.multiply(known[1]).equals(known[0].multiply(den))) {
						solved = false;
					}
				}
			}
			parts.add(part);
		}
		// Example: A→B with source rate 2 and destination rate 3. A is 1/1 and B gets 2/3. The lcm
		// of the denominators is 3, giving A=3 and B=2, and the gcd 1 leaves them as they are; 3×2
		// = 2×3 balances the channel.
		for (ArrayList<Actor> part : parts) {
			BigInteger lcm = BigInteger.ONE;
			for (Actor actor : part) {
				BigInteger den = rate.get(actor)[1];
				lcm = lcm.multiply(den).divide(lcm.gcd(den));
			}
			// gcd starts at 0 because gcd(0, n) is n.
			BigInteger gcd = BigInteger.ZERO;
			for (Actor actor : part)
				gcd = gcd.gcd(rate.get(actor)[0].multiply(lcm).divide(rate.get(actor)[1]));
			for (Actor actor : part)
				actor.runRate = rate.get(actor)[0].multiply(lcm).divide(rate.get(actor)[1]).divide(gcd).intValue();
		}
		return solved;
	}

	public List<Actor> getActorList() {
		return actorList;
	}

	public List<Channel> getChannelList() {
		return channelList;
	}

	public String getModeName() {
		return modeName;
	}

	public void setModeName(String modeName) {
		this.modeName = modeName;
	}

	/**
	 * The balance equations have a solution.
	 */
	public boolean isConsistent() {
		return consistent;
	}

	/**
	 * One iteration (each actor fired its run rate times) can be fired from the initial tokens.
	 */
	public boolean isDeadlockFree() {
		HashMap<Channel, Integer> tokens = new HashMap<Channel, Integer>();
		for (Channel channel : channelList)
			tokens.put(channel, channel.getChanInitDelay());
		HashMap<Actor, Integer> left = new HashMap<Actor, Integer>();
		for (Actor actor : actorList)
			left.put(actor, actor.runRate);
		// Each pass fires, once each, every actor that still has firings left and enough tokens on
		// all its inputs; passes repeat until one fires nothing.
		boolean fired = true;
		while (fired) {
			fired = false;
			for (Actor actor : actorList) {
				if (left.get(actor) == 0 || !actor.getSrcChannels().stream()
						.allMatch(c -> tokens.get(c) >= c.getChanDstPort().getPortRate()))
					continue;
				for (Channel channel : actor.getSrcChannels())
					tokens.put(channel, tokens.get(channel) - channel.getChanDstPort().getPortRate());
				for (Channel channel : actor.getDstChannels())
					tokens.put(channel, tokens.get(channel) + channel.getChanSrcPort().getPortRate());
				left.put(actor, left.get(actor) - 1);
				fired = true;
			}
		}
		// A cycle without initial tokens leaves its actors unfired, so any remaining count means a
		// deadlock.
		return !left.values().stream().anyMatch(n -> n > 0);
	}
}
