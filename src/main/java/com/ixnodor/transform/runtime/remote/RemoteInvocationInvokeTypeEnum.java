/*
 * Parses a configured invoke type string into one of three modes by comparing it,
 * case-insensitively, against each constant's display text.
 */
package com.ixnodor.transform.runtime.remote;

import com.ixnodor.transform.runtime.log.LogFactory;

public enum RemoteInvocationInvokeTypeEnum
{
    Local("Local"),
    LocalRemote("Local/Remote"),
    Remote("Remote");

    private String invokeType;

    RemoteInvocationInvokeTypeEnum(String invokeType)
    {
        this.invokeType = invokeType;
    }

    public static RemoteInvocationInvokeTypeEnum getType(String invokeType)
    {
        for (RemoteInvocationInvokeTypeEnum remoteInvocationTypeEnum : RemoteInvocationInvokeTypeEnum.values())
        {
            if (remoteInvocationTypeEnum.getInvokeType().equalsIgnoreCase(invokeType))
            {
                return remoteInvocationTypeEnum;
            }
        }
        // Unknown or null input logs an error and falls back to Local. For example, "remote" maps
        // to Remote, but "Local-Remote" falls back, because only the slash form "Local/Remote"
        // matches.
        LogFactory.getRuntimeLog().error("Invalid Invoke Type, Using " + Local.getInvokeType() + ".");
        return Local;
    }

    private String getInvokeType()
    {
        return invokeType;
    }
}
