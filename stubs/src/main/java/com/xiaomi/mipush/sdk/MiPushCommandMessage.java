/* Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk), which no registry serves:
 * only the members this app calls. Written for this project; it connects to no push service. */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Result of a command sent to the push service, such as "register" (argument 0 is then the regId). */
public class MiPushCommandMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String command;
    private final ArrayList<String> commandArguments;
    private final long resultCode;
    private final String reason;

    public MiPushCommandMessage(String command, List<String> commandArguments, long resultCode, String reason) {
        this.command = command;
        this.commandArguments = commandArguments == null ? null : new ArrayList<>(commandArguments);
        this.resultCode = resultCode;
        this.reason = reason;
    }

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return commandArguments;
    }

    /** 0 on success. */
    public long getResultCode() {
        return resultCode;
    }

    public String getReason() {
        return reason;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + commandArguments
                + ", resultCode=" + resultCode + ", reason=" + reason + "}";
    }
}
