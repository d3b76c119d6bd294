// Stand-in for the outside library that reads and writes the mapping and schedule XML files
// (package hopes.cic.exception): thrown when such a file cannot be read or written.
package hopes.cic.exception;

public class CICXMLException extends Exception {
	public CICXMLException(Throwable cause) {
		super(cause);
	}
}
