/*
 * Holds a JSON request's required integer command and maps it to the matching BleCommands
 * constant, or to null when none has that value.
 */
package com.Renrivo.android.slitte.Ble;

import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;
import com.Renrivo.android.chayns.calls.data.BleCommands;

public class BleCommandsCall {
    @JSONRequired
    private int command;

    public BleCommands getCommand() {
        for (BleCommands bleCommand : BleCommands.values())
            if (bleCommand.getValue() == command)
                return bleCommand;
        return null;
    }
}
