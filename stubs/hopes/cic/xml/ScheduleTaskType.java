// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): one scheduled task firing with its start and end time.
package hopes.cic.xml;

import java.math.BigInteger;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;

@XmlAccessorType(XmlAccessType.FIELD)
public class ScheduleTaskType {
	@XmlAttribute
	private String name;
	@XmlAttribute
	private BigInteger startTime;
	@XmlAttribute
	private BigInteger endTime;

	public ScheduleTaskType() {
	}

	public ScheduleTaskType(String name, int startTime, int endTime) {
		this.name = name;
		this.startTime = BigInteger.valueOf(startTime);
		this.endTime = BigInteger.valueOf(endTime);
	}
}
