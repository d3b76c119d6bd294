// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): the schedule file, one entry per used processor.
package hopes.cic.xml;

import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "schedule")
@XmlAccessorType(XmlAccessType.FIELD)
public class CICScheduleType {
	private List<ScheduleProcessorType> processor = new ArrayList<ScheduleProcessorType>();

	public List<ScheduleProcessorType> getProcessor() {
		return processor;
	}
}
