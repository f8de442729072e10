/*
 * Gson model of a ticker reply; result carries @Expose and @SerializedName, while error, message
 * and time have no annotations and are set through setters, with only message readable back.
 */
package com.soldaro.virtualcointracking.ticker;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TickerResponse {

    private String error;

    private String message;

    private String time;

    @Expose
    @SerializedName("result")
    public ResultPrice result;

    public ResultPrice getResult() {
        return result;
    }

    public void setMessage(String value) {
        message = value;
    }

    public void setResult(ResultPrice result) {
        this.result = result;
    }

    public String getMessage(){
        return message;
    }

    public void setTime(String time){
        this.time = time;
    }

    public void setError(String error){
        this.error = error;
    }
}
