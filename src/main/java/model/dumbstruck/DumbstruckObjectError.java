package model.dumbstruck;

import java.io.Serializable;

/**
 * An error the server reports for one object of a list, in place of that object's data.
 */
public class DumbstruckObjectError implements Serializable {

    private int code;
    private String message;

    public DumbstruckObjectError() {

    }

    public DumbstruckObjectError(DumbstruckObjectError other) {
        if (other != null) {
            this.code = other.code;
            this.message = other.message;
        }
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
