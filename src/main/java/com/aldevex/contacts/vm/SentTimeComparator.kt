/*
 * Orders chat messages by sent time, newest first; the swapped arguments also put null times last.
 */
package com.aldevex.contacts.vm

import com.aldevex.chat.models.ChatMessage

private class SentTimeComparator : Comparator<ChatMessage> {
    override fun compare(a: ChatMessage, b: ChatMessage): Int {
        // b is first intentional
        return compareValues(b.sentTime, a.sentTime)
    }
}
