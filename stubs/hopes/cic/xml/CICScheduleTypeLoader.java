// Stand-in for the CIC XML library: creates and stores a CIC schedule file.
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
