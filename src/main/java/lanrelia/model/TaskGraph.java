/*
 * Groups the Tasks of one schedule under a name and a WCET value, and can fill itself from an XML
 * element by reading a Task from each task element found under it.
 */
package lanrelia.model;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class TaskGraph {
	ArrayList<Task> list;
	String name = "Untitled";
	int wcet;
	public String getName() {
		return this.name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public TaskGraph(){
		this.list = new ArrayList<Task>();
		this.wcet = 0;
	}
	
	public int getWcet() {
		return this.wcet;
	}
	
	public void setWcet(int wcet) {
		this.wcet = wcet;
	}
	
	public ArrayList<Task> getTasks(){
		return this.list;
	}
	
	public void addTask(Task task) {
		this.list.add(task);
	}
	
	/**
	 * getElementsByTagName returns every descendant task element in document order, not only
	 * direct children; the tasks found are appended to any tasks already in the list.
	 */
	public void SerializeFromXML(Document document, Element element) {
		this.setName(element.getAttribute("name"));
		this.setWcet(Integer.parseInt(element.getAttribute("wcet")));
		
		NodeList subTasks = element.getElementsByTagName("task");
		for (int i = 0; i < subTasks.getLength(); i++) {
			Element eComponent = (Element) subTasks.item(i);
			Task curTask = new Task();
			curTask.SerializeFromXML(document, eComponent);
			this.list.add(curTask);
		}
	}
	
}
