/*
 * Holds a generic result from the server as Gson maps it: success and validity flags, a failure
 * reason, a status code and a list of error codes. Each field reads its own capitalised JSON key
 * through @SerializedName.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HttpStatus {

    @SerializedName("FailureReason")
    @Expose
    private String FailureReason;
    @SerializedName("Success")
    @Expose
    private boolean Success;
    /**
     * IsValid is separate from Success; the two are set by different keys and may disagree.
     */
    @SerializedName("IsValid")
    @Expose
    private boolean IsValid;
    @SerializedName("StatusCode")
    @Expose
    private int StatusCode;
    /**
     * Starts as an empty list, so a response without ErrorCodes still gives a non-null list; an
     * explicit JSON null replaces it with null.
     */
    @SerializedName("ErrorCodes")
    @Expose
    private List<Integer> errorCodes = new ArrayList<>();

    public boolean isValid() {
        return IsValid;
    }

    public void setValid(boolean valid) {
        IsValid = valid;
    }

    public String getFailureReason() {
        return FailureReason;
    }

    public void setFailureReason(String failureReason) {
        FailureReason = failureReason;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public int getStatusCode() {
        return StatusCode;
    }

    public void setStatusCode(int statusCode) {
        StatusCode = statusCode;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen by every later reader.
     */
    public List<Integer> getErrorCodes() {
        return errorCodes;
    }

    public void setErrorCodes(List<Integer> errorCodes) {
        this.errorCodes = errorCodes;
    }

}
