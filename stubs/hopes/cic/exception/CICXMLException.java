// Stand-in for the CIC XML library's exception: thrown when a CIC XML file cannot be read or written.
package hopes.cic.exception;

public class CICXMLException extends Exception {
	public CICXMLException(Throwable cause) {
		super(cause);
	}
}
