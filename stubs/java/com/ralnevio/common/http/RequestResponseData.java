// Stand-in for the vendor's RequestResponseData: outcome of one HTTP request (command 0 ok, 1 failure) and its body or error text.
package com.ralnevio.common.http;

public class RequestResponseData {

    public int command;
    private final String buffer;

    public RequestResponseData(int command, String buffer) {
        this.command = command;
        this.buffer = buffer;
    }

    public String getBuffer() {
        return buffer;
    }
}
