package com.cyvoria.cgg.network;

/**
 * Reply of the Retrofit calls: the server's {status, message, data}, plus the HTTP code where a
 * call reports by code. A bare reply (array or object without status) is stored as data only.
 */
public class HttpResult<T> {

    private String status;
    private String message;
    private T data;
    private int code;

    /**
     * True for status "success", or for a bare reply that carried data and no status.
     */
    public boolean isSuccessful() {
        if (status == null) {
            return data != null;
        }
        return NetConstants.SUCCESS.equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
