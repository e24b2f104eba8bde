/*
 * Declares an empty class with no fields or methods.
 */
package com.tormevex.oscedisability.Helper;

public class MyInboxChatListHelper {
}
