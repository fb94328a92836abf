/*
 * Immutable event pairing a message with one string parameter.
 */
package com.project.tiseno.oasisdomain.functions;

public class MessageEvent {
    public final String message;
    public final String param;

    public MessageEvent(String message, String param){
        this.message = message;
        this.param = param;
    }
}
