/*
 * Builds an SDFGraph from an SDF3-style XML file in three passes. Actor properties give each
 * actor's execution times and default processor. The sdf element's actors and ports are then
 * created with those, and the channels are linked by actor and port name together with their
 * properties. Absent attributes fall back to fixed defaults through intAttr and childAttr, and
 * graph-level attributes are set after the SDFGraph constructor has run.
 */
package model.app.handler;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import model.app.Actor;
import model.app.Channel;
import model.app.Port;
import model.app.SDFGraph;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the SDF3 subset sdf3/applicationGraph/(sdf, sdfProperties) into an SDFGraph.
 */
public class SDF3ReadHandler {

	/**
	 * Root element of an XML file; an unreadable file ends in a RuntimeException.
	 */
	public static Element readRoot(String path) {
		try {
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
		} catch (Exception e) {
			throw new RuntimeException("Cannot read " + path, e);
		}
	}

	private static int intAttr(Element e, String name, int absent) {
		String value = e.getAttribute(name);
		// DOM returns an empty string for an absent attribute, which selects absent; a present but
		// non-numeric value throws NumberFormatException.
		return value.isEmpty() ? absent : Integer.parseInt(value);
	}

	/**
	 * Attribute attr of the first child element tag of e, absent when there is no such child.
	 */
	private static int childAttr(Element e, String tag, String attr, int absent) {
		// getElementsByTagName looks at all descendants, not only direct children.
		NodeList list = e.getElementsByTagName(tag);
		return list.getLength() == 0 ? absent : intAttr((Element) list.item(0), attr, absent);
	}

	public SDFGraph makeSDFGraph(String path) {
		Element root = readRoot(path);
		// Only the first sdf element is read; actorProperties and channelProperties below are
		// searched across the whole document.
		Element sdf = (Element) root.getElementsByTagName("sdf").item(0);

		// actor -> (processor type -> execution time), and actor -> default processor type
		HashMap<String, HashMap<String, Integer>> times = new HashMap<String, HashMap<String, Integer>>();
		HashMap<String, String> defaults = new HashMap<String, String>();
		NodeList list = root.getElementsByTagName("actorProperties");
		for (int i = 0; i < list.getLength(); i++) {
			Element props = (Element) list.item(i);
			String actorName = props.getAttribute("actor");
			HashMap<String, Integer> map = new HashMap<String, Integer>();
			NodeList procs = props.getElementsByTagName("processor");
			for (int j = 0; j < procs.getLength(); j++) {
				Element proc = (Element) procs.item(j);
				String type = proc.getAttribute("type");
				// An executionTime child without a time attribute, or no such child at all, gives
				// 0.
				map.put(type, childAttr(proc, "executionTime", "time", 0));
				// The first processor listed becomes the default unless a later one says
				// default=true; of several such processors, the last wins.
				if (!defaults.containsKey(actorName) || proc.getAttribute("default").equals("true"))
					defaults.put(actorName, type);
			}
			times.put(actorName, map);
		}

		List<Actor> actors = new ArrayList<Actor>();
		HashMap<String, Actor> actorByName = new HashMap<String, Actor>();
		// "actor.port" -> port
		HashMap<String, Port> ports = new HashMap<String, Port>();
		list = sdf.getElementsByTagName("actor");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			String name = e.getAttribute("name");
			// An actor without properties gets an empty time map and a null default. An absent
			// priority becomes the actor's position in the file, so the first actor gets 0.
			Actor actor = new Actor(name, times.getOrDefault(name, new HashMap<String, Integer>()), defaults.get(name),
					intAttr(e, "priority", i), intAttr(e, "dp", 1), e.getAttribute("timeDriven").equals("true"));
			actors.add(actor);
			actorByName.put(name, actor);
			NodeList portList = e.getElementsByTagName("port");
			for (int j = 0; j < portList.getLength(); j++) {
				Element p = (Element) portList.item(j);
				Port port = new Port(p.getAttribute("name"), intAttr(p, "rate", 1));
				// Ports are keyed by actor and port name together because port names repeat across
				// actors.
				ports.put(name + "." + port.getName(), port);
			}
		}

		HashMap<String, Element> channelProps = new HashMap<String, Element>();
		list = root.getElementsByTagName("channelProperties");
		for (int i = 0; i < list.getLength(); i++)
			channelProps.put(((Element) list.item(i)).getAttribute("channel"), (Element) list.item(i));

		List<Channel> channels = new ArrayList<Channel>();
		list = sdf.getElementsByTagName("channel");
		for (int i = 0; i < list.getLength(); i++) {
			Element e = (Element) list.item(i);
			Element props = channelProps.get(e.getAttribute("name"));
			int tokenSize = props == null ? 1 : childAttr(props, "tokenSize", "sz", 1);
			// -1 marks a missing buffer size; it becomes null below so that SDFGraph computes the
			// size.
			int bufferSize = props == null ? -1 : childAttr(props, "bufferSize", "sz", -1);
			String src = e.getAttribute("srcActor");
			String dst = e.getAttribute("dstActor");
			// Initial tokens default to 0, so a channel without that attribute starts empty.
			channels.add(new Channel(actorByName.get(src), ports.get(src + "." + e.getAttribute("srcPort")),
					actorByName.get(dst), ports.get(dst + "." + e.getAttribute("dstPort")),
					intAttr(e, "initialTokens", 0), tokenSize, bufferSize < 0 ? null : bufferSize));
		}

		SDFGraph graph = new SDFGraph(actors, channels);
		// These are set after the constructor, so its analysis does not use them.
		graph.sdfPeriod = intAttr(sdf, "period", 1);
		graph.sdfDeadline = intAttr(sdf, "deadline", 0);
		graph.sdfMaxII = intAttr(sdf, "maxII", 0);
		graph.sdfPrio = intAttr(sdf, "priority", 0);
		return graph;
	}
}
