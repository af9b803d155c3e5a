/*
 * Carries error details as plain fields: a numeric code, a message version, and strings for extra
 * information, a class name, a request JSON text, an exception type and an exception message.
 */
package co.com.elrelin.taxi.TaxiCabBooker.dataTransferObject.response;

public class ErrorDto{

	private int code;
	private int msgVer;
	private String additionalInfo;
	private String className;
	/**
	 * Kept as a String rather than a parsed object, so any JSON in it stays as raw text.
	 */
	private String originalRequestJsonDto;
	/**
	 * Its accessors are getExceptiontype and setExceptiontype with a lower-case t, so the bean
	 * property name is exceptiontype, unlike exceptionMessage.
	 */
	private String exceptiontype;
	private String exceptionMessage;

    public String getExceptiontype() {
        return exceptiontype;
    }

    public void setExceptiontype(String exceptiontype) {
        this.exceptiontype = exceptiontype;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getMsgVer() {
        return msgVer;
    }

    public void setMsgVer(int msgVer) {
        this.msgVer = msgVer;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(String additionalInfo) {
        this.additionalInfo = additionalInfo;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getOriginalRequestJsonDto() {
        return originalRequestJsonDto;
    }

    public void setOriginalRequestJsonDto(String originalRequestJsonDto) {
        this.originalRequestJsonDto = originalRequestJsonDto;
    }

    public String getExceptionMessage() {
        return exceptionMessage;
    }

    public void setExceptionMessage(String exceptionMessage) {
        this.exceptionMessage = exceptionMessage;
    }
}
