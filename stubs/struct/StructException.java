/* Stand-in for JavaStruct's StructException (the JavaStruct library is not served): a struct
 * could not be packed or unpacked. */
package struct;

public class StructException extends Exception {

    public StructException(String message) {
        super(message);
    }

    public StructException(Throwable cause) {
        super(cause);
    }
}
