/*
 * Checked exception the serial classes throw, carrying an int error code beside the message and
 * cause; the code defaults to 0 and is set after construction.
 */
package com.galmefen.utils;

public class STXException extends Exception{
    
    private int ErrorCode = 0;
    
    public int getErrorCode() {
        return ErrorCode;
    }
    public void setErrorCode(int ErrorCode) {
        this.ErrorCode = ErrorCode;
    }
    public STXException() {
        super();
    }
    public STXException(String message) {
        super(message);
    }
    public STXException(String message, Throwable cause) {
        super(message, cause);
    }
    public STXException(Throwable cause) {
        super(cause);
    }
}
