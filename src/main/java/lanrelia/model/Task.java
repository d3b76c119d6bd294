/*
 * Holds one bar of a Gantt chart: a named task on a processor index, with integer start and end
 * times, contention and library processing amounts, and a flag that marks the worst task. Values
 * come either from constructor arguments or from the attributes of a task XML element.
 */
package lanrelia.model;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Task {
	int starttime;
	int endtime;
	String name;
	/**
	 * Processor index that matches the PE ids and schedule indices used by Gannt.
	 */
	int PE;
	int contention;
	int libprocessing;
	boolean isWorstTask;
	
	/**
	 * Gives a placeholder task with name "Unknown" and every number zero.
	 */
	public Task() {
		this.setName("Unknown");
		this.setPE(0);
		this.setStarttime(0);
		this.setEndtime(0);
		this.setContention(0);
		this.setLibraryProcessing(0);
		this.setWorstTask(false);
	}
	
	public Task (String _name, int _PE, int _starttime, int _endtime, int _contention, int _libprocessing, boolean isWorst){
		this.setName(_name);
		this.setPE(_PE);
		this.setStarttime(_starttime);
		this.setEndtime(_endtime);
		this.setWorstTask(isWorst);
		this.setContention(_contention);
		this.setLibraryProcessing(_libprocessing);
	}
	
	public int getStarttime() {
		return this.starttime;
	}

	public void setStarttime(int starttime) {
		this.starttime = starttime;
	}

	public int getEndtime() {
		return this.endtime;
	}

	public void setEndtime(int endtime) {
		this.endtime = endtime;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Computed, not stored. For example, start 3 and end 10 give 7; nothing checks that end is not
	 * before start.
	 */
	public int getDuration() {
		return this.getEndtime() -  this.getStarttime();
	}

	public void setWorstTask(boolean isWorst) {
		this.isWorstTask = isWorst;
	}
	
	public boolean isWorstTask(){
		return this.isWorstTask;
	}

	public void setContention(int contention) {
		this.contention = contention;
	}
	
	public int getContention(){
		return this.contention;
	}

	public void setLibraryProcessing(int processing) {
		this.libprocessing = processing;
	}
	
	public int getLibraryProcessing(){
		return this.libprocessing;
	}

	public int getPE() {
		return PE;
	}

	public void setPE(int pE) {
		PE = pE;
	}

	/**
	 * Reads name, pe_id, starttime, endtime and isWorstTargetTask only, so contention and library
	 * processing keep their current values (0 for a new Task()). A missing or non-numeric numeric
	 * attribute makes parseInt throw NumberFormatException.
	 */
	public void SerializeFromXML(Document document, Element element) {
		this.setName(element.getAttribute("name"));
		this.setPE(Integer.parseInt(element.getAttribute("pe_id")));
		this.setStarttime(Integer.parseInt(element.getAttribute("starttime")));
		this.setEndtime(Integer.parseInt(element.getAttribute("endtime")));
		// Only the exact value "y" marks the worst task; any other value clears the flag.
		if (element.getAttribute("isWorstTargetTask").equals("y"))
			this.setWorstTask(true);
		else
			this.setWorstTask(false);

	}
}
