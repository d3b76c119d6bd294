// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.xml): creates and stores a schedule file.
package hopes.cic.xml;

public class CICScheduleTypeLoader extends CICXMLLoader<CICScheduleType> {
	public CICScheduleTypeLoader() {
		super(CICScheduleType.class);
	}

	/**
	 * A new, empty schedule; the file is written only by storeResource.
	 */
	public CICScheduleType createResource(String fileName) {
		return new CICScheduleType();
	}
}
