/*
 * Holds the result of an email request as Gson maps it: a success flag, a failure reason, a
 * message, the email, two status numbers and a list of error codes. Each field reads its own JSON
 * key through @SerializedName, so the capitalised field names do not affect the mapping.
 */
package net.drabeno.chat.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class EmailHTTP {

    @SerializedName("FailureReason")
    @Expose
    private String FailureReason;
    @SerializedName("Message")
    @Expose
    private String Message;
    @SerializedName("Success")
    @Expose
    private boolean Success;
    @SerializedName("Email")
    @Expose
    private String Email;
    /**
     * Status and StatusCode come from two separate keys and are kept apart.
     */
    @SerializedName("Status")
    @Expose
    private int Status;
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

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFailureReason() {
        return FailureReason;
    }

    public void setFailureReason(String failureReason) {
        FailureReason = failureReason;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public boolean isSuccess() {
        return Success;
    }

    public void setSuccess(boolean success) {
        Success = success;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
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
