/*
 * Describes one SDF actor: execution times per processor type with a default type, priority, dp, a
 * time-driven flag, mapped processors, and the channels into and out of it. Channel's constructor
 * fills the two channel lists, and SDFGraph writes runRate, which stays 1 until then. Both must
 * have run before getActorIS or getActorRunRate give meaningful results.
 */
package model.app;

import hopes.cic.xml.MappingProcessorIdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * An SDF actor with its execution time per processor type.
 */
public class Actor {
	private String name;
	private HashMap<String, Integer> execTimeMap;
	private String defaultProcessor;
	private Integer prio;
	private int dp;
	private boolean timeDriven;
	// repetition vector entry, set by SDFGraph
	int runRate = 1;
	private List<MappingProcessorIdType> mappedProcessors = new ArrayList<MappingProcessorIdType>();
	private List<Channel> srcChannels = new ArrayList<Channel>();
	private List<Channel> dstChannels = new ArrayList<Channel>();

	public Actor(String name, HashMap<String, Integer> execTimeMap, String defaultProcessor, int prio, int dp, boolean timeDriven) {
		this.name = name;
		this.execTimeMap = execTimeMap;
		this.defaultProcessor = defaultProcessor;
		this.prio = prio;
		this.dp = dp;
		this.timeDriven = timeDriven;
	}

	public String getActorName() {
		return name;
	}

	/**
	 * processor type -> execution time
	 */
	public HashMap<String, Integer> getExecTimeMap() {
		return execTimeMap;
	}

	/**
	 * null when the actor has no time for that processor type
	 */
	public Integer getExecTime(String type) {
		return execTimeMap.get(type);
	}

	/**
	 * time on the default processor
	 */
	public Integer getExecTime() {
		// Null when no default type was read, as for an actor without actorProperties, since
		// HashMap.get(null) finds no key here.
		return execTimeMap.get(defaultProcessor);
	}

	public List<MappingProcessorIdType> getMappedProcessors() {
		return mappedProcessors;
	}

	public boolean isTimeDriven() {
		return timeDriven;
	}

	public Integer getActorPrio() {
		return prio;
	}

	public Integer getActorRunRate() {
		return runRate;
	}

	/**
	 * True when the actor has a self-loop channel, SDF3's way to give an actor state.
	 */
	public boolean getActorIS() {
		for (Channel channel : dstChannels) {
			if (channel.getDstActor() == this)
				return true;
		}
		return false;
	}

	public int getActorDP() {
		return dp;
	}

	/**
	 * channels into this actor
	 */
	public List<Channel> getSrcChannels() {
		return srcChannels;
	}

	/**
	 * channels out of this actor
	 */
	public List<Channel> getDstChannels() {
		return dstChannels;
	}
}
