// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): the mapping file, a list of tasks.
package hopes.cic.xml;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "mapping")
@XmlAccessorType(XmlAccessType.FIELD)
public class CICMappingType {
	private List<MappingTaskType> task = new ArrayList<MappingTaskType>();

	public List<MappingTaskType> getTask() {
		return task;
	}
}
