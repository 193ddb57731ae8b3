package com.obreren;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

/** A JavaScript promise as a test sees it: what it was resolved with, or the reject code. */
public class RecordingPromise implements Promise {
    public Object value;
    public String rejectCode;

    public void resolve(Object value) { this.value = value; }
    public void reject(String code, String message) { rejectCode = code; }
    public void reject(String code, Throwable throwable) { rejectCode = code; }
    public void reject(String code, String message, Throwable throwable) { rejectCode = code; }
    public void reject(Throwable throwable) { rejectCode = "E_UNSPECIFIED"; }
    public void reject(Throwable throwable, WritableMap userInfo) { rejectCode = "E_UNSPECIFIED"; }
    public void reject(String code, WritableMap userInfo) { rejectCode = code; }
    public void reject(String code, Throwable throwable, WritableMap userInfo) { rejectCode = code; }
    public void reject(String code, String message, WritableMap userInfo) { rejectCode = code; }
    public void reject(String code, String message, Throwable throwable, WritableMap userInfo) { rejectCode = code; }
    public void reject(String message) { rejectCode = "E_UNSPECIFIED"; }
}
