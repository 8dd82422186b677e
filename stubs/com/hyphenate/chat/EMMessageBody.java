/* Stand-in for the chat service's message body (com.hyphenate, not served here). */
package com.hyphenate.chat;

public abstract class EMMessageBody {
}
