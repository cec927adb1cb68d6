/*
 * Reads, for each Easemob group, the time of the last message in its conversation, defaulting to
 * 0, and orders the groups by it with a bubble sort. The times are read once into a parallel
 * array, which is swapped alongside the groups so that each lookup happens only once per group.
 */
package com.calvidor.zzq.hxsdkhelperlib;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMMessage;

import java.util.Arrays;
import java.util.List;

public class GroupsTools {
    public static List<EMGroup> getSortGroupsData(List<EMGroup> groups) {
        // Arrays.asList gives a fixed-size list backed by the sorted array, so add and remove on
        // the result throw.
        return Arrays.asList(sort(groups));
    }

    private static long getMessageTime(EMGroup group) {
        EMConversation conversation = EMChatManager.getInstance().getConversation(group.getUsername());
        EMMessage emMessage = conversation.getLastMessage();
        // A group whose conversation has no messages gets time 0 and so sorts after any group with
        // messages.
        return emMessage == null ? 0 : emMessage.getMsgTime();
    }

    // Sorts groups by the time of their last message, newest first
    private static EMGroup[] sort(List<EMGroup> groups) {
        EMGroup[] emGroups = toArray(groups);
        long[] groupTime = new long[emGroups.length];
        for (int i = 0; i < emGroups.length; i++) {
            groupTime[i] = getMessageTime(emGroups[i]);
        }
        // n minus 1 full sweeps; for example, times 5, 9, 7 become 9, 5, 7 at j equals 1 and then
        // 9, 7, 5 at j equals 2.
        for (int i = 1; i < emGroups.length; i++) {
            for (int j = 1; j < emGroups.length; j++) {
                long before = groupTime[j - 1];
                long after = groupTime[j];
                // The strict comparison never swaps equal times, so groups with the same time keep
                // their input order.
                if (before < after) {
                    EMGroup tmp = emGroups[j - 1];
                    emGroups[j - 1] = emGroups[j];
                    emGroups[j] = tmp;
                    // The times are swapped with the groups so that each index still holds its own
                    // group's time.
                    groupTime[j - 1] = after;
                    groupTime[j] = before;
                }
            }
        }
        return emGroups;
    }

    private static EMGroup[] toArray(List<EMGroup> groups) {
        EMGroup[] emGroups = null;
        if (groups == null) {
            return null;
        }
        emGroups = new EMGroup[groups.size()];
        for (int i = 0; i < groups.size(); i++) {
            emGroups[i] = groups.get(i);
        }
        return emGroups;
    }
}
