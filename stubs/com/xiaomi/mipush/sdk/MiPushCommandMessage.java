// Stand-in for Xiaomi MiPush's command result (com.xiaomi.mipush.sdk), a push service that is
// not served here.
package com.xiaomi.mipush.sdk;

import java.util.List;

/**
 * Unlike MiPush's class, this stub has no reason or category; only command, result code,
 * arguments.
 */
public class MiPushCommandMessage implements java.io.Serializable {

    private String command;
    private long resultCode;
    private List<String> commandArguments;

    public String getCommand() {
        return command;
    }

    public long getResultCode() {
        return resultCode;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setResultCode(long resultCode) {
        this.resultCode = resultCode;
    }

    public void setCommandArguments(List<String> commandArguments) {
        this.commandArguments = commandArguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", resultCode=" + resultCode + "}";
    }
}
