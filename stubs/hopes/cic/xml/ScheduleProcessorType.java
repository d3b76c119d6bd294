// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): one processor of a schedule file and its tasks in order.
package hopes.cic.xml;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class ScheduleProcessorType {
	@XmlAttribute
	private String pool;
	@XmlAttribute
	private BigInteger localId;
	private List<ScheduleTaskType> task = new ArrayList<ScheduleTaskType>();

	public void setPool(String pool) {
		this.pool = pool;
	}

	public void setLocalId(BigInteger localId) {
		this.localId = localId;
	}

	public List<ScheduleTaskType> getTask() {
		return task;
	}
}
