/*
 * Holds one SDF edge's ports, initial tokens, token size and buffer size, plus a separate token
 * count that initToken resets.
 */
package model.app;

/**
 * A channel from a port of one actor to a port of another (or the same) actor. The constructor
 * registers it with both actors.
 */
public class Channel {
	private Actor srcActor;
	private Actor dstActor;
	private Port srcPort;
	private Port dstPort;
	private int initDelay;
	private int tokenSize;
	// set by SDFGraph once the repetition vector is known
	Integer size;
	private int token;

	/**
	 * bufferSize is null when the file gives none; the size is then the tokens produced per
	 * iteration plus the initial tokens.
	 */
	public Channel(Actor srcActor, Port srcPort, Actor dstActor, Port dstPort, int initDelay, int tokenSize, Integer bufferSize) {
		this.srcActor = srcActor;
		this.srcPort = srcPort;
		this.dstActor = dstActor;
		this.dstPort = dstPort;
		this.initDelay = initDelay;
		this.tokenSize = tokenSize;
		this.size = bufferSize;
		// Registering here is what lets Actor and SDFGraph find the channel from either end; a
		// self-loop lands in both lists of the same actor.
		srcActor.getDstChannels().add(this);
		dstActor.getSrcChannels().add(this);
	}

	public Actor getSrcActor() {
		return srcActor;
	}

	public Actor getDstActor() {
		return dstActor;
	}

	public Port getChanSrcPort() {
		return srcPort;
	}

	public Port getChanDstPort() {
		return dstPort;
	}

	public Integer getChanSize() {
		return size;
	}

	public Integer getChanTokenSize() {
		return tokenSize;
	}

	public Integer getChanInitDelay() {
		return initDelay;
	}

	public void initToken() {
		// Resets the running count to the initial tokens; getToken gives 0 until this has been
		// called.
		token = initDelay;
	}

	public int getToken() {
		return token;
	}
}
