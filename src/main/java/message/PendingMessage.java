/*
 * Declares no fields or methods beyond those of Object.
 */
package message;

public class PendingMessage {
}
